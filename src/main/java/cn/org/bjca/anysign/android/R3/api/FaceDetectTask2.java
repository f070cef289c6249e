package cn.org.bjca.anysign.android.R3.api;

import android.content.Context;
import android.media.FaceDetector;
import android.view.Gravity;
import android.widget.Toast;

import cn.org.bjca.anysign.android.R3.api.camera.BitmapProcessor;
import cn.org.bjca.anysign.android.R3.api.camera.PhotoManager;
import cn.org.bjca.anysign.android.R3.api.canvas.BackgroundTask;
import cn.org.bjca.anysign.android.R3.api.digest.DigestUtil;

/**
 * Background task that rotates the captured bitmap in 90 degree steps until a face is found, then
 * stores it as evidence or shows a no-face toast.
 */
final class FaceDetectTask2 extends BackgroundTask {

    private final SignatureObj.Parameters parameters;
    private PictureTakenCallback2 pictureCallback;
    private final SignatureObj signature;
    private final Context context;

    FaceDetectTask2(final PictureTakenCallback2 pictureCallback, final Context context, final String message, final SignatureObj.Parameters parameters, final SignatureObj signature, final Context context1 ) {
        super( context, message );

        this.pictureCallback = pictureCallback;
        this.parameters = parameters;
        this.signature = signature;
        this.context = context1;
    }

    private String detectFace() {

        // startY holds the rotation in degrees and startX holds the face count found; both live on
        // the shared owner.
        this.pictureCallback.host.owner.startY = pictureCallback.host.owner.getRotationDegrees();

        int numberOfFaceDetected = 0;
        final FaceDetector.Face[] faces = new FaceDetector.Face[ 2 ];// 分配人脸数组空间
        FaceDetector faceDetector;
        // At most four tries (0, 90, 180, 270 steps of numberOfFaceDetected). The loop also stops
        // early once startX is non-zero.
        while (numberOfFaceDetected < 360 && this.pictureCallback.host.owner.startX == 0) {
            // The first pass turns by the display rotation, each later pass the turned bitmap by
            // another 90 degrees.
            this.pictureCallback.host.owner.signatureBitmap = (SignatureDialog.rotateBitmap(numberOfFaceDetected == 0 ? this.pictureCallback.host.owner.startY : 90,
                    this.pictureCallback.host.owner.signatureBitmap));
            // FaceDetector is built for the bitmap's current size, because a 90 degree turn swaps
            // width and height.
            faceDetector = new FaceDetector( this.pictureCallback.host.owner.signatureBitmap.getWidth(),
                    this.pictureCallback.host.owner.signatureBitmap.getHeight(), 2 );// 创建一个 FaceDetector
            this.pictureCallback.host.owner.startX = faceDetector.findFaces( this.pictureCallback.host.owner.signatureBitmap, faces );// 识别人脸
                numberOfFaceDetected+=90;
                this.pictureCallback.host.owner.startY = this.pictureCallback.host.owner.startY + 90;
        }

        if (this.pictureCallback.host.owner.startX > 0) {
            return "success";
        }

        return null;
    }

    /**
     * Runs on the UI thread through onPostExecute, so showing a Toast here is allowed. A null
     * argument means no face was found.
     */
    private void saveResult( final String saveFaceDectectPicture ) {

        if ( saveFaceDectectPicture != null ) {
            // 如果需要保存图片
            byte[] rawData = BitmapProcessor.compressToJpeg( AnySignBuild.DEFAULT_IMG_QUALITY, this.pictureCallback.host.owner.signatureBitmap );
            if ( this.parameters.savePicture ) {
                this.pictureCallback.host.owner.storePhoto( rawData );
            }
            final String data = DigestUtil.sha1Base64( rawData );

            SignatureObj targetObj;
            int seq;
            BioType type;
            if ( PhotoManager.hasFrontCamera() ) {
                targetObj = this.pictureCallback.host.owner.signatureObj;
                seq = this.pictureCallback.host.owner.captureTimeout ++;
                type = BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT;
            } else {
                targetObj = this.pictureCallback.host.owner.signatureObj;
                seq = this.pictureCallback.host.owner.captureTimeout ++;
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
            this.pictureCallback.host.owner.signatureBitmap.recycle();
            // Confirm is reached only after a face was found; without a face the dialog stays open
            // after the toast.
            this.pictureCallback.host.owner.confirm();
        } else {
            final Toast toast = Toast.makeText( this.context, UiTexts.noFaceText, Toast.LENGTH_SHORT );
            toast.setGravity( Gravity.CENTER, 0, 0 );
            toast.show();
        }
    }

    @Override
    protected final Object doInBackground( final Object... myObjects ) {
        // 尝试检测人脸
        String result = this.detectFace();

        return result;
    }

    @Override
    protected final void onPostExecute( final Object result ) {
        this.saveResult( (String) result );
        super.onPostExecute( result );
    }
}
