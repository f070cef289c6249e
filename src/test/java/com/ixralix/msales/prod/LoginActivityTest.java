/*
 * Drives LoginActivity's start-up update flow against a local UpdateServer whose URL is passed
 * through the msales.server property. Each test sets up what the server holds, builds
 * LoginActivity and polls the main looper while background work runs. It then asserts on installed
 * files, saved preferences, the hint and version labels, dialogs, toasts and the intent started
 * next. The static helpers waitForStart, nextStarted, findWebView and loadedUrl are shared with
 * AppStart and VoiceRoomBridgeTest. The helpers must run on the main looper's thread, and
 * nextStarted consumes the intents it reads.
 */
package com.ixralix.msales.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.ixralix.msales.server.UpdateServer;
import com.n22.android.MainActivity;
import com.n22.android.util.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.ProgressBar;

import com.n22.android.util.ShareRefrenceUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Each test gets a fresh server from startServer, and stopServer stops it after the test.
     */
    UpdateServer server;

    @Before
    public void startServer() throws Exception {
        server = new UpdateServer().start();
        // The property must be set before a test builds LoginActivity.
        // unreachableUpdateServerIsReported overwrites it, and @After clears it either way.
        System.setProperty("msales.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("msales.server");
        server.stop();
    }

    /** Runs the main looper until LoginActivity starts another activity (its permission request aside). */
    static Intent waitForStart(LoginActivity activity) throws InterruptedException {
        // There are up to 200 rounds with a 50 ms sleep between them, so about 10 s plus idle
        // time. Each idle runs whatever the background work has posted to the main thread since
        // the last round.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = nextStarted(activity);
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        // The failure message carries the hint label's text to show where the flow stopped.
        throw new AssertionError("nothing started; hint: " + ((TextView) activity.findViewById(R.id.hint)).getText());
    }

    @Test
    public void firstStartInstallsBundleAndOpensMainActivity() throws Exception {
        // The avoidId query value, here A42, is expected to reach MainActivity as a string extra
        // of the same name.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("msales://open?avoidId=A42"));
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, view).setup();
        // Before any update runs, the label shows version V1.0.
        assertEquals("当前版本：V1.0", ((TextView) login.get().findViewById(R.id.tv_versions)).getText().toString());

        Intent next = waitForStart(login.get());

        // On the first start the bundled content must already be installed under the root path,
        // with no download served.
        assertTrue(new File(Path.getRootPath() + "www/web-app/34.txt").exists());
        assertEquals("已是最新版本，无需升级", ((TextView) login.get().findViewById(R.id.hint)).getText().toString());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("A42", next.getStringExtra("avoidId"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Without the gray flag, MainActivity loads index.html from the www/web-app tree under the
        // files directory's bdfz folder.
        assertEquals("file:" + main.get().getFilesDir() + "/bdfz/www/web-app/index.html", loadedUrl(main.get()));
        main.destroy(); // ends Cordova's page-load timer: Robolectric's web view never finishes loading
    }

    /** The URL that MainActivity's Cordova web view loaded. */
    static String loadedUrl(android.app.Activity main) {
        // Relies on the shadow's record of the last URL passed to the web view, since Robolectric
        // never really renders the page.
        return shadowOf(findWebView(main.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /**
     * Depth-first search that returns the first WebView met, a parent before its children, or null
     * if the tree has none.
     */
    static android.webkit.WebView findWebView(android.view.View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.webkit.WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next activity started, passing over the permission request of CheckPermissionsActivity. */
    static Intent nextStarted(android.app.Activity activity) {
        // Each getNextStartedActivity call removes one intent from the shadow's queue. Permission
        // requests are dropped until another intent or null is reached, so a second call never
        // returns the same intent twice.
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    /**
     * Builds an in-memory zip with one entry. For example, bundle("index.html",
     * "<html>new</html>") gives the entry www/bdfz/index.html, which the tests expect to find
     * installed under www/web-app or www/gray/web-app.
     */
    static byte[] bundle(String name, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("www/bdfz/" + name));
            zip.write(text.getBytes("UTF-8"));
        }
        // This runs after the try block has closed the zip stream. Closing writes the zip's
        // central directory, so the bytes form a complete archive.
        return out.toByteArray();
    }

    @Test
    public void newerH5BundleIsDownloadedAndInstalled() throws Exception {
        // The server offers an H5 bundle newer than the built-in V1.0.
        server.holdH5("V6.08.36.00", bundle("index.html", "<html>new</html>"));
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();

        Intent next = waitForStart(login.get());

        String root = Path.getRootPath();
        // The served index.html replaces the installed one, and the downloaded archive stays at
        // download/BDFZ.zip.
        assertEquals("<html>new</html>", new String(Files.readAllBytes(new File(root + "www/web-app/index.html").toPath()), "UTF-8"));
        assertTrue(new File(root + "download/BDFZ.zip").exists());
        assertEquals("V6.08.36.00", ShareRefrenceUtil.get(login.get(), "appVersionStr"));
        assertEquals("当前版本：V6.08.36", ((TextView) login.get().findViewById(R.id.tv_versions)).getText().toString());
        // The progress bar reaches 100 once the install completes.
        assertEquals(100, ((ProgressBar) login.get().findViewById(R.id.progress_horizontal_color)).getProgress());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void grayBundleGoesUnderGrayAndMainActivityLoadsIt() throws Exception {
        // The flag is saved before LoginActivity is built so that its start-up flow sees it.
        ShareRefrenceUtil.save(RuntimeEnvironment.getApplication(), "grayFlag", "1");
        server.holdH5("V6.08.36.00", bundle("gray.txt", "gray"));
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();

        Intent next = waitForStart(login.get());

        String root = Path.getRootPath();
        assertTrue(new File(root + "www/gray/web-app/gray.txt").exists());
        // With the gray flag the bundle goes into www/gray/web-app. That tree also gets the
        // bundled content, such as 34.txt, and the normal www/web-app tree does not receive the
        // served file.
        assertTrue(new File(root + "www/gray/web-app/34.txt").exists());
        assertTrue(!new File(root + "www/web-app/gray.txt").exists());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:" + main.get().getFilesDir() + "/bdfz/www/gray/web-app/index.html", loadedUrl(main.get()));
        main.destroy();
    }

    @Test
    public void newerApkIsDownloadedAndInstalledOnceUnknownSourcesAreAllowed() throws Exception {
        // Offers an APK at version v4.7 whose body is the three bytes APK.
        server.holdApk("v4.7", "APK".getBytes("UTF-8"));
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = login.get();
        AlertDialog dialog = null;
        // Polls until LoginActivity shows an alert, or for 200 rounds at most. The dialog appears
        // only after the download has finished, as the file check below shows.
        for (int i = 0; i < 200 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            Thread.sleep(50);
        }
        assertEquals("安装应用需要打开未知来源权限，请去设置中开启权限", shadowOf(dialog).getMessage().toString());
        assertEquals("APK", new String(Files.readAllBytes(new File(Path.getRootPath() + "download/android.apk").toPath()), "UTF-8"));

        // The positive button should open the system screen for allowing installs from unknown
        // sources.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = nextStarted(activity);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The permission is granted before the result is delivered, so that when LoginActivity
        // checks again it goes on to the install.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(settings, LoginActivity.RESULT_OK, null);

        Intent install = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at a content URI built from the app's provider authority, not
        // at a raw file path.
        assertEquals("content://com.ixralix.msales.prod.provider/bdfz/download/android.apk", install.getData().toString());
    }

    @Test
    public void failedDownloadAndUnsafeDeviceAreReported() throws Exception {
        // Test-keys tags and a generic sdk fingerprint make the device look rooted and emulated.
        // The two security toasts asserted below depend on this.
        ShadowBuild.setTags("test-keys");
        ShadowBuild.setFingerprint("generic/sdk/generic:15/test");
        server.holdApk("v4.7", "APK".getBytes("UTF-8"));
        // Holding null under android.apk makes the APK download fail. The loop below waits for the
        // hint to show 下载失败, "download failed".
        server.hold("android.apk", null);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        TextView hint = login.get().findViewById(R.id.hint);
        for (int i = 0; i < 200 && !"下载失败".contentEquals(hint.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("下载失败", hint.getText().toString());
        assertTrue(ShadowToast.showedToast("下载失败"));
        assertTrue(ShadowToast.showedToast("当前设备已ROOT存在安全隐患"));
        assertTrue(ShadowToast.showedToast("当前程序在模拟器运行，存在安全隐患"));
    }

    @Test
    public void unreachableUpdateServerIsReported() throws Exception {
        // Nothing is expected to listen on port 1 of localhost, so the update check fails. The
        // loop allows 100 rounds, about 5 s.
        System.setProperty("msales.server", "http://127.0.0.1:1");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        TextView hint = login.get().findViewById(R.id.hint);
        for (int i = 0; i < 100 && !"下载失败".contentEquals(hint.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("下载失败", hint.getText().toString());
    }
}
