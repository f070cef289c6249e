/*
 * Abstract callback for recording events keyed by cid: permission denial, recording start and
 * stop, and saved data with its BioType. The deprecated geolocation hooks have empty default
 * bodies.
 */
package cn.org.bjca.anysign.android.R3.api.Interface;

import android.location.Location;

import cn.org.bjca.anysign.android.R3.api.BioType;

public abstract class RecordStatusListener {
	public abstract void onPermissionDenied(int cid);

	public abstract void onStartRecording(int cid);

	public abstract void onStopRecording(int cid);

	@Deprecated
	public void onGeoRequestTimeout(int cid, int timeout) {
	}

	@Deprecated
	public void onGeoProviderDisabled(int cid, int delay, String provider) {
	}

	@Deprecated
	public void onGeoObtained(int cid, int accuracy, Location location) {
	}

	/**
	 * The default returns true for any input. Unlike the other callbacks, cid is typed Object
	 * here.
	 */
	public boolean onInterceptRecordedData(Object cid, Object data, BioType type) {
		return true;
	}

	public abstract void onDataSaved(int cid, Object data, BioType type);
}
