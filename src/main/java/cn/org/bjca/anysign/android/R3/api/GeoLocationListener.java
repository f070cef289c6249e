/*
 * Passes location events for one signature to the API's optional record-status listener, always
 * with index 0 and the signature's Cid.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.location.Location;

import cn.org.bjca.anysign.android.R3.api.location.LocationCallback;

final class GeoLocationListener implements LocationCallback
{
	private SignatureAPI api;
	
	private final SignatureObj signatureObj;

	
	GeoLocationListener(SignatureAPI api, SignatureObj signatureObj)
	{
		this.api = api;
		this.signatureObj = signatureObj;
	}

	
	@Override
	public final void onStart()
	{
		if(api.recordStatusListener != null)
		{
			api.recordStatusListener.onGeoRequestTimeout(signatureObj.Cid, 0);
		}
	}

	
	@Override
	public final void onLocation(Location location)
	{
		// The location is stored first, so a listener that reads the signature in onGeoObtained
		// sees the new location.
		signatureObj.setScriptGeo(location);
		if(api.recordStatusListener != null)
		{
			api.recordStatusListener.onGeoObtained(signatureObj.Cid, 0, location);
		}
	}

	
	@Override
	public final void onFailure(String reason)
	{
		if(api.recordStatusListener != null)
		{
			api.recordStatusListener.onGeoProviderDisabled(signatureObj.Cid, 0, reason);
		}
	}
}
