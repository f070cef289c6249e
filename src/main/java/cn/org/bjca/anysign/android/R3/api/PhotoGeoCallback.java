package cn.org.bjca.anysign.android.R3.api;

import android.location.Location;

import cn.org.bjca.anysign.android.R3.api.location.LocationCallback;

/**
 * Receives location results for the photo evidence at a fixed index and reports them to the
 * owner's status listener, if one is set. A fix is written into the SignatureObj captured at
 * construction, which need not be the owner's current one, while a provider failure is only
 * reported.
 */
final class PhotoGeoCallback implements LocationCallback {

    private final int index;
    private final SignatureObj signatureObj;
    private SignatureAPI owner;

    PhotoGeoCallback(SignatureAPI parent, SignatureObj signatureObj, int index) {
        owner = parent;
        this.signatureObj = signatureObj;
        this.index = index;
    }

    @Override
    public final void onStart() {
        if (owner.recordStatusListener != null) {
            owner.recordStatusListener.onGeoRequestTimeout(signatureObj.Cid, index);
        }
    }

    @Override
    public final void onLocation(Location location) {
        // The location is stored before the listener is told, so a listener that reads the
        // signature already sees it.
        signatureObj.addPhotoGeo(index, location);
        if (owner.recordStatusListener != null) {
            owner.recordStatusListener.onGeoObtained(signatureObj.Cid, index, location);
        }
    }

    @Override
    public final void onFailure(String providerName) {
        if (owner.recordStatusListener != null) {
            owner.recordStatusListener.onGeoProviderDisabled(signatureObj.Cid, index, providerName);
        }
    }
}
