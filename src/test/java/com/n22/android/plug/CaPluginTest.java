/*
 * Drives MainActivity under Robolectric the way its web page would: each MABjCaPlugin action goes
 * through PageBridge, and the test reads back the "success:" or "error:" string the page receives.
 * Before each test, openPage points the app's paths at this test's files folder, resets
 * MABjCaPlugin.num, and builds a fresh activity and bridge. Most tests first call initCA with
 * signer JSON, which fills the signature API's data store that store and photoData read by
 * reflection. Dialog tests then stroke the signing pad and press its button. Camera tests write a
 * PNG where the capture intent's output Uri points and hand the result back to the activity.
 */
package com.n22.android.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.org.bjca.anysign.android.R3.api.DataObj;
import cn.org.bjca.anysign.android.R3.api.PhotoObj;
import cn.org.bjca.anysign.android.R3.api.SignatureAPI;
import cn.org.bjca.anysign.android.R3.api.SignatureObj;
import cn.org.bjca.anysign.android.R3.api.brush.SignDataStore;
import cn.org.bjca.anysign.android.R3.api.canvas.DoodleView;

import com.google.zxing.activity.CaptureActivity;
import com.n22.android.MainActivity;
import com.n22.android.util.CaUtil;
import com.n22.android.util.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The page's calls to MABjCaPlugin (signature SDK) through MainActivity and its Cordova bridge. */
@RunWith(RobolectricTestRunner.class)
public class CaPluginTest {
    /**
     * Signer objects as the page sends them to initCA. They differ in MASignerType, and the first
     * test shows they become signature objects with context ids 20, 212 and 30.
     */
    static final String APPLICANT = "{\"MATemplateType\":\"1402905806475\",\"MASignerType\":\"MASignerApplication\",\"MASignerName\":\"张三\",\"MASignerIdNo\":\"110101199001011234\"}";
    static final String INSURED_TWO = "{\"MATemplateType\":\"1402905806475\",\"MASignerType\":\"MASignerInsurentTwo\",\"MASignerName\":\"李四\",\"MASignerIdNo\":\"110101199202022345\"}";
    static final String STATEMENT = "{\"MATemplateType\":\"1402905806475\",\"MASignerType\":\"HD_SIGNERMUTIINFO\",\"MASignerName\":\"张三\",\"MASignerIdNo\":\"110101199001011234\"}";
    Application app;
    ActivityController<MainActivity> main;
    PageBridge page;
    /**
     * External storage root; camera photos are expected under ext/<policyId>/.
     */
    String ext;

