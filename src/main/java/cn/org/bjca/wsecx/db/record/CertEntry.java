/*
 * A plain holder with no checks: every alias reads or writes one of the same fields. Setting
 * through setP10Key, for example, is seen by getSignKey and getPublicKey.
 */
package cn.org.bjca.wsecx.db.record;

/**
 * 密钥容器里的一条记录，RecordSerializer 存其中五个字段：
 * keyTag（密钥算法，1 RSA，2 SM2）、keyUsage（1 加密，2 签名，即记录序号）、
 * signKey（公钥）、cert（证书）、encKey（PIN 加密的私钥）。
 * 其余名字是调用处对同一字段的叫法。
 */
public final class CertEntry {
	private int keyTag;
	private int keyUsage;
	/**
	 * Arrays are kept by reference, so a caller changing one later changes the entry.
	 */
	private byte[] signKey;
	private byte[] cert;
	private byte[] encKey;
	private int version;

	public int getKeyTag() { return keyTag; }
	public void setKeyTag(int keyTag) { this.keyTag = keyTag; }
	public void setKeyType(int keyType) { this.keyTag = keyType; }

	public int getKeyUsage() { return keyUsage; }
	public void setKeyUsage(int keyUsage) { this.keyUsage = keyUsage; }
	public void setKeyUse(int keyUse) { this.keyUsage = keyUse; }
	/**
	 * getType and setType use keyUsage, not keyTag.
	 */
	public int getType() { return keyUsage; }
	public void setType(int type) { this.keyUsage = type; }

	public byte[] getSignKey() { return signKey; }
	public void setSignKey(byte[] signKey) { this.signKey = signKey; }
	public byte[] getPublicKey() { return signKey; }
	public void setPublicKey(byte[] publicKey) { this.signKey = publicKey; }
	/**
	 * Writes the same public key field as setSignKey.
	 */
	public void setP10Key(byte[] p10Key) { this.signKey = p10Key; }

	public byte[] getCert() { return cert; }
	public void setCert(byte[] cert) { this.cert = cert; }
	public byte[] getCertificate() { return cert; }
	/**
	 * Writes the certificate field.
	 */
	public void setSecondaryData(byte[] data) { this.cert = data; }

	public byte[] getEncKey() { return encKey; }
	public void setEncKey(byte[] encKey) { this.encKey = encKey; }
	public byte[] getEncryptedPrivateKey() { return encKey; }
	public void setEncryptedPrivateKey(byte[] key) { this.encKey = key; }
	/**
	 * Returns the PIN-encrypted private key.
	 */
	public byte[] getData() { return encKey; }
	public void setKeyData(byte[] key) { this.encKey = key; }

	public void setVersion(int version) { this.version = version; }
}
