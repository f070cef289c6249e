/*
 * Converts SM2 and RSA key parameters to byte arrays and back, plus hex and int/byte helpers.
 * Every key value is a BigInteger's two's-complement bytes preceded by a 4-byte big-endian length
 * written by DataOutputStream.writeInt. Readers take the values back in the same fixed order by
 * position only, with no tag or count in the data. So each write method and its reader must keep
 * the same field order. Writers return null after printing a stack trace when an IOException is
 * caught. Readers throw IOException, and on success they close the stream they were given.
 */
package cn.org.bjca.wsecx.core;

import cn.org.bjca.lib.crypto.params.ECPublicKeyParameters;

import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class KeyCodec {

	public SecureRandom random;
	public int keyLength;

	public KeyCodec() {
		super();
	}

	public KeyCodec(SecureRandom random, int keyLength) {
		super();
		this.random = random;
		this.keyLength = keyLength;
	}

	/**
	 * Reads the layout written by writeSM2PublicKey: two length-prefixed BigIntegers, x then y, rebuilt
	 * as a public point on the domain from SM2Engine.createDomainParams. Closing the
	 * DataInputStream also closes the stream passed in.
	 */
	public static ECPublicKeyParameters readSM2PublicKey(ByteArrayInputStream in)
			throws IOException {
		DataInputStream input = new DataInputStream(in);
		// readInt takes the 4-byte length written ahead of each coordinate; it throws EOFException
		// if fewer than four bytes remain, and a negative length makes the array allocation throw
		// NegativeArraySizeException.
		byte[] xBytes = new byte[input.readInt()];
		input.read(xBytes);
		// BigInteger(byte[]) reads two's-complement, the same form toByteArray wrote, so a leading
		// 0x00 sign byte keeps a coordinate whose top bit is set positive.
		BigInteger x = new BigInteger(xBytes);
		byte[] yBytes = new byte[input.readInt()];
		input.read(yBytes);
		BigInteger y = new BigInteger(yBytes);
		ECPublicKeyParameters publicKey = new ECPublicKeyParameters(
				SM2Engine.createPoint(x, y),
				SM2Engine.createDomainParams());
		input.close();
		return publicKey;
	}

	/**
	 * Masks each byte with 0xff so negatives map to 0..255, pads to two lowercase hex digits and
	 * adds a newline after every 16th byte; for example {0x0A, (byte) 0xFF} gives "0aff", and an
	 * empty array gives "".
	 */
	public static String toHexString(byte[] b){
		String r0="";
		for(int i=0;i<b.length;i++) {
			int nn=b[i];
			nn=nn&0xff;
			String c=Integer.toHexString(nn);
			if(c.length()==1){
				c="0"+c;
			}
			r0+=c;

			if ((i + 1) % 16 == 0 && i != 0) {
				r0 += "\n";
			}
		}
		return r0;
	}

	/**
	 * Splits n into four bytes, most significant first, by shifting 24, 16, 8 and 0 bits and
	 * keeping the low 8 bits of each; 0x01020304 becomes {1, 2, 3, 4}.
	 */
	private static byte[] intToBytes(int n) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			//赋值
			b[i] = (byte) (n >>> (24 - i * 8));
		}

		return b;
	}
	/**
	 * Writes only D as one length-prefixed value. readSM2PrivateKey is the matching reader.
	 * Returns null if writing fails.
	 */
	public static byte[] writeSM2PrivateKey(ECPrivateKeyParameters key){
		ByteArrayOutputStream dos  = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(dos);
		try {
			// Write the private value (D)
			BigInteger d = key.getD();
			// toByteArray gives the shortest two's-complement form, so the length varies: a
			// 256-bit D with its top bit set takes 33 bytes, one of them a leading zero.
			byte[] dBytes = d.toByteArray();
			output.writeInt(dBytes.length);
			output.write(dBytes);
			// DataOutputStream does not buffer here, so every byte is already in the
			// ByteArrayOutputStream when it is copied out before the streams are closed.
			byte[] rr = dos.toByteArray();
			dos.close();
			output.close();
			return rr;
		} catch (IOException e) {
			try {
				dos.close();
				output.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The order is x then y. readSM2PublicKey depends on this order.
	 */
	public static byte[] writeSM2PublicKey(ECPublicKeyParameters publicKey){
		ByteArrayOutputStream dos  = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(dos);
		try {
			// Write the x coordinate of the public point
			BigInteger x = publicKey.getQ().getX().toBigInteger();
			// Each coordinate carries its own length prefix because toByteArray lengths differ
			// with the value, for example 32 or 33 bytes for a 256-bit coordinate.
			byte[] xBytes = x.toByteArray();
			output.writeInt(xBytes.length);
			output.write(xBytes);
			// Write the y coordinate of the public point
			BigInteger y = publicKey.getQ().getY().toBigInteger();
			byte[] yBytes = y.toByteArray();
			output.writeInt(yBytes.length);
			output.write(yBytes);
			byte[] rr = dos.toByteArray();
			dos.close();
			output.close();
			return rr;
		} catch (IOException e) {
			try {
				dos.close();
				output.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The order is modulus then exponent, matching readRSAPublicKey. The same two-field layout
	 * is also read by readPublicKeySpec.
	 */
	static byte[] writeRSAPublicKey(RSAKeyParameters publicKey) {
		ByteArrayOutputStream dos  = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(dos);
		try {
			// Write the modulus
			BigInteger modulus = publicKey.getModulus();
			byte[] modulusBytes = modulus.toByteArray();
			// A 2048-bit modulus encodes as 257 bytes (2048 / 8 + 1), so the output starts with
			// the int 257, bytes 00 00 01 01.
			output.writeInt(modulusBytes.length);
			output.write(modulusBytes);
			// Write the exponent
			BigInteger exponent = publicKey.getExponent();
			byte[] exponentBytes = exponent.toByteArray();
			// A public exponent of 65537 encodes as the three bytes 01 00 01, so its prefix is 3.
			output.writeInt(exponentBytes.length);
			output.write(exponentBytes);
			byte[] rr = dos.toByteArray();
			dos.close();
			output.close();
			return rr;
		} catch (IOException e) {
			try {
				dos.close();
				output.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Eight length-prefixed values in a fixed order: n, e, d, p, q, dP, dQ, qInv. readRSAPrivateKey
	 * and readPrivateCrtKeySpec read them by position only, so any reordering here silently swaps
	 * fields on read.
	 */
	static byte[] writeRSAPrivateKey(RSAPrivateCrtKeyParameters wxPrivateKey){
		ByteArrayOutputStream dos  = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(dos);
		try {
			BigInteger modulus = wxPrivateKey.getModulus();
			byte[] modules_byte_array = modulus.toByteArray();
			//编码的modulus长度+modulus
			output.writeInt(modules_byte_array.length);
			output.write(modules_byte_array);

			BigInteger publicExponent = wxPrivateKey.getPublicExponent();
			byte[] publicExponent_byte_array = publicExponent.toByteArray();
			output.writeInt(publicExponent_byte_array.length);
			output.write(publicExponent_byte_array);

			// getExponent on a CRT private key returns the private exponent d, while
			// getPublicExponent returns e; writing them in this order puts e second and d third.
			BigInteger privateExponent = wxPrivateKey.getExponent();
			byte[] privateExponent_byte_array = privateExponent.toByteArray();
			output.writeInt(privateExponent_byte_array.length);
			output.write(privateExponent_byte_array);

			BigInteger primeP = wxPrivateKey.getP();
			byte[] primeP_byte_array = primeP.toByteArray();
			output.writeInt(primeP_byte_array.length);
			output.write(primeP_byte_array);

			BigInteger primeQ = wxPrivateKey.getQ();
			byte[] primeQ_byte_array = primeQ.toByteArray();
			output.writeInt(primeQ_byte_array.length);
			output.write(primeQ_byte_array);

			BigInteger primeExponentP = wxPrivateKey.getDP();
			byte[] primeExponentP_byte_array = primeExponentP.toByteArray();
			output.writeInt(primeExponentP_byte_array.length);
			output.write(primeExponentP_byte_array);

			BigInteger primeExponentQ = wxPrivateKey.getDQ();
			byte[] primeExponentQ_byte_array = primeExponentQ.toByteArray();
			output.writeInt(primeExponentQ_byte_array.length);
			output.write(primeExponentQ_byte_array);

			BigInteger crtCoef = wxPrivateKey.getQInv();
			byte[] crtCoef_byte_array = crtCoef.toByteArray();
			output.writeInt(crtCoef_byte_array.length);
			output.write(crtCoef_byte_array);
			// The result is eight 4-byte prefixes, 32 bytes in all, plus the eight value
			// encodings.
			byte[] rr = dos.toByteArray();
			dos.close();
			output.close();
			return rr;
		} catch (IOException e) {
			try {
				dos.close();
				output.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads one length-prefixed value as D and binds it to the domain from
	 * SM2Engine.createDomainParams, the layout written by writeSM2PrivateKey; the domain itself is
	 * not stored in the bytes.
	 */
	public static ECPrivateKeyParameters readSM2PrivateKey(
			ByteArrayInputStream in) throws IOException {
		DataInputStream input = new DataInputStream(in);
		byte[] dBytes = new byte[input.readInt()];
		input.read(dBytes);
		BigInteger d = new BigInteger(dBytes);
		ECPrivateKeyParameters privateKey = new ECPrivateKeyParameters(
				d,SM2Engine.createDomainParams());
		input.close();
		return privateKey;
	}

	/**
	 * Works like toHexString but emits uppercase digits with no line breaks; {0x0A, (byte) 0xFF}
	 * gives "0AFF".
	 */
	private static String toUpperHexString(byte[] tag) {
		String hexString = "";
		for (int i = 0; i < tag.length; i++) {
			int nn = tag[i];
			nn = nn & 0xff;
			String c = Integer.toHexString(nn);
			if (c.length() == 1) {
				c = "0" + c;
			}
			hexString += c.toUpperCase();
		}
		return hexString;
	}

	/**
	 * Reverses intToBytes by reading b[0] to b[3] as big-endian; masking with 0xff stops sign
	 * extension, so {(byte) 0xFF, 0, 0, 1} gives 0xFF000001, which is -16777215. Arrays shorter
	 * than four bytes throw ArrayIndexOutOfBoundsException, and bytes after the fourth are
	 * ignored.
	 */
	private static int bytesToInt(byte[] b) {
		int mask = 0xff;
		int temp = 0;
		int res = 0;
		for (int i = 0; i < 4; i++) {
			res <<= 8;
			temp = b[i] & mask;
			res |= temp;
		}
		return res;
	}

	/**
	 * Reads modulus then exponent, the layout from writeRSAPublicKey, and marks the result as a
	 * public key by passing false.
	 */
	public static RSAKeyParameters readRSAPublicKey(ByteArrayInputStream dis)
			throws IOException {
		DataInputStream dataIn = new DataInputStream(dis);
		byte[] buffer1 = new byte[dataIn.readInt()];
		dataIn.read(buffer1);
		BigInteger modulus = new BigInteger(buffer1);
		byte[] buffer2 = new byte[dataIn.readInt()];
		dataIn.read(buffer2);
		BigInteger exponent = new BigInteger(buffer2);
		RSAKeyParameters publicKey = new RSAKeyParameters(false, modulus, exponent);
		dataIn.close();
		return publicKey;
	}

	/**
	 * Reads the eight values in writeRSAPrivateKey's order and passes them to the constructor by
	 * position: n, e, d, p, q, dP, dQ, qInv.
	 */
	public static RSAPrivateCrtKeyParameters readRSAPrivateKey( ByteArrayInputStream dis)
			throws IOException {
		DataInputStream dataIn = new DataInputStream(dis);
		byte[] buffer1 = new byte[dataIn.readInt()];
		dataIn.read(buffer1);
		BigInteger modulus = new BigInteger(buffer1);
		byte[] buffer2 = new byte[dataIn.readInt()];
		dataIn.read(buffer2);
		BigInteger publicExponent = new BigInteger(buffer2);
		byte[] buffer3 = new byte[dataIn.readInt()];
		dataIn.read(buffer3);
		BigInteger privatetExponent = new BigInteger(buffer3);
		byte[] buffer4 = new byte[dataIn.readInt()];
		dataIn.read(buffer4);
		BigInteger primeP = new BigInteger(buffer4);
		byte[] buffer5 = new byte[dataIn.readInt()];
		dataIn.read(buffer5);
		BigInteger primeQ = new BigInteger(buffer5);
		byte[] buffer6 = new byte[dataIn.readInt()];
		dataIn.read(buffer6);
		BigInteger pPrimeExponent = new BigInteger(buffer6);
		byte[] buffer7 = new byte[dataIn.readInt()];
		dataIn.read(buffer7);
		BigInteger qPrimeExponent = new BigInteger(buffer7);
		byte[] buffer8 = new byte[dataIn.readInt()];
		dataIn.read(buffer8);
		BigInteger crtCoefficient = new BigInteger(buffer8);
		dataIn.close();
		return new RSAPrivateCrtKeyParameters(modulus, publicExponent, privatetExponent,
				primeP, primeQ, pPrimeExponent, qPrimeExponent,
				crtCoefficient);
	}

	/**
	 * Takes the same stream layout as readRSAPrivateKey but returns a JCA RSAPrivateCrtKeySpec,
	 * the form KeyFactory.generatePrivate accepts, instead of Bouncy Castle parameters.
	 */
	public static RSAPrivateCrtKeySpec readPrivateCrtKeySpec(
			 ByteArrayInputStream dis)
			throws IOException {
		DataInputStream dataIn = new DataInputStream(dis);
		byte[] buffer1 = new byte[dataIn.readInt()];
		dataIn.read(buffer1);
		BigInteger modulus = new BigInteger(buffer1);
		byte[] buffer2 = new byte[dataIn.readInt()];
		dataIn.read(buffer2);
		BigInteger publicExponent = new BigInteger(buffer2);
		byte[] buffer3 = new byte[dataIn.readInt()];
		dataIn.read(buffer3);
		BigInteger privatetExponent = new BigInteger(buffer3);
		byte[] buffer4 = new byte[dataIn.readInt()];
		dataIn.read(buffer4);
		BigInteger primeP = new BigInteger(buffer4);
		byte[] buffer5 = new byte[dataIn.readInt()];
		dataIn.read(buffer5);
		BigInteger primeQ = new BigInteger(buffer5);
		byte[] buffer6 = new byte[dataIn.readInt()];
		dataIn.read(buffer6);
		BigInteger pPrimeExponent = new BigInteger(buffer6);
		byte[] buffer7 = new byte[dataIn.readInt()];
		dataIn.read(buffer7);
		BigInteger qPrimeExponent = new BigInteger(buffer7);
		byte[] buffer8 = new byte[dataIn.readInt()];
		dataIn.read(buffer8);
		BigInteger crtCoefficient = new BigInteger(buffer8);
		dataIn.close();
		return new RSAPrivateCrtKeySpec(modulus, publicExponent,
				privatetExponent, primeP, primeQ, pPrimeExponent,
				qPrimeExponent, crtCoefficient);
	}

	/**
	 * Accepts data from writeRSAPublicKey, modulus first.
	 */
	private static RSAPublicKeySpec readPublicKeySpec( ByteArrayInputStream dis)
			throws IOException {
		// Same two-field read as readRSAPublicKey, but the result is a JCA RSAPublicKeySpec.
		DataInputStream dataIn = new DataInputStream(dis);
		byte[] buffer1 = new byte[dataIn.readInt()];
		dataIn.read(buffer1);
		BigInteger modulus = new BigInteger(buffer1);
		byte[] buffer2 = new byte[dataIn.readInt()];
		dataIn.read(buffer2);
		BigInteger publicExponent = new BigInteger(buffer2);
		RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus,
				publicExponent);
		dataIn.close();
		return keySpec;
	}

	/**
	 * Both getters return what the two-argument constructor stored; after the no-argument
	 * constructor they return null and 0.
	 */
	public SecureRandom getRandom() {return random; }

	public int getKeyLength() {return keyLength;}

}
