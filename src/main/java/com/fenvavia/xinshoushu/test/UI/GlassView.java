/*
 * A RelativeLayout whose background is a GlassDrawable built from the hosting Activity, which
 * blurs a snapshot of the window. setViewBounds passes the region to show to the drawable and
 * requests a redraw. draw hands the canvas to that drawable.
 */
package com.fenvavia.xinshoushu.test.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class GlassView extends RelativeLayout {

  private GlassDrawable mBG;
  private Context mContext;

  public GlassView(Context context) {
    super(context);
    init(context);
  }

  public GlassView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public GlassView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * Only an Activity context creates the drawable; any other context leaves mBG null, and
   * setViewBounds and draw then skip it.
   */
  private void init(Context context) {
    this.mContext = context;
    if (context instanceof Activity) {
      mBG = new GlassDrawable((Activity) context);
      setBackgroundDrawable(mBG);
    }
  }

  /**
   * setBlurBounds copies the rectangle, so later changes to the caller's Rect have no effect until
   * this is called again.
   */
  public void setViewBounds(Rect bounds) {
    if (mBG != null) {
      mBG.setBlurBounds(bounds);
    }
    Log.e("XSS","invalidate called:" + System.currentTimeMillis());
    invalidate();
  }

  @Override
  public void draw(Canvas canvas) {
    Log.e("XSS","draw called:" + System.currentTimeMillis());
    if (mBG != null) {
      mBG.draw(canvas);
    }
  }

}
