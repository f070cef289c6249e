package com.n22.android.plug;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.n22.android.MainActivity;

import org.apache.cordova.ExposedJsApi;

import java.util.HashMap;
import java.util.Map;

/**
 * What the page's cordova.js does on MainActivity's web view: the gap_init prompt enables the bridge
 * (polling mode) and gives the secret; exec goes through `_cordovaNative` from a thread of its own, as
 * the web view's JavaScript thread calls it; results are read back as the page polls for them.
 */
class PageBridge {
    final MainActivity main;
    final WebView webView;
    final ExposedJsApi js;
    final int secret;
    final Map<String, String> results = new HashMap<>();
    int ids;

    PageBridge(MainActivity main) throws Exception {
        // FileProvider keeps its roots in a static cache; each test has other Robolectric folders.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        this.main = main;
        webView = find(main.getWindow().getDecorView());
        js = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        // The receiver does nothing; the prompt's answer is read back through getStringResult.
        JsPromptResult answer = new JsPromptResult(r -> { });
        // The answer's text is the bridge secret, which every exec and retrieve call below must
        // pass.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///android_asset/www/index.html", "", "gap_init:0", answer);
        // Throws NumberFormatException, failing setup, when the prompt answered no number.
        secret = Integer.parseInt(answer.getStringResult());
    }

    /** cordova.exec(service, action, [json]) from the page; gives the callback id. */
    String exec(String service, String action, String json) throws Exception {
        // Service name plus a running count, such as "MAUpdate1" and then "MAUpdate2", so ids
        // never repeat within one bridge.
        String id = service + (++ids);
        // The JSON text goes in as one quoted string argument: {} becomes ["{}"]; null gives [].
        String args = json == null ? "[]" : "[" + org.json.JSONObject.quote(json) + "]";
        // A one-slot array lets the lambda hand back the messages that exec returns.
        String[] chained = new String[1];
        Thread jsThread = new Thread(() -> {
            try {
                chained[0] = js.exec(secret, service, action, id, args);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        jsThread.start();
        // Joining first makes chained[0] set and visible here before it is read.
        jsThread.join();
        // Messages that exec hands back directly are not queued again, so they must be read here.
        read(chained[0]);
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    /** The result the page got for a callback id ("success:…" / "error:…"), or null while none came. */
    String result(String id) throws Exception {
        // Runs the plugin's main-thread work first so its results are queued before polling.
        shadowOf(Looper.getMainLooper()).idle();
        for (String m; (m = js.retrieveJsMessages(secret, false)) != null && !m.isEmpty(); ) {
            read(m);
        }
        return results.get(id);
    }

    /** Waits (bounded) for the result of work that a plugin does on a worker thread. */
    String awaitResult(String id) throws Exception {
        // At most 200 rounds of 25 ms, about 5 s.
        for (int i = 0; i < 200 && result(id) == null; i++) {
            Thread.sleep(25);
        }
        return result(id);
    }

    /**
     * Packed as "<length> <message>" repeated; "21 F09 MAUpdate1 sUnable" stores "error:Unable"
     * under MAUpdate1.
     */
    private void read(String packed) {
        for (int at = 0; packed != null && at < packed.length(); ) {
            int space = packed.indexOf(' ', at);
            int len = Integer.parseInt(packed.substring(at, space));
            String msg = packed.substring(space + 1, space + 1 + len);
            at = space + 1 + len;
            // Only success (S) and failure (F) messages carry a callback id; other kinds are
            // skipped.
            if (msg.charAt(0) == 'S' || msg.charAt(0) == 'F') {
                int idEnd = msg.indexOf(' ', msg.indexOf(' ') + 1);
                String cb = msg.substring(msg.indexOf(' ') + 1, idEnd);
                String payload = msg.substring(idEnd + 1);
                // A leading 's' is taken as the string tag and dropped; other payloads are kept
                // whole.
                results.put(cb, (msg.charAt(0) == 'S' ? "success:" : "error:") + (payload.startsWith("s") ? payload.substring(1) : payload));
            }
        }
    }

    /**
     * Depth-first search that returns the first web view found, or null when there is none.
     */
    static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
