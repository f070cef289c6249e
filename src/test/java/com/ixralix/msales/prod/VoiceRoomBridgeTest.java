/*
 * Tests the zhssdk JavaScript bridge that MainActivity's web view exposes for joining a voice
 * room. page looks up the registered bridge object and calls it on a separate thread, as the
 * page's JavaScript thread would, then runs the main looper. Results are read from the static
 * RtcEngine.last, which openMain resets so that null means no engine was made in the current test.
 * askAndAnswer covers the path without the microphone permission: openAudio starts
 * ZHSPermissionActivity, whose permission request is answered with granted, denied or an empty,
 * interrupted result.
 */
package com.ixralix.msales.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.n22.android.MainActivity;
import com.n22.android.util.Path;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.za.zhs.sdk.internal.ZHSJavaScript;
import io.za.zhs.sdk.permission.ZHSPermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The page's `zhssdk` bridge on MainActivity's web view (io.za.zhs). */
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomBridgeTest {
    /**
     * The appId, token, channel and uuid fields are expected on the engine as appId, token,
     * channelName and uid.
     */
    static final String ROOM = "{\"appId\":\"app-1\",\"token\":\"tk-9\",\"channel\":\"room-7\",\"uuid\":42}";
    Application app;
    ActivityController<MainActivity> main;

    @Before
    public void openMain() {
        app = RuntimeEnvironment.getApplication();
        // MainActivity is built directly, without LoginActivity, so the root and H5 paths are set
        // by hand to the files directory's bdfz folder.
        Path.setRootPath(app.getFilesDir() + "/bdfz/");
        Path.setH5rootPath("file:" + app.getFilesDir() + "/bdfz/");
        RtcEngine.last = null;
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void closeMain() {
        // Some tests destroy MainActivity themselves, so destroy is only called on one that is
        // still alive.
        if (!main.get().isDestroyed()) {
            main.destroy();
        }
    }

    static WebView webView(ActivityController<MainActivity> main) {
        return LoginActivityTest.findWebView(main.get().getWindow().getDecorView());
    }

    /** The page's call: on a thread of its own, as the web view's JavaScript thread calls it. */
    static void page(ActivityController<MainActivity> main, java.util.function.Consumer<ZHSJavaScript> call) throws Exception {
        // Fetches the object the activity registered on its web view under the name zhssdk.
        ZHSJavaScript zhssdk = (ZHSJavaScript) shadowOf(webView(main)).getJavascriptInterface("zhssdk");
        Thread js = new Thread(() -> call.accept(zhssdk));
        // join waits for the call to finish, and the idle that follows then runs whatever the
        // bridge posted to the main thread.
        js.start();
        js.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openJoinsAsBroadcasterCloseLeavesDestroyTearsDown() throws Exception {
        // With RECORD_AUDIO already granted, openAudio joins at once and no permission screen
        // appears.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        page(main, z -> z.openAudio(ROOM));
        RtcEngine engine = RtcEngine.last;
        assertTrue(engine.joined);
        assertEquals("app-1", engine.appId);
        assertEquals("tk-9", engine.token);
        assertEquals("room-7", engine.channelName);
        assertEquals(42, engine.uid);
        assertEquals(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING, engine.channelProfile);
        assertEquals(Constants.CLIENT_ROLE_BROADCASTER, engine.clientRole);

        // closeAudio leaves the channel but keeps the same engine object.
        page(main, ZHSJavaScript::closeAudio);
        assertFalse(engine.joined);

        WebView old = webView(main);
        // Destroying the activity must release the engine and remove the bridge from the old web
        // view.
        main.destroy();
        assertTrue(engine.destroyed);
        assertNull(shadowOf(old).getJavascriptInterface("zhssdk"));

        // A later page gets a fresh engine (F2: the destroyed one was reused).
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The new activity gets its own bridge and engine, checked here by joining a different
        // channel.
        page(main, z -> z.openAudio(ROOM.replace("room-7", "room-8")));
        assertNotSame(engine, RtcEngine.last);
        assertTrue(RtcEngine.last.joined);
        assertEquals("room-8", RtcEngine.last.channelName);
    }

    /** openAudio without the microphone: MainActivity starts ZHSPermissionActivity, which asks (no result: interrupted). */
    ActivityController<ZHSPermissionActivity> askAndAnswer(int... result) throws Exception {
        page(main, z -> z.openAudio(ROOM));
        // Without the permission, openAudio must start ZHSPermissionActivity instead of joining.
        Intent ask = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ZHSPermissionActivity.class.getName(), ask.getComponent().getClassName());
        ActivityController<ZHSPermissionActivity> perm = Robolectric.buildActivity(ZHSPermissionActivity.class, ask).setup();
        // Moves the main looper's clock forward 100 ms, so any work the permission activity posts
        // with a delay up to that runs before its request is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity.IntentForResult request = shadowOf(perm.get()).getNextStartedActivityForResult();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        // For a grant, the app-level permission is set as well, so later permission checks agree
        // with the result passed back.
        if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        // With no arguments, both arrays are empty, which Android uses for an interrupted request.
        // Otherwise the request carries one name with the given result.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", result.length > 0 ? new String[]{Manifest.permission.RECORD_AUDIO} : new String[0])
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", result);
        shadowOf(perm.get()).receiveResult(request.intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
        return perm;
    }

    @Test
    public void withoutMicrophoneAsksThenJoinsWhenGranted() throws Exception {
        ActivityController<ZHSPermissionActivity> perm = askAndAnswer(PackageManager.PERMISSION_GRANTED);
        // A granted answer closes the permission screen and joins the room given in ROOM.
        assertTrue(perm.get().isFinishing());
        assertTrue(RtcEngine.last.joined);
        assertEquals("room-7", RtcEngine.last.channelName);
    }

    @Test
    public void deniedForGoodShowsTipsLeadsToSettingsAndDoesNotJoin() throws Exception {
        ActivityController<ZHSPermissionActivity> perm = askAndAnswer(PackageManager.PERMISSION_DENIED);
        // A denial shows a tips dialog whose message is the library's zhs_permission_deny string.
        AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(io.za.zhs.library.R.string.zhs_permission_deny),
                ((TextView) tips.findViewById(android.R.id.message)).getText().toString());
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(perm.get()).getNextStartedActivity();
        // The positive button opens the app's details page in system settings, addressed by
        // package: followed by the package name.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(perm.get().isFinishing());
        assertNull(RtcEngine.last);
    }

    @Test
    public void interruptedRequestDoesNotJoin() throws Exception {
        askAndAnswer();
        assertNull(RtcEngine.last);
    }

    @Test
    public void tipsKeepTheirMessageWhenTheScreenIsRecreated() throws Exception {
        // The tips dialog is shown again after recreation, and its message must survive.
        askAndAnswer(PackageManager.PERMISSION_DENIED).recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(io.za.zhs.library.R.string.zhs_permission_deny),
                ((TextView) tips.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void connectionStatesAndErrorsAreLoggedWithTheirMeaning() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // An empty appId makes the engine report an invalid app ID. The logs under ZALog should
        // give each connection state and error together with its meaning.
        page(main, z -> z.openAudio(ROOM.replace("app-1", "")));
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZALog")) {
            log.add(item.msg);
        }
        assertTrue(log.toString(), log.contains("onConnectionStateChanged() called with: state = [CONNECTION_STATE_CONNECTING], reason = [：SDK 正在连接 Agora 边缘服务器]"));
        assertTrue(log.toString(), log.contains("onConnectionStateChanged() called with: state = [CONNECTION_STATE_FAILED], reason = [：无效的 App ID]"));
        assertTrue(log.toString(), log.contains("onError(error: 101, description: invalid app id)"));
        assertFalse(RtcEngine.last.joined);
    }
}
