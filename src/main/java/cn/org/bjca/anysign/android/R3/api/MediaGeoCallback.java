/*
 * Forwards the result of one location request for one media evidence entry: the signature object,
 * entry index and media object are fixed at construction. A location fix is written into the
 * signature object through addMediaGeo before the record status listener hears of it. Start and
 * failure are only reported to the listener, each with the signature's Cid and the index.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.location.Location;

import cn.org.bjca.anysign.android.R3.api.location.LocationCallback;

final class MediaGeoCallback implements LocationCallback
{
    private final MediaObj mediaObj;
    private final int index;
    private final SignatureObj signObj;

    private SignatureAPI api;

    MediaGeoCallback(SignatureAPI signatureAPI, SignatureObj signObj, int index, MediaObj mediaObj)
    {
        this.api = signatureAPI;
        this.signObj = signObj;
        this.index = index;
        this.mediaObj = mediaObj;
    }

    @Override
    public final void onStart()
    {
        // When the request starts, the listener is called through onGeoRequestTimeout.
        if (api.recordStatusListener != null) {
            api.recordStatusListener.onGeoRequestTimeout(signObj.Cid, index);
        }
    }

    @Override
    public final void onLocation(Location location)
    {
        // Stores the location before notifying the listener, so a listener that reads the
        // signature object already sees it.
        signObj.addMediaGeo(index, location, mediaObj);

        if (api.recordStatusListener != null) {
            api.recordStatusListener.onGeoObtained(signObj.Cid, index, location);
        }
    }

    @Override
    public final void onFailure(String provider)
    {
        if (api.recordStatusListener != null) {
            api.recordStatusListener.onGeoProviderDisabled(signObj.Cid, index, provider);
        }
    }

}
