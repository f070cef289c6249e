/*
 * Pairs a name with its entries; the array is stored and returned as is, with no length check.
 */
package cn.org.bjca.wsecx.db.record;

/**
 * 一个名字下的记录（最多两个CertEntry）
 */
public final class CertRecord {
	private String name;
	private CertEntry[] entries;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CertEntry[] getEntries() {
		return entries;
	}

	public void setEntries(CertEntry[] entries) {
		this.entries = entries;
	}
}
