/*
 * A lazily created singleton whose single SecureRandom feeds random strings, RSA key generation
 * and the SM2 private scalar. Keys pass between its methods as byte arrays: KeyCodec encodings for
 * stored keys, and DER SubjectPublicKeyInfo or whole certificates for public keys. RSA sign,
 * verify, encrypt and decrypt rebuild JCA keys from these arrays, while each SM2 method builds a
 * fresh SM2Engine for its call. setP12Cert chains the pieces: PKCS#12 key, KeyCodec encoding,
 * PIN-derived 3DES key with an IV from its first 8 bytes, then CertStore. Failures surface as
 * checked exceptions, as unchecked IllegalArgumentException or Base64DecodeException, or as
 * integer status codes.
 */
package cn.org.bjca.wsecx.core;

import cn.org.bjca.lib.crypto.params.ECPublicKeyParameters;
import cn.org.bjca.wsecx.WSecXInterface;
import cn.org.bjca.wsecx.db.CertStore;
import cn.org.bjca.wsecx.exceptions.Base64DecodeException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.util.encoders.Hex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 算法引擎：PIN 派生的 3DES、Base64、随机数、RSA/SM2 密钥对、P10、签名验签、加解密、证书信息。
 * 密钥的存放格式由 KeyCodec 定义，SM2 运算在 SM2Engine 里。
 */
public final class SecEngine {

	/**
	 * The Hashtable keys under which both key-pair generators put the KeyCodec-encoded public and
	 * private halves.
	 */
	public static String KEYNAME_PUBLIC = "PUBLIC_KEY";
	public static String KEYNAME_PRIVATE = "PRIVATE_KEY";

	/**
	 * Created on the first getInstance call; the synchronized method keeps creation to a single
	 * instance.
	 */
	private static SecEngine instance;
	/**
	 * Shared by genRandomNum, RSA key generation and the SM2 scalar draw.
	 */
	private final SecureRandom random = new SecureRandom();

	private SecEngine() {
	}

	public static synchronized SecEngine getInstance() {
		if (instance == null) {
			instance = new SecEngine();
		}
		return instance;
	}

