/*
 * Reads settings and images packed in the zip asset XSS.data and fits sizes to the device screen,
 * through one shared instance. getInstance(Context, String) creates that instance on first use.
 * refreshDisplayMetrics then sorts the screen into a 5.5, 7 or 10 inch bucket by its diagonal and
 * derives the dp ratio and decode options that the image loaders and size converters read. Images
 * are decoded on demand from zip entries and held in a cache of soft references, so the garbage
 * collector may drop them and a later call decodes them again. When the context is an Activity,
 * the status bar height arrives later, from a task posted to its content view.
 */
package cn.org.bjca.anysign.android.R3.api.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R3.api.exceptions.ConfigNotFoundException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * ConfigManager.java
 * <br/>用于读取配置文件，其包含了印章类型、服务器证书等参数。
 * <p>
 * Class enabling accessing application resources.
 */

public class ConfigManager {

	/**
	 * 用来标识手机屏幕为 5.5英寸   
	 */
	public static final int SCREEN_SIZE_5_5_INCH = 0;
	
	/**
	 * 用来标识手机屏幕为 7英寸   
	 */
	public static final int SCREEN_SIZE_7_INCH = 1;
	
	/**
	 * 用来标识手机屏幕为 10英寸   
	 */
	public static final int SCREEN_SIZE_10_INCH = 2;

	/**
	 * Entry read by loadConfigValue when no configName has been set; otherwise the entry is
	 * configName plus ".config".
	 */
	private static final String DEFAULT_CONFIG_FILE = "XSS.config";
	private static final String PEN_PNG = "pen.png";
	private static final String PEN_PRESSED_PNG = "pen_pressed.png";
	private static final String ERASER_PNG = "eraser.png";
	private static final String ERASER_PRESSED_PNG = "eraser_pressed.png";
	private static final String CLEAR_PNG = "clear.png";
	private static final String CLEAR_PRESSED_PNG = "clear_pressed.png";
	private static final String CANCEL_PNG = "cancel.png";
	private static final String CANCEL_PRESSED_PNG = "cancel_pressed.png";
	private static final String OK_PNG = "ok.png";
	private static final String OK_PRESSED_PNG = "ok_pressed.png";
	private static final String DOODLE_FRAME_PNG = "doodle_frame.png";
	private static final String DELETE_PNG = "delete.png";
	private static final String DELETE_PRESSED_PNG = "delete_pressed.png";
	private static final String GRID_DELETE_PNG = "grid_delete.png";
	private static final String GRID_DELETE_P_PNG = "grid_delete_p.png";
	private static final String SCROLL_UP_PNG = "scroll_up.png";
	private static final String SCROLL_UP_PRESSED_PNG = "scroll_up_pressed.png";
	private static final String SCROLL_DOWN_PNG = "scroll_down.png";
	private static final String SCROLL_DOWN_PRESSED_PNG = "scroll_down_pressed.png";
	private static final String SIG_LOCATOR_FRAME_PNG = "sig_locator_frame.png";
	private static final String MULTIPLE_BACKGROUND_SCROLL_PNG = "multiple_background_scroll.png";
	private static final String MULTIPLE_BACKGROUND_JPG = "multiple_background.jpg";
	private static final String SINGLE_BACKGROUND_SMALL_PNG = "single_background_small.png";
	private static final String BUBBLE_PNG = "bubble.png";
	private static final String AA_ROUND_PEN_CAP_PNG = "aa_round_pen_cap.png";
	private static final String RECORD_INFORMER_PNG = "record_informer.png";
	private static final String PHOTO_SHOOT_PNG = "photo_shoot.png";
	/**
	 * This and the two preview keys below are cache keys for built StateListDrawables, not zip
	 * entry names, so they must not clash with any image entry name.
	 */
	private static final String CAMERA_SWITCH_BG_KEY = "state_list_camera_switch";
	private static final String CAMERA_USE_FRONT_PNG = "camera_use_front.png";
	private static final String CAMERA_USE_BACK_PNG = "camera_use_back.png";
	private static final String CAMERA_USE_BACK_DISABLED_PNG = "camera_use_back_disabled.png";
	private static final String CAMERA_USE_FRONT_DISABLED_PNG = "camera_use_front_disabled.png";
	private static final String PIC_PREVIEW_OK_KEY = "btn_pic_preview_ok";
	private static final String PIC_PREVIEW_CANCEL_KEY = "btn_pic_preview_cancel";
	private static final String PHOTO_BTN_PNG = "photo_btn.png";
	private static final String PHOTO_BTN_PRESSED_PNG = "photo_btn_pressed.png";
	private static final String TWO_SCREEN_EDIT_BACKGROUND_PNG = "two_screen_edit_background.png";
	private static final String TWO_SCREEN_DOODLE_FRAME_PNG = "two_screen_doodle_frame.png";
	private static final String TWO_SCREEN_BACKGROUND_PNG = "two_screen_background.png";
	/**
	 * Multiplier from dp to points in pixelToPt.
	 */
	private static final float PT_SCALE = 0.45f;
	/**
	 * Baseline dpi for the dp ratio: a device at 160 dpi gets dpToPixelRatio 1.0.
	 */
	private static final int BASE_DENSITY = 160;
	private static final String SEAL_TYPE_KEY = "SEAL_TYPE";
	private static final String SERVER_CERT_KEY = "SERVER_CERT";
	
