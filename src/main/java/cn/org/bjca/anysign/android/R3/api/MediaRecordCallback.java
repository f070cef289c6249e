/*
 * Forwards the recorder's events for one recording to the SignatureAPI's listener and keeps the
 * API's recording flag in step; a denied permission or a stop both clear it. On stop it reads the
 * cache file named by the cid, stores it Base64-encoded in api.mediaObj, and only then notifies
 * the listener.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.util.Base64;

import cn.org.bjca.anysign.android.R3.api.Interface.RecordStatusListener;
import cn.org.bjca.anysign.android.R3.api.net.FileUtils;

/**
 * Passes the recorder's events for startMediaRecording(cid) on to the API's listener and stores the
 * recorded file in the MediaObj.
 */
final class MediaRecordCallback extends RecordStatusListener {

    private SignatureAPI api;

    MediaRecordCallback(SignatureAPI signatureAPI) {
        this.api = signatureAPI;
    }

    @Override
    public final void onPermissionDenied(int cid) {
        if (api.recordStatusListener != null) {
            api.recordStatusListener.onPermissionDenied(cid);
        }
        api.recording = false;
    }

    @Override
    public final void onStartRecording(int cid) {
        if (api.recordStatusListener != null) {
            api.recordStatusListener.onStartRecording(cid);
        }
    }

    @Override
    public final void onStopRecording(int cid) {
        byte[] mediaBuffer = FileUtils.readCacheFile(api.context, Integer.toString(cid), true);
        MediaObj media = (MediaObj) api.mediaObj;
        if (mediaBuffer != null && media != null) {
            // NO_WRAP keeps the Base64 text on a single line.
            media.Data = new String(Base64.encode(mediaBuffer, Base64.NO_WRAP));
            media.updateFormat();
            media.updateEvidenceType();
        }
        if (api.recordStatusListener != null) {
            api.recordStatusListener.onStopRecording(cid);
            // The media object is updated before the listener runs. onDataSaved follows only when
            // a buffer was read and onInterceptRecordedData returns true.
            if (mediaBuffer != null && api.recordStatusListener.onInterceptRecordedData(media, mediaBuffer, null)) {
                api.recordStatusListener.onDataSaved(cid, mediaBuffer, null);
            }
        }
        api.recording = false;
    }

    /**
     * This does nothing, because the listener's onDataSaved is raised from onStopRecording
     * instead.
     */
    @Override
    public final void onDataSaved(int cid, Object data, BioType type) {
    }
}
