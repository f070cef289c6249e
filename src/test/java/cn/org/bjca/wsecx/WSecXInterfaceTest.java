/*
 * Exercises WSecXInterfaceImpl against Robolectric's application: PIN setup, counted logins and
 * lock, PIN changes, RSA and SM2 key generation, P10 requests, certificates, signing, encryption,
 * Triple-DES, Base64, random bytes, and ShaPrng. A test CA key pair, made once and kept in a
 * static field, issues certificates for the public keys taken from the store's own P10 requests,
 * so signatures and ciphertexts are checked against real certificates. Every test starts with a
 * new interface object. Several tests build another one partway through to show that PINs and keys
 * persist in storage rather than in the object.
 */
package cn.org.bjca.wsecx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cn.org.bjca.prng.ShaPrng;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;

/** The key store and crypto library as the SDK reaches it: WSecXInterfaceImpl over SQLite. */
@RunWith(RobolectricTestRunner.class)
public class WSecXInterfaceTest {
    private static final byte[] PIN = "1234".getBytes();
    private static final int USER = WSecXInterface.USER_TYPE_USER;
    private static final byte[] DATA = "order 2024-0001 signed".getBytes();
    /**
     * Static, so the RSA key is generated on the first openStore call and reused by every later
     * test in the run.
     */
    private static KeyPair ca;
    private WSecXInterface w;

    @Before
    public void openStore() throws Exception {
        if (ca == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            ca = g.generateKeyPair();
        }
        // pinFirstRunLoginLockAndClear expects isFirstRun to be true at this point, so no PIN may
        // carry over from an earlier test.
        w = new WSecXInterfaceImpl(RuntimeEnvironment.getApplication());
    }

    private void setUpPin() {
        // The store is cleared and given the PIN, then logged in; regeneration without a login
        // returns OPERATE_NO_LOGIN, as keyPairsRegenerationAndP10 shows.
        assertTrue(w.ClearKeyStoreAndSetUserPin(PIN));
        assertEquals(WSecXInterface.OPERATE_SUCC, w.login(PIN, USER));
    }

