/*
 * Guards a PIN kept in CertStore. storeSignature encrypts the MAGIC bytes with a 3DES key derived
 * from the PIN and saves the ciphertext as login info. verifyPin derives the key from the offered
 * PIN, decrypts the saved login info, and accepts only when the result equals MAGIC. A lock
 * counter in the store is incremented, reset and compared with MAX_ATTEMPTS. Store calls catch
 * their exceptions and print the stack trace; methods with a result then return a fallback value.
 */
package cn.org.bjca.wsecx.pin;

import cn.org.bjca.wsecx.core.SecEngine;
import cn.org.bjca.wsecx.db.CertStore;

import java.io.IOException;

/**
 *<p>PIN码校验器</p>
 * 
 */
public final class PinGuard {
	/**
	 * isLocked turns true once the stored counter reaches 10.
	 */
	private static byte MAX_ATTEMPTS = 10;
	
	private static final String MAGIC = "ACMETRUST";
	
	private static final byte[] EMPTY_KEY = null;
	private CertStore store;

	public PinGuard(CertStore store) {
		this.store = store;
	}

	/**
	 * 将data 前八位 存于result内  并返回result
	 * @param data
	 * @param offset
	 * @param len
	 */
	private static byte[] first8Bytes(byte[] data, int offset, int len) {
		// Copies bytes 0 to 7 of data, so the IV used below is the first 8 bytes of the derived
		// key.
		if (data == null)
			return null;

		if (data.length < 8)
			return null;

		byte[] result = new byte[8];
		int reIndex = 0;
		for (int i = 0; i < 8; i++) {

			result[reIndex] = data[i];
			reIndex++;
		}
		return result;
	}

	/**
	 * 通过PIN码，对数据做3DES加密
	 * @param seed
	 * @param pin
	 */
	private byte[] encryptWithPin(byte[] seed, char[] pin) {
		// Key and IV are derived as in storeSignature and verifyPin, so the same PIN encrypts and
		// decrypts alike.
		byte[] key = SecEngine.getInstance().Pin2DESedeKey(pin);
		byte[] iv = first8Bytes(key, 0, 8);
		byte[] ret = SecEngine.getInstance().DESedeEncrypt(seed, key, iv);
		return ret;
	}

	/**
	 * 通过PIN码，对数据做3DES解密
	 * @param encrypted
	 * @param pin
	 */
	private byte[] decryptWithPin(byte[] encrypted, char[] pin) {
		byte[] key = SecEngine.getInstance().Pin2DESedeKey(pin);
		byte[] iv = first8Bytes(key, 0, 8);
		byte[] ret = SecEngine.getInstance().DESedeDecrypt(encrypted, key, iv);
		return ret;
	}

	/**
	 * 重置LOCKNO为00
	 */
	public final void resetCounter() {
		try {
			store.setLockNo((byte) 0);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 计数累加，失败时返回-2
	 */
	public final byte incrementCounter() {
		byte b = -2;
		try {
			// The sum is cut to a byte, so 127 + 1 becomes -128. If getLockNo fails the result
			// stays -2. If only setLockNo fails, the new value is still returned.
			b = (byte) (store.getLockNo() + 1);
			store.setLockNo(b);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * 用PIN码加密校验串并存为登录信息
	 * @param pin
	 */
	public final void storeSignature(byte[] pin) {
		try {
			byte[] seed=MAGIC.getBytes();
			
			// The PIN bytes are decoded with the platform charset; verifyPin decodes the same way,
			// so equal bytes give an equal key.
			char[] c = new String(pin).toCharArray();

			byte[] key = SecEngine.getInstance().Pin2DESedeKey(c);
			byte[] iv = first8Bytes(key, 0, 8);
			byte[] ret = SecEngine.getInstance().DESedeEncrypt(seed, key, iv);
			// Replaces any earlier login info.
			store.setLoginInfo(ret);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 判断LOGIN信息是否为空
	 */
	public final boolean isLoginInfoEmpty() {
		byte[] loginInfo=null;
		try {
			loginInfo = store.getLoginInfo();
		} catch (IOException e) {
			e.printStackTrace();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		
		// A failed read also counts as empty.
		if(loginInfo==null)
			return true;
		else
			return false;
		
	}

	/**
	 * 校验PIN码
	 * @param pin
	 */
	public final boolean verifyPin(byte[] pin) {
		byte[] loginInfo=null;
		try {
			// If reading fails, loginInfo stays null and goes into decrypt; any exception there
			// leaves loginInfoDec null, which means false.
			loginInfo = store.getLoginInfo();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		byte[] loginInfoDec=null;

		char[] c = null;
		try {
			c = new String(pin).toCharArray();

			byte[] key = SecEngine.getInstance().Pin2DESedeKey(c);
			byte[] iv = first8Bytes(key, 0, 8);
			loginInfoDec = SecEngine.getInstance().DESedeDecrypt(loginInfo, key, iv);
			} catch (Exception e) {
			e.printStackTrace();
		}
		if(loginInfoDec==null)
			return false;
		
		// Succeeds only when decryption with this PIN's key reproduces MAGIC exactly.
		if(new String(loginInfoDec).equals(MAGIC)){
			return true;
		}else
			return false;
	}

	/**
	 * 判断是否达到最大尝试次数
	 */
	public final boolean isLocked() {
		try {
			// e.g. a counter of 9 gives false and 10 gives true; a failed read falls through to
			// true.
			if(store.getLockNo()<MAX_ATTEMPTS)
				return false;
			else
				return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 清除存储中的条目
	 */
	public final void clearEntries() {
		try {
			store.clearEntries();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *清除锁定计数
	 */
	public final void clearCounter() {
		try {
			store.clearLockNo();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *清除登录信息
	 */
	public final void clearLoginInfo() {
		try {
			store.clearLoginInfo();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
