/*
 * Drives the SDK's signing dialogs and views as a user would, under Robolectric with native
 * graphics, and checks the listener callbacks and the images and data they produce. start() builds
 * a bare activity and a SignatureAPI with template 11. It also registers a listener that logs each
 * callback as a string in events and keeps the last result bitmap. Helpers find views in the
 * latest dialog by type, synthesize touch strokes and button presses, and advance the main looper
 * so timed work runs. Each test builds a signature object, commits it, opens its input and
 * compares events, in arrival order, with an expected list.
 */
package cn.org.bjca.anysign.android.R3.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.Editable;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.org.bjca.anysign.android.R3.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.R3.api.camera.CameraPreview;
import cn.org.bjca.anysign.android.R3.api.canvas.BackgroundTask;
import cn.org.bjca.anysign.android.R3.api.canvas.BaseSignView;
import cn.org.bjca.anysign.android.R3.api.canvas.DoodleView;
import cn.org.bjca.anysign.android.R3.api.canvas.FaceSpan;
import cn.org.bjca.anysign.android.R3.api.canvas.InputEditText;
import cn.org.bjca.anysign.android.R3.api.canvas.SignatureScrollView;
import cn.org.bjca.anysign.android.R3.api.canvas.SpanTextView;
import cn.org.bjca.anysign.android.R3.api.canvas.TwoScreenEditView;
import cn.org.bjca.anysign.android.R3.api.canvas.ZoomImageView;
import cn.org.bjca.anysign.android.R3.api.canvas.base.SignController;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

