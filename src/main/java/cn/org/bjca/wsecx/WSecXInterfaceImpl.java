/*
 * Implements a PIN-protected software key store on Android. A CertStore holds records per alias
 * and key use, and RecordSerializer turns each record into a CertEntry with a public key, a
 * PIN-encrypted private key and a certificate; SecEngine does the RSA, SM2, DESede, Base64 and
 * certificate work. A PinGuard over the same store keeps the PIN check and the failure counter.
 * login checks the PIN, caches it and sets the logged-in flag, which private-key operations, key
 * generation and P10 requests check first. Those operations load a record, decrypt its private key
 * with a triple-DES key derived from the cached PIN, then call SecEngine. Verification, public-key
 * encryption and certificate parsing take Base64 certificates and need no login.
 */
package cn.org.bjca.wsecx;

import android.content.Context;

import cn.org.bjca.wsecx.db.record.RecordSerializer;
import cn.org.bjca.wsecx.db.record.CertEntry;
import cn.org.bjca.wsecx.db.CertStore;
import cn.org.bjca.wsecx.core.SecEngine;
import cn.org.bjca.wsecx.exceptions.Base64DecodeException;
import cn.org.bjca.wsecx.exceptions.DESedeDecryptException;
import cn.org.bjca.wsecx.exceptions.DESedeEncryptException;
import cn.org.bjca.wsecx.exceptions.GetCertInfoByOidException;
import cn.org.bjca.wsecx.exceptions.GetCertInfoException;
import cn.org.bjca.wsecx.exceptions.GetCertificateException;
import cn.org.bjca.wsecx.exceptions.KeyUseException;
import cn.org.bjca.wsecx.exceptions.ModuleLengthException;
import cn.org.bjca.wsecx.exceptions.P10Exception;
import cn.org.bjca.wsecx.exceptions.RSAKeyPairException;
import cn.org.bjca.wsecx.exceptions.RSAPriKeyDecryptException;
import cn.org.bjca.wsecx.exceptions.RSAPubKeyEncryptException;
import cn.org.bjca.wsecx.exceptions.RSASignException;
import cn.org.bjca.wsecx.exceptions.RSAVerifyException;
import cn.org.bjca.wsecx.exceptions.SM2KeyPairException;
import cn.org.bjca.wsecx.exceptions.SM2PriKeyDecryptException;
import cn.org.bjca.wsecx.exceptions.SM2PubKeyEncryptException;
import cn.org.bjca.wsecx.exceptions.SM2SignException;
import cn.org.bjca.wsecx.exceptions.SM2VerifyException;
import cn.org.bjca.wsecx.exceptions.SetCertificateException;
import cn.org.bjca.wsecx.pin.PinGuard;

import java.io.IOException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Each instance owns its own CertStore, built from the given Context, plus its own login flag and
 * cached PIN. The SecEngine it uses is the shared singleton.
 */
