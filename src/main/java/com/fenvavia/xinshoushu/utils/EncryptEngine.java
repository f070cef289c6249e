/*
 * Provides static encryption helpers backed partly by the JDK and partly by native code from the
 * AnySign library. The bjca pair runs Triple DES in Java, with the key first stretched to 24 bytes
 * by native makeKey. The remaining public methods check their arguments and then delegate to
 * private native routines. The static initializer must run first, because every native call
 * depends on the library being loaded.
 */
package com.fenvavia.xinshoushu.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class EncryptEngine {
    static {
        try {
            // Runs once when the class is initialised. A load failure is only printed, so the
            // class stays usable, but any later native call will then throw UnsatisfiedLinkError.
            System.loadLibrary("AnySign");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static byte[] bjcaEncrypt(byte[] inData) {
        // The one-argument overloads take their key material from native getKey instead of from
        // the caller.
        return bjcaEncrypt(inData, getKey());
    }

    public static byte[] bjcaDecrypt(byte[] inData) {
        return bjcaDecrypt(inData, getKey());
    }

    public static byte[] bjcaEncrypt(byte[] inData, byte[] M) {
        byte[] ret = null;
        try {
            // DESedeKeySpec needs at least 24 key bytes. makeKey turns caller material of any
            // length into exactly that many bytes.
            byte[] key = makeKey(M, 24);
            SecretKey spKey = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key));
            Cipher spCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            spCipher.init(Cipher.ENCRYPT_MODE, spKey);
            // Any exception, such as a bad key or an unavailable algorithm, is printed and leaves
            // ret as null. Callers must therefore check for null rather than catch.
            ret = spCipher.doFinal(inData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static byte[] bjcaDecrypt(byte[] inData, byte[] M) {
        byte[] ret = null;
        try {
            byte[] key = makeKey(M, 24);
            SecretKey spKey = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key));
            Cipher spCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            spCipher.init(Cipher.DECRYPT_MODE, spKey);
            // A wrong key or corrupted ciphertext usually fails the PKCS5 padding check here, and
            // the method then returns null.
            ret = spCipher.doFinal(inData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static byte[] _crmEncrypt(byte[] key, byte[] data) {
        // Public wrapper that exposes the private native crmEncrypt and passes both arguments
        // straight through.
        return crmEncrypt(key, data);
    }

    public static byte[] encryptData(byte[] M, byte[] d) {
        // A null message or key returns null without reaching native code. Non-null key material
        // is stretched to 24 bytes before the call.
        if (M != null && d != null) {
            return encryptDataGram(M, makeKey(d, 24));
        } else {
            return null;
        }
    }

    public static byte[] decryptData(byte[] C, byte[] d) {
        if (C != null && d != null) {
            return decryptDataGram(C, makeKey(d, 24));
        } else {
            return null;
        }
    }

    public static byte[] encryptExternal(byte[] M, byte[] d) {
        if (M != null && d != null) {
            // Unlike encryptData, this path stretches the key to 32 bytes.
            return nEncryptExternal(M, makeKey(d, 32));
        } else {
            return null;
        }
    }

    public static byte[] decryptExternal(byte[] C, byte[] d) {
        if (C != null && d != null) {
            return nDecryptExternal(C, makeKey(d, 32));
        } else {
            return null;
        }
    }

    private static native byte[] crmEncrypt(byte[] key, byte[] data);

    private static native byte[] encryptDataGram(byte[] data, byte[] key);

    private static native byte[] decryptDataGram(byte[] data, byte[] key);

    private static native byte[] nEncryptExternal(byte[] data, byte[] key);

    private static native byte[] nDecryptExternal(byte[] data, byte[] key);

    private static native byte[] makeKey(byte[] seed, int length);

    private static native byte[] getKey();

    public static native byte[] zipCompress(byte[] data);

    public static native byte[][] genRSAKeyPair(int bits);
}
