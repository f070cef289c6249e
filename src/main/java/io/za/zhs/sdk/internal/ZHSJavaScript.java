/*
 * Bridge object exposed to page script: each annotated method forwards to a ZHSController created
 * with the host activity.
 */
package io.za.zhs.sdk.internal;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import io.za.zhs.log.ZALog;

public class ZHSJavaScript {

  private final ZHSController zhsController;

  public ZHSJavaScript(Activity activity) {
    zhsController = new ZHSController(activity);
  }

  /**
   * WebView calls these methods on its own background thread, not on the UI thread.
   */
  @JavascriptInterface
  public final void openAudio(String jsonData) {
    // jsonData carries the access token, so it is not logged
    ZALog.d("openAudio() called");
    zhsController.openAudio(jsonData);
  }

  @JavascriptInterface
  public final void closeAudio() {
    ZALog.d("closeAudio() called");
    zhsController.closeAudio();
  }
}
