/*
 * Persists key and certificate entries, a lock number and login data in RecordStore tables, and
 * rebuilds stored RSA keys into a java.security.KeyStore. Each named entry has its own table, the
 * prefix BJCAA_ plus the name. Its records are addressed by sequence number, with CertEntry
 * records of type 1 and 2 kept at the matching sequence and an empty placeholder at 1 when type 2
 * arrives first. The lock number and the login info each live in a one-record table. Methods open
 * a table, query a CursorHolder, walk the sequences to the wanted one, then close both.
 */
package cn.org.bjca.wsecx.db;

import android.content.Context;

import cn.org.bjca.wsecx.db.record.RecordSerializer;
import cn.org.bjca.wsecx.core.SecEngine;
import cn.org.bjca.wsecx.db.record.CertEntry;
import cn.org.bjca.wsecx.db.record.CertRecord;
import cn.org.bjca.wsecx.db.record.CursorHolder;
import cn.org.bjca.wsecx.db.record.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.HashMap;
import java.util.Iterator;

public final class CertStore {

	private static final String SUFFIX = "_BJCA";
	/**
	 * Names of the one-record tables for login info and lock number. Neither contains BJCAA_, so
	 * clearEntries and listEntries pass over them.
	 */
	private static final String LOGIN_INFO_NAME = "BJCA_LOGIN_INFO";
	private static final String LOCK_NO_NAME = "BJCA_LOCK_NO";
	private Context context;
	
	public CertStore(Context context) {
		this.context = context;
	}
	
	private static String toStoreName(String name) {
		// The prefix marks per-entry tables: name key1 is stored in table BJCAA_key1, and
		// listEntries strips the prefix back off.
		return "BJCAA_" + name;
	}
	
	/**
	 * Writes the record as a length-prefixed name (default-charset bytes) followed by one or two
	 * length-prefixed serialized entries. Entries past the second are not written, and a blank
	 * name or an empty entry array yields null.
	 */
	private static byte[] serialize(CertRecord record) throws IOException {		
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();	    
	    DataOutputStream dos = new DataOutputStream(baos);
	    if (record.getName() == null || record.getName().trim().length() == 0)
            return null;
        else {
            dos.writeInt(record.getName().getBytes().length);
            dos.write(record.getName().getBytes());
        }
        
        if (record.getEntries() == null || record.getEntries().length <= 0)
            return null;
        else { 
            CertEntry entry = new CertEntry();
            byte[] entryBuf = RecordSerializer.serialize(record.getEntries()[0]);
            dos.writeInt(entryBuf.length);
            dos.write(entryBuf);
            if (record.getEntries().length > 1) {
                entryBuf = RecordSerializer.serialize(record.getEntries()[1]);
                dos.writeInt(entryBuf.length);
                dos.write(entryBuf);
            }         
        }
        
        baos.flush();
        dos.flush();
        
        byte[] serialized = baos.toByteArray();
        baos.close();
        dos.close();
        return serialized;
	}
	
	/**
	 * Derives the Triple-DES key from the PIN and takes the IV from that key, the same derivation
	 * loadKeyStore uses, so both decode data encrypted under the same PIN.
	 */
	private static byte[] decryptWithPin(byte[] src, char[] cft_pin){
	    byte[] PinKey = SecEngine.getInstance().Pin2DESedeKey(cft_pin);
	    byte[] IV = SecEngine.getInstance().getIVFromKey(PinKey, 0, 8);
	    byte[] returned = null;
	    returned = SecEngine.getInstance().DESedeDecrypt(src, PinKey, IV);
	    return returned;
	}
	