	/** 24 字节 3DES 密钥：PIN 的 UTF-8 字节做 SHA-256，取前 24 字节。 */
	public byte[] Pin2DESedeKey(char[] pin) {
		try {
			// SHA-256 gives 32 bytes. copyOf keeps bytes 0-23 as K1, K2 and K3, at 0-7, 8-15 and
			// 16-23.
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(new String(pin).getBytes(StandardCharsets.UTF_8));
			return Arrays.copyOf(hash, 24);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] getIVFromKey(byte[] key, int from, int to) {
		// from is inclusive and to is exclusive. copyOfRange zero-pads if to runs past the end,
		// and throws if from is out of range. setP12Cert takes 0 to 8, so its CBC IV equals K1.
		return Arrays.copyOfRange(key, from, to);
	}

	/** DESede/CBC/PKCS5Padding；iv 为 null 时用 ECB；16 字节密钥按 K1K2K1 用。 */
	public byte[] DESedeEncrypt(byte[] data, byte[] key, byte[] iv) {
		return desede(Cipher.ENCRYPT_MODE, data, key, iv);
	}

	public byte[] DESedeDecrypt(byte[] data, byte[] key, byte[] iv) {
		return desede(Cipher.DECRYPT_MODE, data, key, iv);
	}

	private static byte[] desede(int mode, byte[] data, byte[] key, byte[] iv) {
		try {
			byte[] k = key;
			// copyOf keeps K1K2 and zero-fills to 24 bytes, then bytes 0-7 are copied over 16-23.
			// Any other length goes to the provider unchanged.
			if (key.length == 16) {
				k = Arrays.copyOf(key, 24);
				System.arraycopy(key, 0, k, 16, 8);
			}
			SecretKeySpec keySpec = new SecretKeySpec(k, "DESede");
			Cipher cipher;
			// A non-null iv must be 8 bytes, the DES block size, or init throws.
			if (iv == null) {
				cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
				cipher.init(mode, keySpec);
			} else {
				cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
				cipher.init(mode, keySpec, new IvParameterSpec(iv));
			}
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			// Every JCA failure, including a padding error when decrypting with the wrong key,
			// becomes an unchecked IllegalArgumentException.
			throw new IllegalArgumentException("DESede: " + e.getMessage(), e);
		}
	}

	public byte[] EncodeB64(byte[] data) {
		// Uses the standard alphabet with '=' padding and no line breaks.
		return Base64.getEncoder().encode(data);
	}

	public byte[] DecodeB64(byte[] data) {
		try {
			// ISO-8859-1 maps each byte to one char, and all whitespace, such as the breaks in
			// wrapped text, is removed before strict decoding.
			return Base64.getDecoder().decode(new String(data, StandardCharsets.ISO_8859_1).replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			throw new Base64DecodeException("Base64 decode: " + e.getMessage(), e);
		}
	}

	/** n 个随机字节的 Base64。 */
	public String genRandomNum(int n) {
		// n bytes give 4*ceil(n/3) chars. For example, n = 16 gives 24 chars ending in "=="; a
		// negative n throws NegativeArraySizeException.
		byte[] bytes = new byte[n];
		random.nextBytes(bytes);
		return new String(EncodeB64(bytes));
	}

	public Hashtable generateRSAKeyPair(int modulusLength) throws GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(modulusLength, random);
		// The CRT fields are read from the private key, so the cast requires the provider to
		// return RSAPrivateCrtKey; the public half is rebuilt from the modulus and exponent.
		RSAPrivateCrtKey k = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
		Hashtable keys = new Hashtable();
		keys.put(KEYNAME_PUBLIC, KeyCodec.writeRSAPublicKey(new RSAKeyParameters(false, k.getModulus(), k.getPublicExponent())));
		keys.put(KEYNAME_PRIVATE, KeyCodec.writeRSAPrivateKey(new RSAPrivateCrtKeyParameters(k.getModulus(), k.getPublicExponent(),
				k.getPrivateExponent(), k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient())));
		return keys;
	}

	public Hashtable generateSM2KeyPair() {
		ECDomainParameters domain = SM2Engine.createDomainParams();
		BigInteger n = domain.getN();
		BigInteger d;
		// Redraws until 1 <= d <= n-2, the SM2 private key range, so 0, n-1 and anything above are
		// rejected.
		do {
			d = new BigInteger(n.bitLength(), random);
		} while (d.signum() == 0 || d.compareTo(n.subtract(BigInteger.ONE)) >= 0);
		// Q = dG, normalized so that the affine x and y read below are the true point coordinates.
		org.bouncycastle.math.ec.ECPoint q = domain.getG().multiply(d).normalize();
		Hashtable keys = new Hashtable();
		keys.put(KEYNAME_PRIVATE, KeyCodec.writeSM2PrivateKey(new ECPrivateKeyParameters(d, domain)));
		keys.put(KEYNAME_PUBLIC, KeyCodec.writeSM2PublicKey(new ECPublicKeyParameters(
				SM2Engine.createPoint(q.getAffineXCoord().toBigInteger(), q.getAffineYCoord().toBigInteger()), domain)));
		return keys;
	}

	/**
	 * PKCS#10 请求（DER）。type 为密钥算法：2 SM2（SM3withSM2），其余 RSA（SHA1withRSA）。
	 */
	public byte[] getP10CertRequest(int type, byte[] pubKey, byte[] priKey, String cn, String o, String ou, String l, String st)
			throws Exception {
		X500NameBuilder name = new X500NameBuilder(BCStyle.INSTANCE);
		// The RDNs go into the encoded subject in this order: ST, L, O, OU, CN.
		name.addRDN(BCStyle.ST, st).addRDN(BCStyle.L, l).addRDN(BCStyle.O, o).addRDN(BCStyle.OU, ou).addRDN(BCStyle.CN, cn);
		SubjectPublicKeyInfo spki;
		AlgorithmIdentifier sigAlg;
		// Any type other than 2 takes the RSA path, so pubKey and priKey must then be in KeyCodec
		// RSA format.
		if (type == 2) {
			ECPublicKeyParameters pub = KeyCodec.readSM2PublicKey(new ByteArrayInputStream(pubKey));
			byte[] point = new SM2PublicPoint(pub.getQ().getX().toBigInteger(), pub.getQ().getY().toBigInteger()).getEncoded();
			// id-ecPublicKey with the SM2 curve OID as its parameter, the same pair
			// isCertSupported accepts.
			spki = new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1), point);
			sigAlg = new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
		} else {
			RSAKeyParameters pub = KeyCodec.readRSAPublicKey(new ByteArrayInputStream(pubKey));
			spki = new SubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
					new RSAPublicKey(pub.getModulus(), pub.getExponent()));
			sigAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption, DERNull.INSTANCE);
		}
		// The empty attribute set means no extensions are requested.
		CertificationRequestInfo info = new CertificationRequestInfo(name.build(), spki, new DERSet());
		// These exact DER bytes are signed and embedded unchanged, so the signature matches the
		// request as encoded.
		byte[] tbs = info.getEncoded(ASN1Encoding.DER);
		// hash=true gives SHA1withRSA, matching sigAlg above; the SM2 signer needs the public key
		// as well as the private key.
		byte[] signature = type == 2 ? SM2SignWithSM3(tbs, priKey, pubKey) : RSASign(tbs, priKey, true);
		return new CertificationRequest(info, sigAlg, new DERBitString(signature)).getEncoded(ASN1Encoding.DER);
	}

	private static PublicKey rsaPublicKey(byte[] spki) throws GeneralSecurityException {
		// Expects a DER SubjectPublicKeyInfo, such as getPubKeyByCert returns, not the KeyCodec
		// format.
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(spki));
	}

	/** RSA/ECB/PKCS1Padding，公钥取自证书。 */
	public byte[] RSAEncryptByCert(byte[] data, byte[] cert) throws Exception {
		// PKCS#1 v1.5 padding takes 11 bytes, so data is limited to modulus bytes minus 11, for
		// example 245 for a 2048-bit key.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey(getPubKeyByCert(cert)));
		return cipher.doFinal(data);
	}

	public byte[] RSADecrypt(byte[] data, byte[] priKey) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				KeyFactory.getInstance("RSA").generatePrivate(KeyCodec.readPrivateCrtKeySpec(new ByteArrayInputStream(priKey))));
		return cipher.doFinal(data);
	}

	/** hash 为 true 时 SHA1withRSA，否则对原数据直接签（NONEwithRSA）。 */
	public byte[] RSASign(byte[] data, byte[] priKey, boolean hash) throws Exception {
		// With NONEwithRSA the data itself is padded and signed, so it has the same
		// modulus-minus-11 limit as encryption.
		Signature signer = Signature.getInstance(hash ? "SHA1withRSA" : "NONEwithRSA");
		signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(KeyCodec.readPrivateCrtKeySpec(new ByteArrayInputStream(priKey))));
		signer.update(data);
		return signer.sign();
	}

	/** 证书里的 SubjectPublicKeyInfo（DER）。 */
	public byte[] getPubKeyByCert(byte[] cert) throws IOException {
		return Certificate.getInstance(cert).getSubjectPublicKeyInfo().getEncoded(ASN1Encoding.DER);
	}

	public boolean RSAVerifyByStandRSAPubKey(byte[] data, byte[] signature, byte[] pubKey) throws Exception {
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(rsaPublicKey(pubKey));
		verifier.update(data);
		// A badly encoded signature may throw SignatureException instead of returning false.
		return verifier.verify(signature);
	}

	/** 证书里的 SM2 公钥点 04||x||y。 */
	public byte[] getSM2PubKeyByCert(byte[] cert) throws IOException {
		// Returns the raw BIT STRING content, with no algorithm wrapper, unlike getPubKeyByCert.
		return Certificate.getInstance(cert).getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
	}

	private static ECPublicKeyParameters sm2PublicKey(byte[] point) {
		SM2PublicPoint p = new SM2PublicPoint(point);
		// The decoded x and y are rebuilt as a point on the SM2 domain.
		return new ECPublicKeyParameters(SM2Engine.createPoint(p.getX(), p.getY()), SM2Engine.createDomainParams());
	}

	public boolean SM2VerifyByPubKey(byte[] data, byte[] signature, byte[] pubKey) throws Exception {
		SM2Engine engine = new SM2Engine();
		engine.initKeys(false, false, null, sm2PublicKey(pubKey), new SM3Digest());
		// data goes to setUserId and the signature to processBlock. The check passes only when the
		// output equals SM2Engine.success; any other output means false.
		engine.setUserId(data);
		return Arrays.equals(SM2Engine.success, engine.processBlock(signature, 0, signature.length));
	}

	/** SM3withSM2 签名，DER 编码的 {r, s}。priKey/pubKey 为 KeyCodec 的存放格式。 */
	public byte[] SM2SignWithSM3(byte[] data, byte[] priKey, byte[] pubKey) throws Exception {
		SM2Engine engine = new SM2Engine();
		engine.initKeys(true, true, KeyCodec.readSM2PrivateKey(new ByteArrayInputStream(priKey)),
				KeyCodec.readSM2PublicKey(new ByteArrayInputStream(pubKey)), new SM3Digest());
		return engine.processBlock(data, 0, data.length);
	}

	public byte[] SM2EncryptByCert(byte[] data, byte[] cert) throws Exception {
		SM2Engine engine = new SM2Engine();
		// Uses the certificate's point as the recipient key; no digest is given for encryption.
		engine.initKeys(true, false, null, sm2PublicKey(getSM2PubKeyByCert(cert)), null);
		return engine.processBlock(data, 0, data.length);
	}

	public byte[] SM2PriKeyDecrypt(byte[] data, byte[] priKey) throws Exception {
		SM2Engine engine = new SM2Engine();
		// Decryption is given only the private key.
		engine.initKeys(false, true, KeyCodec.readSM2PrivateKey(new ByteArrayInputStream(priKey)), null, null);
		return engine.processBlock(data, 0, data.length);
	}

	/**
	 * 证书信息：1 版本，2 序列号（十六进制大写），3 颁发者，4 主题，5 起始时间，6 截止时间（yyyyMMddHHmmss，UTC）。
	 */
	public byte[] getCertInfo(byte[] cert, byte type) {
		// Malformed certificate bytes fail here with an unchecked exception.
		Certificate c = Certificate.getInstance(cert);
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
		// Formatting in UTC keeps the 14 digits independent of the device time zone.
		time.setTimeZone(TimeZone.getTimeZone("UTC"));
		String info;
		switch (type) {
		// getVersionNumber is 1-based, so a v3 certificate gives "V3".
		case 1: info = "V" + c.getVersionNumber(); break;
		// getPositiveValue ignores the sign and toString(16) drops leading zeros. For example,
		// serial 0x0A1B gives "A1B".
		case 2: info = c.getSerialNumber().getPositiveValue().toString(16).toUpperCase(); break;
		case 3: info = c.getIssuer().toString(); break;
		case 4: info = c.getSubject().toString(); break;
		case 5: info = time.format(c.getStartDate().getDate()); break;
		case 6: info = time.format(c.getEndDate().getDate()); break;
		default: throw new IllegalArgumentException("cert info type error:" + type);
		}
		return info.getBytes(StandardCharsets.UTF_8);
	}

	/** 扩展项的值：字符串类型给出字符串，其余给出 DER 的十六进制；证书没有该扩展时为 null。 */
	public String getExtCertInfo(byte[] cert, String oid) throws IOException {
		// A certificate without an extensions block gives null here, which is treated the same as
		// a missing OID.
		Extensions extensions = Certificate.getInstance(cert).getTBSCertificate().getExtensions();
		// A malformed oid string makes the ASN1ObjectIdentifier constructor throw
		// IllegalArgumentException.
		Extension extension = extensions == null ? null : extensions.getExtension(new ASN1ObjectIdentifier(oid));
		if (extension == null) {
			return null;
		}
		// The OCTET STRING content is parsed as one ASN.1 object. A UTF8String yields its text; a
		// SEQUENCE yields the hex of its DER.
		ASN1Primitive value = ASN1Primitive.fromByteArray(extension.getExtnValue().getOctets());
		if (value instanceof ASN1String) {
			return ((ASN1String) value).getString();
		}
		return Hex.toHexString(value.getEncoded(ASN1Encoding.DER));
	}

	/** X.509 证书，公钥为 RSA 或 SM2。 */
	public boolean isCertSupported(byte[] cert) {
		try {
			AlgorithmIdentifier alg = Certificate.getInstance(cert).getSubjectPublicKeyInfo().getAlgorithm();
			// For SM2 both the key algorithm and the curve parameter must match, so an EC key on
			// another curve returns false; any parse failure also returns false.
			return PKCSObjectIdentifiers.rsaEncryption.equals(alg.getAlgorithm())
					|| (X9ObjectIdentifiers.id_ecPublicKey.equals(alg.getAlgorithm())
							&& GMObjectIdentifiers.sm2p256v1.equals(alg.getParameters()));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * PKCS#12 里的 RSA 私钥（用 PIN 加密）、公钥和证书存入 alias 的 keyUse 记录。返回 0 成功，24 没有私钥，22 出错。
	 */
	public int setP12Cert(String alias, int keyUse, byte[] pfx, byte[] password, CertStore store, char[] pin) {
		try {
			// The password bytes become chars through the platform default charset.
			char[] pass = new String(password).toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(new ByteArrayInputStream(pfx), pass);
			Enumeration<String> names = ks.aliases();
			// Entries with only a certificate are skipped, and the method returns on the first key
			// entry, so only one key is ever stored.
			while (names.hasMoreElements()) {
				String name = names.nextElement();
				if (!ks.isKeyEntry(name)) {
					continue;
				}
				// A non-RSA key fails this cast; the catch below turns that into
				// OPERATE_EXCEPTION.
				RSAPrivateCrtKey k = (RSAPrivateCrtKey) ks.getKey(name, pass);
				byte[] pub = KeyCodec.writeRSAPublicKey(new RSAKeyParameters(false, k.getModulus(), k.getPublicExponent()));
				byte[] pri = KeyCodec.writeRSAPrivateKey(new RSAPrivateCrtKeyParameters(k.getModulus(), k.getPublicExponent(),
						k.getPrivateExponent(), k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient()));
				byte[] desKey = Pin2DESedeKey(pin);
				// To decrypt later, the same PIN must go through Pin2DESedeKey, with the IV taken
				// from the first 8 key bytes.
				byte[] encPri = DESedeEncrypt(pri, desKey, getIVFromKey(desKey, 0, 8));
				// A false from saveKeyEntry also maps to OPERATE_EXCEPTION.
				return store.saveKeyEntry(alias, keyUse, pub, ks.getCertificate(name).getEncoded(), encPri) ? WSecXInterface.OPERATE_SUCC : WSecXInterface.OPERATE_EXCEPTION;
			}
			return WSecXInterface.OPERATE_KEY_NULL;
		} catch (Exception e) {
			e.printStackTrace();
			return WSecXInterface.OPERATE_EXCEPTION;
		}
	}
}