    @Before
    public void openPage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set before the activity is built, so the plugin's file paths land inside this test's own
        // files folder.
        Path.setRootPath(app.getFilesDir() + "/bdfz/");
        Path.setH5rootPath("file:" + app.getFilesDir() + "/bdfz/");
        ext = Environment.getExternalStorageDirectory().getPath();
        // MABjCaPlugin.num is static, so without this reset its value would carry over from the
        // previous test.
        MABjCaPlugin.num = 0;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Must follow setup, because PageBridge looks for the web view in the activity's window
        // and runs the gap_init prompt on it.
        page = new PageBridge(main.get());
    }

    @After
    public void close() {
        main.destroy();
    }

    /**
     * Sends all signers as one JSON array string. The answer is read right after exec, and every
     * call made here must get "success:11111".
     */
    void initCA(String... signers) throws Exception {
        assertEquals("success:11111", page.result(page.exec("MABjCaPlugin", "initCA", "[" + String.join(",", signers) + "]")));
    }

    /**
     * Reads SignatureAPI's private dataStore from the static MABjCaPlugin.api, so it needs that
     * API to exist, as it does after initCA.
     */
    static SignDataStore store() throws Exception {
        Field f = SignatureAPI.class.getDeclaredField("dataStore");
        f.setAccessible(true);
        return (SignDataStore) f.get(MABjCaPlugin.api);
    }

    /** The photo object's stored original (Base64), as the upload packet takes it. */
    static Object photoData(int cid) throws Exception {
        Field data = DataObj.class.getDeclaredField("Data");
        data.setAccessible(true);
        // Returns the Data of the first data object whose Cid matches, or null when no object has
        // that cid.
        for (DataObj obj : store().getDatas()) {
            if (obj.Cid == cid) {
                return data.get(obj);
            }
        }
        return null;
    }

    /**
     * Depth-first, v included. EditText and Button are TextViews too, so their texts are collected
     * as well.
     */
    static void texts(View v, List<String> into) {
        if (v instanceof TextView) {
            into.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    /**
     * Down time and event time are both now. The event is recycled once dispatched, so it must not
     * be kept.
     */
    static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Depth-first search that returns the first view, v included, of the given type, or null if
     * none matches.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A stroke across the signing dialog's pad, then its first button (OK). */
    static void signAndConfirm(Dialog dialog) {
        View pad = find(dialog.getWindow().getDecorView(), DoodleView.class);
        // One continuous stroke: down at (40,100), ten moves of (24,12) each ending at (280,220),
        // then up at that same point.
        touch(pad, MotionEvent.ACTION_DOWN, 40, 100);
        for (int i = 1; i <= 10; i++) {
            touch(pad, MotionEvent.ACTION_MOVE, 40 + 24 * i, 100 + 12 * i);
        }
        touch(pad, MotionEvent.ACTION_UP, 280, 220);
        // The first ImageButton found depth-first is taken as OK. A down and up at (10,10) counts
        // as a click.
        ImageButton ok = find(dialog.getWindow().getDecorView(), ImageButton.class);
        touch(ok, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ok, MotionEvent.ACTION_UP, 10, 10);
        // Runs whatever the click posted to the main thread, before the caller reads the page's
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a camera app does with the EXTRA_OUTPUT Uri it is given: writes a photo to that file. */
    void cameraWrites(Intent capture, String name) throws Exception {
        // The Uri goes through the app's content provider with the path
        // external/<policyId>/<name>. The photo is then written at the matching file, ext/P1/name.
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.ixralix.msales.prod.provider/external/P1/" + name, out.toString());
        // A 40 by 30 solid blue PNG is enough to give the plugin a non-empty image file.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (OutputStream os = new FileOutputStream(ext + "/P1/" + name)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    @Test
    public void initCAMakesASignatureObjectPerSignerAndThePhotoObjects() throws Exception {
        // Three signers give three signature objects, in the order the signers were passed.
        initCA(APPLICANT, INSURED_TWO, STATEMENT);
        List<String> signers = new ArrayList<>();
        for (SignatureObj obj : store().getSignatures()) {
            signers.add(obj.Cid + " " + obj.Signer.getSignerName() + " " + obj.Signer.getSignerId());
        }
        assertEquals(List.of("20 张三 110101199001011234", "212 李四 110101199202022345", "30 张三 110101199001011234"), signers);
        // Besides the signatures, the store holds 50 photo objects; only the first (500) and last
        // (549) cids are checked.
        List<Integer> photos = new ArrayList<>();
        for (DataObj obj : store().getDatas()) {
            if (obj instanceof PhotoObj) {
                photos.add(obj.Cid);
            }
        }
        assertEquals(50, photos.size());
        assertEquals(500, (int) photos.get(0));
        assertEquals(549, (int) photos.get(49));
    }

    @Test
    public void signViewSavesThePngAndGivesThePageItsPath() throws Exception {
        initCA(APPLICANT, INSURED_TWO);
        // MASignerInsurentTwo selects the signature object with cid 212, which initCA made from
        // INSURED_TWO.
        String id = page.exec("MABjCaPlugin", "showSignViewWithInfo", "{\"policyId\":\"P1\",\"MASignerType\":\"MASignerInsurentTwo\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        signAndConfirm(dialog);

        // The page gets the web-facing H5 root plus <policyId>/<cid>-1.png, while the PNG itself
        // is written under the file-system signature root.
        assertEquals("success:" + Path.getH5CaSignature() + "P1/212-1.png", page.result(id));
        assertTrue(new File(Path.getCaSignature() + "P1/212-1.png").length() > 0);
    }

    @Test
    public void policyIdLeadingOutsideTheRootIsRefused() throws Exception {
        initCA(APPLICANT);
        // A policyId with ".." segments gets a parameter error instead of a signing dialog.
        String id = page.exec("MABjCaPlugin", "showSignViewWithInfo", "{\"policyId\":\"../../x\",\"MASignerType\":\"MASignerApplication\"}");
        assertEquals("error:参数错误", page.result(id));
    }

    @Test
    public void caUtilGivesTheDialogErrorAndTakesAMissingName() throws Exception {
        initCA(APPLICANT);
        String id = page.exec("MABjCaPlugin", "showSignViewWithInfo", "{\"policyId\":\"P1\",\"MASignerType\":\"MASignerInsurentTwo\"}");
        // Only APPLICANT was registered, so asking for cid 212 fails with the error text naming
        // the missing context id.
        assertEquals("error:context_id: 212 not found", page.result(id));
        // Given a null name, createSignatureObj puts a fixed placeholder name on the signer.
        assertEquals("无名", CaUtil.createSignatureObj(20, true, null, null, "投保人").Signer.getSignerName());
    }

    /** A missing file is refused; noise that stays large even at quality 0 ends there. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void compressionStopsAtQualityZero() throws Exception {
        // A path with no file gives false. The NATIVE graphics mode makes Bitmap.compress produce
        // real encoded bytes, so output size depends on image content.
        assertFalse(MABjCaPlugin.compressBitmap(ext + "/none.png", 50, ext + "/out.jpg"));
        // Opaque pixels of random colour from a fixed seed: JPEG can't shrink them much, and every
        // run sees the same image.
        int[] pixels = new int[2400 * 2400];
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        Bitmap noise = Bitmap.createBitmap(pixels, 2400, 2400, Bitmap.Config.ARGB_8888);
        assertNotNull(new MABjCaPlugin().comp(noise));
        try (OutputStream os = new FileOutputStream(ext + "/noise.jpg")) {
            noise.compress(Bitmap.CompressFormat.JPEG, 100, os);
        }
        // This noise can't get down to a limit of 1, yet the call still returns true, since
        // compression stops once quality reaches zero.
        assertTrue(MABjCaPlugin.compressBitmap(ext + "/noise.jpg", 1, ext + "/out.jpg"));
    }

    /** The statement signer's dialog asks for the statement's characters one by one, the first being "本". */
    @Test
    public void mutiSignViewOpensTheStatementDialog() throws Exception {
        initCA(APPLICANT, STATEMENT);
        // This request carries MATemplateType rather than MASignerType; its value matches the type
        // given by STATEMENT.
        page.exec("MABjCaPlugin", "showSignMutiViewWithInfo", "{\"policyId\":\"P1\",\"MATemplateType\":\"HD_SIGNERMUTIINFO\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> shown = new ArrayList<>();
        // Gathers every text in the dialog; the failure message lists them all.
        texts(dialog.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("本"));
    }

    @Test
    public void cameraWithInfoStoresTheEvidenceAndGivesThePhotoPath() throws Exception {
        initCA(APPLICANT);
        // p_cid names the photo object and s_cid the signer. The capture's request code is the
        // photo cid, 500.
        String id = page.exec("MABjCaPlugin", "showCamaraViewWithInfo", "{\"policyId\":\"P1\",\"p_cid\":500,\"s_cid\":20}");
        ShadowActivity.IntentForResult camera = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(500, camera.requestCode);
        // The file name expected is <p_cid>-<s_cid>-1.png.
        cameraWrites(camera.intent, "500-20-1.png");
        // RESULT_OK with the same intent acts as the camera's return, and the plugin then finishes
        // the call.
        shadowOf(main.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertEquals("success:" + ext + "/P1/500-20-1.png", page.result(id));
        // A Data value on photo object 500 shows the photo was stored as evidence.
        assertNotNull(photoData(500));
    }

    @Test
    public void plainCameraGivesThePhotoPath() throws Exception {
        initCA(APPLICANT);
        String id = page.exec("MABjCaPlugin", "showCamaraView", "{\"policyId\":\"P1\",\"p_cid\":501,\"s_cid\":20}");
        ShadowActivity.IntentForResult camera = shadowOf(main.get()).getNextStartedActivityForResult();
        // This action uses request code 318. That number also replaces the final 1 in the file
        // name: 501-20-1318.png.
        assertEquals(318, camera.requestCode);
        cameraWrites(camera.intent, "501-20-1318.png");
        shadowOf(main.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertEquals("success:" + ext + "/P1/501-20-1318.png", page.result(id));
        // Here the test checks only that the file exists with content, not the store.
        assertTrue(new File(ext + "/P1/501-20-1318.png").length() > 0);
    }

    /** F8, F9: a retaken photo of signer 212 is written where savePhopo reads it, as that signer's evidence. */
    @Test
    public void editPhotoRetakesThePhotoForTheSignerInItsName() throws Exception {
        initCA(APPLICANT, INSURED_TWO);
        // filePath names an earlier photo, 502-212-4.png. Its parts give photo cid 502, which
        // becomes the request code, and signer 212.
        String id = page.exec("MABjCaPlugin", "editPhoto", "{\"filePath\":\"" + ext + "/P1/502-212-4.png\",\"policyId\":\"P1\"}");
        ShadowActivity.IntentForResult camera = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(502, camera.requestCode);
        // The retake is expected at 502-212-1.png, not under the old file's name.
        cameraWrites(camera.intent, "502-212-1.png");
        shadowOf(main.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertEquals("success:" + ext + "/P1/502-212-1.png", page.result(id));
        assertNotNull(photoData(502));
    }

    @Test
    public void encodeGivesTheUploadPacketOnceSignedElseGenerationFailed() throws Exception {
        initCA(APPLICANT);
        // With nothing signed yet, encoding gets the generation-failed error.
        assertEquals("error:生成失败", page.result(page.exec("MABjCaPlugin", "getBjCaEnCodeWithInfo", "")));

        page.exec("MABjCaPlugin", "showSignViewWithInfo", "{\"policyId\":\"P1\",\"MASignerType\":\"MASignerApplication\"}");
        signAndConfirm(ShadowDialog.getLatestDialog());
        String packet = page.result(page.exec("MABjCaPlugin", "getBjCaEnCodeWithInfo", ""));
        // After one signature, the packet is a JSON object that starts with the EncData key.
        assertTrue(packet, packet.startsWith("success:{\"EncData\":\""));
    }

    @Test
    public void qrCodeScanResultReachesThePage() throws Exception {
        // No initCA is needed; the scan runs in a separate activity.
        String id = page.exec("MABjCaPlugin", "showQrCodeView", "");
        ShadowActivity.IntentForResult scan = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Built from the very intent the plugin started, so its result can be handed back through
        // receiveResult just as a real scan would be.
        CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // Typing the code and clicking OK sets RESULT_OK with the text in the "result" extra and
        // finishes the screen.
        screen.code.setText("https://h5.example/policy/88");
        screen.ok.performClick();
        shadowOf(main.get()).receiveResult(scan.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        assertEquals("success:https://h5.example/policy/88", page.result(id));
    }

    @Test
    public void messageViewOpensTheSmsComposerWithTheLink() throws Exception {
        // The webURL becomes the sms_body extra of a VIEW intent with the SMS MIME type, started
        // for result with code 1002.
        page.exec("MABjCaPlugin", "showMessageView", "{\"webURL\":\"https://h5.example/p/9\"}");
        ShadowActivity.IntentForResult sms = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, sms.intent.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.intent.getType());
        assertEquals("https://h5.example/p/9", sms.intent.getStringExtra("sms_body"));
        assertEquals(1002, sms.requestCode);
    }
}
