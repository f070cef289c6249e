/*
 * Implements SM2 signing, signature checking, encryption and decryption over the fixed 256-bit
 * prime curve held in the static fields. processBlock picks one of the four operations from the
 * two mode flags. Callers must first call initKeys to supply the flags, both keys and the digest;
 * init only resets the flags. Signing and verifying both hash computeUserHash's output ahead of
 * their data. Encryption emits C1 || C2 || C3, which decodeCipherPoint and extractCipherData split
 * apart again on decryption, with keyDerivationFunction producing the XOR mask.
 */
package cn.org.bjca.wsecx.core;

import cn.org.bjca.lib.asn1.DERSequence;
import cn.org.bjca.lib.crypto.params.ECPublicKeyParameters;
import cn.org.bjca.lib.math.ec.ECPoint;
import cn.org.bjca.lib.math.ec.FpPoint;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.util.Arrays;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;

public final class SM2Engine
        implements AsymmetricBlockCipher {
  private boolean forEncryption;
  private boolean privateMode;
  /**
   * Returned by the verify branch instead of throwing, so callers compare the result against these
   * arrays.
   */
  protected static final byte[] success = "verify_successful".getBytes();
  private static byte[] fail = "verify_failed".getBytes();
  /**
   * Prime modulus, curve coefficients and group order; p bounds decoded coordinates and n reduces
   * every signature value.
   */
  private static BigInteger p = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF", 16);
  private static BigInteger a = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC", 16);
  private static BigInteger b = new BigInteger("28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93", 16);
  private static BigInteger n = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123", 16);
  private static ECCurve curve = new ECCurve.Fp(p, a, b);
  /**
   * Base point G, multiplied by the random k in signing and encryption and by s in verification.
   */
  private static ECPoint basePoint = new FpPoint(curve, curve.fromBigInteger(new BigInteger("32c4ae2c1f1981195f9904466a39c9948fe30bbff2660be1715a4589334c74c7", 16)), curve.fromBigInteger(new BigInteger("bc3736a2f4f6779c59bdcee36b692153d0a9877cc62a474002df32e52139f0a0", 16)));
  private CipherParameters keyParameter;
  /**
   * In verify this is the signed data hashed after the user hash, not the identity placed inside
   * it.
   */
  private byte[] userId;
  private ECPrivateKeyParameters privateKey;
  private ECPublicKeyParameters publicKey;
  /**
   * Only initKeys sets the keys and digest; the digest must output 32 bytes because its result is
   * read into 32-byte buffers.
   */
  private Digest digest;

  /**
   * Each ASCII hex digit is parsed by Byte.decode and the high one shifted left 4, so '8','0'
   * gives 0x80; a non-hex byte makes Byte.decode throw NumberFormatException.
   */
  private static byte hexPairToByte(byte first, byte second) {
    byte f = Byte.decode("0x" + new String(new byte[] { first })).byteValue();
    byte s = Byte.decode("0x" + new String(new byte[] { second })).byteValue();
    f = (byte)(f << 4);
    return (byte)(f | s);
  }

  /**
   * Unlike decodeCipherPoint, this does not check that the point lies on the curve.
   */
  public static ECPoint createPoint(BigInteger x, BigInteger y)
  {
    return new FpPoint(curve, curve.fromBigInteger(x), curve.fromBigInteger(y));
  }

  /**
   * Same per-pair parsing as hexPairToByte; an odd trailing character is dropped because the count
   * is length/2.
   */
  private byte[] hexStringToBytes(String raw) {
    byte[] result = new byte[raw.length() / 2];
    byte[] bytes = raw.getBytes();
    for (int i1 = 0; i1 < raw.length() / 2; i1++) {
      byte first = bytes[(i1 << 1)];
      byte second = bytes[((i1 << 1) + 1)];
      first = (byte)(Byte.decode("0x" + new String(new byte[] { first })).byteValue() << 4);
      result[i1] = (byte)(first | Byte.decode("0x" + new String(new byte[] { second })).byteValue());
    }
    return result;
  }

  // klen is the wanted key length in bits
  private static byte[] keyDerivationFunction(byte[] raw, int klen) {
    // Four-byte big-endian counter starting at 1, appended to raw before each SM3 block.
    byte[] ctBytes = new byte[4];
    ctBytes[3] = 1;
    int end;
    // The block count rounds up. For klen 600, end is 3: the loop hashes counters 1 and 2 (64
    // bytes), and the tail hashes counter 3 and keeps (600-512)>>3 = 11 bytes, giving 75 bytes.
    if (klen % 256 == 0)
      end = klen / 256;
    else {
      end = klen / 256 + 1;
    }
    SM3Digest sm3 = new SM3Digest();
    byte[] result = new byte[0];
    for (int i1 = 1; i1 < end; i1++) {
      byte[] temp = Arrays.concatenate(new byte[][] { raw, ctBytes });
      sm3.update(temp, 0, temp.length);
      temp = new byte[32];
      sm3.doFinal(temp, 0);

      // increments the big-endian counter, the first byte is never touched
      boolean overflow = true;
      int i2 = 3;

      while (i2 > 0) {
        if (ctBytes[i2] == -1) {
          ctBytes[i2] = 0; i2--;
        }
        else {
          ctBytes[i2] = (byte)(ctBytes[i2] + 1); overflow = false;
        }
        if (!overflow) break;
      }
      result = Arrays.concatenate(new byte[][] { result, temp });
    }

    // A multiple of 256 keeps the last block whole; klen 0 also lands here because end is 0, so it
    // returns 32 bytes.
    if (256 * end == klen)
    {
      byte[] temp = Arrays.concatenate(new byte[][] { raw, ctBytes });
      sm3.update(temp, 0, temp.length);
      temp = new byte[32];
      sm3.doFinal(temp, 0);
      result = Arrays.concatenate(new byte[][] { result, temp });

    }
    else
    {
      byte[] temp = Arrays.concatenate(new byte[][] { raw, ctBytes });
      sm3.update(temp, 0, temp.length);
      temp = new byte[32];
      sm3.doFinal(temp, 0);
      // Remainder bits below a whole byte are dropped; klen 80 yields 10 bytes from a single hash.
      int n = (klen - klen / 256 * 256) >> 3;
      byte[] temp2 = new byte[n];
      System.arraycopy(temp, 0, temp2, 0, temp2.length);
      result = Arrays.concatenate(new byte[][] { result, temp2 });
    }

    return result;
  }

  private static byte[] xorBytes(byte[] x, byte[] y) {
    // Returns null on a length mismatch; callers size the key stream to the data so the lengths
    // agree.
    if (x.length != y.length) return null;
    byte[] result = new byte[x.length];
    for (int i1 = 0; i1 < x.length; i1++) {
      result[i1] = (byte)(x[i1] ^ y[i1]);
    }
    return result;
  }

  private static ECPoint decodeCipherPoint(byte[] raw)
          throws InvalidCipherTextException
  {
    // 98 bytes is the minimum: 65 for C1, 32 for C3, plus at least one byte of C2.
    if (raw.length < 98)
      throw new InvalidCipherTextException("invalid encrypted data");
    byte[] xbytes = new byte[33];
    xbytes[0] = 0;
    byte[] ybytes = new byte[33];
    ybytes[0] = 0;
    // Byte 0, the point format byte, is skipped; the zero byte prepended to each coordinate keeps
    // the BigInteger nonnegative.
    System.arraycopy(raw, 1, xbytes, 1, 32);
    System.arraycopy(raw, 33, ybytes, 1, 32);
    BigInteger x = new BigInteger(xbytes);
    BigInteger y = new BigInteger(ybytes);
    // Rejects coordinates not below p, or a point failing y² ≡ x³ + ax + b (mod p), so d is never
    // multiplied by an off-curve point.
    if (x.compareTo(p) >= 0 || y.compareTo(p) >= 0
            || y.multiply(y).subtract(x.pow(3).add(a.multiply(x)).add(b)).mod(p).signum() != 0) {
      throw new InvalidCipherTextException("invalid encrypted data");
    }
    return new FpPoint(curve, curve.fromBigInteger(x), curve.fromBigInteger(y));
  }

  /**
   * Exposes the curve, base point and order n as library domain parameters.
   */
  public static ECDomainParameters createDomainParams()
  {
    return new ECDomainParameters(curve, basePoint.point(), n);
  }

  private static byte[] extractCipherData(byte[] raw)
          throws InvalidCipherTextException
  {
    if (raw.length < 98) {
      throw new InvalidCipherTextException("invalid encrypted data");
    }
    // C2 is everything between the 65-byte C1 and the trailing 32-byte C3; a 100-byte input gives
    // 3 bytes copied from offset 65.
    int i1 = raw.length - 65;
    i1 -= 32;
    byte[] result = new byte[i1];
    System.arraycopy(raw, raw.length - i1 - 32, result, 0, i1);
    return result;
  }

  // SM3 over ENTL, ID, curve coefficients, base point and public key
  private byte[] computeUserHash() {
    byte[] uid = "1234567812345678".getBytes();
    // "0080" parses to {0x00, 0x80}, which is 128, the bit length of the 16-byte uid.
    byte[] entl = new byte[2];
    byte[] bentl = "0080".getBytes();
    for (int i1 = 0; i1 < 2; i1++) {
      byte first = bentl[(i1 << 1)];
      byte second = bentl[((i1 << 1) + 1)];
      entl[i1] = hexPairToByte(first, second);
    }

    // Each coordinate is normalized to 32 bytes, so publicKey must be set before signing or
    // verifying.
    byte[] source = Arrays.concatenate(new byte[][] { entl, uid, toFixed32Bytes(a.toByteArray()), toFixed32Bytes(b.toByteArray()), toFixed32Bytes(basePoint.getX().toBigInteger().toByteArray()), toFixed32Bytes(basePoint.getY().toBigInteger().toByteArray()), toFixed32Bytes(publicKey.getQ().getX().toBigInteger().toByteArray()), toFixed32Bytes(publicKey.getQ().getY().toBigInteger().toByteArray()) });

    SM3Digest sm3 = new SM3Digest();
    sm3.update(source, 0, source.length);
    byte[] result = new byte[32];
    sm3.doFinal(result, 0);

    return result;
  }

  @Override
  public final int getInputBlockSize()
  {
    return 0;
  }

  @Override
  public final void init(boolean encryptionMode, CipherParameters param) {
    this.forEncryption = encryptionMode;
    if ((param instanceof ECPrivateKeyParameters))
      this.privateMode = true;
    else if ((param instanceof ECPublicKeyParameters))
    {
      this.privateMode = false;
    }
  }

  public final void initKeys(boolean encryptionMode, boolean privateMode, ECPrivateKeyParameters priv, ECPublicKeyParameters pub, Digest digest)
  {
    this.forEncryption = encryptionMode;
    this.privateMode = privateMode;
    this.privateKey = priv;
    this.publicKey = pub;
    this.digest = digest;
  }

  /**
   * Must be called before verifying, or processBlock throws IllegalStateException.
   */
  public final void setUserId(byte[] id) {
    this.userId = id;
  }

  private static byte[] prefixTwoZeros(byte[] bs) {
    // Two leading zero bytes make BigInteger read the 32-byte hash as a positive number.
    byte[] result = new byte[bs.length + 2];
    result[0] = 0;
    result[1] = 0;
    System.arraycopy(bs, 0, result, 2, bs.length);
    return result;
  }

  /**
   * BigInteger.toByteArray can emit a sign byte (33 bytes) or fewer bytes; the sign byte is
   * dropped and short values are left-padded, so 31 bytes gain one leading zero. Anything longer
   * than 33 bytes yields null.
   */
  private static byte[] toFixed32Bytes(byte[] bs) {
    if (bs.length == 32) {
      return bs;
    }
    if (bs.length == 33) {
      byte[] temp = new byte[32];
      System.arraycopy(bs, 1, temp, 0, 32);
      return temp;
    }
    if (bs.length < 32) {
      byte[] temp = new byte[32];
      System.arraycopy(bs, 0, temp, 32 - bs.length, bs.length);
      return temp;
    }
    return null;
  }

  @Override
  public final byte[] processBlock(byte[] in, int inOff, int length)
          throws InvalidCipherTextException
  {
    // sign
    if ((this.privateMode) && (this.forEncryption)) {
      // e = H(Z || input), using the injected digest rather than a fixed SM3.
      byte[] msgHash = new byte[length];
      System.arraycopy(in, inOff, msgHash, 0, length);
      msgHash = Arrays.concatenate(new byte[][] { computeUserHash(), msgHash });
      this.digest.update(msgHash, 0, msgHash.length);
      msgHash = new byte[32];
      this.digest.doFinal(msgHash, 0);

      BigInteger e = new BigInteger(prefixTwoZeros(msgHash));
      // k is 256 random bits and is not reduced mod n before use.
      BigInteger k = new BigInteger(256, new SecureRandom());
      // r = (x1 + e) mod n, where x1 is the x-coordinate of kG.
      BigInteger r = basePoint.multiply(k).getX().toBigInteger().add(e).mod(n);
      // s = (1 + d)⁻¹ · (k − r·d) mod n; modPow with exponent −1 computes the modular inverse.
      BigInteger s = this.privateKey.getD().add(BigInteger.ONE).modPow(BigInteger.valueOf(-1L), n).multiply(k.subtract(r.multiply(this.privateKey.getD()))).mod(n);
      // DER SEQUENCE {r, s}, the same form the verify branch parses.
      ASN1EncodableVector seqts = new ASN1EncodableVector();
      seqts.add(new ASN1Integer(r));
      seqts.add(new ASN1Integer(s));
      return new DERSequence(seqts).getDEREncoded();
    }
    // verify: input is the signature, the signed data was set before
    if ((!this.privateMode) && (!this.forEncryption)) {
      if (this.userId == null) {
        throw new IllegalStateException("you have to set formal value first");
      }

      byte[] msg = new byte[length];
      System.arraycopy(in, inOff, msg, 0, length);
      ASN1Sequence signature = null;
      try {
        // A parse IOException is only printed, leaving signature null for the reads below.
        signature = (ASN1Sequence)new ASN1InputStream(msg).readObject();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
      BigInteger r = ((ASN1Integer)signature.getObjectAt(0)).getValue();
      BigInteger s = ((ASN1Integer)signature.getObjectAt(1)).getValue();
      // t = (r + s) mod n, and x is the x-coordinate of sG + tQ.
      BigInteger t = r.add(s).mod(n);
      BigInteger x = basePoint.multiply(s).add(this.publicKey.getQ().multiply(t)).getX().toBigInteger();
      msg = Arrays.concatenate(new byte[][] { computeUserHash(), this.userId });
      this.digest.update(msg, 0, msg.length);
      byte[] bs = new byte[32];
      this.digest.doFinal(bs, 0);

      // Recomputes R = (e + x) mod n from the hash of Z || userId; a match with r means the
      // signature holds.
      BigInteger R = new BigInteger(prefixTwoZeros(bs)).add(x).mod(n);
      if (R.equals(r)) {
        return success;
      }
      return fail;
    }

    // encrypt
    if ((!this.privateMode) && (this.forEncryption)) {
      byte[] source = new byte[length];
      System.arraycopy(in, inOff, source, 0, length);
      ECPoint publicPoint = this.publicKey.getQ();
      BigInteger k = new BigInteger(256, new SecureRandom());
      // C1 = kG, sent so the receiver can rebuild the shared point.
      ECPoint C1 = basePoint.multiply(k);
      // encoded C1: 04 || x || y, 32 bytes each
      byte[] encodedC1 = Arrays.concatenate(new byte[][] { new byte[] { 4 }, toFixed32Bytes(C1.getX().toBigInteger().toByteArray()), toFixed32Bytes(C1.getY().toBigInteger().toByteArray()) });
      // S = kQ; its coordinates seed the KDF with length·8 bits, so the mask is exactly as long as
      // the message.
      ECPoint S = publicPoint.multiply(k);
      byte[] C2 = xorBytes(keyDerivationFunction(Arrays.concatenate(new byte[][] { toFixed32Bytes(S.getX().toBigInteger().toByteArray()), toFixed32Bytes(S.getY().toBigInteger().toByteArray()) }), length << 3), source);

      SM3Digest sm3 = new SM3Digest();
      // C3 = SM3(x2 || M || y2) lets decryption detect a wrong key or altered data.
      byte[] tSource = Arrays.concatenate(new byte[][] { toFixed32Bytes(S.getX().toBigInteger().toByteArray()), source, toFixed32Bytes(S.getY().toBigInteger().toByteArray()) });
      sm3.update(tSource, 0, tSource.length);
      byte[] C3 = new byte[32];
      sm3.doFinal(C3, 0);
      // Output length is 65 + length + 32, so a 10-byte message gives 107 bytes.
      return Arrays.concatenate(new byte[][] { encodedC1, C2, C3 });
    }

    // decrypt
    byte[] msg = new byte[length];
    System.arraycopy(in, inOff, msg, 0, length);
    BigInteger d = this.privateKey.getD();
    ECPoint c1 = decodeCipherPoint(msg);
    // d·C1 equals the kQ computed during encryption, so the KDF reproduces the same mask.
    ECPoint SK = c1.multiply(d);
    byte[] rawCipherText = extractCipherData(msg);
    byte[] T = keyDerivationFunction(Arrays.concatenate(new byte[][] { toFixed32Bytes(SK.getX().toBigInteger().toByteArray()), toFixed32Bytes(SK.getY().toBigInteger().toByteArray()) }), rawCipherText.length << 3);
    byte[] M = xorBytes(rawCipherText, T);
    SM3Digest sm3 = new SM3Digest();
    byte[] tSource = Arrays.concatenate(new byte[][] { toFixed32Bytes(SK.getX().toBigInteger().toByteArray()), M, toFixed32Bytes(SK.getY().toBigInteger().toByteArray()) });
    sm3.update(tSource, 0, tSource.length);
    byte[] C3 = new byte[32];
    sm3.doFinal(C3, 0);
    byte[] receivedC3 = new byte[32];
    System.arraycopy(msg, msg.length - 32, receivedC3, 0, 32);
    // MessageDigest.isEqual compares the whole tag regardless of where it differs; a mismatch
    // throws instead of returning M.
    if (!MessageDigest.isEqual(C3, receivedC3)) {
      throw new InvalidCipherTextException("invalid encrypted data");
    }
    return M;
  }

  /**
   * processBlock consults neither size method; output length follows from the chosen operation.
   */
  @Override
  public final int getOutputBlockSize()
  {
    return 0;
  }
}
