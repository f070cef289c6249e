/*
 * Bundles static helpers that turn byte arrays into a CRC-32 hex string, SHA-1 as Base64 or hex
 * via the local Sha1Digest, Triple-DES ciphertext and an MD5 digest, plus a lazily created
 * WSecXInterfaceImpl shared across callers. That shared instance is the only state the class
 * holds.
 */
package cn.org.bjca.anysign.android.R3.api.digest;

import android.content.Context;
import android.util.Base64;

import cn.org.bjca.wsecx.WSecXInterfaceImpl;

import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DigestUtil {

	private static WSecXInterfaceImpl wsecInterface = null;

	/**
	 * Creates the instance on the first call under the class lock; later calls ignore their
	 * context argument and return that same instance.
	 */
	public static WSecXInterfaceImpl getWSecXInterface(Context paramContext) {
		synchronized (DigestUtil.class) {
			if (wsecInterface == null) {
				wsecInterface = new WSecXInterfaceImpl(paramContext);
				return wsecInterface;
			}
		}
		return wsecInterface;
	}

	public static final String crc32Hex(byte[] data) {
		CRC32 crc32 = new CRC32();
		crc32.update(data);
		// No zero padding: a CRC of 0x00ABCDEF comes out as "ABCDEF", so the string is one to
		// eight characters.
		String hex = Long.toHexString(crc32.getValue());

		return hex.toUpperCase();
	}

	/**
	 * Returns null when any step throws, for example with a key shorter than the 24 bytes
	 * DESedeKeySpec requires; PKCS5 padding rounds output up to a multiple of 8, so 10 input bytes
	 * give 16.
	 */
	public static byte[] desEncrypt(byte[] input, byte[] key) {

		byte[] bytes = null;

		try {

			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance("DESede");

			DESedeKeySpec dks = new DESedeKeySpec(key);

			SecretKey securekey = keyFactory.generateSecret(dks);

			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, securekey);

			bytes = cipher.doFinal(input);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	public static String sha1Base64(byte input[]) {
		if (null == input) {
			return null;
		}
		byte digest[] = new byte[20];
		Sha1Digest sha1 = new Sha1Digest();
		sha1.update(input, 0, input.length);
		sha1.digest(digest, 0);
		return Base64.encodeToString(digest, Base64.NO_WRAP);
	}

	public static String sha1Hex(byte input[]) {
		if (null == input) {
			return null;
		}
		byte digest[] = new byte[20];
		Sha1Digest sha1 = new Sha1Digest();
		sha1.update(input, 0, input.length);
		sha1.digest(digest, 0);

		// 下面这个地方进入前还是byte数组，出去的时候已经是字符串了
		String hex = "";
		for (int i = 0; i < 20; i++) {
			String tmp = Integer.toHexString(digest[i] & 0xFF);
			// Pads single-digit bytes, so 0x0A becomes "0a" and the result is always 40
			// characters.
			if (tmp.length() < 2) {
				hex += 0;
			}
			hex += tmp;
		}
		return hex.toUpperCase();
	}

	private static byte[] md5(byte[] arrayToDigest) {
		org.bouncycastle.crypto.digests.MD5Digest md5 = new org.bouncycastle.crypto.digests.MD5Digest();
		md5.update(arrayToDigest, 0, arrayToDigest.length);
		byte digest[] = new byte[16];
		md5.doFinal(digest, 0);
		return digest;
	}
}
