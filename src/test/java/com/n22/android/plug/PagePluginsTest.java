/*
 * Drives MainActivity under Robolectric through PageBridge for the update, file preview, link
 * sharing and screen sharing plugins. Each test starts a local UpdateServer that serves byte
 * arrays registered with hold at URLs given by fileUrl. close destroys the activity and then stops
 * the server. Downloads finish on another thread, so tests poll: awaitStarted for the next started
 * activity, awaitResult for a callback, or a loop for a toast. Downloaded files are expected in
 * the root path's download folder and handed to viewers through the app's content provider.
 */
package com.n22.android.plug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.ixralix.msales.server.UpdateServer;
import com.n22.android.MainActivity;
import com.n22.android.util.Path;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWMediaLink;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The page's calls to MAUpdate, MAPreviewFileView, MAWechateShare and MAScreenSharing through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PagePluginsTest {
    Application app;
    UpdateServer server;
    ActivityController<MainActivity> main;
    PageBridge page;

    @Before
    public void openPage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Path.setRootPath(app.getFilesDir() + "/bdfz/");
        Path.setH5rootPath("file:" + app.getFilesDir() + "/bdfz/");
        server = new UpdateServer().start();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        page = new PageBridge(main.get());
    }

    @After
    public void close() {
        main.destroy();
        server.stop();
    }

    /** The next activity MainActivity starts, waiting (bounded) for work on a worker thread. */
    Intent awaitStarted() throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds. Each round idles the main looper first
        // so posted work runs, then checks for a started activity.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(main.get()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("nothing started");
    }

    @Test
    public void getAppInfoGivesTypePlatAndVersion() throws Exception {
        // An empty object is enough. The answer is JSON text after the "success:" prefix.
        String id = page.exec("MAUpdate", "getAppInfo", "{}");
        JSONObject info = new JSONObject(page.result(id).substring("success:".length()));
        assertEquals("inApp", info.getString("type"));
        assertEquals("android", info.getString("plat"));
        assertEquals("v4.6", info.getString("version"));
    }

    @Test
    public void downloadApkShowsProgressAndStartsTheInstall() throws Exception {
        // 200,000 bytes with one non-zero byte, so the comparison below would catch an empty or
        // truncated copy.
        byte[] apk = new byte[200_000];
        apk[7] = 42;
        server.hold("new.apk", apk);
        page.exec("MAUpdate", "downloadApk", "{\"apkUrl\":\"" + server.fileUrl("new.apk") + "\"}");

        // The install intent is started only after the download, which runs off the test thread.
        Intent install = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is saved as download/android.apk under the root path, not under the URL's name,
        // and shared through the content provider.
        assertEquals("content://com.ixralix.msales.prod.provider/bdfz/download/android.apk", install.getData().toString());
        assertArrayEquals(apk, Files.readAllBytes(new File(Path.getRootPath() + "download/android.apk").toPath()));
        // The progress dialog is left at 100 once the whole file has been read.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
    }

    @Test
    public void failedDownloadGivesUnableAndToasts() throws Exception {
        // Nothing is held under missing.apk, so the download fails. The error arrives from a
        // worker thread, which is why awaitResult polls.
        String id = page.exec("MAUpdate", "downloadApk", "{\"apkUrl\":\"" + server.fileUrl("missing.apk") + "\"}");
        assertEquals("error:Unable", page.awaitResult(id));
        // The toast is posted to the main thread, so the looper must run before the toast text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("更新程序异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewDownloadsTheFileAndOpensAViewerForItsType() throws Exception {
        server.hold("clause.pdf", "%PDF-1.4 clause".getBytes("UTF-8"));
        page.exec("MAPreviewFileView", "preViewFileViewWithDic", "{\"filePath\":\"" + server.fileUrl("clause.pdf") + "\"}");

        Intent view = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is saved as download/test.pdf, not as clause.pdf, and opened with the PDF type.
        assertEquals("content://com.ixralix.msales.prod.provider/bdfz/download/test.pdf", view.getData().toString());
        assertEquals("%PDF-1.4 clause", new String(Files.readAllBytes(new File(Path.getRootPath() + "download/test.pdf").toPath()), "UTF-8"));
    }

    @Test
    public void previewOfAMissingFileToastsOnTheMainThread() throws Exception {
        page.exec("MAPreviewFileView", "preViewFileViewWithDic", "{\"filePath\":\"" + server.fileUrl("gone.doc") + "\"}");
        // Polls for up to about five seconds, idling the looper each round, until some toast
        // appears.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("下载程序异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareLinkHandsTheLinkToWeCom() throws Exception {
        page.exec("MAWechateShare", "shareLink", "{\"thumbUrl\":\"https://h5.example/t.png\",\"webpageUrl\":\"https://h5.example/p/9\","
                + "\"title\":\"保单\",\"description\":\"请查看\"}");
        // Reads back the link object that the last sharing API instance was handed.
        WWMediaLink sent = WWAPIFactory.last.sent;
        assertEquals("https://h5.example/p/9", sent.webpageUrl);
        assertEquals("https://h5.example/t.png", sent.thumbUrl);
        assertEquals("保单", sent.title);
        assertEquals("请查看", sent.description);
        // Besides the page's four fields, the link carries the app's package and display name.
        assertEquals("com.ixralix.msales.prod", sent.appPkg);
        assertEquals("移动销售", sent.appName);
    }

    @Test
    public void screenSharingInitKeepsTheCallbackAndContext() throws Exception {
        String id = page.exec("MAScreenSharing", "init", "{}");
        // init keeps this call's callback context and the activity in static fields of
        // MAScreenSharing.
        assertEquals(id, MAScreenSharing.callbackContex.getCallbackId());
        assertSame(main.get(), MAScreenSharing.context);
    }
}