    /** A test CA issues a certificate for the key in a P10 request, with one text extension. */
    private String issue(String alias, int keyUse, long serial) throws Exception {
        PKCS10CertificationRequest req = p10(alias, keyUse);
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder b = new X509v3CertificateBuilder(new X500Name("CN=Test CA"), BigInteger.valueOf(serial),
                new Date(now - 3600000L), new Date(now + 86400000L), req.getSubject(), req.getSubjectPublicKeyInfo());
        // A non-critical extension under 1.2.3.4.5, read back by getCertInfoByOid in
        // certificatesAndCertInfo.
        b.addExtension(new ASN1ObjectIdentifier("1.2.3.4.5"), false, new DERUTF8String("emp-007"));
        // Signed with the CA's private key and returned as standard Base64 DER, the form the
        // interface's certificate parameters take.
        byte[] der = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())).getEncoded();
        return Base64.getEncoder().encodeToString(der);
    }

    private PKCS10CertificationRequest p10(String alias, int keyUse) throws Exception {
        // The store returns the request as Base64; its self-signature is checked with the public
        // key it carries, so a request not signed by the matching private key fails here.
        PKCS10CertificationRequest req = new PKCS10CertificationRequest(Base64.getDecoder().decode(w.genP10CertRequest(alias, keyUse)));
        assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(new BouncyCastleProvider())
                .build(req.getSubjectPublicKeyInfo())));
        return req;
    }

    @Test
    public void pinFirstRunLoginLockAndClear() {
        assertTrue(w.isFirstRun());
        // Before any PIN exists, login reports OPERATE_PIN_NULL rather than a count.
        assertEquals(WSecXInterface.OPERATE_PIN_NULL, w.login(PIN, USER));
        setUpPin();
        assertFalse(w.isFirstRun());
        // The right PIN with the admin user type is refused with OPERATE_USER_TYPE_ERR.
        assertEquals(WSecXInterface.OPERATE_USER_TYPE_ERR, w.login(PIN, WSecXInterface.USER_TYPE_ADMIN));
        // Each wrong PIN returns the tries left, counting 9 down to 1, and the tenth wrong one
        // locks the store.
        for (int left = 9; left > 0; left--) {
            assertEquals(left, w.login("0000".getBytes(), USER));
        }
        assertEquals(WSecXInterface.OPERATE_CLOCK, w.login("0000".getBytes(), USER));
        // Once the store is locked, even the right PIN gets OPERATE_CLOCK.
        assertEquals(WSecXInterface.OPERATE_CLOCK, w.login(PIN, USER));

        // Clearing the store with a new PIN lifts the lock.
        assertTrue(w.ClearKeyStoreAndSetUserPin("5678".getBytes()));
        assertEquals(WSecXInterface.OPERATE_SUCC, w.login("5678".getBytes(), USER));
    }

    @Test
    public void changePinKeepsEveryStoredKey() throws Exception {
        setUpPin();
        // 0 is success for key generation and changePin; in these calls keyUse 2 goes with the
        // signature key and 1 with the encryption key.
        assertEquals(0, w.generateSM2KeyPair("sign_key", WSecXInterface.KEY_USE_SIGNATURE));
        assertEquals(0, w.generateRsaKeyPair("11", WSecXInterface.RSA_MODULUS_LEN_1024, WSecXInterface.KEY_USE_ENCRYPT));
        String sm2Cert = issue("sign_key", 2, 1);
        String rsaCert = issue("11", 1, 2);

        // A wrong old PIN is refused before anything changes.
        assertEquals(WSecXInterface.OPERATE_OLD_PIN_ERR, w.changePin("9999".getBytes(), "4321".getBytes(), USER));
        assertEquals(0, w.changePin(PIN, "4321".getBytes(), USER));

        // A new object proves the change persisted: the old PIN fails with 9 tries left, the new
        // one logs in, and both keys still work with certificates issued before the change.
        w = new WSecXInterfaceImpl(RuntimeEnvironment.getApplication());
        assertEquals(9, w.login(PIN, USER));
        assertEquals(0, w.login("4321".getBytes(), USER));
        assertTrue(w.SM2Verify(DATA, w.SMSign("sign_key", 2, DATA, 27), 27, sm2Cert));
        assertArrayEquals(DATA, w.RSAPriKeyDecrypt(w.RSAPubKeyEncrypt(DATA, rsaCert), "11", 1));

        // Clearing with a PIN empties the key list as well.
        assertTrue(w.ClearKeyStoreAndSetUserPin(PIN));
        assertTrue(((WSecXInterfaceImpl) w).getKeyList().isEmpty());
    }

    @Test
    public void keyPairsRegenerationAndP10() throws Exception {
        setUpPin();
        // Alias 7 holds an RSA signature key and an SM2 encryption key together, and p10 picks
        // between them by keyUse.
        assertEquals(0, w.generateRsaKeyPair("7", WSecXInterface.RSA_MODULUS_LEN_1024, WSecXInterface.KEY_USE_SIGNATURE));
        assertEquals(0, w.generateSM2KeyPair("7", WSecXInterface.KEY_USE_ENCRYPT));
        PKCS10CertificationRequest rsa = p10("7", 2);
        // The RSA request carries the rsaEncryption algorithm OID; the SM2 one carries the SM2
        // curve OID as its parameters.
        assertEquals("1.2.840.113549.1.1.1", rsa.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm().getId());
        assertEquals("1.2.156.10197.1.301", p10("7", 1).getSubjectPublicKeyInfo().getAlgorithm().getParameters().toString());

        // not logged in: the stored PIN and key stay
        w = new WSecXInterfaceImpl(RuntimeEnvironment.getApplication());
        // reGenerateRsaKeyPair also takes a new PIN and user type; before login it returns
        // OPERATE_NO_LOGIN and leaves everything as it was.
        assertEquals(WSecXInterface.OPERATE_NO_LOGIN, w.reGenerateRsaKeyPair("7", WSecXInterface.RSA_MODULUS_LEN_1024, 2, "2468".getBytes(), USER));
        assertEquals(0, w.login(PIN, USER));
        // After login, regeneration replaces both the key and the PIN, so the next object logs in
        // with 2468.
        assertEquals(0, w.reGenerateRsaKeyPair("7", WSecXInterface.RSA_MODULUS_LEN_1024, 2, "2468".getBytes(), USER));
        w = new WSecXInterfaceImpl(RuntimeEnvironment.getApplication());
        assertEquals(0, w.login("2468".getBytes(), USER));
        // A fresh P10 carries a different public key, so the RSA key really was replaced.
        assertNotEquals(rsa.getSubjectPublicKeyInfo(), p10("7", 2).getSubjectPublicKeyInfo());
    }

    @Test
    public void changePinThatFailsLeavesEveryKeyUnderTheOldPin() throws Exception {
        setUpPin();
        assertEquals(0, w.generateRsaKeyPair("2", WSecXInterface.RSA_MODULUS_LEN_1024, WSecXInterface.KEY_USE_SIGNATURE));
        // "1" is made under the new PIN 2468; "2" stays under 1234, so changing 2468 fails at "2"
        assertEquals(0, w.reGenerateRsaKeyPair("1", WSecXInterface.RSA_MODULUS_LEN_1024, 2, "2468".getBytes(), USER));
        w = new WSecXInterfaceImpl(RuntimeEnvironment.getApplication());
        assertEquals(0, w.login("2468".getBytes(), USER));
        // changePin fails on key 2 with OPERATE_EXCEPTION.
        assertEquals(WSecXInterface.OPERATE_EXCEPTION, w.changePin("2468".getBytes(), "1357".getBytes(), USER));
        String cert = issue("1", 2, 30);
        // Key 1 still signs in the same session after the failed change, and it verifies against a
        // certificate issued after that change.
        assertTrue(w.RSAVerify(DATA, w.RSASign("1", 2, DATA, 26), 26, cert));
    }

    @Test
    public void certificatesAndCertInfo() throws Exception {
        setUpPin();
        w.generateRsaKeyPair("3", WSecXInterface.RSA_MODULUS_LEN_1024, WSecXInterface.KEY_USE_SIGNATURE);
        // getCertInfo with 2 returns the serial as upper-case hex (0x1A2B3C gives "1A2B3C"), and
        // with 3 the issuer name.
        String cert = issue("3", 2, 0x1A2B3CL);
        assertEquals(0, w.setCertificate("3", 2, cert));
        assertEquals(cert, w.getCertificate("3", 2));
        // getKeyList maps each alias to its key type; with only the signature key set, alias 3 has
        // type 2.
        HashMap keys = ((WSecXInterfaceImpl) w).getKeyList();
        assertEquals(Integer.valueOf(2), keys.get("3"));
        assertEquals("1A2B3C", w.getCertInfo(cert, (byte) 2));
        assertEquals("CN=Test CA", w.getCertInfo(cert, (byte) 3));
        assertEquals("emp-007", w.getCertInfoByOid("1.2.3.4.5", cert));
        // the certificate sits beside the private key, which still signs
        assertTrue(w.RSAVerify(DATA, w.RSASign("3", 2, DATA, 26), 26, cert));
        // with both keys the alias is type 3, and the key store still holds its signature key
        w.generateRsaKeyPair("3", WSecXInterface.RSA_MODULUS_LEN_1024, WSecXInterface.KEY_USE_ENCRYPT);
        assertEquals(0, w.setCertificate("3", 1, issue("3", 1, 0x1A2B3DL)));
        assertEquals(Integer.valueOf(3), ((WSecXInterfaceImpl) w).getKeyList().get("3"));
        assertTrue(((WSecXInterfaceImpl) w).loadKeyStore().isKeyEntry("3"));
    }

    @Test
    public void signAndVerifyRsaAndSm2() throws Exception {
        setUpPin();
        w.generateRsaKeyPair("1", WSecXInterface.RSA_MODULUS_LEN_1024, WSecXInterface.KEY_USE_SIGNATURE);
        w.generateSM2KeyPair("2", WSecXInterface.KEY_USE_SIGNATURE);
        String rsaCert = issue("1", 2, 10);
        String sm2Cert = issue("2", 2, 11);
        // A one-character change to the data must make both verifications fail.
        byte[] changed = "order 2024-0002 signed".getBytes();

        // 26 for RSA and 27 for SM2 are the algorithm codes these calls use throughout the class.
        String rsaSig = w.RSASign("1", 2, DATA, 26);
        assertTrue(w.RSAVerify(DATA, rsaSig, 26, rsaCert));
        assertFalse(w.RSAVerify(changed, rsaSig, 26, rsaCert));
        String sm2Sig = w.SMSign("2", 2, DATA, 27);
        assertTrue(w.SM2Verify(DATA, sm2Sig, 27, sm2Cert));
        assertFalse(w.SM2Verify(changed, sm2Sig, 27, sm2Cert));
    }

    @Test
    public void encryptDecryptDesedeBase64Random() throws Exception {
        setUpPin();
        w.generateRsaKeyPair("4", WSecXInterface.RSA_MODULUS_LEN_1024, WSecXInterface.KEY_USE_ENCRYPT);
        w.generateSM2KeyPair("5", WSecXInterface.KEY_USE_ENCRYPT);
        String rsaCert = issue("4", 1, 20);
        String sm2Cert = issue("5", 1, 21);

        assertArrayEquals(DATA, w.RSAPriKeyDecrypt(w.RSAPubKeyEncrypt(DATA, rsaCert), "4", 1));
        assertArrayEquals(DATA, w.SM2PriKeyDecrypt(w.SM2PubKeyEncrypt(DATA, sm2Cert), "5", 1));
        // A one-byte plaintext shows that the shortest message also round-trips.
        assertArrayEquals(new byte[] { 7 }, w.SM2PriKeyDecrypt(w.SM2PubKeyEncrypt(new byte[] { 7 }, sm2Cert), "5", 1));
        // what BouncyCastle's SM2 encryption (C1||C2||C3) writes for this certificate
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        // The subject public key bit string is the encoded EC point, decoded onto the sm2p256v1
        // curve.
        byte[] point = new X509CertificateHolder(Base64.getDecoder().decode(sm2Cert)).getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
        SM2Engine bc = new SM2Engine();
        bc.init(true, new ParametersWithRandom(new ECPublicKeyParameters(x9.getCurve().decodePoint(point),
                new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN())), new SecureRandom()));
        byte[] bcCipher = bc.processBlock(DATA, 0, DATA.length);
        // Ciphertext made by BouncyCastle directly, then Base64-encoded through the interface,
        // must decrypt with the stored private key.
        assertArrayEquals(DATA, w.SM2PriKeyDecrypt(w.Base64Encode(bcCipher), "5", 1));

        // genRandom returns Base64 text, and 24 random bytes decode back to exactly 24.
        byte[] key = w.Base64Decode(w.genRandom(24));
        assertEquals(24, key.length);
        assertNotEquals(w.genRandom(24), w.genRandom(24));
        // An 8-byte IV, the DESede block size.
        byte[] iv = "12345678".getBytes();
        assertArrayEquals(DATA, w.DESedeDecrypt(w.DESedeEncrypt(key, iv, DATA), key, iv));
        // The known Base64 of "order" pins the encoder to the standard alphabet with padding.
        assertEquals("b3JkZXI=", w.Base64Encode("order".getBytes()));
    }

    @Test
    public void shaPrngGivesRandomBytes() {
        ShaPrng prng;
        ShaPrng other;
        long millis;
        do { // two generators made within the same millisecond
            millis = System.currentTimeMillis();
            prng = new ShaPrng();
            other = new ShaPrng();
        } while (millis != System.currentTimeMillis());
        byte[] a = new byte[32];
        byte[] b = new byte[32];
        prng.nextBytes(a);
        other.nextBytes(b);
        // Output must differ between generators and between successive calls, and must not be all
        // zeros.
        assertFalse(java.util.Arrays.equals(a, b));
        prng.nextBytes(b);
        assertFalse(java.util.Arrays.equals(a, b));
        assertFalse(java.util.Arrays.equals(a, new byte[32]));
        // nextInt(10) must stay within 0 to 9.
        int n = prng.nextInt(10);
        assertTrue(n >= 0 && n < 10);
    }
}
