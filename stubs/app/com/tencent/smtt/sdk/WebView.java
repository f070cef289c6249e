// Stand-in for Tencent X5's com.tencent.smtt.sdk.WebView: a view holding a system WebView that gets the page's interfaces.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {
  private final android.webkit.WebView view;

  public WebView(Context context) {
    super(context);
    view = new android.webkit.WebView(context);
    addView(view);
  }

  public void addJavascriptInterface(Object object, String name) {
    view.addJavascriptInterface(object, name);
  }

  public void removeJavascriptInterface(String name) {
    view.removeJavascriptInterface(name);
  }
}
