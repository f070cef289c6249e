/*
 * Receives the JPEG bytes from a camera capture and decodes them into the shared owner's
 * photoBitmap. With face detection enabled, the work passes to SignerFaceDetectTask. Otherwise the
 * photo is stored if requested, its digest is added as photo evidence, the listener is notified,
 * the bitmap is recycled and the dialog is confirmed. In both cases owner.capturing is reset to
 * false at the end.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;

import cn.org.bjca.anysign.android.R3.api.camera.BitmapProcessor;
import cn.org.bjca.anysign.android.R3.api.camera.PhotoManager;
import cn.org.bjca.anysign.android.R3.api.digest.DigestUtil;

final class SignerPictureCallback implements Camera.PictureCallback {

    private final SignatureObj.Parameters parameters;
    /**
     * Package-private so SignerFaceDetectTask can reach the shared owner through it.
     */
    DialogButtonListener host;
    private final SignatureObj signature;
    private final Context context;

    SignerPictureCallback( final DialogButtonListener host, final SignatureObj.Parameters parameters, final SignatureObj signature, final Context context ) {
        this.host = host;
        this.parameters = parameters;
        this.signature = signature;
        this.context = context;
    }

    @Override
    public final void onPictureTaken( final byte[] data, final Camera camera ) {

        // Set after the capture, so it affects later captures, not the data in hand.
        final Camera.Parameters cameraParm = camera.getParameters();
        cameraParm.setWhiteBalance( Camera.Parameters.WHITE_BALANCE_DAYLIGHT );
        camera.setParameters( cameraParm ); // 白平衡

        final BitmapFactory.Options opt = new BitmapFactory.Options();
        if ( Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB ) {// inMutable 需要 API 11 及以上
            opt.inMutable = true;
        }
        // RGB_565 is the format android.media.FaceDetector works on, and it takes 2 bytes per
        // pixel against 4 for ARGB_8888.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        this.host.owner.photoBitmap = BitmapFactory.decodeByteArray( data, 0, data.length, opt );

        if ( this.parameters.openFaceDetection ) { // 如果开启了人脸检测
            // 开始人脸检测线程
            new SignerFaceDetectTask( this, this.host.owner.context, UiTexts.analyzingText, this.parameters, this.signature, this.context ).execute( "" );
        } else {
            // This branch runs only when face detection is off; the face detection path does the
            // same encoding later, in SignerFaceDetectTask.saveResult.
            byte[] rawData = BitmapProcessor.compressToJpeg( AnySignBuild.DEFAULT_IMG_QUALITY, this.host.owner.photoBitmap );
            if ( this.parameters.savePicture ) { // 如果需要保存图片
                this.host.owner.storePhoto(rawData); // 保存图片
            }
            // The Base64 SHA-1 digest becomes the evidence value. The JPEG bytes themselves are
            // passed only to storePhoto and onDataSaved.
            final String photoData = DigestUtil.sha1Base64( rawData );

            SignatureObj targetObj;
            int seq;
            BioType type;
            // The target and the sequence step are the same in both branches. The BioType follows
            // whether a front camera exists.
            if ( PhotoManager.hasFrontCamera() ) {
                targetObj = this.host.owner.signatureObj;
                // nextPhotoIndex is post-incremented, so each photo gets the current value as its
                // sequence number and the next photo gets one more.
                seq = this.host.owner.nextPhotoIndex ++;
                type = BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT;
            } else {
                targetObj = this.host.owner.signatureObj;
                seq = this.host.owner.nextPhotoIndex ++;
                type = BioType.PHOTO_SIGNER_IDENTITY_CARD_BACK;
            }
            targetObj.addPhotoEvidence( seq, photoData, type );

            // 回调通知外层
            if ( this.host.owner.recordStatusListener != null ) {
                if ( PhotoManager.hasFrontCamera() ) {
                    this.host.owner.recordStatusListener.onDataSaved( this.signature.Cid, rawData, BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT );
                } else {
                    this.host.owner.recordStatusListener.onDataSaved( this.signature.Cid, rawData, BioType.PHOTO_SIGNER_IDENTITY_CARD_BACK );
                }
            }

            // Recycled before confirm, so the bitmap cannot be drawn after this point.
            this.host.owner.photoBitmap.recycle();
            // 尝试确认提交
            this.host.owner.confirm();
        }

        // Runs on both branches. On the detection branch it runs right after the task is started.
        this.host.owner.capturing = false;
    }
}