	/**
	 * Reads the layout serialize writes: the name first, then, while bytes remain, up to two
	 * entries. A zero or negative entry length ends the record with only its name. The entries
	 * array always has two slots, and the second stays null when only one entry was stored.
	 */
	private static CertRecord deserialize(byte[] data) throws IOException {
	    if (data == null)
	        return null;
	    
	    CertRecord record = new CertRecord();
	    ByteArrayInputStream bais = new ByteArrayInputStream(data);
	    DataInputStream dis = new DataInputStream(bais);
	    int l = dis.readInt();
	    byte[] buffer = new byte[l];
	    
	    dis.read(buffer);
	    record.setName(new String(buffer));
	    if (dis.available() > 0)  {
	        l = dis.readInt();
	        if (l <= 0)
	            return record;
	        buffer = new byte[l];
	        CertEntry[] entries = new CertEntry[2];
	        dis.read(buffer);
	        entries[0] = RecordSerializer.deserialize(buffer);
	        if (dis.available() > 0) {
	            l = dis.readInt();
	            if (l > 0) {
	                buffer = new byte[l];
	                dis.read(buffer);
	        
	                entries[1] = RecordSerializer.deserialize(buffer);
	            }
	        }
	        record.setEntries(entries);
	    }
	    
	    bais.close();
	    dis.close();
	    return record;
	}
	
	/**
	 * When SUFFIX is absent, indexOf gives -1 and substring(0, -1) throws
	 * StringIndexOutOfBoundsException.
	 */
	private static String stripSuffix(String s) {
		int p = s.indexOf(SUFFIX);
		return s.substring(0, p);
	}
	
	/**
	 * Removes every BJCAA_ table, that is all key and certificate entries, while the lock number
	 * and login info tables remain.
	 */
	public final void clearEntries() throws IOException {
		String[] list = RecordStore.listTables(context);
		for (String rsn : list) {
			if (rsn.contains("BJCAA_")) {
				RecordStore rs = RecordStore.open(rsn, context);
				rs.dropTable(rsn);
				rs.close();
			}
		}
	}
	
	public final void clearLockNo() throws IOException {
		RecordStore rs = RecordStore.open(LOCK_NO_NAME, context);
		rs.dropTable(LOCK_NO_NAME);
		rs.close();
	}
	
	public final void clearLoginInfo() throws IOException {
		RecordStore rs = RecordStore.open(LOGIN_INFO_NAME, context);
		rs.dropTable(LOGIN_INFO_NAME);
		rs.close();
	}
	
	/**
	 * Returns the first byte of the record at sequence 1, or 0 when there is no such record;
	 * records at other sequences are read and ignored.
	 */
	public final byte getLockNo() throws IOException {
		RecordStore rs = RecordStore.open(LOCK_NO_NAME, context);
		CursorHolder ch = rs.query();
		byte lockNo = 0;
		if (ch.getCount() > 0) {
			for (int i = 0; i < ch.getCount(); i++) {
				int seq = ch.nextSequence();
				byte[] rawRecord = rs.readRecord(seq);
				if (seq == 1) {
					lockNo = rawRecord[0];
					break;
				}
			}
		}
		rs.close();
		ch.close();
		return lockNo;
	}
	
	/**
	 * Returns the record at sequence 1. When no record has that sequence, it returns the last
	 * record the cursor reached, and an empty table gives null.
	 */
	public final byte[] getLoginInfo() throws IOException {
		RecordStore rs = RecordStore.open(LOGIN_INFO_NAME, context);
		if (rs == null)
			return null;
		CursorHolder ch = rs.query();
		byte[] loginInfo = null;
		if (ch.getCount() > 0) {
			for (int i = 0; i < ch.getCount(); i++) {
				int seq = ch.nextSequence();
				loginInfo = rs.readRecord(seq);
				if (seq == 1)
					break;
			}
		}
		rs.close();
		ch.close();
		return loginInfo;
	}
	
