/*
 * Exposes the SDK to a web page. init attaches a ZHSJavaScript bridge under the name "zhssdk" to
 * either supported WebView type. destroy detaches the bridge and tears down the shared voice
 * manager, and setDebug forwards to the log switch.
 */
package io.za.zhs.sdk;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import io.za.zhs.log.ZALog;
import io.za.zhs.sdk.internal.AgoraManager;
import io.za.zhs.sdk.internal.ZHSJavaScript;

public final class ZHSSdk {

  private static final String ZHS = "zhssdk";

  /**
   * @param activity activity
   * @param webView webview of android.webkit.WebView or com.tencent.smtt.sdk.WebView
   */
  public static void init(Activity activity, View webView) {
    // The two WebView classes are checked and cast separately; any other view only logs an error
    // and gets no bridge.
    if (webView instanceof WebView) {
      ((WebView) webView).addJavascriptInterface(new ZHSJavaScript(activity), ZHS);
    } else if(webView instanceof com.tencent.smtt.sdk.WebView) {
      ((com.tencent.smtt.sdk.WebView) webView).addJavascriptInterface(new ZHSJavaScript(activity), ZHS);
    } else {
      ZALog.e("ZHSSdk must run with android.webkit.WebView or com.tencent.smtt.sdk.WebView");
    }
  }

  /**
   * @param webView webview of android.webkit.WebView or com.tencent.smtt.sdk.WebView
   */
  public static void destroy(View webView) {
    if (webView instanceof WebView) {
      ((WebView) webView).removeJavascriptInterface(ZHS);
    } else if(webView instanceof com.tencent.smtt.sdk.WebView) {
      ((com.tencent.smtt.sdk.WebView) webView).removeJavascriptInterface(ZHS);
    } else {
      ZALog.e("ZHSSdk must run with android.webkit.WebView or com.tencent.smtt.sdk.WebView");
    }
    // This runs even for an unrecognised view; if no manager exists yet, getINSTANCE creates one
    // just before it is destroyed.
    AgoraManager.getINSTANCE().destroy();
  }

  public static void setDebug(boolean debug) {
    ZALog.setDebug(debug);
  }
}
