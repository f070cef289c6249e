/*
 * Bridges the camera screen's FocusStateListener events to the API's RecordStatusListener, reusing
 * the recording callbacks for the photo and taking every cid from owner.photoObj. A successful
 * camera open reports onStartRecording and a failed one onPermissionDenied. accepts lets the
 * listener veto a picture through onInterceptRecordedData, and is true when no listener is set.
 * onFocusStateChanged(true) loads and encodes the photo before reporting it; either way it then
 * reports onStopRecording and clears inputActive.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.R3.api.camera.FocusStateListener;
import cn.org.bjca.anysign.android.R3.api.camera.PhotoManager;

/**
 * Passes the camera's events for takePicture(cid) on to the API's listener and encodes the taken
 * photo into the PhotoObj.
 */
final class PictureCallback implements FocusStateListener {

    private SignatureAPI owner;

    PictureCallback(SignatureAPI parent) {
        owner = parent;
    }

    @Override
    public final void onFocusResult(boolean succeed) {
        int cid = owner.photoObj.Cid;
        if (succeed) {
            if (owner.recordStatusListener != null) {
                owner.recordStatusListener.onStartRecording(cid);
            }
        } else {
            if (owner.recordStatusListener != null) {
                owner.recordStatusListener.onPermissionDenied(cid);
            }
            // A camera that could not be opened ends the input here.
            owner.inputActive = false;
        }
    }

    @Override
    public final boolean accepts(Object obj) {
        if (owner.recordStatusListener != null) {
            return owner.recordStatusListener.onInterceptRecordedData(owner.photoObj, obj, null);
        }
        return true;
    }

    @Override
    public final void onFocusStateChanged(boolean focused) {
        int cid = owner.photoObj.Cid;
        if (focused) {
            Bitmap photo = PhotoManager.getInstance(owner.context).loadPhoto(cid);
            byte[] data = owner.photoObj.encodeBitmap(photo, PhotoManager.getConfig(cid));
            // When encodeBitmap returns null, onDataSaved is skipped, but onStopRecording below
            // still runs.
            if (data != null && owner.recordStatusListener != null) {
                owner.recordStatusListener.onDataSaved(cid, data, null);
            }
        }
        if (owner.recordStatusListener != null) {
            owner.recordStatusListener.onStopRecording(cid);
        }
        owner.inputActive = false;
    }
}