	/**
	 * Returns the raw record at sequence index from the table for name. It returns null when that
	 * table is not among those listed or holds no such sequence. The table is opened only after
	 * its name matches a listed one.
	 */
	public final byte[] loadEntry(String name, int index) {
	    
	    String[] list = RecordStore.listTables(context);
        String sName = toStoreName(name);
	    
		if (list == null || list.length <= 0)
		    return null;
		
	    byte[] rawRecord = null;
	    for (int n = 0; n < list.length; n++) {
	        if (sName.equals(list[n])) {
				RecordStore rs = RecordStore.open(sName, context);
				CursorHolder ch = rs.query();
				if (ch.getCount() > 0) {
					for (int i = 0; i < ch.getCount(); i++) {
						int seq = ch.nextSequence();
						rawRecord = rs.readRecord(seq);
						if (seq == index) {
							rs.close();
							ch.close();
							return rawRecord;
						}
					}
				}
				rs.close();
				ch.close();
			}
		}
	    
		return null;
	}
	
	/**
	 * Reads the key usage field of the entry at keyIndex. Any exception from loading or parsing is
	 * printed and 0 is returned, so a result of 0 can also mean failure.
	 */
	public final int getKeyUsage(String keyName, int keyIndex){
	    int keyUsage= 0;
	    try{
	    	byte[] rawRecord = loadEntry(keyName, keyIndex);
	    	keyUsage = RecordSerializer.deserialize(rawRecord).getKeyUsage();
	    	
	    } catch(Exception e){
	    	e.printStackTrace();
	    }
	    return keyUsage;
	}
	
