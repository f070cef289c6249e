/*
 * Receives recording events for one evidence slot of one signature, whose cid, evidenceIndex and
 * bioType are fixed at construction, and passes start, stop and permission events to
 * api.recordStatusListener. On stop it reads the cached recording, hashes it as Base64 SHA-1 and,
 * when the shared api.mediaObj asks for it, copies the bytes and identifiers into that object. It
 * then attaches the evidence to api.signatureObj and may report the data as saved. Saved, denied
 * and stopped events all clear api.recording; the three geo callbacks do nothing.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.location.Location;
import android.util.Base64;

import cn.org.bjca.anysign.android.R3.api.Interface.RecordStatusListener;
import cn.org.bjca.anysign.android.R3.api.net.FileUtils;
import cn.org.bjca.anysign.android.R3.api.canvas.MatrixTransformHelper;
import cn.org.bjca.anysign.android.R3.api.digest.DigestUtil;

final class MediaEvidenceCallback extends RecordStatusListener
{
    private final BioType bioType;
    private final int evidenceIndex;
    private final int cid;

    private SignatureAPI api;

    MediaEvidenceCallback(SignatureAPI signatureAPI, int cid, int evidenceIndex, BioType type)
    {
        this.api = signatureAPI;
        this.cid = cid;
        this.evidenceIndex = evidenceIndex;
        this.bioType = type;
    }

    /**
     * The cid, data and type arguments are ignored; this only clears the recording flag.
     */
    @Override
    public final void onDataSaved(int cid, Object data, BioType type)
    {
        api.recording = false;
    }

    @Override
    public final void onGeoObtained(int sigCid, int evidenceIndex, Location location)
    {}

    @Override
    public final void onGeoProviderDisabled(int sigCid, int evidenceIndex, String provider)
    {}

    @Override
    public final void onGeoRequestTimeout(int sigCid, int evidenceIndex)
    {}

    @Override
    public final void onPermissionDenied(int mediaType)
    {
        // Clears the recording flag after the listener has been told about the denial.
        if (api.recordStatusListener != null) {
            api.recordStatusListener.onPermissionDenied(mediaType);
        }

        api.recording = false;
    }

    @Override
    public final void onStartRecording(int mediaType)
    {
        if (api.recordStatusListener != null) {
            // The listener gets the cid stored at construction, not the mediaType argument;
            // onStopRecording does the same.
            api.recordStatusListener.onStartRecording(cid);
        }
    }

    @Override
    public final void onStopRecording(int mediaType)
    {
        if (api.recordStatusListener != null) {
            api.recordStatusListener.onStopRecording(cid);
        }

        // The cache file name is mediaType as a decimal string, so mediaType 2 reads the file
        // named "2".
        byte[] mediaBuffer = FileUtils.readCacheFile(api.context, Integer.toString(mediaType), true);
        if (mediaBuffer != null) {
            DataObj dataObj = api.mediaObj;
            String mediaHash = DigestUtil.sha1Base64(mediaBuffer);
            // Only when encodeToDataGram is set are the raw bytes stored as NO_WRAP Base64,
            // together with hash, slot index and owner cid, followed by a refresh of format and
            // evidence type.
            if (dataObj.encodeToDataGram) {
                dataObj.Data = new String(Base64.encode(mediaBuffer, Base64.NO_WRAP));
                dataObj.PointHash = mediaHash;
                dataObj.evidenceIndex = evidenceIndex;
                dataObj.OwnerCid = cid;
                MediaObj media = (MediaObj) dataObj;
                media.updateFormat();
                media.updateEvidenceType();
            }

            // The evidence is added with its hash whether or not the bytes were copied into the
            // data object above.
            api.signatureObj.addMediaEvidence(evidenceIndex,
                                                  mediaHash,
                                                  bioType,
                                                  (MediaObj) api.mediaObj);

            // 由RecordStatusListener.onInterceptRecordedData()决定是否回调onDataSaved()
            if (api.recordStatusListener != null
                    && api.recordStatusListener.onInterceptRecordedData(api.signatureObj, mediaBuffer, bioType)) {

                // The cid passed on is the one given at construction, and the data are the raw
                // bytes read from the cache file.
                api.recordStatusListener.onDataSaved(cid, mediaBuffer, bioType);
            }
        } else {
            // When the cache file cannot be read, no evidence is added and neither the intercept
            // nor the saved callback is called.
            MatrixTransformHelper.logCallerTrace("onMediaStopPlaying():read media failed", true);
        }

        // Reached on both branches, so the flag is cleared even when the read fails.
        api.recording = false;
    }

}
