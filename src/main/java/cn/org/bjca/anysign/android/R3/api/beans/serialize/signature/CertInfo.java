/*
 * Pairs a certificate string with its serial number string.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import com.google.gson.annotations.Expose;

public class CertInfo {
	@Expose
	public String Cert;
	@Expose
	public String CertSN;
}