	private static ConfigManager instance;
	private String configName;
	private Context context;
	private Context savedContext;
	private int screenWidthPixels;
	private int screenHeightPixels;
	/**
	 * Holds one of the SCREEN_SIZE_* buckets. Loaders and size helpers treat 5.5 and 7 inch alike
	 * and scale only for the 10 inch bucket.
	 */
	private int screenSize;
	/**
	 * When true, the next getInstance or checkNeedReConfig call recomputes the metrics.
	 * restoreContext sets it; refreshDisplayMetrics clears it.
	 */
	private boolean needsReconfig;
	private int reserved;
	private int deviceDensity;
	/**
	 * densityDpi divided by 160, e.g. 480 dpi gives 3.0.
	 */
	private float dpToPixelRatio;
	/**
	 * Square root of dpToPixelRatio, a softer scale; at 320 dpi the ratio 2.0 gives about 1.414.
	 */
	private double densityScale;
	/**
	 * Decode options that scale bitmaps from 160 dpi to the device density. The loaders pass them
	 * only in the 10 inch bucket.
	 */
	private BitmapFactory.Options decodeOptions;
	/**
	 * Package-private so StatusBarOffsetUpdater can write it. It stays -1 until that posted task
	 * runs.
	 */
	int statusBarHeight;
	/**
	 * Shared by nine-patch, bitmap and state-list lookups, keyed by entry name or state-list key.
	 * Soft values can be cleared at any time, so every reader must handle a null get().
	 */
	private HashMap<String, SoftReference<Drawable>> drawableCache;
	/**
	 * sealType and serverCert cache the config lookups. Once set they are kept, even if configName
	 * changes later.
	 */
	private String sealType;
	private String serverCert;
	private Object hintSerial;
	/**
	 * Held by a soft reference, so getBitmapBuffer can return null after the collector reclaims
	 * the bitmap.
	 */
	private SoftReference<Bitmap> bitmapBuffer;
	private SoftReference<Bitmap> spareBitmap;
	
	
	/**
	 * Sets defaults first, then measures the screen at once, so the instance leaves the
	 * constructor with needsReconfig false.
	 */
	private ConfigManager(Context context) {
		needsReconfig = true;
		screenSize = SCREEN_SIZE_10_INCH;
		deviceDensity = 0;
		dpToPixelRatio = 1;
		densityScale = 1.0d;
		statusBarHeight = -1;
		this.context = context;
		refreshDisplayMetrics();
		drawableCache = new HashMap<String, SoftReference<Drawable>>();
	}
	/**
	 * Truncates toward zero, e.g. 2.9 becomes 2 and -2.9 becomes -2.
	 */
	private static final int floatToInt(float f) {
		return (int) f;
	}

