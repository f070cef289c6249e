/*
 * Carries identity data, a raw hash, client OS details and biometric evidence. Version defaults to
 * "3.2", and ClientOS is built when this object is constructed.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import com.google.gson.annotations.Expose;

public class CertOID {
	@Expose
	public String Version = "3.2";
	@Expose
	public String IDType;
	@Expose
	public String IDNumber;
	@Expose
	public String RawHash;
	@Expose
	public ClientOS ClientOS = new ClientOS();
	@Expose
	public BioFeature BioFeature;

}
