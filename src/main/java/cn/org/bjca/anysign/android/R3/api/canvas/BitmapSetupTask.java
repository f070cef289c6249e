/*
 * Runs once, posted by VolumeView, to give that view its paint and microphone bitmap. The
 * configured image is kept as it is when both view sides exceed it. Otherwise it is scaled to a
 * square, and the size ratio is stored in scale. The result is then centred in the view's bounds.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

final class BitmapSetupTask implements Runnable {

	private VolumeView view;

	BitmapSetupTask(VolumeView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.paint = new Paint();
		view.paint.setColor(VolumeView.BAR_COLOR);
		view.paint.setStyle(Paint.Style.FILL);
		Bitmap recordInformer = ConfigManager.getInstance(view.context, null).getRecordInformer();
		// 控制图片缩放
		if (view.height > recordInformer.getHeight()) {
			if (view.width > recordInformer.getWidth()) {
				view.bitmap = recordInformer;
			} else {
				// Example: a 200x200 view and a 300x150 image pass the height test but fail the
				// width test, so the image becomes 200x200 and scale is 200/300 ≈ 0.67.
				view.bitmap = Bitmap.createScaledBitmap(recordInformer, view.width, view.width, true);
				view.scale = view.width / (float) recordInformer.getWidth();
				recordInformer.recycle();
			}
		} else {
			if (view.width > recordInformer.getWidth()) {
				view.bitmap = Bitmap.createScaledBitmap(recordInformer, view.height, view.height, true);
				view.scale = view.height / (float) recordInformer.getHeight();
				recordInformer.recycle();
			} else {
				// Both view sides are too small here, so the shorter side sets the square, while
				// scale is taken from the image width.
				final int newHeight = Math.min(view.height, view.width);
				view.bitmap = Bitmap.createScaledBitmap(recordInformer, newHeight, newHeight, true);
				view.scale = newHeight / (float) recordInformer.getWidth();
				recordInformer.recycle();
			}
		}
		view.ready = true;
		// Centres the bitmap: bounds 0..200 with a 150 px bitmap give left = 0 + 100 - 75 = 25.
		view.left = view.bounds.left
				+ ((view.bounds.right - view.bounds.left) >> 1)
				- (view.bitmap.getWidth() >> 1);
		view.top = view.bounds.top
				+ ((view.bounds.bottom - view.bounds.top) >> 1)
				- (view.bitmap.getHeight() >> 1);
		view.bottom = view.top + view.bitmap.getHeight();
		view.right = view.left + view.bitmap.getWidth();
	}
}
