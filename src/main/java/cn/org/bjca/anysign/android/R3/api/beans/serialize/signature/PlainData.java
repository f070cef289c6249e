/*
 * The top-level object that combines the certificate request data with the certificate identity
 * and evidence. getJsonStr turns it into JSON through the shared GsonUtil instance.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import cn.org.bjca.anysign.android.R3.api.beans.serialize.GsonUtil;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.ISerializableObj;
import com.google.gson.annotations.Expose;

public class PlainData implements ISerializableObj {
	@Expose
	public P10Data P10Data;
	@Expose
	public CertOID CertOID;

	/**
	 * Passing this.getClass() makes a subclass serialize with its own runtime type.
	 */
	@Override
	public String getJsonStr() {
		return GsonUtil.getInstance().getJsonStr(this, this.getClass());

	}
	@Override
	public void parseJsonStr(String json) {

	}
}
