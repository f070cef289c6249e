/*
 * Robolectric tests of the signature API's photo, audio and location paths. ShadowJpegCamera,
 * ShadowAmrMediaRecorder and ShadowPcmAudioRecord replace the hardware classes, and a local
 * CellLocationServer answers cell lookups. setUp resets three static singletons, points
 * msales.server at that server, grants permissions and installs two cameras. It then builds a host
 * activity and a SignatureAPI wired to the listener. Each test drives a flow by clicking views or
 * feeding results and idles the main looper. It then checks the stored data and the ordered event
 * list the listener records.
 */
package cn.org.bjca.anysign.android.R3.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.CheckBox;

import cn.org.bjca.anysign.android.R3.api.Interface.RecordStatusListener;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.BioFeature;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.HashEvidenceObj;
import cn.org.bjca.anysign.android.R3.api.camera.CameraPreview;
import cn.org.bjca.anysign.android.R3.api.exceptions.CrashHandler;
import cn.org.bjca.anysign.android.R3.api.exceptions.LogFileUtil;
import cn.org.bjca.anysign.android.R3.api.location.LocationManager;

import com.ixralix.msales.server.CellLocationServer;
import com.ixralix.msales.shadows.ShadowAmrMediaRecorder;
import com.ixralix.msales.shadows.ShadowJpegCamera;
import com.ixralix.msales.shadows.ShadowPcmAudioRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJpegCamera.class, ShadowAmrMediaRecorder.class, ShadowPcmAudioRecord.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoRecordingLocationTest {
    Activity host;
    SignatureAPI api;
    CellLocationServer cells;
    // Events are short strings such as "saved 50". Keeping them in order lets tests assert exact
    // sequences.
    final List<String> events = new ArrayList<>();
    final RecordStatusListener listener = new RecordStatusListener() {
        @Override public void onPermissionDenied(int cid) { add("denied " + cid); }
        @Override public void onStartRecording(int cid) { add("start " + cid); }
        @Override public void onStopRecording(int cid) { add("stop " + cid); }
        @Override public void onDataSaved(int cid, Object data, BioType type) { add("saved " + cid); }
        @Override public void onGeoObtained(int cid, int index, Location location) { add("geo " + cid + " " + index); }
        @Override public void onGeoRequestTimeout(int cid, int index) { add("geo timeout " + cid + " " + index); }
    };

    // synchronized so that a listener call from another thread and the polling in waitFor see one
    // consistent list.
    synchronized void add(String event) {
        events.add(event);
    }

    synchronized boolean saw(String event) {
        return events.contains(event);
    }

    @Before
    public void setUp() throws Exception {
        // Clearing each singleton's static instance keeps state from an earlier test out of this
        // one.
        for (String singleton : new String[] {"location.LocationManager", "audio.MediaRecorderManager", "camera.PhotoManager"}) {
            ReflectionHelpers.setStaticField(Class.forName("cn.org.bjca.anysign.android.R3.api." + singleton), "instance", null);
        }
        cells = new CellLocationServer().start();
        // This is the property HttpUtil.route reads, so requests routed through it go to the local
        // cell server.
        System.setProperty("msales.server", cells.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Camera ids 0 and 1 get facing 0 (back) and 1 (front), so the face checkbox has a front
        // camera to switch to.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // A plain Activity is enough as host, and setup() takes it through to resumed.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        api = new SignatureAPI(host, null, "999999");
        api.setRecordStatusListener(listener);
    }

    @After
    public void tearDown() {
        // Cleared so that no later test is routed to a stopped server.
        System.clearProperty("msales.server");
        cells.stop();
    }

    SignatureObj addSignature() throws Exception {
        // Adds one keyword-placed signature with id 30 plus a template. Tests call commit
        // afterwards.
        SignRule rule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
        rule.setKWRule(new SignRule.KWRule("客户", SignRule.KWRule.SigAlignMethod.to_right_of_keyword, 10));
        api.addSignatureObj(30, rule, "张三");
        api.setTemplate(11, "<html>投保单</html>".getBytes("UTF-8"), "1130");
        return api.dataStore.getSignatures().get(0);
    }

    /** The CameraActivity that SignatureAPI started, with its surface made (as the window would). */
    CameraActivity openCamera() {
        // Robolectric does not launch a started activity, so the test builds it from the recorded
        // intent.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // When preview is null, the surface step is skipped. idle runs whatever the surface
        // callback posted.
        if (camera.preview != null) {
            camera.preview.surfaceCreated(camera.preview.getHolder());
            shadowOf(Looper.getMainLooper()).idle();
        }
        return camera;
    }

    /** Presses the shutter; the camera finishes focusing and takes the picture. */
    void shoot(CameraActivity camera) {
        camera.findViewById(6).performClick();
        Camera device = camera.preview.getCamera();
        // Only a focus request that was actually made is answered. idle then delivers the picture.
        if (shadowOf(device).hasRequestedAutoFocus()) {
            shadowOf(device).invokeAutoFocusCallback(true, device);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void waitFor(String event) throws InterruptedException {
        // Polls up to 400 times at 25 ms, about 10 s, idling the main looper each time so posted
        // callbacks run. On failure the message lists the events seen.
        for (int i = 0; i < 400 && !saw(event); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), saw(event));
    }

    static Bitmap decode(String base64) {
        // Stored data is Base64 without line breaks.
        byte[] jpeg = Base64.decode(base64, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void takePictureShowsItRetakesAndStoresTheJpeg() throws Exception {
        PhotoObj photo = new PhotoObj(50, true);
        api.addPhotoObj(photo);
        api.commit();
        // Returns true once the CameraActivity has been started.
        assertTrue(api.takePicture(50));
        CameraActivity camera = openCamera();
        assertEquals(0, camera.preview.getCameraId());
        // The checkbox beside view 7 switches between camera 0 and camera 1.
        CheckBox face = (CheckBox) ((android.view.ViewGroup) camera.findViewById(7).getParent()).getChildAt(1);
        face.setChecked(true);
        assertEquals(1, camera.preview.getCameraId());
        face.setChecked(false);
        shoot(camera);
        android.view.View shown = camera.findViewById(1); // the preview page shows the picture
        assertTrue(shown instanceof cn.org.bjca.anysign.android.R3.api.canvas.ZoomImageView);
        assertNotNull(ReflectionHelpers.getField(shown, "bitmap"));
        camera.findViewById(4).performClick(); // retake: back to the preview
        assertTrue(camera.findViewById(5) instanceof CameraPreview);
        // After the retake, the new preview's surface is made by hand again, as openCamera does.
        camera.preview.surfaceCreated(camera.preview.getHolder());
        shoot(camera);
        camera.findViewById(3).performClick(); // OK
        waitFor("saved 50");
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Bitmap stored = decode(photo.Data);
        // 640x480 asked; the landscape picture is not turned though the orientation was unknown
        assertEquals(640, stored.getWidth());
        assertEquals(480, stored.getHeight());
        // getPixel's low byte is the blue channel. Dark at x 160 and bright at x 560 keep the dark
        // block on the left, where a turned picture would not.
        assertTrue((stored.getPixel(160, 240) & 0xff) < 0x80 && (stored.getPixel(560, 240) & 0xff) > 0x80); // the scene's dark block
        // The camera path ends with a stop event and clears inputActive.
        assertTrue(saw("stop 50"));
        assertFalse(api.inputActive);
    }

    @Test
    public void newImageBytesDropTheRecycledBitmap() {
        PhotoObj photo = new PhotoObj(50, true);
        // A cached 4x4 bitmap is put in place first, and the new bytes must clear it.
        photo.bitmapBuffer = new SoftReference<Bitmap>(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        photo.setImageBytes(new byte[] {1, 2, 3}, false);
        assertNull(photo.bitmapBuffer);
    }

    @Test
    public void cancelledCameraStoresNothing() throws Exception {
        PhotoObj photo = new PhotoObj(51, true);
        // cancelable lets the back key close the camera.
        photo.cancelable = true;
        api.addPhotoObj(photo);
        api.commit();
        api.takePicture(51);
        CameraActivity camera = openCamera();
        // A full back press, down then up, closes the camera.
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(camera.isFinishing());
        assertNull(photo.Data);
        // Cancelling is reported through onPermissionDenied, and nothing else is heard.
        assertEquals("[denied 51]", events.toString());
        assertFalse(api.inputActive);
    }

    @Test
    public void galleryPickIsCopiedAndStored() throws Exception {
        PhotoObj photo = new PhotoObj(52, true);
        // In gallery mode the camera page starts a chooser as soon as it opens.
        photo.openFromGallary = true;
        api.addPhotoObj(photo);
        api.commit();
        api.takePicture(52);
        CameraActivity camera = openCamera();
        Intent picker = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        final File picked = new File(camera.getFilesDir(), "picked.jpg");
        Bitmap image = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri uri = Uri.parse("content://gallery.example/images/7");
        // The fake cursor resolves the content URI to the file path, as a media query would.
        shadowOf(camera.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return picked.getPath(); }
            @Override public void close() { }
        });
        // Feeding the chooser's result back starts the copy and the store.
        shadowOf(camera).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor("saved 52");
        Bitmap stored = decode(photo.Data); // the picked 320x240 fitted to the asked 640x480
        assertEquals(640, stored.getWidth());
        // 0xcc is the blue of the fill color, and 8 allows for JPEG loss.
        assertEquals(0xcc, stored.getPixel(320, 240) & 0xff, 8);
        assertTrue(camera.isFinishing());
        assertFalse(api.inputActive);
    }

    @Test
    public void galleryPickWithoutAPictureStoresNothing() throws Exception {
        PhotoObj photo = new PhotoObj(53, true);
        photo.openFromGallary = true;
        api.addPhotoObj(photo);
        api.commit();
        for (String picked : new String[] {null, "not a picture"}) { // a cloud document (no cursor), then a file that is no image
            api.takePicture(53);
            CameraActivity camera = openCamera();
            Intent picker = shadowOf(camera).getNextStartedActivityForResult().intent;
            // The "cloud" URI gets no cursor, so no path can be found for it.
            Uri uri = Uri.parse("content://gallery.example/images/" + (picked == null ? "cloud" : "8"));
            if (picked != null) {
                final File file = new File(camera.getFilesDir(), "picked.txt");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(picked.getBytes("UTF-8"));
                }
                shadowOf(camera.getContentResolver()).setCursor(uri, new BaseCursor() {
                    @Override public boolean moveToFirst() { return true; }
                    @Override public String getString(int column) { return file.getPath(); }
                    @Override public void close() { }
                });
            }
            shadowOf(camera).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(camera.isFinishing());
            assertFalse(api.inputActive);
        }
        // Across both tries the listener hears denied, then stop, and never saved.
        assertEquals("[denied 53, stop 53]", events.toString());
        assertNull(photo.Data);
    }

    // Builds a fix with 8 m accuracy, stamped with the current time.
    static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void evidencePhotoHashGoesIntoTheSignatureWithItsGpsFix() throws Exception {
        SignatureObj signature = addSignature();
        api.commit();
        // Evidence for signature 30 with index 1. Locating starts with this call, so the GPS fix
        // can be fed in before the camera opens.
        assertTrue(api.takePictureEvidence(30, null, 1, BioType.PHOTO_SIGNER_IDENTITY_CARD_FRONT, true));
        shadowOf((android.location.LocationManager) host.getSystemService(Activity.LOCATION_SERVICE))
                .simulateLocation(fix(android.location.LocationManager.GPS_PROVIDER, 39.9, 116.4));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saw("geo 30 1"));
        CameraActivity camera = openCamera();
        shoot(camera);
        camera.findViewById(3).performClick();
        waitFor("saved 30");
        HashEvidenceObj evidence = signature.Points.CertOID.BioFeature.PhotoArray.get(0);
        assertEquals(1, evidence.index);
        assertEquals("JPG", evidence.Format);
        assertNotNull(evidence.Hash);
        // The fix's coordinates travel with the photo hash into the signature's evidence.
        assertEquals(39.9, evidence.Geoloca.Latitude, 1e-9);
        assertEquals(116.4, evidence.Geoloca.Longitude, 1e-9);
    }

    @Test
    public void recordingWithVolumeDialogStoresTheAudio() throws Exception {
        MediaObj media = new MediaObj(53, true);
        media.setMediaFormat(MediaObj.MEDIA_FORMAT_3GP);
        api.addMediaObj(media);
        api.commit();
        // true shows the VolumeDialog while recording.
        assertTrue(api.startMediaRecording(53, true));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof cn.org.bjca.anysign.android.R3.api.canvas.VolumeDialog && dialog.isShowing());
        // Advancing 3 s of looper time drives the recorder shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(api.stopMediaRecording(53));
        assertFalse(dialog.isShowing());
        byte[] amr = Base64.decode(media.Data, Base64.NO_WRAP);
        assertEquals("#!AMR\n", new String(amr, 0, 6));
        // 150 frames of 32 bytes after the 6-byte header make 4806 bytes.
        assertEquals(6 + 150 * 32, amr.length); // 3 s of 20 ms frames
        assertEquals("media/3gp", media.Format);
        assertEquals("[start 53, stop 53, saved 53]", events.toString());
        assertFalse(api.recording);
    }

    @Test
    public void stopRightAfterStartFailsAndAnotherRecordingCanStart() throws Exception {
        MediaObj media = new MediaObj(55, true);
        media.setMediaFormat(MediaObj.MEDIA_FORMAT_3GP);
        api.addMediaObj(media);
        api.commit();
        assertTrue(api.startMediaRecording(55, true));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertFalse(api.stopMediaRecording(55)); // no audio yet: the recorder's stop fails
        assertFalse(dialog.isShowing());
        // A failed stop still frees the recorder, so a new recording starts.
        assertTrue(api.startMediaRecording(55, false));
        assertTrue(api.recording);
        // The failed stop is reported as denied, between the two starts.
        assertEquals("[start 55, denied 55, start 55]", events.toString());
    }

    @Test
    public void cacheFileIsKeptUnlessRemovedAndAppendingReportsSuccess() throws Exception {
        File cached = new File(host.getCacheDir(), "kept");
        assertTrue(LogFileUtil.writeString("abc", cached.getPath()));
        // false reads and keeps the file. The later true reads and deletes it.
        assertEquals("abc", new String(LogFileUtil.readCacheFile(host, "kept", false)));
        assertTrue(cached.exists());
        assertTrue(LogFileUtil.writeStringAppend("def", cached.getPath(), true)); // to the existing file
        assertEquals("abcdef", new String(LogFileUtil.readCacheFile(host, "kept", true)));
        assertFalse(cached.exists());
    }

    @Test
    public void crashHandlerHandsTheCrashOnToThePreviousHandler() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> ended = new ArrayList<>();
        // Installed before CrashHandler is built, so this is the previous handler the crash must
        // reach. finally restores the real default.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> ended.add(e));
        try {
            RuntimeException crash = new RuntimeException("crash");
            new CrashHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(1, ended.size());
            assertEquals(crash, ended.get(0));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    // Reads a little-endian 32-bit int, the byte order of WAV header fields.
    static int le32(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    @Test
    public void wavRecordingIsCapturedWithItsHeader() throws Exception {
        MediaObj media = new MediaObj(54, true);
        media.setMediaFormat(MediaObj.MEDIA_FORMAT_WAV);
        api.addMediaObj(media);
        api.commit();
        assertTrue(api.startMediaRecording(54, false));
        // 1250 ms holds ten whole 120 ms periods but not eleven (1320 ms).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250)); // ten 120 ms periods
        assertTrue(api.stopMediaRecording(54));
        byte[] wav = Base64.decode(media.Data, Base64.NO_WRAP);
        assertEquals("RIFF", new String(wav, 0, 4));
        // Offset 24 is the sample rate and offset 40 the data size. Ten periods of 5292 samples
        // (44100 × 0.12) at two bytes each make 105840 bytes.
        assertEquals(44100, le32(wav, 24));
        assertEquals(10 * 5292 * 2, le32(wav, 40));
        // Offset 4 is the RIFF size, the length less its first 8 bytes. With the 44-byte header
        // the file is 105884 bytes.
        assertEquals(wav.length - 8, le32(wav, 4));
        assertEquals(44 + 10 * 5292 * 2, wav.length);
        assertEquals("media/wave", media.Format);
        assertEquals("[start 54, stop 54, saved 54]", events.toString());
    }

    @Test
    public void evidenceRecordingStopsAtItsLimitAndTakesTheCellFix() throws Exception {
        // The server is told to answer for the cell the phone reports below, LAC 4113 and cell
        // 28561.
        cells.hold(460, 0, 4113, 28561, 31.2304, 121.4737, 550, "上海");
        TelephonyManager phone = (TelephonyManager) host.getSystemService(Activity.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkOperator("46000");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4113, 28561);
        shadowOf(phone).setCellLocation(cell);
        SignatureObj signature = addSignature();
        api.commit();
        // Evidence index 2, recorded up to its 10 s limit.
        assertTrue(api.startMediaRecordingEvidence(30, null, false, 2, BioType.SOUND_SIGNER_RETELL, true));
        waitFor("geo 30 2");
        // The lookup request must carry the phone's cell id.
        assertTrue(cells.lastRequest.contains("\"cell_id\":28561"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // past the 10 s limit
        waitFor("saved 30");
        HashEvidenceObj evidence = signature.Points.CertOID.BioFeature.SoundArray.get(0);
        assertEquals(2, evidence.index);
        assertEquals(31.2304, evidence.Geoloca.Latitude, 1e-9);
        assertEquals(121.4737, evidence.Geoloca.Longitude, 1e-9);
        // The expected file is rebuilt: the header, then 500 frames whose first byte is 0x3C and
        // the rest zero, 16006 bytes in all. Its sha1Base64 must equal the stored hash.
        byte[] amr = new byte[6 + 500 * 32]; // 10 s of 20 ms frames
        System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
        for (int i = 6; i < amr.length; i += 32) {
            amr[i] = 0x3C;
        }
        assertEquals(cn.org.bjca.anysign.android.R3.api.digest.DigestUtil.sha1Base64(amr), evidence.Hash);
        assertFalse(api.recording);
        // A second request in the same process gets the fix again.
        assertTrue(api.startMediaRecordingEvidence(30, null, false, 3, BioType.SOUND_SIGNER_RETELL, true));
        // The second request must report geo again, now with index 3.
        waitFor("geo 30 3");
    }

    @Test
    public void locatingTimesOutWithoutAFix() throws Exception {
        // Uses a 400 ms limit with no provider fix. The test waits for onStart, recorded as
        // "timeout", and checks that onLocation never came.
        LocationManager.getInstance(host).requestLocation(new cn.org.bjca.anysign.android.R3.api.location.LocationCallback() {
            @Override public void onStart() { add("timeout"); }
            @Override public void onLocation(Location l) { add("fix"); }
            @Override public void onFailure(String provider) { add("failure"); }
        }, 400);
        waitFor("timeout");
        assertFalse(saw("fix"));
    }

    @Test
    public void cdmaBaseStationIsReadInQuarterSeconds() throws Exception {
        android.telephony.cdma.CdmaCellLocation cell = new android.telephony.cdma.CdmaCellLocation();
        // CDMA latitude and longitude are in quarter seconds, 14400 per degree. So 39.9 gives
        // 574560 and 116.4 gives 1676160.
        cell.setCellLocationData(7, (int) (39.9 * 14400), (int) (116.4 * 14400), 1, 2);
        shadowOf((TelephonyManager) host.getSystemService(Activity.TELEPHONY_SERVICE)).setCellLocation(cell);
        final Location[] got = new Location[1];
        LocationManager.getInstance(host).requestLocation(new cn.org.bjca.anysign.android.R3.api.location.LocationCallback() {
            @Override public void onStart() { add("timeout"); }
            @Override public void onLocation(Location l) { got[0] = l; add("fix"); }
            @Override public void onFailure(String provider) { add("failure"); }
        }, 5000);
        waitFor("fix");
        // The 1e-3 tolerance absorbs the truncation from the int cast.
        assertEquals(39.9, got[0].getLatitude(), 1e-3);
        assertEquals(116.4, got[0].getLongitude(), 1e-3);
    }
}
