/*
 * Robolectric tests that drive SignatureAPI from start to finish. Each test commits templates and
 * signature objects, draws a stroke on the DoodleView inside the signing dialog, taps OK, and then
 * reads the listener's events back in order from the heard queue. The upload packet is opened with
 * the private key from the test resources, its CRC digest is checked, and its decrypted JSON is
 * inspected. Other tests buffer a business session and restore it into a fresh SignatureAPI,
 * delete data and sessions, hold OK until a background key pair exists, and call DocumentStore and
 * RecordStore directly. Every helper shares the activity built before each test and the heard
 * queue.
 */
package cn.org.bjca.anysign.android.R3.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.org.bjca.anysign.android.R3.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.KeyPair;
import cn.org.bjca.anysign.android.R3.api.canvas.DoodleView;
import cn.org.bjca.anysign.android.R3.api.crypto.RsaParams;
import cn.org.bjca.anysign.android.R3.api.exceptions.SignatureNotGeneratedException;
import cn.org.bjca.anysign.android.R3.api.storage.DBAdapter;
import cn.org.bjca.anysign.android.R3.api.storage.DocumentStore;
import cn.org.bjca.anysign.android.R3.api.storage.RecordStore;

import com.ixralix.msales.shadows.ShadowEncryptEngine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class UploadBufferTest {
    /**
     * Rebuilt before every test, and every SignatureAPI made by api() is bound to it, so dialogs
     * open in a live window.
     */
    Activity activity;
    /** What the listener heard, as "event cid value". */
    final LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<String>();

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so it can host the dialogs
        // that write() opens.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    SignatureAPI api() {
        // Each call makes a fresh SignatureAPI with the same channel string, which the first test
        // finds again as the form's Channel.
        SignatureAPI api = new SignatureAPI(activity, null, "999999");
        api.setOnSignatureResultListener(new OnSignatureResultListener() {
            public void onSignatureResult(int cid, Bitmap bitmap) { heard.add("result " + cid); }
            public void onDataDeleted(int cid, boolean ok) { heard.add("deleted " + cid + " " + ok); }
            // Track, dismiss and cancel events are dropped, so they never enter heard and cannot
            // upset the order the tests expect.
            public void onSignTrack(int cid, String track) { }
            public void onDialogDismiss(int cid) { }
            public void onDialogCancel(int cid) { }
            public void onLowMemory() { heard.add("lowMemory"); }
            public void onBufferSaved(boolean ok) { heard.add("saved " + ok); }
        });
        return api;
    }

    /**
     * The keyword rule places the signature to the right of the same keyword that the single-form
     * templates below contain.
     */
    static SignatureObj signatureObj(int cid) throws Exception {
        SignRule rule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
        rule.setKWRule(new SignRule.KWRule("客户确认", SignRule.KWRule.SigAlignMethod.to_right_of_keyword, 0));
        SignatureObj obj = new SignatureObj(cid, rule, "请张三签名", 1, 2);
        obj.Signer = new Signer("张三", "110101199001011234");
        return obj;
    }

    String next() throws InterruptedException {
        // Callbacks can arrive after background work, so this waits up to 20 seconds; a timeout
        // fails with "nothing heard" instead of returning null.
        String s = heard.poll(20, TimeUnit.SECONDS);
        assertNotNull("nothing heard", s);
        return s;
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first, pre-order search: the view itself if it matches, else the first match among
        // its children in index order, else null; pressOk relies on this to take the dialog's
        // first ImageButton.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0; dispatchTouchEvent runs
        // the view's own touch handling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Opens the single-signature dialog, writes a stroke on the pad and presses OK (its first button). */
    static Dialog write(SignatureAPI api, int cid) throws Exception {
        api.showInputDialog(cid);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        DoodleView pad = find(root, DoodleView.class);
        // The stroke starts at (20,20), takes ten moves of (12,5) each to (140,70), and lifts
        // there: eleven points in all, which the first test needs for Count above 10.
        touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
        for (int i = 1; i <= 10; i++) {
            touch(pad, MotionEvent.ACTION_MOVE, 20 + 12 * i, 20 + 5 * i);
        }
        touch(pad, MotionEvent.ACTION_UP, 140, 70);
        pressOk(dialog);
        return dialog;
    }

    static void pressOk(Dialog dialog) {
        // Runs the main-looper tasks due within 2 seconds of looper time, so the dialog has
        // settled before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ImageButton ok = find(dialog.getWindow().getDecorView(), ImageButton.class);
        // A down followed by an up at (1,1) in the button's own coordinates acts as a tap.
        touch(ok, MotionEvent.ACTION_DOWN, 1, 1);
        touch(ok, MotionEvent.ACTION_UP, 1, 1);
    }

    /** Opens a packet with the server certificate's private key: {EncData as JSON, the packet}. */
    JSONObject[] open(String packet) throws Exception {
        JSONObject root = new JSONObject(packet);
        InputStream in = getClass().getClassLoader().getResourceAsStream("xss_server_key.pem");
        // Drops the PEM armour lines and all whitespace, leaving the Base64 body of the PKCS#8
        // key.
        String pem = new String(in.readAllBytes()).replaceAll("-----[^-]+-----|\\s", "");
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(pem, Base64.DEFAULT))));
        // EncKey is the session key wrapped with RSA PKCS#1 v1.5, and it must unwrap to 24 bytes,
        // the same length passed to makeKey.
        byte[] key = rsa.doFinal(Base64.decode(root.getString("EncKey"), Base64.DEFAULT));
        assertEquals(24, key.length);
        // makeKey is a private static method, so it is called through reflection with a null
        // receiver; datagram then decrypts EncData with the key it returns.
        Method makeKey = ShadowEncryptEngine.class.getDeclaredMethod("makeKey", byte[].class, int.class);
        makeKey.setAccessible(true);
        byte[] plain = ShadowEncryptEngine.datagram(Cipher.DECRYPT_MODE,
                Base64.decode(root.getString("EncData"), Base64.DEFAULT), (byte[]) makeKey.invoke(null, key, 24));
        // The digest is the CRC32 of the Base64 EncData text as sent, not of the plaintext,
        // written as upper-case hex with no leading zeros.
        CRC32 crc = new CRC32();
        crc.update(root.getString("EncData").getBytes());
        assertEquals(Long.toHexString(crc.getValue()).toUpperCase(), root.getJSONObject("Digest").getString("Value"));
        return new JSONObject[] { new JSONObject(new String(plain, "UTF-8")), root };
    }

    @Test
    public void signedFormGivesPacketThatServerKeyOpens() throws Exception {
        SignatureAPI api = api();
        api.setTemplate(ContextID.FORMDATA_HTML, "<p>客户确认</p>".getBytes("UTF-8"), "1130");
        SignatureObj obj = signatureObj(20);
        obj.TimeTag = new TimeTag(TimeTag.Position.below_sign_img, "yyyy-MM-dd");
        api.addSignatureObj(obj);
        api.commit();
        // Until a signature is written, the API is not ready and asking for the packet throws.
        assertFalse(api.isReadyToUpload());
        try {
            api.getUploadDataGram();
            fail();
        } catch (SignatureNotGeneratedException expected) {
        }

        write(api, 20);
        assertEquals("saved false", next()); // no business session: nothing buffered
        assertEquals("result 20", next());
        assertTrue(api.isReadyToUpload());

        // A single form yields one packet as a String; the batch test gets an ArrayList instead.
        JSONObject[] opened = open((String) api.getUploadDataGram());
        JSONObject root = opened[1];
        assertEquals("4.7", root.getString("Version"));
        assertEquals("4D53414C4553", root.getString("EncCertSN"));
        assertEquals("PAD", root.getString("TermSrc"));
        JSONObject form = opened[0];
        assertEquals("1130", form.getString("WONo"));
        assertEquals("999999", form.getString("Channel"));
        // The template's data entry is expected under Cid 11, which is not the signature's cid 20.
        assertEquals(11, form.getJSONArray("DataArray").getJSONObject(0).getInt("Cid"));
        JSONObject sig = form.getJSONArray("USignArray").getJSONObject(0);
        assertEquals("张三", sig.getJSONObject("Signer").getString("UName"));
        byte[] png = Base64.decode(sig.getString("Image"), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
        JSONObject script = sig.getJSONObject("Points").getJSONObject("CertOID").getJSONObject("BioFeature").getJSONObject("Script");
        // Count is stored as text; the eleven points drawn by write() take it above 10.
        assertTrue(Integer.parseInt(script.getString("Count")) > 10);
        assertTrue(script.getString("Data").length() > 0);
        assertEquals("yyyy-MM-dd", sig.getJSONObject("TimeTag").getString("label"));
        // The below_sign_img position appears in the packet as 1.
        assertEquals(1, sig.getJSONObject("TimeTag").getInt("position"));
    }

    static void assertHeardBoth(UploadBufferTest t, String a, String b) throws Exception {
        // With buffering on, the saved and result events may come in either order, so this takes
        // the next two and only checks that both are there, printing them on failure.
        List<String> two = new ArrayList<String>();
        two.add(t.next());
        two.add(t.next());
        assertTrue(two.toString(), two.contains(a) && two.contains(b));
    }

    @Test
    public void confirmedBatchIsBufferedRestoredAndDeleted() throws Exception {
        SignatureAPI api = api();
        TemplateList list = new TemplateList();
        list.addTemplate(new Template(ContextID.FORMDATA_HTML, "<p>一</p>".getBytes("UTF-8"), "T1"));
        list.addTemplate(new Template(ContextID.FORMDATA_HTML, "<p>二</p>".getBytes("UTF-8"), "T2"));
        api.setTemplates(list);
        ArrayList<SignRule> rules = new ArrayList<SignRule>();
        // Two separate keyword rules for the batch, built from throwaway SignatureObjs.
        rules.add(signatureObj(25).SignRule);
        rules.add(signatureObj(25).SignRule);
        BatchSignatureObj batch = new BatchSignatureObj(25, rules, "批签");
        batch.Signer = new Signer("张三", "110101199001011234");
        api.addBatchSignatureObj(batch);
        Signer cachetSigner = new Signer("某公司", "91110000");
        api.addChachetObj(new CachetObj("T1", cachetSigner));
        api.addChachetObj(new CachetObj("T2", cachetSigner));
        api.commit();
        // The session id and key are set after commit and before writing, and the write then
        // reports saved true.
        api.setBusinessSessionID("biz7", "k7");
        write(api, 25);
        assertHeardBoth(this, "saved true", "result 25");
        assertTrue(api.hasBufferedRecord("biz7"));
        // The stored image is kept so the restored copy can be compared with it exactly.
        String image = api.dataStore.getSignatures().get(0).Image;

        SignatureAPI restored = api();
        assertTrue(restored.restoreBusiness("biz7", "k7"));
        assertEquals(image, restored.dataStore.getSignatures().get(0).Image);
        assertEquals(2, restored.dataStore.getTemplates().size());
        assertEquals(2, restored.dataStore.getCachets().size());
        assertTrue(restored.isReadyToUpload());
        @SuppressWarnings("unchecked")
        ArrayList<String> packets = (ArrayList<String>) restored.getUploadDataGram();
        assertEquals(2, packets.size());
        for (int i = 0; i < 2; i++) {
            JSONObject form = open(packets.get(i))[0];
            assertEquals("T" + (i + 1), form.getString("WONo"));
            assertEquals(25, form.getJSONArray("USignArray").getJSONObject(0).getInt("Cid"));
            assertEquals(2, form.getJSONArray("CachetArray").length());
        }

        // Once the session is deleted, its buffer is gone, so a fresh API can no longer restore
        // it.
        assertTrue(restored.deleteBusinessSession("biz7"));
        assertFalse(restored.hasBufferedRecord("biz7"));
        assertFalse(api().restoreBusiness("biz7", "k7"));
    }

    @Test
    public void deleteDataEmptiesSignatureAndResetReleasesTheForm() throws Exception {
        SignatureAPI api = api();
        api.setTemplate(ContextID.FORMDATA_HTML, "<p>客户确认</p>".getBytes("UTF-8"), "1130");
        api.addSignatureObj(signatureObj(210));
        api.commit();
        api.setBusinessSessionID("biz210", "k");
        write(api, 210);
        assertHeardBoth(this, "saved true", "result 210");

        SignatureAPI restored = api(); // a restored session keeps buffering
        assertTrue(restored.restoreBusiness("biz210", "k"));
        assertNotNull(restored.getSignatureBitmap(210));
        // The deletion reaches the buffer as well: a third API that restores the same session
        // finds no bitmap.
        restored.deleteData(210);
        assertEquals("deleted 210 true", next());
        assertNull(restored.getSignatureBitmap(210));
        assertFalse(restored.isReadyToUpload());
        SignatureAPI again = api();
        assertTrue(again.restoreBusiness("biz210", "k"));
        assertNull(again.getSignatureBitmap(210));
        // The session is removed through the first api object, not the restored one, and the
        // buffered record still goes.
        assertTrue(api.deleteBusinessSessionWithSub("biz210"));
        assertFalse(api.hasBufferedRecord("biz210"));

        // reset() empties the signatures and data, so the following deleteData finds nothing
        // committed.
        api.reset();
        assertTrue(api.dataStore.getSignatures().isEmpty() && api.dataStore.getDatas().isEmpty());
        api.deleteData(210); // not committed: refused at once, no delete runs
        assertEquals("deleted 210 false", next());
        // Half a second passes to show that no second delete callback follows the refusal.
        Thread.sleep(500);
        assertNull(heard.poll());
        // finalizeAPI drops the context reference.
        api.finalizeAPI();
        assertNull(api.context);
    }

    @Test
    public void okWaitsForTheLocalKeyPair() throws Exception {
        // Background AsyncTask work is held, so key-pair generation cannot finish until runAll().
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        SignatureAPI api = api();
        api.setTemplate(ContextID.FORMDATA_HTML, "<p>客户确认</p>".getBytes("UTF-8"), "1130");
        SignatureObj obj = signatureObj(20);
        obj.useLocalKeyPair = true;
        api.addSignatureObj(obj);
        api.commit();
        Dialog dialog = write(api, 20);
        // The first OK is held back with a toast while the key pair is still being made, and no
        // listener event fires.
        assertEquals("正在生成密钥对，请等待…", ShadowToast.getTextOfLatestToast());
        assertNull(heard.poll());

        // Runs the queued generation, then idles the main looper so its result is delivered on the
        // main thread before OK is pressed again.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(obj.KeyPair);
        Thread.sleep(1600); // OK ignores a press within 1.5 s (wall clock) of the last one
        pressOk(dialog);
        assertEquals("saved false", next());
        assertEquals("result 20", next());
    }

    @Test
    public void eachKeyPairTypeAsksForItsKeySize() throws Exception {
        // createParams is a private static method, so it is called through reflection with a null
        // receiver.
        Method create = KeyPair.class.getDeclaredMethod("createParams", KeyPair.Type.class);
        create.setAccessible(true);
        assertEquals(512, ((RsaParams) create.invoke(null, KeyPair.Type.RSA_512)).getKeySize());
        assertEquals(1024, ((RsaParams) create.invoke(null, KeyPair.Type.RSA_1024)).getKeySize());
        assertEquals(2048, ((RsaParams) create.invoke(null, AnySignBuild.keyPairType)).getKeySize()); // the local key pair's
    }

    @Test
    public void storeOpensAndClosesAsAskedAndKeepsRowsNumbered() throws Exception {
        // Clearing the singleton makes getInstance build a new store, as it would on a cold start.
        ReflectionHelpers.setStaticField(DocumentStore.class, "instance", null);
        DocumentStore store = DocumentStore.getInstance(activity); // no store open yet
        assertTrue(store.writeVariables("s9", "{}", true, true));
        assertTrue(store.writeTemplates("s9", "t", true, true));
        assertTrue(store.writeCachets("s9", "c", true, true));
        // The signature index 0x12A4 is stored with the bytes, and decodeInt reads it back from
        // the first entry that readSignatures returns.
        assertTrue(store.writeSignatureAt("s9", 0x12A4, "sig".getBytes(), true, true));
        assertEquals("{}", new String(store.readVariables("s9")));
        assertEquals(0x12A4, DBAdapter.decodeInt(store.readSignatures("s9")[0]));
        RecordStore rows = RecordStore.open("s9_rows", activity, true);
        for (String r : new String[] {"a", "b", "c"}) {
            // Each insert stores one byte, the whole string, starting at offset 0.
            rows.insertRecord(r.getBytes(), 0, 1);
        }
        assertTrue(rows.deleteRecord(2));
        assertEquals(3, rows.insertRecord("d".getBytes(), 0, 1)); // right after the last row
        rows.close();
    }
}
