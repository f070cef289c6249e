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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    UpdateServer server;

    @Before
    public void startServer() throws Exception {
        server = new UpdateServer().start();
        System.setProperty("msales.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("msales.server");
        server.stop();
    }

    /** Runs the main looper until LoginActivity starts another activity. */
    static Intent waitForStart(LoginActivity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing started; hint: " + ((TextView) activity.findViewById(R.id.hint)).getText());
    }

    @Test
    public void firstStartInstallsBundleAndOpensMainActivity() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("msales://open?avoidId=A42"));
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, view).setup();
        assertEquals("当前版本：V1.0", ((TextView) login.get().findViewById(R.id.tv_versions)).getText().toString());

        Intent next = waitForStart(login.get());

        assertTrue(new File(Path.getRootPath() + "www/web-app/34.txt").exists());
        assertEquals("已是最新版本，无需升级", ((TextView) login.get().findViewById(R.id.hint)).getText().toString());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("A42", next.getStringExtra("avoidId"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:" + main.getFilesDir() + "/bdfz/www/web-app/index.html", loadedUrl(main));
    }

    /** The URL that MainActivity's Cordova web view loaded. */
    static String loadedUrl(android.app.Activity main) {
        return shadowOf(findWebView(main.getWindow().getDecorView())).getLastLoadedUrl();
    }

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
}
