/*
 * Checks when FdRecorderStatusListener's inherited onInterceptRecordedData accepts a photo. The
 * face detector is initialised from a temporary cascade file that holds an empty storage element.
 * A plain grey bitmap is then offered three times under different PhotoObj flags, and it is
 * refused only while both face detection and forced rejection are on.
 */
package cn.org.bjca.anysign.plugins;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import cn.org.bjca.anysign.android.R3.api.BioType;
import cn.org.bjca.anysign.android.R3.api.PhotoObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FdRecorderStatusListenerTest {

    /**
     * The four abstract callbacks are left empty, because only the interceptor, which is not
     * overridden, is under test.
     */
    private final FdRecorderStatusListener listener = new FdRecorderStatusListener() {
        @Override public void onPermissionDenied(int cid) {}
        @Override public void onStartRecording(int cid) {}
        @Override public void onStopRecording(int cid) {}
        @Override public void onDataSaved(int cid, Object data, BioType type) {}
    };

    @Test
    public void aPhotoWithNoFaceIsRefusedOnlyWhenThePhotoObjSaysSo() throws Exception {
        File cascade = File.createTempFile("haarcascade_frontalface_alt", ".xml");
        Files.write(cascade.toPath(), "<opencv_storage/>".getBytes());
        assertTrue(AnySignFaceDetector.init(cascade.getPath()));

        // A uniform grey image with nothing in it that could pass for a face.
        Bitmap wall = Bitmap.createBitmap(120, 160, Bitmap.Config.RGB_565);
        wall.eraseColor(Color.GRAY);
        // The first check relies on forceRejectWhenNoFaces already being on after this
        // constructor, since the test does not set it until later.
        PhotoObj photo = new PhotoObj(500, true);
        photo.openFaceDetection = true;
        assertFalse(listener.onInterceptRecordedData(photo, wall, BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT));
        photo.forceRejectWhenNoFaces = false;
        assertTrue(listener.onInterceptRecordedData(photo, wall, BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT));
        photo.forceRejectWhenNoFaces = true;
        photo.openFaceDetection = false;
        assertTrue(listener.onInterceptRecordedData(photo, wall, BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT));
        AnySignFaceDetector.release();
        cascade.delete();
    }
}
