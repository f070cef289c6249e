/*
 * Declares the operations of a key and certificate module: PIN setup, login, unlock and PIN
 * change; RSA and SM2 key pair generation and certificate requests; storing and reading
 * certificates by alias and key usage; RSA and SM2 signing, verification, encryption and
 * decryption; Triple-DES, Base64 and random-string helpers; and certificate field lookup. The int
 * constants name the values used by its int parameters and status results, grouped as modulus
 * lengths, user types, key usages, hash types and status codes.
 */
package cn.org.bjca.wsecx;

import cn.org.bjca.wsecx.exceptions.DESedeDecryptException;
import cn.org.bjca.wsecx.exceptions.DESedeEncryptException;
import cn.org.bjca.wsecx.exceptions.GetCertInfoByOidException;
import cn.org.bjca.wsecx.exceptions.GetCertificateException;
import cn.org.bjca.wsecx.exceptions.KeyUseException;
import cn.org.bjca.wsecx.exceptions.ModuleLengthException;
import cn.org.bjca.wsecx.exceptions.P10Exception;
import cn.org.bjca.wsecx.exceptions.RSAKeyPairException;
import cn.org.bjca.wsecx.exceptions.RSAPriKeyDecryptException;
import cn.org.bjca.wsecx.exceptions.RSASignException;
import cn.org.bjca.wsecx.exceptions.RSAVerifyException;
import cn.org.bjca.wsecx.exceptions.SM2KeyPairException;
import cn.org.bjca.wsecx.exceptions.SM2PriKeyDecryptException;
import cn.org.bjca.wsecx.exceptions.SM2PubKeyEncryptException;
import cn.org.bjca.wsecx.exceptions.SM2SignException;
import cn.org.bjca.wsecx.exceptions.SM2VerifyException;
import cn.org.bjca.wsecx.exceptions.SetCertificateException;

import java.io.IOException;

public interface WSecXInterface {
	
	public static final int OPERATE_SUCC = 0;
	/**
	 * Modulus lengths in bits, for the keyLen parameter of the RSA key pair methods.
	 */
	public static final int RSA_MODULUS_LEN_512 = 512;
	public static final int RSA_MODULUS_LEN_1024 = 1024;
	public static final int RSA_MODULUS_LEN_2048 = 2048;
	public static final int RSA_MODULUS_LEN_4096 = 4096;
	
	// user type
	public static final int USER_TYPE_ADMIN = 1;
	/**
	 * Values for the userType parameter of login, changePin and reGenerateRsaKeyPair.
	 */
	public static final int USER_TYPE_USER = 0;
	
	// key use
	public static final int KEY_USE_ENCRYPT = 1;
	/**
	 * Values for the keyUsage and keyUse parameters, which pick which key under an alias a call
	 * works on.
	 */
	public static final int KEY_USE_SIGNATURE = 2;
	
	public static final int HASH_TYPE_SHA1_160 = 26;
	public static final int HASH_TYPE_MD2 = 22;
	public static final int HASH_TYPE_MD5 = 25;
	/**
	 * These codes are not consecutive (22, 25, 26, 28), so compare against the named constants
	 * rather than checking a range.
	 */
	public static final int HASH_TYPE_NULL = 28;
	
	public static final int	CERT_INFO_ = 26;
	
	// module error
	public static final int OPERATE_NEW_PIN_ERR = 10;
	public static final int OPERATE_OLD_PIN_ERR = 11;
	public static final int OPERATE_USER_TYPE_ERR = 12;
	public static final int OPERATE_CLOCK = 13;
	public static final int OPERATE_ALIAS_ERR = 14;
	public static final int OPERATE_KEY_USE_ERR = 15;
	public static final int OPERATE_RSA_MODULUS_LEN_ERR = 16;
	public static final int OPERATE_CERT_ERR = 17;
	/**
	 * These status codes are not in declaration order (22 comes before 21), so compare them by
	 * name rather than by position.
	 */
	public static final int OPERATE_EXCEPTION = 22;
	public static final int OPERATE_NO_LOGIN = 21;
	public static final int OPERATE_LOGIN_FAIL = 23;
	public static final int OPERATE_KEY_NULL = 24;
	public static final int OPERATE_PIN_NULL = 25;
	
	String Base64Encode(byte[] bs);
	
	byte[] Base64Decode(String b64);
	
	String RSAPubKeyEncrypt(byte[] plainText, String cert) ;
	
	byte[] RSAPriKeyDecrypt(String cipherText, String alias, int keyUse) throws KeyUseException, RSAPriKeyDecryptException, IOException;
	
	byte[] SM2PriKeyDecrypt(String cipherText, String alias, int keyUse) throws KeyUseException, SM2PriKeyDecryptException, IOException;
	
	String DESedeEncrypt(byte[] key, byte[] iv, byte[] plainText) throws DESedeEncryptException;
	
	byte[] DESedeDecrypt(String cipherText, byte[] key, byte[] iv) throws DESedeDecryptException;
	
	String getCertInfoByOid(String oid, String cert) throws GetCertInfoByOidException;
	
	boolean ClearKeyStoreAndSetUserPin(byte[] userPin);
	
	boolean UnLock(String alias, byte[] pin);
		
	public int login(byte[] userPin, int userType);
		
	/**
	 * Unlike generateRsaKeyPair, this variant also takes a PIN and userType. It throws on a bad
	 * key usage or modulus length as well as on key pair failure.
	 */
	public int reGenerateRsaKeyPair(String alias, int keyLen, int keyUsage, byte[] pin, int userType)
			throws KeyUseException, ModuleLengthException, RSAKeyPairException;
	
	String genP10CertRequest(String alias, int keyUsage) throws KeyUseException, P10Exception, IOException;
	
	boolean isPinInitialized();
	
	boolean isFirstRun();
	
	int generateRsaKeyPair(String alias, int keyLen, int keyUsage) throws RSAKeyPairException;
	int generateSM2KeyPair(String alias, int keyUsage) throws SM2KeyPairException;
	int setCertificate(String alias, int keyUsage, String cert) throws KeyUseException, SetCertificateException;
	/**
	 * Takes the PKCS#12 data and its password as raw bytes, rather than the String that
	 * setCertificate takes.
	 */
	int setP12Certificate(String alias, int keyUsage, byte[] pfxData, byte[] password) throws KeyUseException;
	
	int changePin(byte[] oldUserPin, byte[] newUserPin, int userType);
	String getCertificate(String alias, int keyUsage) throws GetCertificateException, KeyUseException, IOException;
	String genRandom(int length);
	
	/**
	 * certInfoType here is a byte, while getCertInfoByOid selects the field by an OID string.
	 */
	String getCertInfo(String cert, byte certInfoType);
	
	
	public boolean RSAVerify(byte[] data, String signValue, int hashType, String cert) throws RSAVerifyException, IOException;

	public boolean SM2Verify(byte[] data, String signValue, int hashType, String cert) throws SM2VerifyException, IOException;

	public String SMSign(String keyAlias, int keyUsage, byte[] data, int hashType) throws KeyUseException, SM2SignException, IOException;

	public String RSASign(String keyAlias, int keyUsage, byte[] data, int hashType) throws KeyUseException, RSASignException, IOException;

	public String SM2PubKeyEncrypt(byte[] plainText, String cert) throws SM2PubKeyEncryptException;
	
	public void exit();
}