public class WSecXInterfaceImpl
  implements WSecXInterface
{
  public static final int CERT_INFO_ = 26;
  /**
   * Hash algorithm codes. The sign and verify methods check them; RSAVerify accepts all four,
   * while the SM2 methods accept only HASH_TYPE_SM3.
   */
  public static final int HASH_TYPE_MD2 = 22;
  public static final int HASH_TYPE_MD5 = 25;
  public static final int HASH_TYPE_SHA1_160 = 26;
  public static final int HASH_TYPE_SM3 = 27;
  /**
   * Key-use codes. isValidKeyUse accepts only these two, and changePin walks key uses 1 and 2 for
   * every alias.
   */
  public static final int KEY_USE_ENCRYPT = 1;
  public static final int KEY_USE_SIGNATURE = 2;
  /**
   * Status codes returned by the int methods. login also returns 1 to 9 for remaining attempts,
   * and none of these codes fall in that range.
   */
  public static final int OPERATE_ALIAS_ERR = 14;
  public static final int OPERATE_CERT_ERR = 17;
  public static final int OPERATE_CLOCK = 13;
  public static final int OPERATE_EXCEPTION = 22;
  public static final int OPERATE_KEY_NULL = 24;
  public static final int OPERATE_KEY_USE_ERR = 15;
  public static final int OPERATE_LOGIN_FAIL = 23;
  public static final int OPERATE_NEW_PIN_ERR = 10;
  public static final int OPERATE_NO_LOGIN = 21;
  public static final int OPERATE_OLD_PIN_ERR = 11;
  public static final int OPERATE_PIN_NULL = 25;
  public static final int OPERATE_RSA_MODULUS_LEN_ERR = 16;
  public static final int OPERATE_SUCC = 0;
  public static final int OPERATE_USER_TYPE_ERR = 12;
  /**
   * RSA key sizes. isValidModulusLength accepts 512, 1024 and 2048 only.
   */
  public static final int RSA_MODULUS_LEN_1024 = 1024;
  public static final int RSA_MODULUS_LEN_2048 = 2048;
  public static final int RSA_MODULUS_LEN_4096 = 4096;
  public static final int RSA_MODULUS_LEN_512 = 512;
  /**
   * User types. login and changePin accept only USER_TYPE_USER; login answers an admin with
   * OPERATE_USER_TYPE_ERR.
   */
  public static final int USER_TYPE_ADMIN = 1;
  public static final int USER_TYPE_USER = 0;
  private static final String version = "Soft-2.0";
  /**
   * Backing store for key records and PIN data. exit sets it to null.
   */
  private CertStore keyContainer = null;
  /**
   * Set by a successful login or changePin and cleared by exit and ClearKeyStoreAndSetUserPin.
   * Every private-key operation checks it before touching keys.
   */
  private boolean loggedIn = false;
  private SecEngine secEngine = null;
  /**
   * PIN cached as chars at login or changePin. decryptWithPin and encryptWithPin use it to unlock
   * stored private keys and to protect new ones.
   */
  private char[] userPin = null;
  private Context context;
  
  public WSecXInterfaceImpl(Context acontext)
  {
    context = acontext;
    keyContainer = new CertStore(acontext);
    secEngine = SecEngine.getInstance();
  }
  
  /**
   * Checks key use and login, loads the record and decrypts its private key with the cached PIN.
   * It then passes the record's key tag as the request type, both keys and fixed subject strings
   * to SecEngine and returns the request as Base64 text. Every failure after the key-use check
   * becomes a P10Exception with the cause attached. A record that is absent gives a message naming
   * the alias and key use.
   */
  private String buildP10Request(String alias, int keyUse)
    throws KeyUseException, P10Exception, IOException
  {
    if (!isValidKeyUse(keyUse)) {
      throw new KeyUseException("KeyUse error" + keyUse);
    }
    if (!this.loggedIn) {
      throw new P10Exception("Please do login first");
    }
    byte[] entry = null;
    try {
      // Any storage error is wrapped so callers see only P10Exception.
      entry = this.keyContainer.loadEntry(alias, keyUse);
    } catch (Exception e) {
      throw new P10Exception("Get cert exception", e);
    }
    if (entry == null) {
      throw new P10Exception("key pairs don't exist in:" + alias + "," + keyUse);
    }
    // Deserialization runs only after the null check, so a missing record never reaches
    // RecordSerializer here.
    CertEntry certEntry = RecordSerializer.deserialize(entry);
    byte[] encPriKey = certEntry.getEncryptedPrivateKey();
    byte[] pubKey = certEntry.getPublicKey();
    byte[] priKey;
    try { priKey = decryptWithPin(encPriKey, this.userPin);
    } catch (Exception e) {
      throw new P10Exception("DESedeDecrypt exception:" + e.getMessage(), e);
    }
    try {
      int requestType = certEntry.getKeyTag();
      byte[] p10CertRequest = this.secEngine.getP10CertRequest(requestType, pubKey, priKey, "test_cn", "bjca", "bjca", "test_L", "test_ST");
      return new String(this.secEngine.EncodeB64(p10CertRequest));
    } catch (Exception e) {
      throw new P10Exception("P10 Exception:" + e.getMessage(), e);
    } }

  private static boolean isValidModulusLength(int modulusLength) {
    return (modulusLength == RSA_MODULUS_LEN_512) || (modulusLength == RSA_MODULUS_LEN_1024) || (modulusLength == RSA_MODULUS_LEN_2048);
  }

  /**
   * Copies data[from] up to data[to - 1] into a new array. For example, length 10 with from 2 and
   * to 5 gives the 3 bytes at indexes 2 to 4. It returns null when data is null or shorter than
   * to, so to = 11 on a 10-byte array gives null.
   */
  private static byte[] copyRange(byte[] data, int from, int to) {
    if (data == null) {
      return null;
    }
    if (data.length < to) {
      return null;
    }
    byte[] byteArrray = new byte[to - from];
    int j = 0;
    for (int i = from; i < to; i++) {
      byteArrray[j] = data[i];
      j++;
    }

    return byteArrray;
  }

  /**
   * Derives a DESede key from the PIN, takes the IV from that key with offset 0 and length 8, and
   * encrypts. decryptWithPin derives both the same way, so data encrypted here comes back only
   * with the same PIN.
   */
  private static byte[] encryptWithPin(byte[] data, char[] pin) {
    byte[] desKey = SecEngine.getInstance().Pin2DESedeKey(pin);
    byte[] iv = SecEngine.getInstance().getIVFromKey(desKey, 0, 8);
    return SecEngine.getInstance().DESedeEncrypt(data, desKey, iv);
  }

  /**
   * Int aliases range from 0 to 9 inclusive. The int overloads pass the decimal string onward, so
   * 3 becomes "3", and -1 or 10 is rejected.
   */
  private static boolean isValidAlias(int alias) {
    return (alias <= 9) && (alias >= 0);
  }

  /**
   * The inverse of encryptWithPin, using the same key and IV derivation from the PIN. changePin
   * treats a null result as a wrong old PIN.
   */
  private static byte[] decryptWithPin(byte[] data, char[] pin) {
    byte[] desKey = SecEngine.getInstance().Pin2DESedeKey(pin);
    byte[] iv = SecEngine.getInstance().getIVFromKey(desKey, 0, 8);
    return SecEngine.getInstance().DESedeDecrypt(data, desKey, iv);
  }

  private static boolean isValidKeyUse(int keyUse) {
    return (keyUse == KEY_USE_ENCRYPT) || (keyUse == KEY_USE_SIGNATURE);
  }

  private static boolean isValidHashType(int hashType) {
    return (hashType == HASH_TYPE_MD2) || (hashType == HASH_TYPE_MD5) || (hashType == HASH_TYPE_SHA1_160) || (hashType == HASH_TYPE_SM3);
  }

  /**
   * Null or empty input returns null without calling the engine. The string is turned into bytes
   * with the platform default charset.
   */
  @Override
  public byte[] Base64Decode(String toDecode) 
  {
    if ((toDecode != null) && (toDecode.length() != 0)) {
      return this.secEngine.DecodeB64(toDecode.getBytes());
    }

    return null;
  }

  /**
   * Null or empty input returns null. Otherwise the engine's Base64 bytes are turned into a String
   * with the default charset.
   */
  @Override
  public String Base64Encode(byte[] toEncode)
  {
    if ((toEncode != null) && (toEncode.length != 0)) {
      return new String(this.secEngine.EncodeB64(toEncode));
    }

    return null;
  }

  /**
   * Accepts a PIN of 4 to 16 bytes: 3 bytes returns false, and 16 is accepted. It wipes all stored
   * entries, resets and clears the failure counter, stores the new PIN's check data and logs out.
   * Any exception is printed and reported as false.
   */
  @Override
  public boolean ClearKeyStoreAndSetUserPin(byte[] newPin) { if (newPin == null)
      return false;
    boolean b;
    if ((newPin.length >= 4) && (newPin.length <= 16))
    {
      try {
        PinGuard pinGuard = new PinGuard(this.keyContainer);

        this.keyContainer.clearEntries();
        pinGuard.resetCounter();
        pinGuard.clearCounter();
        pinGuard.storeSignature(newPin);

        // The session ends here, so a login with the new PIN is needed before any private-key
        // operation.
        this.loggedIn = false;

        return true;
      } catch (Exception e) {
        e.printStackTrace();
        b = false;
      }
    }
    else b = false;
    return b;
  }
  /**
   * src is Base64 ciphertext, decoded before decryption. The key must be 16 or 24 bytes, the two-
   * and three-key triple-DES sizes. The IV may be null or must be 8 bytes, the DES block size.
   * Checks run in the order key, key length, src, IV, so the first one that fails sets the
   * message.
   */
  @Override
  public byte[] DESedeDecrypt(String src, byte[] desKey, byte[] IV) throws DESedeDecryptException {
    if (desKey == null)
      throw new DESedeDecryptException("desKey is null");
    if ((desKey.length != 24) && (desKey.length != 16)) {
      throw new DESedeDecryptException("desKey length err:" + desKey.length);
    }
    if (src == null) {
      throw new DESedeDecryptException("data to encrypt is null");
    }
    if ((IV != null) && (IV.length != 8)) {
      throw new DESedeDecryptException("iv length err:" + IV.length);
    }
    try
    {
      byte[] data = Base64Decode(src);
      return this.secEngine.DESedeDecrypt(data, desKey, IV);
    } catch (Exception e) {
      // Both branches throw the same type; a Base64 failure is told apart only by the message.
      if ((e instanceof Base64DecodeException))
        throw new DESedeDecryptException("DESedeDecrypt Exception", e);
      throw new DESedeDecryptException("Other DESedeDecrypt Exception", e);
    }
  }

  /**
   * Parameters come in the order key, IV, data, unlike DESedeDecrypt's src, key, IV. The result is
   * Base64 text that DESedeDecrypt accepts as src. The key and IV rules are the same as there.
   */
  @Override
  public String DESedeEncrypt(byte[] desKey, byte[] iv, byte[] data) throws DESedeEncryptException
  {
    if (desKey == null)
      throw new DESedeEncryptException("desKey is null");
    if ((desKey.length != 24) && (desKey.length != 16)) {
      throw new DESedeEncryptException("desKey length err:" + desKey.length);
    }
    if (data == null) {
      throw new DESedeEncryptException("data to encrypt is null");
    }
    if ((iv != null) && (iv.length != 8)) {
      throw new DESedeEncryptException("iv length err:" + iv.length);
    }
    try
    {
      byte[] desEncrypt = this.secEngine.DESedeEncrypt(data, desKey, iv);
      return new String(this.secEngine.EncodeB64(desEncrypt));
    } catch (Exception e) {
      throw new DESedeEncryptException("Other DESede Encrypt exception:", e);
    }
  }

  /**
   * Null returns null. Otherwise it applies the same PIN-to-key derivation used to protect stored
   * private keys.
   */
  public byte[] Pin2DESedeKey(char[] pin)
  {
    if (pin == null) {
      return null;
    }
    return this.secEngine.Pin2DESedeKey(pin);
  }

  /**
   * Int-alias form: it rejects aliases outside 0 to 9, then delegates with the decimal string.
   */
  public byte[] RSAPriKeyDecrypt(String data, int alias, int keyUse) throws KeyUseException, RSAPriKeyDecryptException, IOException {
    if (!isValidAlias(alias)) {
      throw new RSAPriKeyDecryptException("Wrong alias used:" + alias);
    }
    return RSAPriKeyDecrypt(data, String.valueOf(alias), keyUse);
  }
  /**
   * Order of steps: key use, login, Base64 decode of the ciphertext, record load, private-key
   * decrypt with the cached PIN, then RSA decrypt. It returns the raw plaintext bytes, not Base64.
   * Storage, PIN-decrypt and RSA errors are each wrapped in RSAPriKeyDecryptException with their
   * cause.
   */
  @Override
  public byte[] RSAPriKeyDecrypt(String data, String alias, int keyUse) throws KeyUseException, RSAPriKeyDecryptException, IOException {
    if (!isValidKeyUse(keyUse)) {
      throw new KeyUseException("KeyUse error:" + keyUse);
    }
    if (!this.loggedIn) {
      throw new RSAPriKeyDecryptException("Please do login first");
    }
    byte[] input = this.secEngine.DecodeB64(data.getBytes());

    byte[] entry = null;
    try {
      entry = this.keyContainer.loadEntry(alias, keyUse);
    } catch (Exception e) {
      throw new RSAPriKeyDecryptException("Get cert exception:", e);
    }

    byte[] encPriKey = RecordSerializer.deserialize(entry).getEncryptedPrivateKey();
    byte[] priKey;
    try {
      priKey = decryptWithPin(encPriKey, this.userPin);
    } catch (Exception e) {
      throw new RSAPriKeyDecryptException("DESedeDecrypt exception:", e);
    }
    try {
      return this.secEngine.RSADecrypt(input, priKey);
    } catch (Exception e) {
      throw new RSAPriKeyDecryptException("RSAPriKeyDecrypt Exception", e); }
  }

  /**
   * The Base64 certificate is decoded and the engine encrypts with that certificate's key; the
   * ciphertext comes back as Base64. The signature declares no checked exception, so failures
   * leave through throwUnchecked as RSAPubKeyEncryptException.
   */
  @Override
  public String RSAPubKeyEncrypt(byte[] data, String cert)
  {
    String encrypted;
    try { encrypted = new String(this.secEngine.EncodeB64(this.secEngine.RSAEncryptByCert(data, this.secEngine.DecodeB64(cert.getBytes()))));
    } catch (Exception e) {
      // throwUnchecked itself always throws. The leading throw only tells the compiler this path
      // ends here.
      throw throwUnchecked(new RSAPubKeyEncryptException("RSAPubKeyEncryptException:", e));
    }
    return encrypted;
  }

  /**
   * Int-alias form: checks the 0 to 9 range, then delegates with the decimal string.
   */
  public String RSASign(int alias, int keyUse, byte[] data, int hashType) throws KeyUseException, RSASignException, IOException {
    if (!isValidAlias(alias)) {
      throw new RSASignException("Wrong alias used:" + alias);
    }
    return RSASign(String.valueOf(alias), keyUse, data, hashType);
  }
  /**
   * Only SHA-1 or HASH_TYPE_NULL is accepted. After the key-use and login checks, it loads the
   * record and requires an encrypted private key. It decrypts that key with the cached PIN and
   * returns the signature as Base64.
   */
  @Override
  public String RSASign(String alias, int keyUse, byte[] data, int hashType) throws KeyUseException, RSASignException, IOException {
    if (!isValidKeyUse(keyUse)) {
      throw new KeyUseException("KeyUse error:" + keyUse);
    }
    if ((hashType != HASH_TYPE_SHA1_160) && (hashType != HASH_TYPE_NULL)) {
      throw new RSASignException("hashType error:" + hashType);
    }
    if (!this.loggedIn) {
      throw new RSASignException("Please do login first");
    }
    byte[] entry = null;
    try {
      entry = this.keyContainer.loadEntry(alias, keyUse);
    } catch (Exception e) {
      throw new RSASignException("Get cert exception:", e);
    }
    byte[] encPriKey = RecordSerializer.deserialize(entry).getEncryptedPrivateKey();
    if (encPriKey == null) {
      throw new RSASignException("prikey doesn't exist in:" + alias + "," + keyUse);
    }

    byte[] priKey = null;
    try {
      priKey = decryptWithPin(encPriKey, this.userPin);
    } catch (Exception e) {
      throw new RSASignException("DESedeDecrypt:", e);
    }
    byte[] result;
    // The flag is false only for HASH_TYPE_NULL, so the engine signs data as given. For SHA-1 it
    // is true.
    try { result = this.secEngine.RSASign(data, priKey, hashType == HASH_TYPE_NULL ? false : true);
    } catch (Exception e) {
      throw new RSASignException("RSASign:" + e.getMessage(), e); }

    return new String(this.secEngine.EncodeB64(result));
  }

  /**
   * The hash type must be one of the four known codes. The signature and certificate are
   * Base64-decoded and the public key is taken from the certificate. Those three steps run outside
   * the try, so their exceptions pass through unwrapped; only the verification call is wrapped in
   * RSAVerifyException.
   */
  @Override
  public boolean RSAVerify(byte[] data, String signature, int hashType, String cert)
    throws RSAVerifyException, IOException
  {
    if (!isValidHashType(hashType)) {
      throw new RSAVerifyException("hashType error:" + hashType);
    }
    byte[] input = this.secEngine.DecodeB64(signature.getBytes());
    byte[] crt = this.secEngine.DecodeB64(cert.getBytes());
    byte[] pubkeyData = this.secEngine.getPubKeyByCert(crt);
    try {
      return this.secEngine.RSAVerifyByStandRSAPubKey(data, input, pubkeyData); } catch (Exception e) {
      throw new RSAVerifyException("RSAVerifyException:", e);
    }
  }

  /**
   * Follows the same steps as the RSA private-key decrypt: key use, login, decode, load,
   * PIN-decrypt, then SM2 decrypt. It returns raw plaintext bytes. There is no int-alias form.
   */
  @Override
  public byte[] SM2PriKeyDecrypt(String data, String alias, int keyUse)
    throws KeyUseException, SM2PriKeyDecryptException, IOException {
    if (!isValidKeyUse(keyUse)) {
      throw new KeyUseException("KeyUse error:" + keyUse);
    }
    if (!this.loggedIn) {
      throw new SM2PriKeyDecryptException("Please do login first");
    }
    byte[] input = this.secEngine.DecodeB64(data.getBytes());

    byte[] entry = null;
    try {
      entry = this.keyContainer.loadEntry(alias, keyUse);
    } catch (Exception e) {
      throw new SM2PriKeyDecryptException("Get cert exception:", e);
    }

    byte[] encPriKey = RecordSerializer.deserialize(entry).getEncryptedPrivateKey();
    byte[] priKey;
    try {
      priKey = decryptWithPin(encPriKey, this.userPin);
    } catch (Exception e) {
      throw new SM2PriKeyDecryptException("DESedeDecrypt exception:", e);
    }
    try { return this.secEngine.SM2PriKeyDecrypt(input, priKey); } catch (Exception e) {
      throw new SM2PriKeyDecryptException("SM2PriKeyDecrypt Exception", e);
    }
  }

  /**
   * Unlike RSAPubKeyEncrypt, it declares its checked exception and throws it directly. The
   * certificate is Base64 and so is the result.
   */
  @Override
  public String SM2PubKeyEncrypt(byte[] data, String cert)
    throws SM2PubKeyEncryptException
  {
    String encrypted;
    try { encrypted = new String(this.secEngine.EncodeB64(this.secEngine.SM2EncryptByCert(data, this.secEngine.DecodeB64(cert.getBytes()))));
    } catch (Exception e) {
      throw new SM2PubKeyEncryptException("SM2PubKeyEncryptException:", e);
    }
    return encrypted;
  }

  /**
   * Only HASH_TYPE_SM3 (27) is accepted. The public key is taken from the decoded certificate with
   * the SM2-specific extractor before verification.
   */
  @Override
  public boolean SM2Verify(byte[] data, String signature, int hashType, String cert)
    throws SM2VerifyException, IOException
  {
    if (hashType != HASH_TYPE_SM3) {
      throw new SM2VerifyException("hashType error:" + hashType);
    }
    byte[] input = this.secEngine.DecodeB64(signature.getBytes());
    byte[] crt = this.secEngine.DecodeB64(cert.getBytes());
    byte[] pubkeyData = this.secEngine.getSM2PubKeyByCert(crt);
    try {
      return this.secEngine.SM2VerifyByPubKey(data, input, pubkeyData); } catch (Exception e) {
      throw new SM2VerifyException("RSAVerifyException:", e);
    }
  }

  /**
   * Needs both the private and the public key, because SM2 signing with SM3 mixes the signer's
   * public key into the hashed input. Each missing key gets its own exception naming the alias and
   * key use. The result is Base64.
   */
  @Override
  public String SMSign(String alias, int keyUse, byte[] data, int hashType)
    throws KeyUseException, SM2SignException, IOException
  {
    if (!isValidKeyUse(keyUse)) {
      throw new KeyUseException("KeyUse error:" + keyUse);
    }
    if (hashType != HASH_TYPE_SM3) {
      throw new SM2SignException("hashType error:" + hashType);
    }
    if (!this.loggedIn) {
      throw new SM2SignException("Please do login first");
    }
    byte[] entry = null;
    try {
      entry = this.keyContainer.loadEntry(alias, keyUse);
    } catch (Exception e) {
      throw new SM2SignException("Get cert exception:", e);
    }
    CertEntry sm2Entry = RecordSerializer.deserialize(entry);
    byte[] encPriKey = sm2Entry.getEncryptedPrivateKey();
    byte[] pubKey = sm2Entry.getPublicKey();

    if (encPriKey == null)
      throw new SM2SignException("prikey doesn't exist in:" + alias + "," + keyUse);
    if (pubKey == null) {
      throw new SM2SignException("pubkey doesn't exist in:" + alias + "," + keyUse);
    }
    byte[] priKey = null;
    try {
      priKey = decryptWithPin(encPriKey, this.userPin);
    } catch (Exception e) {
      throw new SM2SignException("DESedeDecrypt:", e);
    }
    byte[] result;
    try { result = this.secEngine.SM2SignWithSM3(data, priKey, pubKey);
    } catch (Exception e) {
      throw new SM2SignException("SM2Sign:", e);
    }
    return new String(this.secEngine.EncodeB64(result));
  }

  @Override
  public boolean UnLock(String alias, byte[] pin) {
    if (this.userPin == null) {
      return false;
    }

    new PinGuard(this.keyContainer);
    return false;
  }
  /**
   * Accepts only USER_TYPE_USER and a new PIN of 4 to 16 bytes. If no PIN was ever set, it stores
   * the new one, caches it and logs in without checking oldPin; for example, "1234" on a fresh
   * store returns OPERATE_SUCC. Otherwise oldPin must pass PinGuard's check before any key is
   * touched. It does not change the failure counter.
   */
  @Override
  public int changePin(byte[] oldPin, byte[] newPin, int userType) {
    if (userType != USER_TYPE_USER)
      return OPERATE_USER_TYPE_ERR;
    if (newPin == null) {
      return OPERATE_NEW_PIN_ERR;
    }
    if ((newPin.length < 4) || (newPin.length > 16)) {
      return OPERATE_NEW_PIN_ERR;
    }
    PinGuard pinGuard = new PinGuard(this.keyContainer);

    if (pinGuard.isLoginInfoEmpty()) {
      pinGuard.storeSignature(newPin);
      this.userPin = (new String(newPin).toCharArray());
      this.loggedIn = true;
      return OPERATE_SUCC;
    }
    if (oldPin == null)
      return OPERATE_OLD_PIN_ERR;
    if (!pinGuard.verifyPin(oldPin)) {
      return OPERATE_OLD_PIN_ERR;
    }
    // re-encrypt every stored private key under the new PIN; none is saved until all are, then the new PIN
    ArrayList reEncrypted = new ArrayList();
    // Aliases are the keys of the listEntries map. Each one is tried for both key uses, 1 and 2.
    Iterator aliases = this.keyContainer.listEntries().keySet().iterator();
    while (aliases.hasNext()) {
      String alias = (String) aliases.next();
      for (int keyUse = 1; keyUse < 3; keyUse++)
      {
        try {
          byte[] entry = null;
          try {
            // A load error is ignored, so that slot is treated like an empty one.
            entry = this.keyContainer.loadEntry(alias, keyUse);
          } catch (Exception e) {
          }
          if (entry != null) {
            CertEntry keyEntry = RecordSerializer.deserialize(entry);
            byte[] encPriKey = keyEntry.getEncryptedPrivateKey();
            if (encPriKey == null) {
              // Records without a private key, such as certificate-only ones, are skipped for this
              // key use.
              continue;
            }
            byte[] priKey = decryptWithPin(encPriKey, new String(oldPin).toCharArray());

            // Returning here happens before the save phase, so nothing has been written yet.
            if (priKey == null) {
              return OPERATE_OLD_PIN_ERR;
            }
            encPriKey = encryptWithPin(priKey, new String(newPin).toCharArray());
            keyEntry.setEncryptedPrivateKey(encPriKey);
            encPriKey = RecordSerializer.serialize(keyEntry);
            reEncrypted.add(new Object[] { alias, encPriKey });
          }
        } catch (Exception e) {
          return OPERATE_EXCEPTION;
        }
      }
    }
    for (int i = 0; i < reEncrypted.size(); i++) {
      Object[] record = (Object[]) reEncrypted.get(i);
      try {
        if (!this.keyContainer.saveRecordByType((String) record[0], (byte[]) record[1], null)) {
          return OPERATE_EXCEPTION;
        }
      } catch (Exception e) {
        return OPERATE_EXCEPTION;
      }
    }
    // Caches the new PIN, so later private-key operations and key generation use it. The session
    // is marked logged in even if it was not before.
    pinGuard.storeSignature(newPin);
    this.userPin = (new String(newPin).toCharArray());
    this.loggedIn = true;
    return OPERATE_SUCC;
  }

  /**
   * Drops the store reference and the cached PIN and ends the session.
   */
  @Override
  public void exit() {
    this.keyContainer = null;
    this.userPin = null;
    this.loggedIn = false;
  }

  /**
   * Int-alias form: checks the 0 to 9 range, then delegates with the decimal string.
   */
  public String genP10CertRequest(int alias, int keyUse)
    throws KeyUseException, P10Exception, IOException
  {
    if (!isValidAlias(alias)) {
      throw new P10Exception("Wrong alias used:" + alias);
    }
    return genP10CertRequest(String.valueOf(alias), keyUse);
  }

  /**
   * Builds a request only when the store reports key usage 1 or 2 for this alias and key use. Any
   * other value returns null instead of throwing.
   */
  @Override
  public String genP10CertRequest(String alias, int keyUse) throws KeyUseException, P10Exception, IOException {
    if (!isValidKeyUse(keyUse)) {
      throw new KeyUseException("KeyUse error:" + keyUse);
    }
    if (!this.loggedIn) {
      throw new P10Exception("Please do login first");
    }
    if (this.keyContainer.getKeyUsage(alias, keyUse) == 1)
      return buildP10Request(alias, keyUse);
     else if (this.keyContainer.getKeyUsage(alias, keyUse) == 2)
    return buildP10Request(alias, keyUse);
    else {
    return null;
    }
  }

  @Override
  public String genRandom(int length)
  {
    return this.secEngine.genRandomNum(length);
  }

  /**
   * Int-alias form. Its parameters are ordered alias, keyUse, modulusLength, and it swaps them
   * into the string form's order of alias, modulusLength, keyUse.
   */
  public int generateRsaKeyPair(int alias, int keyUse, int modulusLength)
    throws RSAKeyPairException {
    if (!isValidAlias(alias)) {
      return OPERATE_ALIAS_ERR;
    }
    return generateRsaKeyPair(String.valueOf(alias), modulusLength, keyUse);
  }
  /**
   * Checks run in the order login, then modulus, then key use. For example, a logged-in call with
   * 4096 returns OPERATE_RSA_MODULUS_LEN_ERR (16). Key type 1 marks the record as RSA. The private
   * key is encrypted with the cached PIN before it is saved. A false save returns
   * OPERATE_EXCEPTION, while engine or store exceptions are thrown.
   */
  @Override
  public int generateRsaKeyPair(String alias, int modulusLength, int keyUse) throws RSAKeyPairException {
    if (!this.loggedIn) {
      return OPERATE_NO_LOGIN;
    }
    if (!isValidModulusLength(modulusLength)) {
      return OPERATE_RSA_MODULUS_LEN_ERR;
    }
    if (!isValidKeyUse(keyUse)) {
      return OPERATE_KEY_USE_ERR;
    }
    Hashtable keys = null;
    try {
      keys = this.secEngine.generateRSAKeyPair(modulusLength);
    } catch (Exception e) {
      throw new RSAKeyPairException("Create RSAKey Pair Exception:", e);
    }
    CertEntry rsaEntry = new CertEntry();
    rsaEntry.setKeyType(1);
    rsaEntry.setKeyUse(keyUse);
    rsaEntry.setPublicKey((byte[])keys.get(SecEngine.KEYNAME_PUBLIC));
    try {
      rsaEntry.setEncryptedPrivateKey(encryptWithPin((byte[])keys.get(SecEngine.KEYNAME_PRIVATE), this.userPin));
    } catch (Exception e) {
      throw new RSAKeyPairException("Encrypte RSA Key Exception:", e);
    }
    boolean saved = false;
    try {
      saved = this.keyContainer.saveRecordByType(alias, RecordSerializer.serialize(rsaEntry), null);
    } catch (Exception e) {
      throw new RSAKeyPairException("Set container Exception:", e);
    }
    if (saved) {
      return OPERATE_SUCC;
    }
    return OPERATE_EXCEPTION;
  }

  /**
   * Same flow as RSA generation but with key type 2 and no size check. A false save gives
   * OPERATE_EXCEPTION; generation, encryption and store errors throw SM2KeyPairException.
   */
  @Override
  public int generateSM2KeyPair(String alias, int keyUse)
    throws SM2KeyPairException {
    if (!this.loggedIn) {
      return OPERATE_NO_LOGIN;
    }
    if (!isValidKeyUse(keyUse)) {
      return OPERATE_KEY_USE_ERR;
    }
    Hashtable keys = null;
    try {
      keys = this.secEngine.generateSM2KeyPair();
    } catch (Exception e) {
      throw new SM2KeyPairException("Create SM2Key Pair Exception:", e);
    }
    CertEntry sm2Entry = new CertEntry();
    sm2Entry.setKeyType(2);
    sm2Entry.setKeyUse(keyUse);
    sm2Entry.setPublicKey((byte[])keys.get(SecEngine.KEYNAME_PUBLIC));
    try {
      sm2Entry.setEncryptedPrivateKey(encryptWithPin((byte[])keys.get(SecEngine.KEYNAME_PRIVATE), this.userPin));
    } catch (Exception e) {
      throw new SM2KeyPairException("Encrypte RSA Key Exception:", e);
    }
    boolean saved = false;
    try {
      saved = this.keyContainer.saveRecordByType(alias, RecordSerializer.serialize(sm2Entry), null);
    } catch (Exception e) {
      throw new SM2KeyPairException("Set container Exception:", e);
    }
    if (saved)
      return OPERATE_SUCC;
    return OPERATE_EXCEPTION;
  }

  /**
   * The certificate is Base64 and type selects which field the engine returns. Engine failures
   * leave unchecked as GetCertInfoException, since the signature declares none.
   */
  @Override
  public String getCertInfo(String cert, byte type)
  {
    byte[] data = this.secEngine.DecodeB64(cert.getBytes());
    String retVal;
    try {
      retVal = new String(this.secEngine.getCertInfo(data, type));
    } catch (Exception e) {
      throw throwUnchecked(new GetCertInfoException("GetCertInfoException:", e));
    }

    return retVal;
  }

  /**
   * The certificate is decoded before the oid check, so a null or empty oid still decodes it and
   * then returns null. Engine failures become GetCertInfoByOidException.
   */
  @Override
  public String getCertInfoByOid(String oid, String cert)
    throws GetCertInfoByOidException
  {
    byte[] data = this.secEngine.DecodeB64(cert.getBytes());
    if ((oid == null) || (oid.equals(""))) {
      return null;
    }
    String extCertInfo;
    try {
       extCertInfo = this.secEngine.getExtCertInfo(data, oid);
    } catch (Exception e) {
      throw new GetCertInfoByOidException("GetCertInfoByOidException:", e);
    }
    return extCertInfo;
  }

  /**
   * Int-alias form: checks the 0 to 9 range, then delegates with the decimal string.
   */
  public String getCertificate(int alias, int keyUse) throws GetCertificateException, KeyUseException, IOException {
    if (!isValidAlias(alias)) {
      throw new GetCertificateException("Wrong alias used:" + alias);
    }
    return getCertificate(String.valueOf(alias), keyUse);
  }
  /**
   * Needs no login. It returns the stored certificate as Base64 and throws when the record or its
   * certificate is absent.
   */
  @Override
  public String getCertificate(String alias, int keyUse) throws GetCertificateException, KeyUseException, IOException {
    if (!isValidKeyUse(keyUse)) {
      throw new KeyUseException("KeyUse error:" + keyUse);
    }
    byte[] entry = null;
    try {
      entry = this.keyContainer.loadEntry(alias, keyUse);
    } catch (Exception e) {
      throw new GetCertificateException("GetCertificateException:", e);
    }

    if (null != entry) {
      byte[] certificate = RecordSerializer.deserialize(entry).getCertificate();
      if (null != certificate) {
        return new String(this.secEngine.EncodeB64(certificate));
      }
    }

    throw new GetCertificateException("cert doesn't exist in:" + alias + "," + keyUse);
  }

  /**
   * Returns the store's entry map. changePin reads its keys as String aliases.
   */
  public HashMap getKeyList()
  {
    return this.keyContainer.listEntries();
  }

  public String getVersion()
  {
    return version;
  }

  /**
   * True when PinGuard finds no stored PIN data; isPinInitialized returns the opposite answer.
   */
  @Override
  public boolean isFirstRun() {
    PinGuard pinGuard = new PinGuard(this.keyContainer);

    if (pinGuard.isLoginInfoEmpty()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isPinInitialized() {
    return !new PinGuard(this.keyContainer).isLoginInfoEmpty();
  }

  /**
   * Synchronized, so concurrent attempts update the failure counter one at a time. An admin or
   * unknown user type gets OPERATE_USER_TYPE_ERR. A store with no PIN gets OPERATE_PIN_NULL and a
   * locked store gets OPERATE_CLOCK without counting the try. A right PIN resets the counter, logs
   * in and caches the PIN.
   */
  @Override
  public synchronized int login(byte[] pin, int userType) {
    int res = OPERATE_PIN_NULL;
    PinGuard pinGuard = null;
    if (userType == USER_TYPE_ADMIN)
      res = OPERATE_USER_TYPE_ERR;
    else if (userType == USER_TYPE_USER) {
      pinGuard = new PinGuard(this.keyContainer);

      if (pinGuard.isLoginInfoEmpty()) {
        res = OPERATE_PIN_NULL;
      } else
        if (!pinGuard.isLocked()) {
          if (pinGuard.verifyPin(pin)) {
            res = OPERATE_SUCC;
            pinGuard.resetCounter();
            this.loggedIn = true;

            // This cached copy is what later private-key operations decrypt with.
            this.userPin = new String(pin).toCharArray();
          } else {
            // Returns the remaining attempts: a counter value of 3 gives 7. A value of 10 or more
            // gives 0 or less, which is reported as OPERATE_CLOCK.
            res = 10 - pinGuard.incrementCounter();
            if (res <= 0) {
              res = OPERATE_CLOCK;
            }
          }
         } else {
          res = OPERATE_CLOCK;
        }
     } else
      res = OPERATE_USER_TYPE_ERR;
    return res;
  }
  /**
   * Unlike generateRsaKeyPair, a bad size or key use throws instead of returning a code, and both
   * are checked before login. After login it resets and clears the failure counter and stores the
   * given pin's check data. The new RSA key is encrypted under that given pin rather than the
   * cached one.
   */
  @Override
  public int reGenerateRsaKeyPair(String alias, int modulusLength, int keyUse, byte[] pin, int userType) throws KeyUseException, ModuleLengthException, RSAKeyPairException {
    if (!isValidModulusLength(modulusLength)) {
      throw new ModuleLengthException("Module length error:" + modulusLength);
    }
    if (!isValidKeyUse(keyUse)) {
      throw new KeyUseException("KeyUse error:" + keyUse);
    }
    if (!this.loggedIn) {
      return OPERATE_NO_LOGIN;
    }
    PinGuard pinGuard = new PinGuard(this.keyContainer);

    pinGuard.resetCounter();
    pinGuard.clearCounter();
    pinGuard.storeSignature(pin);
    char[] newPin = new String(pin).toCharArray();
    if (!isValidModulusLength(modulusLength)) {
      return OPERATE_RSA_MODULUS_LEN_ERR;
    }
    Hashtable keys = null;
    try {
      keys = this.secEngine.generateRSAKeyPair(modulusLength);
    } catch (Exception e) {
      throw new RSAKeyPairException("Create RSAKey pair Exception:", e);
    }
    CertEntry rsaEntry = new CertEntry();
    rsaEntry.setKeyType(1);
    rsaEntry.setKeyUse(keyUse);
    rsaEntry.setPublicKey((byte[])keys.get(SecEngine.KEYNAME_PUBLIC));
    try {
      rsaEntry.setEncryptedPrivateKey(encryptWithPin((byte[])keys.get(SecEngine.KEYNAME_PRIVATE), newPin));
    } catch (Exception e) {
      throw new RSAKeyPairException("Encrypte RSA Key Exception:", e);
    }
    boolean saved = false;
    try {
      saved = this.keyContainer.saveRecordByType(alias, RecordSerializer.serialize(rsaEntry), null);
    } catch (Exception e) {
      throw new RSAKeyPairException("Set container Exception:", e);
    }
    if (saved) {
      return OPERATE_SUCC;
    }
    return OPERATE_EXCEPTION;
  }

  /**
   * Int-alias form: checks the 0 to 9 range, then delegates with the decimal string.
   */
  public int setCertificate(int alias, int keyUse, String certificate) throws KeyUseException, SetCertificateException { if (!isValidAlias(alias)) {
      throw new SetCertificateException("Wrong alias used:" + alias);
    }
    return setCertificate(String.valueOf(alias), keyUse, certificate);
  }
  /**
   * Needs no login. The Base64 certificate is decoded and must pass the engine's support check
   * before it is saved under the alias and key use. A false save returns OPERATE_EXCEPTION.
   */
  @Override
  public int setCertificate(String alias, int keyUse, String certificate) throws KeyUseException, SetCertificateException {
    if (!isValidKeyUse(keyUse)) {
      throw new KeyUseException("KeyUse error:" + keyUse);
    }
    byte[] input = this.secEngine.DecodeB64(certificate.getBytes());
    if (!this.secEngine.isCertSupported(input)) {
      throw new SetCertificateException("certificate not supported");
    }
    boolean retVal = false;
    try {
      retVal = this.keyContainer.saveEntry(alias, keyUse, input);
    } catch (Exception e) {
      throw new SetCertificateException("SetCertificateException:", e);
    }
    if (retVal) {
      return OPERATE_SUCC;
    }
    return OPERATE_EXCEPTION;
  }

  /**
   * Int-alias form: checks the 0 to 9 range, then delegates with the decimal string.
   */
  public int setP12Certificate(int alias, int keyUse, byte[] p12Cert, byte[] password) throws KeyUseException, SetCertificateException {
    if (!isValidAlias(alias)) {
      throw new SetCertificateException("Wrong alias used:" + alias);
    }
    return setP12Certificate(String.valueOf(alias), keyUse, p12Cert, password);
  }
  /**
   * Requires login, then hands the container, PKCS#12 bytes, password and cached PIN to the
   * engine. The engine's int result is returned as the status code.
   */
  @Override
  public int setP12Certificate(String alias, int keyUse, byte[] p12Cert, byte[] password) throws KeyUseException {
    if (!isValidKeyUse(keyUse)) {
      throw new KeyUseException("KeyUse error:" + keyUse);
    }
    if (!this.loggedIn) {
      return OPERATE_NO_LOGIN;
    }
    return this.secEngine.setP12Cert(alias, keyUse, p12Cert, password, this.keyContainer, this.userPin);
  }

  /**
   * Builds a java.security.KeyStore from the store, using the cached PIN.
   */
  public KeyStore loadKeyStore()
  {
    return this.keyContainer.loadKeyStore(this.userPin);
  }

  // Rethrows a checked exception from a method whose signature does not declare it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
    // The cast to T is unchecked, and at the call sites T is inferred as RuntimeException, so the
    // original checked exception escapes unchanged.
    throw (T) thrown;
  }
}
