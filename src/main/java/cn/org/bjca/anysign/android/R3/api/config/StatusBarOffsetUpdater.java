package cn.org.bjca.anysign.android.R3.api.config;

import android.graphics.Rect;
import android.view.Window;

/**
 * Class fetching the status bar offset.
 */
final class StatusBarOffsetUpdater implements Runnable {
	
	private final Window window;
	
	private ConfigManager manager;

	/**
	 * Constructor.
	 * 
	 * @param manager
	 *              The manager receiving the status bar height.
	 * @param win
	 *              A window from which the activity's decor view can be obtained
	 *              and queried for the visible display frame.
	 */
	StatusBarOffsetUpdater(ConfigManager manager, Window win) {
		this.manager = manager;
		this.window = win;
	}

	@Override
	public final void run() {
		Rect rect = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		
		// The top of the visible display frame is taken as the status bar height; it is 0 when the
		// status bar is hidden.
		manager.statusBarHeight = rect.top;
		window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
	}
}