	/**
	 * Reopens and rescans the zip and reparses the whole properties entry on every call. A missing
	 * entry or an I/O error gives BadFormatException; a missing key gives ConfigNotFoundException.
	 */
	private String loadConfigValue(String key)
			throws ConfigNotFoundException, BadFormatException {
		try {
			// Example: configName "demo" reads the entry "demo.config".
			String fileName = (configName != null)?(configName + ".config"):DEFAULT_CONFIG_FILE;
			byte[] data = readZipEntry(fileName);
			if (data == null) {
				throw new BadFormatException("error occured while trying to " +
						"load config file.");
			}
			java.util.Properties config = new java.util.Properties();
			InputStream input = new ByteArrayInputStream(data);
			config.load(input);
			String value = config.getProperty(key);
			
			if (value == null) {
				throw new ConfigNotFoundException("property not found:"+key);
			} else {
				return value;
			}
		} catch (IOException e) {

			e.printStackTrace();
			throw new BadFormatException("error occured while trying to load " +
					"config file, check xss.data in your assets folder", e);
		}
	}

	@SuppressWarnings("deprecation")
	private void refreshDisplayMetrics() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidthPixels = displayMetrics.widthPixels;
		screenHeightPixels = displayMetrics.heightPixels;
		double d = screenWidthPixels / displayMetrics.xdpi;
		double e = screenHeightPixels / displayMetrics.ydpi;
		d = Math.sqrt(d * d + e * e);
		
		if (d > 7.5d) {
			screenSize = SCREEN_SIZE_10_INCH;
		} else if (d < 6.0d) {
			screenSize = SCREEN_SIZE_5_5_INCH;
		} else {
			screenSize = SCREEN_SIZE_7_INCH;
		}
		deviceDensity = displayMetrics.densityDpi;
		// The float cast keeps the fraction: 240 dpi gives 1.5, not 1.
		dpToPixelRatio = deviceDensity / (float) BASE_DENSITY;
		densityScale = Math.pow(dpToPixelRatio, 0.5d);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		options.inDensity = BASE_DENSITY;
		options.inScreenDensity = deviceDensity;
		options.inTargetDensity = deviceDensity;
		
