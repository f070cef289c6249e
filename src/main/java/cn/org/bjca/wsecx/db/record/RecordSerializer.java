/*
 * Converts a CertEntry to and from bytes: one byte of key tag, one byte of key usage, then sign
 * key, cert and enc key, each as a 4-byte big-endian length followed by that many bytes, with
 * length 0 standing for null. deserialize reads the fields in the same order as serialize writes
 * them.
 */
package cn.org.bjca.wsecx.db.record;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * CertEntry的序列化与反序列化
 * 
 */
public final class RecordSerializer {
	/**
	 * @param keyTag
	 * @param keyUsage
	 * @param cert
	 * @param signKey
	 * @param encKey
	 */
	private static CertEntry buildRecord(int keyTag, int keyUsage, byte[] cert,
			byte[] signKey, byte[] encKey) {
		CertEntry p = new CertEntry();
		p.setKeyTag(keyTag);
		p.setKeyUsage(keyUsage);
		p.setCert(cert);
		p.setSignKey(signKey);
		p.setEncKey(encKey);
		return p;
	}

	/**
	 * 从字节数组还原记录，输入为null时返回null
	 * @param byteData
	 * @throws IOException
	 */
	public static CertEntry deserialize(byte[] byteData) throws IOException {
		CertEntry p = new CertEntry();

		if (byteData != null) {

			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			DataInputStream dis = new DataInputStream(bais);
			int readByte = 0;

			// read() yields one unsigned byte 0..255, or -1 when the array is empty.
			readByte = dis.read();
			p.setKeyTag(readByte);

			readByte = dis.read();
			p.setKeyUsage(readByte);

			// Each length is read only while bytes remain, so a record that ends after the usage
			// byte leaves the later fields unset.
			if (dis.available() > 0) {
				int len = dis.readInt();
				byte[] byteSignPubKey = null;
				// A zero length, written for null, leaves the field unset.
				if (len > 0) {
					byteSignPubKey = new byte[len];
					dis.read(byteSignPubKey);
					p.setSignKey(byteSignPubKey);
				}
			}

			if (dis.available() > 0) {
				int len = dis.readInt();
				byte[] cert = null;
				if (len > 0) {
					cert = new byte[len];
					dis.read(cert);
					p.setCert(cert);
				}
			}

			if (dis.available() > 0) {
				int len = dis.readInt();
				byte[] encKey = null;
				if (len > 0) {
					encKey = new byte[len];
					dis.read(encKey);
					p.setEncKey(encKey);
				}
			}

			dis.close();
			bais.close();
			return p;
		}

		return null;

	}

	/**
	 * 序列化记录，keyUsage不是1或2时返回null
	 * @param p
	 * @throws IOException
	 */
	public static byte[] serialize(CertEntry p) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// Only usages 1 and 2 are written.
		if (p.getKeyUsage() != 1 && p.getKeyUsage() != 2) {
			return null;
		}

		// write(int) keeps only the low 8 bits, so tag 300 is stored and read back as 44.
		dos.write(p.getKeyTag());
		dos.write(p.getKeyUsage());

		int keyLen = 0;

		if (p.getSignKey() != null) {
			keyLen = p.getSignKey().length;
			// e.g. a 3-byte sign key is written as 00 00 00 03 followed by its 3 bytes.
			dos.writeInt(keyLen);
			dos.write(p.getSignKey(), 0, keyLen);
		} else {
			keyLen = 0;
			dos.writeInt(keyLen);
		}

		if (p.getCert() != null) {
			keyLen = p.getCert().length;
			dos.writeInt(keyLen);
			dos.write(p.getCert(), 0, keyLen);
		} else {
			keyLen = 0;
			dos.writeInt(keyLen);
		}

		if (p.getEncKey() != null) {
			keyLen = p.getEncKey().length;
			dos.writeInt(keyLen);
			dos.write(p.getEncKey(), 0, keyLen);

		} else {
			keyLen = 0;
			dos.writeInt(keyLen);
		}

		dos.flush();
		baos.flush();
		// Size is 2 + 12 + the sum of the field lengths; with all three fields null that is 14
		// bytes.
		byte[] byteData = baos.toByteArray();
		dos.close();
		baos.close();
		return byteData;
	}

}
