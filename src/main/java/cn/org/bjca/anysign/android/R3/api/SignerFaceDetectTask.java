/*
 * Runs face detection on the captured signer photo and, when a face is found, records it as photo
 * evidence and confirms the dialog. All working state lives on pictureCallback.host.owner:
 * photoBitmap, photoRotation, facesFound, nextPhotoIndex, signatureObj and recordStatusListener.
 * doInBackground runs detectFace, and onPostExecute hands the result to saveResult. A non-null
 * result means success. Otherwise a centred toast is shown and nothing is stored.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.content.Context;
import android.media.FaceDetector;
import android.view.Gravity;
import android.widget.Toast;

import cn.org.bjca.anysign.android.R3.api.camera.BitmapProcessor;
import cn.org.bjca.anysign.android.R3.api.camera.PhotoManager;
import cn.org.bjca.anysign.android.R3.api.canvas.BackgroundTask;
import cn.org.bjca.anysign.android.R3.api.digest.DigestUtil;

final class SignerFaceDetectTask extends BackgroundTask {

    private final SignatureObj.Parameters parameters;
    private SignerPictureCallback pictureCallback;
    private final SignatureObj signature;
    private final Context context;

    /**
     * context goes to BackgroundTask together with the progress message. toastContext is kept
     * separately and used only for the no-face toast.
     */
    SignerFaceDetectTask(final SignerPictureCallback pictureCallback, final Context context, final String message, final SignatureObj.Parameters parameters, final SignatureObj signature, final Context toastContext ) {
        super( context, message );

        this.pictureCallback = pictureCallback;
        this.parameters = parameters;
        this.signature = signature;
        this.context = toastContext;
    }

    private String detectFace() {

        // photoRotation (degrees) and facesFound both live on
        // the shared owner.
        this.pictureCallback.host.owner.photoRotation = pictureCallback.host.owner.getRotationDegrees();

        // Counts how far the loop has turned the bitmap, in steps of 90.
        int turnedDegrees = 0;
        // Sized 2 to match the maximum face count given to FaceDetector below.
        final FaceDetector.Face[] faces = new FaceDetector.Face[ 2 ];// 分配人脸数组空间
        FaceDetector faceDetector;
        // At most four tries (0, 90, 180, 270 steps of turnedDegrees). The loop also stops
        // early once facesFound is non-zero.
        while (turnedDegrees < 360 && this.pictureCallback.host.owner.facesFound == 0) {
            // The first pass turns by the display rotation, each later pass the turned bitmap by
            // another 90 degrees.
            this.pictureCallback.host.owner.photoBitmap = (SignatureDialog.rotateBitmap(turnedDegrees == 0 ? this.pictureCallback.host.owner.photoRotation : 90,
                    this.pictureCallback.host.owner.photoBitmap));
            // A new detector is built on each pass because each rotation can swap the bitmap's
            // width and height.
            faceDetector = new FaceDetector( this.pictureCallback.host.owner.photoBitmap.getWidth(),
                    this.pictureCallback.host.owner.photoBitmap.getHeight(), 2 );// 创建一个 FaceDetector
            // Found faces are stored on the shared owner, and that value is what ends the loop. If
            // facesFound is already non-zero on entry, the loop body never runs and success is
            // returned.
            this.pictureCallback.host.owner.facesFound = faceDetector.findFaces( this.pictureCallback.host.owner.photoBitmap, faces );// 识别人脸
                turnedDegrees+=90;
                // Trace with a display rotation of 90 and no face found: the passes turn the
                // bitmap by 90, 90, 90 and 90, and photoRotation goes 90, 180, 270, 360, 450.
                this.pictureCallback.host.owner.photoRotation = this.pictureCallback.host.owner.photoRotation + 90;
        }

        // Only the face count decides the result; the turned bitmap stays in photoBitmap either
        // way.
        if (this.pictureCallback.host.owner.facesFound > 0) {
            return "success";
        }

        return null;
    }

    /**
     * Converts a successful detection into evidence. On the null path the bitmap is neither stored
     * nor recycled, and confirm is not called.
     */
    private void saveResult( final String result ) {

        if ( result != null ) {
            // 如果需要保存图片
            byte[] rawData = BitmapProcessor.compressToJpeg( AnySignBuild.DEFAULT_IMG_QUALITY, this.pictureCallback.host.owner.photoBitmap );
            if ( this.parameters.savePicture ) {
                this.pictureCallback.host.owner.storePhoto( rawData );
            }
            // The evidence keeps only the Base64 SHA-1 digest of the JPEG. The raw bytes go only
            // to storePhoto and to the listener.
            final String data = DigestUtil.sha1Base64( rawData );

            SignatureObj targetObj;
            int seq;
            BioType type;
            // Both branches use the same target object and take the next sequence number. Only the
            // BioType differs, and it depends on whether the device has a front camera.
            if ( PhotoManager.hasFrontCamera() ) {
                targetObj = this.pictureCallback.host.owner.signatureObj;
                seq = this.pictureCallback.host.owner.nextPhotoIndex ++;
                type = BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT;
            } else {
                targetObj = this.pictureCallback.host.owner.signatureObj;
                seq = this.pictureCallback.host.owner.nextPhotoIndex ++;
                type = BioType.PHOTO_SIGNER_IDENTITY_CARD_BACK;
            }
            targetObj.addPhotoEvidence( seq, data, type ); // 添加照片证据

            // 回调通知外层
            if ( this.pictureCallback.host.owner.recordStatusListener != null ) {
                if ( PhotoManager.hasFrontCamera() ) {
                    this.pictureCallback.host.owner.recordStatusListener.onDataSaved( this.signature.Cid, rawData, BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT );
                } else {
                    this.pictureCallback.host.owner.recordStatusListener.onDataSaved( this.signature.Cid, rawData, BioType.PHOTO_SIGNER_IDENTITY_CARD_BACK );
                }
            }

            // 清理内存
            this.pictureCallback.host.owner.photoBitmap.recycle();
            // The bitmap is recycled first, so it is no longer usable once confirm runs.
            this.pictureCallback.host.owner.confirm();
        } else {
            // Uses toastContext rather than the context given to BackgroundTask.
            final Toast toast = Toast.makeText( this.context, UiTexts.noFaceText, Toast.LENGTH_SHORT );
            toast.setGravity( Gravity.CENTER, 0, 0 );
            toast.show();
        }
    }

    @Override
    protected final Object doInBackground( final Object... myObjects ) {
        // 尝试检测人脸
        return this.detectFace();
    }

    @Override
    protected final void onPostExecute( final Object result ) {
        // result is either "success" or null, as returned by detectFace.
        this.saveResult( (String) result );
        super.onPostExecute( result );
    }
}