		decodeOptions = options;
		// Only an Activity has a window to measure. For other contexts statusBarHeight keeps its
		// last value, -1 on a new instance.
		if (this.context instanceof Activity) {
			Activity activity = (Activity) this.context;
			
			Window window = activity.getWindow();
			View view = window.findViewById(Window.ID_ANDROID_CONTENT);
			// Posting defers the measurement until the content view is laid out, so the height is
			// not known when this method returns.
			view.post(new StatusBarOffsetUpdater(this, window));
		}
		needsReconfig = false;
	}
	/**
	 * Applies the density part of refreshDisplayMetrics for a given dpi. It leaves the screen
	 * bucket, pixel sizes and drawable cache unchanged.
	 */
	private void applyDensity(int density) {
		deviceDensity = density;
		
		dpToPixelRatio = density / (float) BASE_DENSITY;
		densityScale = Math.pow(dpToPixelRatio, 0.5d);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		options.inDensity = BASE_DENSITY;
		options.inScreenDensity = density;
		options.inTargetDensity = density;
		
		decodeOptions = options;
	}

	/**
	 * Replacing the cache drops every drawable decoded with the old density settings.
	 */
	private void reinitialize() {
		refreshDisplayMetrics();
		drawableCache = new HashMap<String, SoftReference<Drawable>>();
	}
	private void setScreenSize(int size) {
		this.screenSize = size;
	}
	/**
	 * Walks the entries of the XSS.data asset in order and reads the first one whose name matches
	 * exactly, in 1 KB chunks. It returns null when no entry matches. The asset is opened through
	 * context, so a context must be set.
	 */
	private byte[] readZipEntry(String entryName) throws IOException {
		byte[] bytes = null;
		AssetManager assetManager = context.getAssets();
		InputStream is = assetManager.open("XSS.data");
		ZipInputStream zis = new ZipInputStream(is);
		int size = 1024;
		byte[] buffer = new byte[size];
		ZipEntry entry;
		while ((entry = zis.getNextEntry()) != null) {
			String name = entry.getName();
			if (name.equals(entryName)) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int n;
				while ((n = zis.read(buffer, 0, size)) != -1) {
					out.write(buffer, 0, n);
				}
				out.flush();
				bytes = out.toByteArray();
				break;
			}
		}
		zis.close();
		return bytes;
	}
	/**
	 * Checks the cache first and decodes only on a miss or a cleared reference. It returns null
	 * when the entry is missing or reading fails, and a null result is not cached.
	 */
	private Drawable loadNinePatch(String entryName) {
		try {
			SoftReference<Drawable> softRef = drawableCache.get(entryName);
			if (softRef != null) {
				Drawable softDrawable = softRef.get();
				if (softDrawable != null) {
					return softDrawable;
				}
			}
			byte[] data = readZipEntry(entryName);
			if (data == null) {
				return null;
			}
			InputStream input = new ByteArrayInputStream(data);
			Drawable drawable = null;
			if (context != null) {
				// Smaller buckets pass null options, so no 160-to-device scaling is asked for at
				// decode. Only the 10 inch bucket passes decodeOptions.
				if (screenSize <= SCREEN_SIZE_7_INCH) {
					drawable = NinePatchDrawable.createFromResourceStream(
							this.context.getResources(), null, input, null, null);
				} else {
					drawable = NinePatchDrawable.createFromResourceStream(
							this.context.getResources(), null, input, null, decodeOptions);
				}
			} else {
				drawable = NinePatchDrawable.createFromStream(input, null);
			}
			
			drawableCache.put(entryName, new SoftReference<Drawable>(drawable));
			input.close();

			return drawable;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Same cache and bucket rules as loadNinePatch, but it decodes a plain bitmap. Without a
	 * context it uses the BitmapDrawable constructor that takes no Resources.
	 */
	private Drawable loadBitmapDrawable(String entryName) {
		try {
			SoftReference<Drawable> softRef = drawableCache.get(entryName);
			if (softRef != null) {
				Drawable softDrawable = softRef.get();
				if (softDrawable != null) {
					return softDrawable;
				}
			}
			byte[] data = readZipEntry(entryName);
			if (data == null) {
				return null;
			}
			BitmapDrawable drawable;
			BitmapFactory.Options options = decodeOptions;
			
			if (context != null) {
				if (screenSize <= SCREEN_SIZE_7_INCH) {
					drawable = new BitmapDrawable(this.context.getResources(),
							BitmapFactory.decodeByteArray(data, 0, data.length, null));
				} else {
					drawable = new BitmapDrawable(this.context.getResources(),
							BitmapFactory.decodeByteArray(data, 0, data.length, options));
				} 
			} else if (screenSize <= SCREEN_SIZE_7_INCH) {
				drawable = new BitmapDrawable(BitmapFactory.decodeByteArray(data, 0, data.length, null));
				
			} else {
				drawable = new BitmapDrawable(BitmapFactory.decodeByteArray(data, 0, data.length, options));
			}
			drawableCache.put(entryName, new SoftReference<Drawable>(drawable));
			return drawable;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the cached list or a new empty one that is cached straight away. Callers treat a
	 * null current drawable as a sign that states still need adding. The cast assumes the key was
	 * only ever stored with a StateListDrawable.
	 */
	private StateListDrawable getStateListDrawable(String cacheKey) {
		SoftReference<Drawable> softReference = drawableCache.get(cacheKey);
		
		if (softReference != null) {
			StateListDrawable softStateListDrawable = (StateListDrawable) softReference.get();
			if (softStateListDrawable != null) {
				return softStateListDrawable;
			}
		}
		StateListDrawable drawable = new StateListDrawable();
		drawableCache.put(cacheKey, new SoftReference<Drawable>(drawable));
		return drawable;
	}
	public float dipToPixel(float px) {
		return px * dpToPixelRatio;
	}

	/**
	 * Rounds half up, e.g. 11 dp at ratio 1.5 gives 16.5 + 0.5, which becomes 17.
	 */
	public int dipToPixel(int dpValue) {
		return (int) (dpValue * dpToPixelRatio + 0.5f);
	}

	/**
	 * Needs an instance already made by getInstance(Context, String); this overload never creates
	 * one.
	 */
	public static ConfigManager getInstance() {
		if (instance.needsReconfig) {
			instance.refreshDisplayMetrics();
		}
		return instance;
	}

	/**
	 * Non-null arguments replace the stored ones on every call. A new context alone does not
	 * recompute the metrics unless needsReconfig is set; setContext does recompute.
	 */
	public static ConfigManager getInstance(Context context, String configName) {
		if (instance == null) {
			instance = new ConfigManager(context);
		}
		if (configName != null) {
			instance.configName = configName;
		}
		if (context != null) {
			instance.context = context;
		}
		if (instance.needsReconfig) {
			instance.refreshDisplayMetrics();
		}
		return instance;
	}
	public void checkNeedReConfig() {
		if (this.needsReconfig) {
			refreshDisplayMetrics();
		}
	}
	/**
	 * Cached drawables are only dropped. The buffered bitmap is recycled, and its reference
	 * cleared, only if the collector has not already reclaimed it.
	 */
	public void clearBuffer() {
		if (drawableCache != null) {
			drawableCache.clear();
		}
		if (bitmapBuffer != null) {
			Bitmap bitmap = bitmapBuffer.get();
			if (bitmap != null) {
				bitmap.recycle();
				bitmapBuffer = null;
			}
		}
	}
	public Drawable getAARoundPenCap() {
		return loadBitmapDrawable(AA_ROUND_PEN_CAP_PNG);
	}

	/**
	 * On API 12 and below the system bar height is also taken off. statusBarHeight is always
	 * subtracted, so its value depends on whether the posted measurement has run.
	 */
	public int getAppUsableAreaHeight() {
		int height = screenHeightPixels;

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
			height -= getSystemBarHeight();
		}
		height -= this.statusBarHeight;
		return height;
	}
	
	public int getAppUsableAreaHeightFullScreen() {
		int height = screenHeightPixels;

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
			height -= getSystemBarHeight();
		}
		return height;
	}

	public Bitmap getBitmapBuffer() {
		return bitmapBuffer != null ? bitmapBuffer.get() : null;
	}

	public Drawable getBubble() {
		return loadNinePatch(BUBBLE_PNG);
	}

	/**
	 * StateListDrawable uses the first entry that matches, so the wildcard goes last as the
	 * fallback. Checked shows the front-camera images and unchecked the back-camera ones.
	 */
	public StateListDrawable getCameraSwitchBg() {
		StateListDrawable buttonBackground = getStateListDrawable(CAMERA_SWITCH_BG_KEY);
		if (buttonBackground.getCurrent() == null) {
			buttonBackground.addState(
					new int[] { android.R.attr.state_enabled, android.R.attr.state_checked },
					loadBitmapDrawable(CAMERA_USE_FRONT_PNG));

			buttonBackground.addState(
					new int[] { android.R.attr.state_enabled, -android.R.attr.state_checked },
					loadBitmapDrawable(CAMERA_USE_BACK_PNG));

			buttonBackground.addState(
					new int[] { -android.R.attr.state_enabled, android.R.attr.state_checked },
					loadBitmapDrawable(CAMERA_USE_FRONT_DISABLED_PNG));

			buttonBackground.addState(
					new int[] { -android.R.attr.state_enabled, -android.R.attr.state_checked },
					loadBitmapDrawable(CAMERA_USE_BACK_DISABLED_PNG));

			buttonBackground.addState(
					StateSet.WILD_CARD,
					loadBitmapDrawable(CAMERA_USE_BACK_DISABLED_PNG));
		}
		return buttonBackground;
	}

	public Drawable getCancel() {
		return loadBitmapDrawable(CANCEL_PNG);
	}

	public Drawable getCancelP() {
		return loadBitmapDrawable(CANCEL_PRESSED_PNG);
	}

	public Drawable getClear() {
		return loadBitmapDrawable(CLEAR_PNG);
	}

	public Drawable getClearP() {
		return loadBitmapDrawable(CLEAR_PRESSED_PNG);
	}

	public Drawable getDelete() {
		return loadBitmapDrawable(DELETE_PNG);
	}

	public Drawable getDeleteP() {
		return loadBitmapDrawable(DELETE_PRESSED_PNG);
	}
	public int getDeviceDensity() {
		return deviceDensity;
	}

	public Drawable getDoodleFrameWork() {
		return loadBitmapDrawable(DOODLE_FRAME_PNG);
	}

	public float getDpToPixalRatio() {
		return dpToPixelRatio;
	}

	public Drawable getEraser() {
		return loadBitmapDrawable(ERASER_PNG);
	}
	public Drawable getEraserP() {
		return loadBitmapDrawable(ERASER_PRESSED_PNG);
	}
	/**
	 * 跟屏幕尺寸有关的字符大小
	 */
	public float getFitPxSize(float val) {
		// Small and medium screens use the value as given; only the 10 inch bucket multiplies it
		// by the dp ratio.
		if (this.screenSize <= SCREEN_SIZE_7_INCH) {
			return val;
		}
		return dipToPixel(val);
	}
	/**
	 * 跟屏幕尺寸有关的字符大小
	 */
	public int getFitPxSize(int val) {
		if (this.screenSize <= SCREEN_SIZE_7_INCH) {
			return val;
		}
		return dipToPixel(val);
	}
	/**
	 * 跟屏幕密度有关的长度
	 */
	public int getFlexablePxSize(int val) {
		// Example on a small screen: at 200 dpi the value is unchanged. At 120 dpi, 20 becomes
		// (int)(20 * 0.75 + 0.5), which is 15. At 320 dpi, 20 becomes (int)(20 * 1.414), which is
		// 28.
		int density = this.deviceDensity;
		if (this.screenSize <= SCREEN_SIZE_7_INCH) {
			if (BASE_DENSITY <= density && density < DisplayMetrics.DENSITY_HIGH) {
				return val;
			}
			if (density <= BASE_DENSITY) {
				return dipToPixel(val);
			}
			return (int)(val * densityScale);
		}
		return dipToPixel(val);
	}
	public Drawable getGridDelete() {
		return loadBitmapDrawable(GRID_DELETE_PNG);
	}
	public Drawable getGridDeleteP() {
		return loadBitmapDrawable(GRID_DELETE_P_PNG);
	}
	public Object getHintSerial() {
		return hintSerial;
	}
	public Drawable getMultiBackgroundScroll() {
		return loadNinePatch(MULTIPLE_BACKGROUND_SCROLL_PNG);
	}
	public Drawable getMultipleBackground() {
		return loadBitmapDrawable(MULTIPLE_BACKGROUND_JPG);
	}

	public Drawable getOK() {
		return loadBitmapDrawable(OK_PNG);
	}

	public Drawable getOKP() {
		return loadBitmapDrawable(OK_PRESSED_PNG);
	}
	public Drawable getPen() {
		return loadBitmapDrawable(PEN_PNG);
	}
	public Drawable getPenP() {
		return loadBitmapDrawable(PEN_PRESSED_PNG);
	}
	public Drawable getPhotoShoot() {
		return loadBitmapDrawable(PHOTO_SHOOT_PNG);
	}
	/**
	 * The cancel and OK buttons use the same two images, but under separate keys, so each button
	 * gets its own StateListDrawable instance.
	 */
	public StateListDrawable getPicPreviewBtnCalcelBg() {
		
		StateListDrawable buttonBackground = getStateListDrawable(PIC_PREVIEW_CANCEL_KEY);
		if (buttonBackground.getCurrent() == null) {	
			buttonBackground.addState(new int[] { -android.R.attr.state_pressed },
					loadNinePatch(PHOTO_BTN_PNG));
			buttonBackground.addState(new int[] { android.R.attr.state_pressed },
					loadNinePatch(PHOTO_BTN_PRESSED_PNG));
			buttonBackground.addState(new int[] { android.R.attr.state_focused },
					loadNinePatch(PHOTO_BTN_PRESSED_PNG));

			buttonBackground.addState(StateSet.WILD_CARD,
					loadNinePatch(PHOTO_BTN_PNG));
		}
		
		
		return buttonBackground;
	}
	public StateListDrawable getPicPreviewBtnOkBg() {

		StateListDrawable buttonBackground = getStateListDrawable(PIC_PREVIEW_OK_KEY);
		if (buttonBackground.getCurrent() == null) {
			buttonBackground.addState(new int[] { -android.R.attr.state_pressed },
					loadNinePatch(PHOTO_BTN_PNG));
			buttonBackground.addState(new int[] { android.R.attr.state_pressed },
					loadNinePatch(PHOTO_BTN_PRESSED_PNG));

			buttonBackground.addState(new int[] { android.R.attr.state_focused },
					loadNinePatch(PHOTO_BTN_PRESSED_PNG));

			buttonBackground.addState(StateSet.WILD_CARD,
					loadNinePatch(PHOTO_BTN_PNG));
		}
		return buttonBackground;
	}
	
	/**
	 * Skips the cache and decodes with default options, so each call returns a new Bitmap.
	 */
	public Bitmap getRecordInformer() {
		try {
			byte[] data = readZipEntry(RECORD_INFORMER_PNG);
			if (data == null) return null;
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getScreenHeightPixals() {
		return screenHeightPixels;
	}
	/**
	 * 获取屏幕尺寸大小
	 * @return 2 屏幕大小为10寸， 1 屏幕大小为7寸 ， 0 屏幕大小为5.5寸
	 */
	public int getScreenSize() {
		return screenSize;
	}

	public int getScreenWidthPixals() {
		return screenWidthPixels;
	}

	public Drawable getScrollDown() {
		return loadBitmapDrawable(SCROLL_DOWN_PNG);
	}

	public Drawable getScrollDownPressed()  {
		return loadBitmapDrawable(SCROLL_DOWN_PRESSED_PNG);
	}

	public Drawable getScrollUp() {
		return loadBitmapDrawable(SCROLL_UP_PNG);
	}
	
	public Drawable getScrollUpPressed() {
		return loadBitmapDrawable(SCROLL_UP_PRESSED_PNG);
	}
	
	/**
	 * A thrown exception leaves sealType null, so the next call tries the lookup again.
	 */
	public String getSealType() throws ConfigNotFoundException, BadFormatException {
		if (sealType == null) {
			sealType = loadConfigValue(SEAL_TYPE_KEY);
		}
		return sealType;
	}
	
	public String getServerCert() throws ConfigNotFoundException, BadFormatException {
		if (serverCert == null) {
			serverCert = loadConfigValue(SERVER_CERT_KEY);
		}
		return serverCert;
	}
	
	public Drawable getSigLocatorFrame() {
		return loadNinePatch(SIG_LOCATOR_FRAME_PNG);
	}
	
	public Drawable getSingleBackground() {
		return loadNinePatch(SINGLE_BACKGROUND_SMALL_PNG);
	}	

	public int getStatusBarHeight() {
		return statusBarHeight;
	}
	/**
	 * Reads the framework dimen "status_bar_height". Without a context or that resource it falls
	 * back to 48 dp, e.g. 96 px at ratio 2.0.
	 */
	public int getSystemBarHeight() {		
		if (context != null) {
			try {
				Resources resources = context.getResources();
				int resourceID = resources.getIdentifier(
						"status_bar_height", "dimen", "android");
				if (resourceID > 0) {
					return resources.getDimensionPixelSize(resourceID);
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
		return dipToPixel(48);
	}
	public Drawable getTwoScreenDoodleFrame() {
		return loadBitmapDrawable(TWO_SCREEN_DOODLE_FRAME_PNG);
	}

	public Drawable getTwoScreenEditBg() {
		return loadNinePatch(TWO_SCREEN_EDIT_BACKGROUND_PNG);
	}
	public Drawable getTwoScreenMainBg() {
		return loadNinePatch(TWO_SCREEN_BACKGROUND_PNG);
	}
	/**
	 * Compares the manifest's activities, fetched with GET_ACTIVITIES, with DECLARED_ACTIVITIES
	 * starting at index 0. Names not found are returned, and any exception returns the list built
	 * so far.
	 */
	public ArrayList<String> getUndeclaredActivities() {
		
		ArrayList<String> undeclared = new ArrayList<String>();
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_ACTIVITIES);
			ActivityInfo[] activities = packageInfo.activities;

			String[] declaredActivities = DeclaredActivities.DECLARED_ACTIVITIES;
			
			for (int iCount = 0; iCount <= 0; iCount++) {
				boolean found = false;
				if (activities != null) {
					for (ActivityInfo activityInfo : activities) {
						if (activityInfo.name.equals(declaredActivities[iCount])) {
							found = true;
							break;
						}
					}
				}
				if (!found) {
					undeclared.add(declaredActivities[iCount]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return undeclared;
	}
	/**
	 * Every entry of DECLARED_PERMISSIONS that is missing from the manifest's requested
	 * permissions is returned. When the app requests none, every entry is returned.
	 */
	public ArrayList<String> getUnsupportedPermissions() {
		ArrayList<String> notSupport = new ArrayList<String>();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_PERMISSIONS);

			String[] permissions = info.requestedPermissions;
			String[] declaredPermissions = RequiredPermissions.DECLARED_PERMISSIONS;
			for (int iCount = 0; iCount < declaredPermissions.length; iCount++) {
				
				boolean found = false;
				if (permissions != null) {
					for (String permission : permissions) {
						if (permission.equals(declaredPermissions[iCount])) {
							found = true;
							break;
						}
					}
				}
				if (!found) {
					notSupport.add(declaredPermissions[iCount]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notSupport;
	}
	public boolean isBelow7InchDevice() {
		return this.screenSize <= SCREEN_SIZE_7_INCH;
	}
	/** 
	 * FHD屏幕分辨率
	 */
	public boolean isFHDScreenRes() {
		// Compares pixel counts rather than each side: 1920x1080 gives 2,073,600 and passes, while
		// 1280x800 gives 1,024,000 and fails.
		return screenWidthPixels*screenHeightPixels >= 1920*1080;
	}
	/**
	 * Both ranges include their ends: 25 and 399 pass, while 40 and 400 fail.
	 */
	public boolean isSignDataType(int dataType) {
		return (20 <= dataType && dataType <= 39)
				|| (200 <= dataType && dataType <= 399);
	}
	/**
	 * Adds 1 before truncating, e.g. 300 px at ratio 2.0 gives 151.
	 */
	public int pixelToDp(int px) {
		return (int) (px / dpToPixelRatio + 1.0f);
	}
	/**
	 * Example: 300 px at ratio 2.0 gives 150 dp, times 0.45 is 67.5, plus 1 is 68.5, truncated to
	 * 68.
	 */
	public int pixelToPt(int px) {
		return (int) (px / dpToPixelRatio * PT_SCALE + 1);
	}
	/**
	 * Drops both contexts. Loading any asset afterward needs a new context from setContext or
	 * getInstance first.
	 */
	public void recycle() {
		clearBuffer();		
		context = null;
		savedContext = null;
	}
	/**
	 * Marks the metrics as stale so the restored context is measured on the next getInstance or
	 * checkNeedReConfig call.
	 */
	public void restoreContext() {
		context = savedContext;
		needsReconfig = true;
	}
	public void saveContext() {
		savedContext = context;
	}
	/**
	 * The old reference is cleared but its bitmap is not recycled, unlike in clearBuffer.
	 */
	public void setBitmapBuffer(Bitmap bitmap) {
		if (bitmapBuffer != null) {
			bitmapBuffer.clear();
		}
		bitmapBuffer = new SoftReference<Bitmap>(bitmap);
	}
	public void setContext(Context context) {
		this.context = context;
		refreshDisplayMetrics();
	}
	public void setHintSerial(Object object) {
		hintSerial = object;
	}



	
	
}
