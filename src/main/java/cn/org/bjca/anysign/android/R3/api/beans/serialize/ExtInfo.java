/*
 * Java-serializable extension holder with a preset Default1 string and an EMail field.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import java.io.Serializable;

public class ExtInfo implements Serializable {
	private static final long serialVersionUID = -6700258764804884759L;
	public String Default1 = "1386655344912";
	public String EMail;
}
