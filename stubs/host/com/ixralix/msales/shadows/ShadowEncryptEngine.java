// Stands in for the native library libAnySign behind EncryptEngine (not to be had): the natives the
// SDK calls, done over the JDK's crypto.
package com.ixralix.msales.shadows;

import com.fenvavia.xinshoushu.utils.EncryptEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@Implements(EncryptEngine.class)
public class ShadowEncryptEngine {

    /** A key of the asked length: SHA-256 over seed and a block counter, blocks joined. */
    @Implementation
    protected static byte[] makeKey(byte[] seed, int length) {
        try {
            byte[] key = new byte[length];
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            for (int off = 0, block = 0; off < length; block++) {
                sha.update(seed);
                sha.update((byte) block);
                byte[] d = sha.digest();
                int n = Math.min(d.length, length - off);
                System.arraycopy(d, 0, key, off, n);
                off += n;
            }
            return key;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The datagram cipher: 3DES/ECB/PKCS5 under the 24-byte key. */
    @Implementation
    protected static byte[] encryptDataGram(byte[] data, byte[] key) {
        return datagram(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] datagram(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "DESede"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * An RSA key pair as unsigned big-endian blocks in the order RsaKeyAlgorithm reads:
     * d, dP, dQ, e, qInv, n, p, q.
     */
    @Implementation
    protected static byte[][] genRSAKeyPair(int bits) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(bits);
            RSAPrivateCrtKey k = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
            BigInteger[] parts = { k.getPrivateExponent(), k.getPrimeExponentP(), k.getPrimeExponentQ(),
                    k.getPublicExponent(), k.getCrtCoefficient(), k.getModulus(), k.getPrimeP(), k.getPrimeQ() };
            byte[][] blocks = new byte[parts.length][];
            for (int i = 0; i < parts.length; i++) {
                byte[] b = parts[i].toByteArray();
                if (b.length > 1 && b[0] == 0) {
                    byte[] t = new byte[b.length - 1];
                    System.arraycopy(b, 1, t, 0, t.length);
                    b = t;
                }
                blocks[i] = b;
            }
            return blocks;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
