/*
 * Runs the app end to end under Robolectric. It starts a local update server, publishes its URL as
 * the msales.server property, launches LoginActivity with a launcher intent, waits for it to start
 * the next screen, then builds MainActivity from that very intent. For each stage, show prints the
 * texts of the visible TextViews and writes a 480 x 800 PNG. The server and the property are torn
 * down in finally, so a failure mid-run leaves neither behind for later tests in the same JVM.
 */
package com.ixralix.msales.prod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixralix.msales.server.UpdateServer;
import com.n22.android.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app as the Android launcher would, with the update server stand-in, follows
 * LoginActivity to MainActivity, prints what each screen shows and saves target/screen-*.png.
 * Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        UpdateServer server = new UpdateServer().start();
        // The property is set before any activity is built and is cleared after the server stops.
        System.setProperty("msales.server", server.url());
        try {
            // This is the intent a home-screen tap sends: ACTION_MAIN with the LAUNCHER category.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
            show("login", login);
            // Building MainActivity from the captured intent keeps whatever extras LoginActivity
            // put on it.
            Intent next = LoginActivityTest.waitForStart(login);
            show("login-done", login);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // Running the looper lets the web view's page load go through, so loadedUrl has
            // something to report.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("[main] page loaded: " + LoginActivityTest.loadedUrl(main));
            show("main", main);
        } finally {
            server.stop();
            System.clearProperty("msales.server");
        }
    }

    /**
     * Must run on the test's main thread. It runs pending main-looper work first, so the texts and
     * the screenshot reflect posted UI updates.
     */
    static void show(String name, Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + " shows:" + texts);
        // EXACTLY specs force the decor view to 480 x 800 whatever size the emulated display has,
        // so the layout matches the bitmap drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // folder is missing.
        String file = "target/screen-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[" + name + "] screenshot: " + file);
    }

    /**
     * Walks the tree depth-first, parents before children, and appends each visible TextView's
     * text in quotes. Buttons and other TextView subclasses are included too. Only the view's own
     * visibility is checked, so a visible TextView inside a hidden parent still gets listed.
     */
    static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