import com.ixralix.msales.shadows.ShadowJpegCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The signing dialogs driven as a user does: touches on the pad, presses on the buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SigningDialogTest {
    Activity activity;
    SignatureAPI api;
    /**
     * Callback log in arrival order; tests compare it with whole expected lists, so both order and
     * repeats matter.
     */
    final List<String> events = new ArrayList<String>();
    /**
     * Last bitmap passed to onSignatureResult; it stays null until a result arrives.
     */
    Bitmap result;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = new SignatureAPI(activity, null, "999999");
        api.setTemplate(11, "<html>t</html>".getBytes(), "1130");
        // onDataDeleted and onBufferSaved are not logged, so they never appear in events.
        api.setOnSignatureResultListener(new OnSignatureResultListener() {
            public void onSignatureResult(int cid, Bitmap bitmap) { events.add("result " + cid); result = bitmap; }
            public void onDataDeleted(int cid, boolean ok) { }
            public void onSignTrack(int cid, String track) { events.add("track " + cid); }
            public void onDialogDismiss(int cid) { events.add("dismiss " + cid); }
            public void onDialogCancel(int cid) { events.add("cancel " + cid); }
            public void onLowMemory() { events.add("lowmem"); }
            public void onBufferSaved(boolean ok) { }
        });
    }

    /**
     * Depth-first pre-order search: a view is added before its descendants, so get(0) is the first
     * match in tree order, and button indexes follow that order.
     */
    static <T> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<T>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    static View dialogRoot() {
        // Always the most recently shown dialog, so after a second showInputDialog the helpers
        // address the new one.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Index i counts ImageButtons in tree order within that dialog; an index past the end throws.
     */
    static ImageButton button(int i) {
        return find(dialogRoot(), ImageButton.class).get(i);
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now; the final 0 is the meta state.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the pool after dispatch, so no view may keep a reference to it.
        e.recycle();
    }

    /**
     * One DOWN, ten MOVEs along a straight line with 10 ms of looper time before each, then UP.
     * For example, 50,50 to 250,150 advances 20 px in x and 10 px in y per step, so time-based pen
     * logic sees distinct moments.
     */
    static void stroke(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    /** The pause after writing (1.5 s) that ends an input. */
    static void pause() {
        // Idling 1600 ms clears the 1.5 s pause with 100 ms to spare.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
    }

    static void press(View button) {
        // Point 1,1 lies inside any non-empty button; idling the looper afterwards runs the click
        // and anything it posts.
        touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        touch(button, MotionEvent.ACTION_UP, 1, 1);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Counts pixels more than half opaque (alpha over 128); a fully transparent image counts 0.
     */
    static int ink(Bitmap b) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (Color.alpha(b.getPixel(x, y)) > 128) n++;
        return n;
    }

    /** The blank rows and columns around the ink: left, top, right, bottom. */
    static int[] blankEdges(Bitmap b) {
        // Each edge starts at the full dimension, which is what an image with no ink returns.
        int[] edges = {b.getWidth(), b.getHeight(), b.getWidth(), b.getHeight()};
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (Color.alpha(b.getPixel(x, y)) > 128) {
                    edges[0] = Math.min(edges[0], x);
                    edges[1] = Math.min(edges[1], y);
                    // Right and bottom margins are measured from the far side: ink at x = width -
                    // 1 gives a right margin of 0.
                    edges[2] = Math.min(edges[2], b.getWidth() - 1 - x);
                    edges[3] = Math.min(edges[3], b.getHeight() - 1 - y);
                }
        return edges;
    }

    SignatureObj single(SignatureObj.Parameters params) throws Exception {
        // Cid 20 is the id that the events and showInputDialog(20) refer to; with recording
        // enabled, the tests expect a track event for this object.
        SignatureObj obj = new SignatureObj(20, SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD), "请张三签名", 1, 2);
        obj.enableSignatureRecording = true;
        obj.Signer = new Signer("张三", "123123");
        api.addSignatureObj(obj);
        api.commit();
        // A null params selects the one-argument overload.
        if (params == null) api.showInputDialog(20); else api.showInputDialog(20, params);
        return obj;
    }

    @Test
    public void singleSignatureReturnsTheStrokes() throws Exception {
        SignatureObj obj = single(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        stroke(find(dialogRoot(), DoodleView.class).get(0), 50, 50, 250, 150);
        pause();
        press(button(0));
        // On OK the expected order is result, then track, then dismiss.
        assertEquals(Arrays.asList("result 20", "track 20", "dismiss 20"), events);
        assertFalse(dialog.isShowing());
        assertTrue(ink(result) > 100);
        // The image holds the stroke from its first point to its last, with the same margin all round.
        int[] edges = blankEdges(result);
        // Opposite margins equal to within one pixel mean the ink is centred, and left > 0 means a
        // margin exists; the edges are printed on failure.
        assertTrue(Arrays.toString(edges), edges[0] > 0 && Math.abs(edges[0] - edges[2]) <= 1 && Math.abs(edges[1] - edges[3]) <= 1);
        // Image carries the same result as a Base64 PNG, and decoding it must give an inked
        // picture too.
        byte[] png = Base64.decode(obj.Image, Base64.DEFAULT);
        assertTrue(ink(BitmapFactory.decodeByteArray(png, 0, png.length)) > 100);
        assertNotNull(obj.Points.CertOID.BioFeature.Script.Data);
    }

    @Test
    public void sizeGivenToAddSignatureObjBoundsTheImage() throws Exception {
        // The size is given as width 100 and height 40, and the result's height is expected to be
        // exactly 40.
        api.addSignatureObj(20, SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD), "张三", 100, 40);
        api.dataStore.getSignatures().get(0).Signer = new Signer("张三", "123123");
        api.commit();
        api.showInputDialog(20);
        stroke(find(dialogRoot(), DoodleView.class).get(0), 50, 50, 250, 150);
        // No pause() here, so OK is pressed straight after the stroke.
        press(button(0));
        assertEquals(40, result.getHeight());
    }

    @Test
    public void emptyOkIsRefusedClearEmptiesCancelCloses() throws Exception {
        single(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        DoodleView pad = find(dialogRoot(), DoodleView.class).get(0);
        // OK on an empty pad shows a toast, keeps the dialog open and fires no callback.
        press(button(0));
        assertEquals("请输入签名信息", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        stroke(pad, 50, 50, 250, 150);
        // The second button clears: drawn turns false and the pad's bitmap has no ink.
        press(button(1));
        assertFalse(pad.drawn);
        assertEquals(0, ink(pad.getBitmap()));
        // The third button cancels: cancel then dismiss, with no result.
        press(button(2));
        assertEquals(Arrays.asList("cancel 20", "dismiss 20"), events);
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(shadows = ShadowJpegCamera.class)
    public void okTakesTheSignerPhotoFirst() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front-facing camera at id 0, so the dialog's preview has a camera to open.
        ShadowCamera.addCameraInfo(0, info);
        SignatureObj.Parameters params = new SignatureObj.Parameters();
        params.setOpenFaceDetection(false);
        params.setSavePicture(true);
        SignatureObj obj = single(params);
        CameraPreview preview = find(dialogRoot(), CameraPreview.class).get(0);
        // Called directly, so the preview sets up its camera as it would once its surface exists.
        preview.surfaceCreated(preview.getHolder());
        stroke(find(dialogRoot(), DoodleView.class).get(0), 50, 50, 250, 150);
        press(button(0));
        // With savePicture on, OK waits for the photo, so nothing is reported yet.
        assertTrue(events.isEmpty());
        // Reporting autofocus success lets the capture go on; idling the looper then delivers the
        // callbacks.
        Shadows.shadowOf(preview.getCamera()).invokeAutoFocusCallback(true, preview.getCamera());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("result 20", "track 20", "dismiss 20"), events);
        assertEquals(1, obj.Points.CertOID.BioFeature.PhotoArray.size());
        // The photo is the second data entry; Cid 70 marks it, and OwnerCid 20 ties it to the
        // signature.
        DataObj photo = api.dataStore.getDatas().get(1);
        assertEquals(70, photo.Cid);
        assertEquals(20, photo.OwnerCid);
        byte[] jpeg = Base64.decode(photo.Data, Base64.DEFAULT);
        // The decoded JPEG's width must match the camera's configured picture size.
        assertEquals(preview.getCamera().getParameters().getPictureSize().width,
                BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void photoEvidenceIsDeletedByItsIndexRange() throws Exception {
        SignatureObj obj = new SignatureObj(20, SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD), "请张三签名", 1, 2);
        // Adds sequence numbers 1000, 1001 and 1002, then 5 on its own.
        for (int seq = 1000; seq < 1003; seq++) obj.addPhotoEvidence(seq, "h" + seq, null); // three captures
        obj.addPhotoEvidence(5, "h5", null);
        // Both bounds are inclusive: 1000..1002 removes three of the four photos, and 5..5 then
        // removes the last one.
        obj.deletePhotoEvidence(1000, 1002); // as cancel does: from the first capture to the last
        assertEquals(1, obj.Points.CertOID.BioFeature.PhotoArray.size());
        obj.deletePhotoEvidence(5, 5);
        assertTrue(obj.Points.CertOID.BioFeature.PhotoArray.isEmpty());
    }

    void mass(MassInputType type, String commitment) throws Exception {
        // This constructor takes the commitment text the user must write; mass_dlg_type picks
        // which board the dialog shows.
        SignatureObj obj = new SignatureObj(30, SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD), commitment);
        obj.mass_dlg_type = type;
        api.addSignatureObj(obj);
        api.commit();
        api.showInputDialog(30);
    }

    /** The drawing surface inside a mode's board. */
    static View board(Class<? extends ViewGroup> renderer) {
        // Returns the first child of the first container of that type in the latest dialog.
        return find(dialogRoot(), renderer).get(0).getChildAt(0);
    }

    /** Writes one character and waits until it has slid off the pad. */
    static void writeChar(DoodleView pad, float x0, float y0, float x1, float y1) throws Exception {
        stroke(pad, x0, y0, x1, y1);
        pause();
        // scrolling is private, so it is read by reflection; the loop polls it every 20 ms for at
        // most 250 tries, about 5 s, then goes on whether or not the slide has ended.
        java.lang.reflect.Field scrolling = DoodleView.class.getDeclaredField("scrolling");
        scrolling.setAccessible(true);
        for (int i = 0; i < 250 && scrolling.getBoolean(pad); i++) Thread.sleep(20);
    }

    @Test
    public void normalModeTakesTheTextCharByChar() throws Exception {
        mass(MassInputType.Normal, "同意");
        DoodleView pad = find(dialogRoot(), DoodleView.class).get(0);
        InputEditText field = find(dialogRoot(), InputEditText.class).get(0);
        ImageButton delete = button(0), ok = button(1);
        // A mostly vertical stroke, then a horizontal one, each ended by its pause, so they count
        // as two characters.
        writeChar(pad, 60, 10, 62, 130);
        writeChar(pad, 40, 40, 120, 60);
        assertEquals(2, field.getCharCount());
        press(delete);
        assertEquals(1, field.getCharCount());
        // With one character of two, OK is refused with a toast and nothing is reported.
        press(ok);
        assertEquals("请您将确认信息输入完毕", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());
        writeChar(pad, 40, 40, 120, 60);
        press(ok);
        // No track event is expected in this mode, unlike the single signature.
        assertEquals(Arrays.asList("result 30", "dismiss 30"), events);
        assertTrue(ink(result) > 100);
        // The result's height is expected to stay within 75 pixels.
        assertTrue(result.getHeight() <= 75);
    }

    @Test
    public void blocksAreDeletedWholeAndInsertsResumeEditing() {
        InputEditText field = new InputEditText(activity);
        // Each appended "face" is a four-character block: blocks start at 0, 4 and 8, for a length
        // of 12.
        for (int i = 0; i < 3; i++) field.appendText("face");
        // Inserting at 4 pushes the later blocks to 8 and 12, and the caret stays at 8, right
        // after the insert.
        field.insertText(4, "face"); // no delete pending: the caret follows the insert
        assertEquals(8, field.getSelectionStart());
        field.setSelection(6); // inside the second block
        // With the caret at 6, inside the block spanning 4 to 8, the whole block goes and the
        // caret lands at 4.
        assertTrue(field.deleteText());
        assertEquals(4, field.getSelectionStart()); // the whole block before 8 went
        // An insert straight after a delete puts the caret at the end of the text, not after the
        // insert.
        field.insertText(4, "face"); // pays the delete back: editing resumes at the end
        assertEquals(field.length(), field.getSelectionStart());
    }

    @Test
    public void twoScreenPadsFitAndInsertTheirFacesInOrder() throws Throwable {
        TwoScreenEditView view = new TwoScreenEditView(activity, new ViewGroup.LayoutParams(320, 470),
                ConfigManager.getInstance(activity, null), "同意", new SignController.CaptureParams(0, 40, 8));
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();
        DoodleView left = find(view, DoodleView.class).get(0), right = find(view, DoodleView.class).get(1);
        int[] at = new int[2];
        right.getLocationInWindow(at);
        // The right pad must end within the view's 320-pixel width.
        assertTrue(at[0] + right.getWidth() <= 320);
        InputEditText editor = find(view, InputEditText.class).get(0);
        // A bare DOWN on the right pad with no stroke leaves that pad empty.
        touch(right, MotionEvent.ACTION_DOWN, 50, 50); // the right pad touched but left empty
        writeChar(left, 2, 20, 60, 100); // a stroke at the pad's left edge
        writeChar(right, 20, 20, 100, 100);
        // The caret moves to the start before the next two characters are written.
        editor.setSelection(0);
        writeChar(left, 20, 20, 100, 100);
        writeChar(right, 20, 20, 100, 100); // after the one just put at the cursor
        ShadowLooper.idleMainLooper();
        Editable text = editor.getEditableText();
        StringBuilder order = new StringBuilder();
        // Each face takes four characters, so position i + 1 lies inside the block that starts at
        // i; its FaceSpan's index is read in text order.
        for (int i = 0; i < text.length(); i += 4) order.append(text.getSpans(i + 1, i + 2, FaceSpan.class)[0].index);
        assertEquals("0123", order.toString());
        Bitmap image = view.getSignatureImage();
        assertTrue(ink(image) > 0);
    }

    @Test
    public void viewsDrawAndTakeTouchesBeforeTheirDataAndKeepWhatIsDrawn() throws Exception {
        cn.org.bjca.anysign.android.R3.api.brush.SignatureView pen = new cn.org.bjca.anysign.android.R3.api.brush.SignatureView(activity);
        // Measured before the stroke and again after forceLayout, so a second layout pass happens
        // with the stroke in place, and the stroke must survive it.
        pen.measure(0, 0);
        stroke(pen, 50, 50, 250, 150);
        pen.forceLayout();
        pen.measure(0, 0); // a later layout pass
        Bitmap drawn = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        pen.draw(new Canvas(drawn));
        assertTrue(ink(drawn) > 100);
        // Drawing a SpanTextView before any setText must not throw, and neither must a tap on a
        // ZoomImageView with no image.
        new SpanTextView(activity, 300, 60).draw(new Canvas(drawn)); // before setText
        ZoomImageView zoom = new ZoomImageView(activity);
        touch(zoom, MotionEvent.ACTION_DOWN, 10, 10); // a tap before setImageBitmap
        touch(zoom, MotionEvent.ACTION_UP, 10, 10);
    }

    @Test
    public void cancelledTaskClosesItsProgressDialog() throws Exception {
        // doInBackground does nothing; the test only concerns the progress dialog that the task
        // shows on execute.
        BackgroundTask<Void, String, Void> task = new BackgroundTask<Void, String, Void>(activity, "…") {
            @Override protected Void doInBackground(Void... none) { return null; }
        };
        task.execute();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        task.cancel(false);
        // Waits up to 200 rounds of 10 ms, idling the looper each round so the finishing callbacks
        // can run, until the status is FINISHED.
        for (int i = 0; i < 200 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(progress.isShowing());
    }

    @Test
    public void scrollableModeReturnsTheBoardAndCancels() throws Exception {
        mass(MassInputType.Scrollable, "本人已阅读");
        // In this mode button 2 is OK; on an empty board it reports nothing.
        press(button(2));
        assertTrue(events.isEmpty());
        stroke(board(BaseSignView.class), 40, 40, 200, 150);
        pause();
        press(button(2));
        assertEquals(Arrays.asList("result 30", "dismiss 30"), events);
        assertTrue(ink(result) > 100);
        // Reopens the same object and cancels with button 3, which appends cancel and dismiss to
        // the earlier events.
        api.showInputDialog(30);
        press(button(3));
        assertEquals(Arrays.asList("result 30", "dismiss 30", "cancel 30", "dismiss 30"), events);
    }

    @Test
    public void whiteBoardPagesErasesAndReturnsTheBoard() throws Exception {
        StringBuilder text = new StringBuilder();
        // Eight repeats of the sentence give a text long enough for the board to scroll.
        for (int i = 0; i < 8; i++) text.append("本人已阅读并同意以上全部内容");
        mass(MassInputType.WhiteBoard, text.toString());
        SignatureScrollView scroll = find(dialogRoot(), SignatureScrollView.class).get(0);
        cn.org.bjca.anysign.android.R3.api.canvas.SignatureView board =
                (cn.org.bjca.anysign.android.R3.api.canvas.SignatureView) scroll.getChildAt(0);
        ImageButton up = button(0), down = button(1), ok = button(2), eraser = button(3);
        press(down);
        // Down scrolls by one full view height, and up goes back to 0.
        assertEquals(scroll.getHeight(), scroll.getScrollY());
        press(up);
        assertEquals(0, scroll.getScrollY());
        assertNull(board.getPreviewBitmap()); // nothing drawn yet
        stroke(board, 40, 40, 200, 150);
        int first = ink(board.getCanvasBitmap());
        stroke(board, 40, 200, 200, 200);
        int both = ink(board.getCanvasBitmap());
        // With the eraser pressed, retracing the second stroke removes its ink exactly, bringing
        // the count back to first.
        press(eraser);
        stroke(board, 40, 200, 200, 200);
        assertTrue(both > first);
        assertEquals(first, ink(board.getCanvasBitmap()));
        press(eraser);
        pause();
        press(ok);
        assertEquals(Arrays.asList("result 30", "dismiss 30"), events);
        assertTrue(ink(result) > 100);
    }

    /** A pad of the caller's own, shown in place of the dialog. */
    static class CustomPad extends AbsSingleInputApi {
        CustomPad(Activity activity, SignatureObj obj) throws Throwable {
            super(activity, obj);
        }

        /**
         * Shows the doodle view as the activity's content instead of a dialog; its context is
         * expected to be the activity passed in.
         */
        public void showSignatureDialog() {
            ((Activity) getDoodleView().getContext()).setContentView(getDoodleView());
        }
    }

    @Test
    public void customPadReturnsItsResultTheSameWay() throws Throwable {
        SignatureObj obj = new SignatureObj(21, SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD), "请签名", 0, 0);
        obj.Signer = new Signer("张三", "123123");
        CustomPad pad = new CustomPad(activity, obj);
        obj.customSignature = pad;
        api.addSignatureObj(obj);
        api.commit();
        // Counts the dialogs shown so far, so the test can check that showInputDialog with a
        // custom pad opens none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        api.showInputDialog(21);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // confirm() acts as OK: on an empty pad it gives the same toast as the dialog does.
        pad.confirm();
        assertEquals("请输入签名信息", ShadowToast.getTextOfLatestToast());
        stroke(pad.getDoodleView(), 30, 30, 200, 120);
        pad.confirm();
        assertEquals(Arrays.asList("result 21", "dismiss 21"), events);
        assertTrue(ink(result) > 100);
        // After the custom pad reports, no single dialog is left on the API.
        assertNull(api.singleDialog);
    }
}
