package cn.org.bjca.anysign.android.R3.api.camera;

import cn.org.bjca.anysign.android.R3.api.PhotoObj;
import cn.org.bjca.anysign.android.R3.api.TipsConfig;
import cn.org.bjca.anysign.android.R3.api.UiTexts;

/**
 * Read-only view over a PhotoObj, filling in defaults when none is given.
 */
public class PhotoConfig {

    private static final long serialVersionUID = -29989343779968206L;
    private PhotoObj photoObj;

    public PhotoConfig() {
    }

    /**
     * Instantiates a new photo config.
     *
     * @param photoObj the photo obj
     */
    public PhotoConfig(PhotoObj photoObj) {
        if (photoObj == null) {
            // Default settings are 640x480 at quality 70, rear camera, no effect, no gallery and
            // no face detection, and the user may cancel.
            photoObj = new PhotoObj(99, true);
            photoObj.widthPx = 640;
            photoObj.heightPx = 480;
            photoObj.quality = 70;
            photoObj.effect = PhotoObj.Effect.none;
            photoObj.useFrontCam = false;
            photoObj.openFromGallary = false;
            photoObj.applyConfigOnGalleryPic = false;
            photoObj.openFaceDetection = false;
            photoObj.forceRejectWhenNoFaces = false;
            photoObj.rejectInform = UiTexts.noFaceText;
            photoObj.isFaceDetectionMatrix = true;
            photoObj.cancelable = true;

            this.photoObj = photoObj;
        } else
            this.photoObj = photoObj;
    }

    /**
     * 是否支持拍照
     *
     * @return the boolean
     */
    public static boolean isCameraSupported() {
        // Always reports false, whatever the device has.
        return false;
    }

    /**
     * Gets the previewWidth.
     *
     * @return the preview width
     */
    public final int getPreviewWidth() {
        return photoObj.previewWidthPx;
    }

    /**
     * Gets the preview height.
     *
     * @return the preview height
     */
    public final int getPreviewHeight() {
        return photoObj.previewHeightPx;
    }

    /**
     * Gets the width.
     *
     * @return the width
     */
    public final int getWidth() {
        return photoObj.widthPx;
    }

    /**
     * Gets the height.
     *
     * @return the height
     */
    public final int getHeight() {
        return photoObj.heightPx;
    }

    /**
     * Whether the mono effect is selected.
     *
     * @return true if the effect is mono
     */
    public final boolean isMonoEffect() {
        return photoObj.effect == PhotoObj.Effect.mono;
    }

    /**
     * Gets the picture quality
     *
     * @return the quality
     */
    public final int getQuality() {
        return photoObj.quality;
    }

    /**
     * If able to open picture from cam or use the gallery app.
     *
     * @return true if opening pictures from gallery, else false
     */
    public final boolean isOpenFromGallery() {
        return photoObj.openFromGallary;
    }

    /**
     * Gets the applyConfigOnGalleryPic field
     *
     * @return Boolean
     */
    public final boolean isApplyConfigOnGalleryPic() {
        return photoObj.applyConfigOnGalleryPic;
    }

    /**
     * Gets the useFrontCam field
     *
     * @return boolean
     */
    public final boolean isUseFrontCam() {
        return photoObj.useFrontCam;
    }

    /**
     * Gets the openFaceDetection field
     *
     * @return boolean
     */
    public final boolean isOpenFaceDetection() {
        return photoObj.openFaceDetection;
    }

    /**
     * Gets the Matrix Mode Mark
     *
     * @return boolean
     */
    public final boolean isFaceDetectionMatrix() {
        return photoObj.isFaceDetectionMatrix;
    }

    /**
     * Gets the ForceRejectWhenNoFaces field
     *
     * @return boolean
     */
    public final boolean isForceRejectWhenNoFaces() {
        return photoObj.forceRejectWhenNoFaces;
    }

    /**
     * Gets the RejectInform field
     *
     * @return the reject message
     */
    public final String getRejectInform() {
        return photoObj.rejectInform;
    }

    /**
     * If user could cancel.
     *
     * @return true if cancelable
     */
    public final boolean isCancelable() {
        return photoObj.cancelable;
    }

    /**
     * Gets the tipsConfig
     *
     * @return the tipsConfig
     */
    public final TipsConfig getTipsConfig() {
        // A fresh TipsConfig is returned on each call when none is set, so changes to it are not
        // kept.
        if (photoObj.tipsConfig != null)
            return photoObj.tipsConfig;
        else
            return new TipsConfig();
    }
}
