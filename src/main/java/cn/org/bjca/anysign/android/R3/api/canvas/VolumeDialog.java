/*
 * Shows a dialog with no title, a transparent background and no cancel option, holding a square
 * VolumeView whose side is a quarter of the shorter screen side. An AmplitudeMonitor thread
 * samples the recorder every 100 ms and passes the level to that view. If the first five samples
 * are all silent, the monitor asks the callback to cancel recording and stops. Each constructor
 * sizes first, then builds the window, then starts monitoring, because the window and the monitor
 * both need the view created in setupSize; dismiss tears them all down.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.org.bjca.anysign.android.R3.api.audio.AudioRecorder;
import cn.org.bjca.anysign.android.R3.api.audio.MediaRecorderManager;

public final class VolumeDialog extends Dialog {

	private AudioRecorder recorder;
	private VolumeView volumeView;
	private AmplitudeMonitor monitor;
	private MediaRecorderManager callback;
	private int dialogSize; // 对话框尺寸

	private VolumeDialog(Context context, int theme, AudioRecorder recorder) {
		super(context, theme);
		this.recorder = recorder;
		setupSize(context);
		setupWindow(context);
		startMonitoring();
	}

	private VolumeDialog(Context context, AudioRecorder recorder) {
		super(context);
		this.recorder = recorder;
		setupSize(context);
		setupWindow(context);
		startMonitoring();
	}

	public VolumeDialog(Context context, AudioRecorder recorder, MediaRecorderManager callback) {
		super(context);
		this.recorder = recorder;
		this.callback = callback;
		setupSize(context);
		setupWindow(context);
		startMonitoring();
	}

	private VolumeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener,
			AudioRecorder recorder) {
		super(context, cancelable, cancelListener);
		this.recorder = recorder;
		setupSize(context);
		setupWindow(context);
		startMonitoring();
	}

	/**
	 * 开始幅度监控器
	 */
	private void startMonitoring() {
		monitor = new AmplitudeMonitor(recorder, volumeView);
		monitor.start();
	}

	/**
	 * 设置音量显示对话框尺寸
	 */
	private void setupSize(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Example: a 1080x1920 display gives 1080 >> 2 = 270 px per side.
		dialogSize = (Math.min(display.getHeight(), display.getWidth())) >> 2;
		volumeView = new VolumeView(context, dialogSize, dialogSize);
	}

	/**
	 * 设置窗口
	 */
	private void setupWindow(Context context) {
		// The window feature must be requested before content is set, so this comes before
		// setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		onWindowAttributesChanged(layoutParams);
		// 创建对话框内容视图
		final LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(volumeView);
		window.setContentView(layout);
	}

	/**
	 * Releases the view's bitmap, drops the references and interrupts the monitor; onDraw checks
	 * isRecycled, so a later setLevel draws nothing.
	 */
	@Override
	public final void dismiss() {
		volumeView.release();
		volumeView = null;
		recorder = null;
		callback = null;
		monitor.interrupt();
		monitor = null;
		super.dismiss();
	}

	/**
	 * 录音幅度监控器
	 */
	final class AmplitudeMonitor extends Thread {

		/**
		 * Cleared by interrupt and finalize to end the loop; an interrupted sleep is caught, and
		 * the loop test then sees false.
		 */
		private boolean running = true;
		private AudioRecorder recorder;
		private VolumeView volumeView;
		private VolumeDialog owner = VolumeDialog.this;

		public AmplitudeMonitor(AudioRecorder recorder, VolumeView volumeView) {
			super();
			this.recorder = recorder;
			this.volumeView = volumeView;
		}

		private void release() {
			volumeView = null;
			recorder = null;
			owner.callback = null;
		}

		@Override
		protected final void finalize() throws Throwable {
			running = false;
			super.finalize();
			release();
		}

		@Override
		public final void interrupt() {
			running = false;
			super.interrupt();
			release();
		}

		@Override
		public final void run() {
			super.run();
			int delta = 0;
			float sum = 0;
			while (running) {
				// Local copies so a concurrent release() cannot null the recorder, the view or the
				// callback between the check and the use.
				final AudioRecorder recorder = this.recorder;
				final VolumeView volumeView = this.volumeView;
				final MediaRecorderManager callback = owner.callback;
				if (recorder != null && volumeView != null) {
					// Example: a maximum amplitude of 8000 gives 8000 / 16383 * 100 ≈ 48.8, so the
					// level is 48; results outside 1..100 leave the view's level unchanged.
					final float amplitude = recorder.getMaxAmplitude() / 16383.0f * 100;
					volumeView.setLevel((int) amplitude);
					sum += amplitude;
					// 前5次采样均无声音时取消录音
					if (++delta == 5 && sum / delta == 0.0f) {
						if (callback != null) callback.cancelRecording();
						return;
					}
				}
				try {
					// Returns at once if the thread is already interrupted, instead of sleeping.
					if (!isInterrupted()) {
						Thread.sleep(100);
					} else {
						return;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
