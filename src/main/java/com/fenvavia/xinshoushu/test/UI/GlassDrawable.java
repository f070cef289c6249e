package com.fenvavia.xinshoushu.test.UI;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.fenvavia.xinshoushu.utils.GraphicUtil;

/**
 * Draws a blurred snapshot of the activity window, cropped to the rectangle given to
 * setBlurBounds.
 */
public class GlassDrawable extends Drawable {

  private Rect bounds;
  private Bitmap content;
  private Paint paint;

  /**
   * 绘制区域在BMP上的偏移对应矩形
   * <p>
   * 绘制前由draw填充
   */
  private Rect drawSrc;

  public GlassDrawable(final Activity activity) {
    // The snapshot is taken once, at construction. Anything the window shows later is not
    // reflected in it; before the window is laid out there is no snapshot and nothing is drawn.
    View decorView = activity.getWindow().getDecorView();
    decorView.setDrawingCacheEnabled(true);
    // The bitmap is copied because the drawing cache is released when caching is turned off below.
    Bitmap cache = decorView.getDrawingCache();
    content = cache == null ? null : cache.copy(Bitmap.Config.ARGB_8888, true);
    if (content != null) GraphicUtil.gBlur(content, 21, 21);
    decorView.setDrawingCacheEnabled(false);
    bounds = new Rect();
    drawSrc = new Rect();
    paint = new Paint();
  }

  public void setBlurBounds(Rect bounds) {
    // The rectangle is copied, so later changes to the caller's Rect have no effect until this is
    // called again.
    this.bounds.set(bounds);
  }

  @Override protected void onBoundsChange(Rect b) {
    super.onBoundsChange(b);
    invalidateSelf();
  }

  /**
   * 我的工作是按照传入的 {bounds} 参数，截取Bmp的对应区域，然后输出到canvas里
   */
  @Override public void draw(Canvas canvas) {
    Rect bounds = this.bounds;
    // Nothing is drawn until setBlurBounds has supplied a non-empty rectangle.
    if (bounds.isEmpty() || content == null) return;
    Bitmap content = this.content;
    Rect drawSrc = this.drawSrc;
    Rect dst = canvas.getClipBounds();
    // The source is clamped to the bitmap edges. For example, with width 100, left 80 and width 40,
    // right is 20, the source spans 80 to 100 and dst 0 to 20; with left -10, dst starts at 10.
    int right = content.getWidth() - Math.max(bounds.left, 0);
    right = Math.min(right, bounds.right - Math.max(bounds.left, 0));
    int bottom = content.getHeight() - Math.max(bounds.top, 0);
    bottom = Math.min(bottom, bounds.bottom - Math.max(bounds.top, 0));
    drawSrc.left = bounds.left < 0 ? 0 : bounds.left;
    drawSrc.top = bounds.top < 0 ? 0 : bounds.top;
    drawSrc.right = drawSrc.left + right;
    drawSrc.bottom = drawSrc.top + bottom;
    dst.left = drawSrc.left - bounds.left;
    dst.top = drawSrc.top - bounds.top;
    dst.right = dst.left + right;
    dst.bottom = dst.top + bottom;
    canvas.drawBitmap(content, drawSrc, dst, paint);
    Log.e("XSS","draw finished:" + System.currentTimeMillis());
  }
  @Override public void setAlpha(int alpha) {

  }
  @Override public void setColorFilter(ColorFilter cf) {

  }
  /**
   * Reports OPAQUE while the alpha and color filter calls are ignored.
   */
  @Override public int getOpacity() {
    return PixelFormat.OPAQUE;
  }
}