	/**
	 * Builds an in-memory KeyStore from every entry listEntries finds, each holding its RSA
	 * private key and certificate under the entry name and protected by pin. Any exception, even
	 * from a single entry, discards the whole store and returns null.
	 */
	public final KeyStore loadKeyStore(char[] pin) {		
		KeyStore ks;
		try {
			ks = KeyStore.getInstance(KeyStore.getDefaultType());
			// A KeyStore must be loaded before use, and loading from null creates an empty one.
			ks.load(null, null);

			HashMap entries = listEntries();
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Iterator iter = entries.keySet().iterator();
			while (iter.hasNext()) {
				String entryName = (String) iter.next();				
				int keyIdx = ((Integer) (entries.get(entryName))).intValue();
				// type 3 is a store holding both keys: its entry here is the signature key (record 2)
				byte[] record = loadEntry(entryName, keyIdx == 3 ? 2 : keyIdx);
				if (record != null) {
					CertEntry ce = RecordSerializer.deserialize(record);
					
					byte[] encPriKey = ce.getData();
					// The private key blob is Triple-DES encrypted under a key derived from pin,
					// with the IV taken from that key.
					byte[] PinKey = SecEngine.getInstance().Pin2DESedeKey(pin);
					byte[] IV = SecEngine.getInstance().getIVFromKey(PinKey, 0, 8);
					byte[] priKey = null;
					priKey = SecEngine.getInstance().DESedeDecrypt(encPriKey, PinKey, IV);
					ByteArrayInputStream priBais = new ByteArrayInputStream(priKey);
					DataInputStream priDis = new DataInputStream(priBais);
					
					// The decrypted blob holds eight length-prefixed big-endian integers in CRT
					// order: modulus, public exponent, private exponent, p, q, d mod (p-1), d mod
					// (q-1) and the CRT coefficient. BigInteger reads each as two's complement, so
					// a value whose top bit is set needs a leading zero byte to stay positive.
					byte[] p = new byte[priDis.readInt()];
					priDis.read(p);
					BigInteger modulus = new BigInteger(p);
					
					p = new byte[priDis.readInt()];
					priDis.read(p);
					BigInteger publicExponent = new BigInteger(p);
					
					p = new byte[priDis.readInt()];
					priDis.read(p);
					BigInteger  privateExponent = new BigInteger(p);
					
					p = new byte[priDis.readInt()];
					priDis.read(p);
					BigInteger primeP = new BigInteger(p);
					
					p = new byte[priDis.readInt()];
					priDis.read(p);
					BigInteger primeQ = new BigInteger(p);
					
					p = new byte[priDis.readInt()];
					priDis.read(p);
					BigInteger primeExponentP = new BigInteger(p);
					
					p = new byte[priDis.readInt()];
					priDis.read(p);
					BigInteger primeExponentQ = new BigInteger(p);
					
					p = new byte[priDis.readInt()];
					priDis.read(p);
					BigInteger crtCoefficient = new BigInteger(p);
					
					priDis.close();
					RSAPrivateCrtKeySpec privKeySpec = new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent,
							primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient);
					
					byte[] cert = ce.getCert();
					X509Certificate x509cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
					// setKeyEntry under the same alias replaces this certificate entry; the
					// certificate stays reachable as the key's one-element chain.
					ks.setCertificateEntry(entryName, x509cert);
					ks.setKeyEntry(entryName, KeyFactory.getInstance("RSA").generatePrivate(privKeySpec), pin, new X509Certificate[] { x509cert });
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			ks = null;
		}
		return ks;
	}
	
	/**
	 * Rebuilds a record named certSN from two serialized entries and returns it in serialize's
	 * layout. Each entry is parsed and serialized again, so the bytes returned are
	 * RecordSerializer's own output rather than the input.
	 */
	private byte[] packRecord(String certSN, byte[] priKeyContList, byte[] pubKeyCert) throws IOException {
		CertRecord record = new CertRecord();		
		record.setName(certSN);
		CertEntry certEntry;
		certEntry = RecordSerializer.deserialize(priKeyContList);
		CertEntry certEntry2;
		certEntry2 = RecordSerializer.deserialize(pubKeyCert);
		record.setEntries(new CertEntry[]{certEntry, certEntry2});
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();	    
		 DataOutputStream dos = new DataOutputStream(baos);
		    if (record.getName() == null || record.getName().trim().length() == 0)
		        return null;
		    else {
		        dos.writeInt(record.getName().getBytes().length);
		        dos.write(record.getName().getBytes());
		    }
		    
		    if (record.getEntries() == null || record.getEntries().length <= 0)
		        return null;
		    else { 
		        CertEntry entry = new CertEntry();
		        byte[] entryBuf = RecordSerializer.serialize(record.getEntries()[0]);
		        dos.writeInt(entryBuf.length);
		        dos.write(entryBuf);
		        if (record.getEntries().length > 1) {		            
		            entryBuf = RecordSerializer.serialize(record.getEntries()[1]);
		            dos.writeInt(entryBuf.length);
		            dos.write(entryBuf);
		        }		        
		    }
		    
		    baos.flush();
		    dos.flush();
		    
		    byte[] serialized = baos.toByteArray();
		    baos.close();
		    dos.close();
		    return serialized;
		
	}
	/**
	 * Maps each entry name, prefix removed, to a type code: 1 for a table with one record, and for
	 * more records 3 when record 1 is non-empty, otherwise the record count. For example, saving
	 * only type 2 leaves an empty placeholder at sequence 1 plus the entry, so a count of 2 with
	 * an empty record 1 gives type 2; saving both types gives 3.
	 */
	public final HashMap listEntries() {
		HashMap entries = new HashMap();
		String[] list = RecordStore.listTables(context);
		for (String raw : list) {
			int type = 0;
			String rawName = null;
			if (raw.contains("BJCAA_")) {
				RecordStore rs = RecordStore.open(raw, context);
				CursorHolder ch = rs.query();
				if (ch.getCount() == 1) {
					type = ch.getCount();
					rawName = raw.substring("BJCAA_".length());					
				}
				else {
					boolean hasSignKey = rs.readRecord(1).length != 0;
					if (hasSignKey) {
						type = 3;
						rawName = raw.substring("BJCAA_".length());
					}
					else {
						type = ch.getCount();
						rawName = raw.substring("BJCAA_".length());
					}
				}
				entries.put(rawName, type);			
				
				ch.close();
				rs.close();
			}
		}
		return entries;
	}
	
	/**
	 * Stores a serialized CertEntry at the sequence matching its type, which must be 1 or 2; any
	 * other type returns false with nothing written. An existing record at that sequence is
	 * replaced, otherwise the entry is appended. A null entryData writes nothing and still returns
	 * true.
	 */
	public final boolean saveRecordByType(String name, byte[] entryData, byte[] priKeyContList) throws IOException {
	    
	    boolean rv = false;
	    if (name == null || name.trim().length() == 0)
	        return rv;
	    
	    RecordStore rs = RecordStore.open(toStoreName(name), context);
	    int id = 0;
	    CertEntry entry = null;
	    boolean setFlag = false;
	    
	    CursorHolder ch = rs.query();
	    
	    if (entryData != null) {
	        entry = RecordSerializer.deserialize(entryData);
	        if(entry.getType() != 1 && entry.getType() != 2){
	        	rs.close();
				ch.close();
				return false;
	        }else{
		        if (ch.getCount() > 0) {
					for (int i = 0; i < ch.getCount(); i++) {
						id = ch.nextSequence();
						if (id == entry.getType()) {
							setFlag = true;
							rs.update(id, entryData, 0, entryData.length);
							break;
						}
					}
					if(!setFlag)
						rs.insert(entryData, 0, entryData.length);
				} else {
					// a first entry of any type but 1 gets an empty record ahead of it
					if (entry.getType() != 1) {
						// The placeholder is zero bytes long, which listEntries reads as having no
						// type 1 entry.
						rs.insert(entryData, 0, 0);
					}
					rs.insert(entryData, 0, entryData.length);
				}
	            rs.close();
				ch.close();
			}
	    }	
	    
	    return true;
	}
	
	/**
	 * Writes key material into the entry at sequence id. If that entry exists, its other fields
	 * are kept and its version is set to 1. A blank name or an empty key returns false before the
	 * table is opened. On an empty table, an id other than 1 first gets a zero-length placeholder
	 * so the entry lands after it.
	 */
	public final boolean saveKeyEntry(String name, int id, byte[] publicKey, byte[] cert, byte[] key) throws IOException {
		
		boolean rv = false;
		if (name == null || name.trim().length() == 0)
			return rv;

		if (key == null || key.length == 0)
			return rv;

		RecordStore rs = RecordStore.open(toStoreName(name), context);
		byte[] serialized = null;
		boolean flag = false;
		CursorHolder ch = rs.query();
		if (ch.getCount() > 0) {
			for (int i = 0; i < ch.getCount(); i++) {
				int seq = ch.nextSequence();
				if (seq == id) {					
					flag = true;
					serialized = rs.readRecord(seq);
					CertEntry entry = RecordSerializer.deserialize(serialized);
					entry.setVersion(1);
					entry.setKeyData(key);
					entry.setP10Key(publicKey);
					entry.setSecondaryData(cert);
					serialized = RecordSerializer.serialize(entry);
					rs.update(id, serialized, 0, serialized.length);
					break;
				}
			}
			if (!flag) {
				CertEntry entry = new CertEntry();
				entry.setVersion(1);
				entry.setType(id);
				entry.setKeyData(key);
				entry.setP10Key(publicKey);
				entry.setSecondaryData(cert);
				serialized = RecordSerializer.serialize(entry);
				rs.insert(serialized, 0, serialized.length);
			}
		} else {
			CertEntry entry = new CertEntry();
			entry.setType(id);
			entry.setKeyData(key);
			entry.setP10Key(publicKey);
			entry.setSecondaryData(cert);
			serialized = RecordSerializer.serialize(entry);
			if (id != 1) {
				rs.insert(serialized, 0, 0);
			}
			rs.insert(serialized, 0, serialized.length);
		}

		rs.close();
		ch.close();

		return true;
	}
	
	/**
	 * Follows the same scheme as saveKeyEntry but sets only the secondary data, leaving the key
	 * fields of an existing entry as they were; a new entry gets type id and no key data.
	 */
	public final boolean saveEntry(String name, int id, byte[] data) throws IOException {

		boolean rv = false;
		if (name == null || name.trim().length() == 0)
			return rv;

		if (data == null || data.length == 0)
			return rv;

		RecordStore rs = RecordStore.open(toStoreName(name), context);
		byte[] serialized = null;
		boolean flag = false;
		CursorHolder ch = rs.query();
		if (ch.getCount() > 0) {
			for (int i = 0; i < ch.getCount(); i++) {
				int seq = ch.nextSequence();
				if (seq == id) {					
					flag = true;
					serialized = rs.readRecord(seq);
					CertEntry entry = RecordSerializer.deserialize(serialized);
					entry.setSecondaryData(data);
					serialized = RecordSerializer.serialize(entry);
					rs.update(id, serialized, 0, serialized.length);
					break;
				}
			}
			if (!flag) {
				CertEntry entry = new CertEntry();
				entry.setType(id);
				entry.setSecondaryData(data);
				serialized = RecordSerializer.serialize(entry);
				rs.insert(serialized, 0, serialized.length);
			}
		} else {
			CertEntry entry = new CertEntry();
			entry.setType(id);
			entry.setSecondaryData(data);
			serialized = RecordSerializer.serialize(entry);
			if (id != 1) {
				rs.insert(serialized, 0, 0);
			}
			rs.insert(serialized, 0, serialized.length);
		}

		rs.close();
		ch.close();

		return true;
	}
	
	/**
	 * Keeps the lock number as the single byte of record 1. If records exist but none is at
	 * sequence 1, the table is dropped and recreated so the new byte becomes its first record,
	 * since getLockNo reads only sequence 1.
	 */
	public final void setLockNo(byte lockNo) throws IOException {
		RecordStore rs = RecordStore.open(LOCK_NO_NAME, context);
		CursorHolder ch = rs.query();
		boolean flag = false;
		byte[] bytes = new byte[1];
		bytes[0] = lockNo;
		if (ch.getCount() > 0) {
			for (int i = 0; i < ch.getCount(); i++) {
				int seq = ch.nextSequence();
				if (seq == 1) {					
					rs.update(seq, bytes, 0, 1);
					flag = true;
					break;
				}
			}
			if (!flag) {
				if (ch.getCount() > 0){
					rs.close();
					rs = RecordStore.open(LOCK_NO_NAME, context);
					rs.dropTable(LOCK_NO_NAME);
					rs.close();
					rs = RecordStore.open(LOCK_NO_NAME, context);
					rs.insert(bytes, 0, 1);
					rs.close();
					return;
				} else {
					rs.insert(bytes, 0, 1);
				}
			}
		} else {
			rs.insert(bytes, 0, 1);
		}
		rs.close();
		ch.close();
	}
	
	/**
	 * Follows the same scheme as setLockNo for the login data: it updates sequence 1 in place, or
	 * else drops and recreates the table so authn becomes its first record.
	 */
	public final void setLoginInfo(byte[] authn) {
		RecordStore rs = RecordStore.open(LOGIN_INFO_NAME, context);
		CursorHolder ch = rs.query();
		boolean flag = false;
		if (ch.getCount() > 0) {
			for (int i = 0; i < ch.getCount(); i++) {
				int seq = ch.nextSequence();
				if (seq == 1) {					
					rs.update(seq, authn, 0, authn.length);
					flag = true;
					break;
				}
			}
			if (!flag) {
				rs.close();
				rs = RecordStore.open(LOGIN_INFO_NAME, context);
				rs.dropTable(LOGIN_INFO_NAME);
				rs.close();
				rs = RecordStore.open(LOGIN_INFO_NAME, context);
				CursorHolder newCh = rs.query();
				rs.insert(authn, 0, authn.length);
				rs.close();
				newCh.close();
				ch.close();
				return;
			}
		} else {
			rs.insert(authn, 0, authn.length);
		}
		rs.close();
		ch.close();
	}
}
