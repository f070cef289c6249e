/*
 * Connects a camera focus listener to the owning SignatureAPI's photo evidence flow for one
 * evidence slot. A failed focus result reports permission denied and ends input, while a
 * successful one only announces that recording has started. When focus is reached, the photo
 * stored for the owner's current signature Cid is loaded, compressed to JPEG and hashed. The
 * result is copied into the optional PhotoObj and registered in the signature's bio features.
 * Whether or not a photo is found, the listener then gets onStopRecording and owner.inputActive is
 * cleared; all state read or changed lives on the owner.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.R3.api.camera.BitmapProcessor;
import cn.org.bjca.anysign.android.R3.api.camera.FocusStateListener;
import cn.org.bjca.anysign.android.R3.api.camera.PhotoManager;
import cn.org.bjca.anysign.android.R3.api.digest.DigestUtil;

final class PhotoEvidenceCallback implements FocusStateListener {

    private final int evidenceIndex;
    private final int ownerCid;
    private final PhotoObj photo;
    private final BioType bioType;
    private SignatureAPI owner;

    PhotoEvidenceCallback(SignatureAPI parent, PhotoObj photo, int index, int ownerCid, BioType type) {
        owner = parent;
        this.photo = photo;
        evidenceIndex = index;
        this.ownerCid = ownerCid;
        bioType = type;
    }

    @Override
    public final void onFocusResult(boolean succeed) {
        if (succeed) {
            if (owner.recordStatusListener != null) {
                owner.recordStatusListener.onStartRecording(owner.signatureObj.Cid);
            }
        } else {
            if (owner.recordStatusListener != null) {
                owner.recordStatusListener.onPermissionDenied(owner.signatureObj.Cid);
            }
            // Only the failure path clears inputActive here; on success it stays set until
            // onFocusStateChanged finishes.
            owner.inputActive = false;
        }

    }

    @Override
    public final boolean accepts(Object obj) {
        // With no listener every recorded item is accepted; otherwise the listener's answer
        // decides.
        if (owner.recordStatusListener != null) {
            return owner.recordStatusListener.onInterceptRecordedData(photo, obj, bioType);
        }
        return true;
    }

    @Override
    public final void onFocusStateChanged(boolean focused) {
        if (focused) {
            Bitmap photo = PhotoManager.getInstance(owner.context).loadPhoto(owner.signatureObj.Cid);
            if (photo != null) {
                // 按当前签名的cid取对应的照片配置进行压缩
                byte[] data = BitmapProcessor.compressToJpeg(PhotoManager.getConfig(owner.signatureObj.Cid).getQuality(), photo);
                // The SHA-1 digest of the JPEG bytes, Base64-encoded, is used both as PointHash
                // and as the evidence hash added to the signature.
                String image = DigestUtil.sha1Base64(data);
                if (this.photo != null) {
                    // The JPEG bytes are attached to the PhotoObj only when it is to be encoded
                    // into the datagram; the hash fields below are filled either way.
                    if (this.photo.encodeToDataGram) {
                        this.photo.setImageBytes(data, false);
                    }
                    this.photo.evidenceIndex = evidenceIndex;
                    this.photo.PointHash = image;
                    this.photo.evidenceType = DataObj.TYPE_PHOTO;
                    this.photo.OwnerCid = ownerCid;
                }
                owner.signatureObj.addPhotoEvidence(evidenceIndex, image, bioType);
                if (owner.recordStatusListener != null) {
                    owner.recordStatusListener.onDataSaved(owner.signatureObj.Cid, data, bioType);
                }
            }
        }
        if (owner.recordStatusListener != null) {
            owner.recordStatusListener.onStopRecording(owner.signatureObj.Cid);
        }
        owner.inputActive = false;
    }
}
