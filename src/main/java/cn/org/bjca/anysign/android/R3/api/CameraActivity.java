/*
 * Shows a full-screen landscape camera screen or opens the system image chooser, depending on the
 * operation type in the launching intent. On the photo path, createCameraLayout builds the whole
 * view tree in code and wires the helper listeners. A captured bitmap then goes to
 * showPreviewPage, which rotates it by the sensor-derived orientation, shows it with confirm and
 * retake buttons, and starts a face-detect task. On the gallery path, onActivityResult copies the
 * chosen file to outputPath. Results go out through setResult and the FocusStateListener held by
 * CallbackHolder. The builders set fixed numeric view ids (1 to 9) that later lookups rely on, and
 * onSaveInstanceState and onCreate carry config, orientation, cameraId, outputPath and the preview
 * bitmap across recreation.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.bjca.anysign.android.R3.api.net.FileUtils;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;
import cn.org.bjca.anysign.android.R3.api.camera.FocusStateListener;
import cn.org.bjca.anysign.android.R3.api.camera.CallbackHolder;
import cn.org.bjca.anysign.android.R3.api.camera.CameraPreview;
import cn.org.bjca.anysign.android.R3.api.camera.OrientationDetector;
import cn.org.bjca.anysign.android.R3.api.camera.PhotoConfig;
import cn.org.bjca.anysign.android.R3.api.camera.PhotoManager;
import cn.org.bjca.anysign.android.R3.api.canvas.MatrixTransformHelper;
import cn.org.bjca.anysign.android.R3.api.canvas.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍照界面
 */
public class CameraActivity extends Activity implements SensorEventListener {
	
	/**
	 * 操作类型
	 */
	public static final String BUNDLE_OPER_TYPE = "BUNDLE_OPER_TYPE";
	
	/**
	 * 拍照
	 */
	public static final int BUNDLE_OPER_TYPE_PHOTO = 1;
	
	/**
	 * 从相册中选取
	 */
	public static final int BUNDLE_OPER_TYPE_GALLERY = 2;
	
	/**
	 * 请求相册的request code
	 */
	public static final int REQUEST_CODE_GALLERY = 99;
	
	/**
	 * 配置项的key
	 */
	public static final String BUNDLE_PHOTO_CONFIG_KEY = "BUNDLE_PHOTO_CONFIG_KEY";
	
	/**
	 * 保存实例状态Bundle的key。拍照成功后保存预览
	 */
	private static final String PREVIEW_SAVED_KEY = "IS_PREVIEW_SAVED";
	
	/**
	 * 保存实例状态Bundle的key。保存的预览图
	 */
	private static final String PREVIEW_IMAGE_KEY = "BUNDLE_PREVIEW_IMAGE";
	
	/**
	 * 保存实例状态Bundle的key。拍照所得图片保存的位置
	 */
	private static final String IMAGE_BUFFER_LOCATION_KEY = "BUNDLE_IMAGE_BUFFER_LOCATION";
	
	/**
	 * 保存实例状态Bundle的key。摄像头的id
	 */
	private static final String CAMERA_ID_KEY = "BUNDLE_CAMERA_ID";
	
	/**
	 * 保存实例状态Bundle的key。横竖屏的标志位
	 */
	private static final String ORIENTATION_KEY = "BUNDLE_ORIENTATION";
	
	/**
	 * The STATE_ constants are compared with orientation, which counts quarter turns, so each
	 * value times 90 gives the degrees used by rotateViews and showPreviewPage.
	 */
	private static final int STATE_PREVIEW = 1;
	
	/**
	 * Orientation 2 means a 180-degree turn; applyOrientation maps it to reverse landscape.
	 */
	private static final int STATE_LANDSCAPE = 2;
	
	/**
	 * Orientation 3 means a 270-degree turn; for the front camera, showPreviewPage adds an extra
	 * half turn in this case.
	 */
	private static final int STATE_REVERSE = 3;
	
	private static final int STATE_REVERSE_LANDSCAPE = 4;
	
	private static final int STATE_5 = 5;
	
	private static final int STATE_6 = 6;
	
	private static final int STATE_7 = 7;
	
	private static final int STATE_8 = 8;
	
	private static final int STATE_9 = 9;
	
	/**
	 * 竖屏
	 */
	private static final int ORIENTATION_PORTRAIT = 1;
	
	/**
	 * 加速度传感器
	 */
	private Sensor accelerometer;
	
	/**
	 * 传感器控制器
	 */
	private SensorManager sensorManager;
	
	/**
	 * Created in initSensors with the display rotation at that moment, and fed raw accelerometer
	 * values by onSensorChanged.
	 */
	private OrientationDetector orientationListener;
	
	/**
	 * Bit 1 is set by the first accelerometer event; onSensorChanged forwards readings only once
	 * that bit is set.
	 */
	private int sensorFlags = 0;
	
	/**
	 * 预览的bitmap
	 */
	Bitmap previewBitmap;
	
	/**
	 * 拍照所得图片保存的位置
	 */
	String outputPath;
	
	/**
	 * 配置项的key
	 */
	private int configKey;
	
	/**
	 * 摄像头
	 */
	CameraPreview preview;
	
	/**
	 * 配置项
	 */
	PhotoConfig config;
	
	/**
	 * 摄像头布局
	 */
	private FrameLayout cameraLayout;
	
	/**
	 * 图片预览布局
	 */
	private RelativeLayout resultLayout;
	
	/**
	 * 本Activity
	 */
	private Activity activity = this;
	
	/**
	 * 摄像头的id
	 */
	int cameraId = 0;
	
	/**
	 * 是否已保存预览
	 */
	boolean previewSaved = false;
	
	boolean takingPicture = false;
	
	boolean isProcessing = false;
	
	/**
	 * Reset to 1 each time createCameraLayout builds the camera screen.
	 */
	int faceCount = 1;
	
	boolean focusing = false;
	
	/**
	 * 当前屏幕方向，153表示尚未确定
	 */
	int orientation = 0;
	
	/**
	 * 是否处于摄像头预览状态
	 */
	boolean isPreviewing = true;
	
	/**
	 * Built during field initialisation, so it holds a reference to this activity from
	 * construction on.
	 */
	Camera.PictureCallback pictureCallback = new PictureTakenCallback(this);
	
	/**
	 * 当在不同角度间切换时，获取转移动画
	 * 
	 * @return List<Float> x0, x1, y0, y1
	 */
	final List<Float> getTranslationCoords(int fromDegrees, int toDegrees) {
		// Entries are added in the order x0, x1, y0, y1, which matches TranslateAnimation's fromX,
		// toX, fromY, toY arguments; x0 and y0 stay 0, so the tip text starts from where it
		// currently is.
		List<Float> res = new ArrayList<Float>();
		float x0 = 0, x1 = 0, y0 = 0, y1 = 0;
		
		int w, h;
		TipsConfig tipsConfig = config.getTipsConfig();
		
		// Width and height are read from the default display at call time, so they follow whatever
		// orientation is active when the animation starts.
		w = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		h = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		
		// Only target angles -90, -180 and -270 move the text; any other pair, such as a return to
		// 0, leaves all four values at 0. Example: w=1280, h=720, top=10, left=right=0, going from
		// 0 to -90 gives x1 = -(720-40)/2 = -340 and y1 = -640+20 = -620.
		if ((fromDegrees == 0) && (toDegrees == -90) ||
			(fromDegrees == -180) && (toDegrees == -90) ||
			(fromDegrees == -270) && (toDegrees == -90)) {
			// top<<2 is top*4 and top<<1 is top*2; the division is done in int before the result
			// is stored as a float, so odd differences are truncated.
			x1 = -(h - (tipsConfig.top << 2))/2 + tipsConfig.left - tipsConfig.right;
			y1 = -(w/2) + (tipsConfig.top<<1);
		} else if ((fromDegrees == -90) && (toDegrees == -180) ||
				   (fromDegrees == -270) && (toDegrees == -180) ||
				   (fromDegrees == 0) && (toDegrees == -180)) {
			// A half turn only moves the text vertically, by the screen height less four times the
			// top padding.
			y1 = -h + (tipsConfig.top<<2);
		} else if ((fromDegrees == 0) && (toDegrees == -270) ||
				   (fromDegrees == -180) && (toDegrees == -270) ||
				   (fromDegrees == -90) && (toDegrees == -270)) {
			// Mirror of the -90 case: the same distances with the horizontal sign flipped.
			x1 = (h - (tipsConfig.top << 2))/2 - tipsConfig.left + tipsConfig.right;
			y1 = -(w/2) + (tipsConfig.top<<1);
		}
		
		res.add(x0);
		res.add(x1);
		res.add(y0);
		res.add(y1);
		
		return res;
	}
	
	/**
	 * 初始化摄像头界面
	 */
	private void initCamera() {
		// Locks the activity to landscape before building the layout, so the camera view is always
		// laid out in one orientation and rotation is shown by animation instead.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		ConfigManager.getInstance(this, null).setContext(this);
		
		createCameraLayout();
		
		initSensors();
		
		// Set after the layout and sensors so that rotateViews ignores changes until something
		// stores a real quarter-turn value here.
		orientation = 153;
		isPreviewing = true;
	}
	
	/**
	 * 翻转屏幕
	 */
	void rotateViews(int newOrientation) {
		// Nothing animates when the angle is unchanged or still unknown (153).
		if ((newOrientation == orientation) || (orientation == 153)) {
			return;
		}
		
		View v1, v2, v3;
		TextView t;
		// Ids 6 to 9 are set in createCameraLayout; when the result page is the content, these
		// lookups return null, which is why each startAnimation below is null-checked.
		v1 = findViewById(6);	//拍照按钮
		v2 = findViewById(7);	//下一个文字说明
		v3 = findViewById(8);	//上一个文字说明
		t = (TextView) findViewById(9);	//提示文字
		
		// Angles are negated quarter turns. Example: from orientation 0 to 1 gives fromDegrees 0
		// and toDegrees -90.
		int fromDegrees = -(orientation*90);
		int toDegrees = -(newOrientation*90);
		RotateAnimation aRotate1 = new RotateAnimation(fromDegrees, toDegrees, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		aRotate1.setDuration(500);
		aRotate1.setFillAfter(true);	//动画开始后，固定结束时的状态
		RotateAnimation aRotate2 = new RotateAnimation(fromDegrees, toDegrees, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		aRotate2.setDuration(500);
		aRotate2.setFillAfter(true);
		
		RotateAnimation aRotate3 = new RotateAnimation(fromDegrees, toDegrees, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// The tip text rotates and moves in 50 ms, while the button and labels turn over 500 ms.
		aRotate3.setDuration(50);
		aRotate3.setFillAfter(true);
		
		TranslateAnimation trans = new TranslateAnimation(
				getTranslationCoords(fromDegrees, toDegrees).get(0), 
				getTranslationCoords(fromDegrees, toDegrees).get(1), 
				getTranslationCoords(fromDegrees, toDegrees).get(2), 
				getTranslationCoords(fromDegrees, toDegrees).get(3));
		trans.setDuration(50);
		trans.setFillAfter(true);
		
		// AnimationSet(true) makes the translation and rotation share one interpolator; fill-after
		// keeps the tip at its end position.
		AnimationSet set1 = new AnimationSet(true);
		set1.addAnimation(trans);
		set1.addAnimation(aRotate3);
		set1.setFillAfter(true);
		
		if (null != v1) v1.startAnimation(aRotate1);
		if (null != v2) v2.startAnimation(aRotate2);
		// Both text labels run the same RotateAnimation instance, aRotate2.
		if (null != v3) v3.startAnimation(aRotate2);
		if (null != t) t.startAnimation(set1);
	}
	
	/**
	 * 保存bitmap，完成后退出
	 * @throws Exception 
	 */
	void saveAndFinish(final Bitmap bitmap) throws Exception {
		// The bitmap is written on a new thread while setResult and finish run at once, so the
		// caller gets RESULT_OK before the write is done.
		new Thread(new BitmapSaveTask(CameraActivity.this, bitmap)).start();
		
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	/**
	 * 通知回调对象
	 */
	static void notifyCallback(final boolean result) {
		// Reports through onFocusResult; with no registered listener the result is dropped.
		final FocusStateListener callback = CallbackHolder.getInstance().getListener();
		if (null != callback)
			callback.onFocusResult(result);
	}
	
	/**
	 * 判断是否已保存预览
	 */
	private static boolean isPreviewSaved(final Bundle savedInstanceState) {
		// False on a first launch (null bundle) and when the flag was never stored.
		return (null != savedInstanceState) && savedInstanceState.getBoolean(PREVIEW_SAVED_KEY);
	}
	
	/**
	 * 创建摄像头视图布局
	 */
	final void createCameraLayout() {
		Activity self = this;
		// The ConfigManager instance supplies screen size, dip conversion and drawables for every
		// view built below.
		final ConfigManager lManager = ConfigManager.getInstance(this, null);
		
		//根布局
		final FrameLayout cameraLayout = new FrameLayout(self);
		FrameLayout.LayoutParams lpCameraLayout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		cameraLayout.setLayoutParams(lpCameraLayout);
		cameraLayout.setBackgroundColor(Color.BLACK);
		
		//摄像头预览视图
		final RelativeLayout previewLayout = new RelativeLayout(self);
		RelativeLayout.LayoutParams lpPreviewLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		previewLayout.setLayoutParams(lpPreviewLayout);
		
		//控制摄像头布局的居中。保证图片居中
		final CameraPreview preview = new CameraPreview(self, 1280, 720, 
				config.isUseFrontCam(), 
				config.getQuality(), false);
		RelativeLayout.LayoutParams lpPreview = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		preview.setLayoutParams(lpPreview);
		// Id 5 lets the code further down fetch this preview back out of cameraLayout.
		preview.setId(5);
		((RelativeLayout.LayoutParams) preview.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		//控件布局（覆盖在摄像头视图上面）
		RelativeLayout ctrlLayout = new RelativeLayout(self);
		FrameLayout.LayoutParams lpCtrlLayout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT);
		ctrlLayout.setLayoutParams(lpCtrlLayout);
		
		//右侧按钮栏，宽度为屏幕宽度的1/8
		FrameLayout vBtLayout = new FrameLayout(self);
		RelativeLayout.LayoutParams lpVBtLayout = new RelativeLayout.LayoutParams(
				lManager.getScreenWidthPixals() / 8, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		vBtLayout.setLayoutParams(lpVBtLayout);
		((RelativeLayout.LayoutParams) vBtLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		vBtLayout.setBackgroundColor(Color.parseColor("#46000000"));
		
		final RelativeLayout btLayout = new RelativeLayout(self);
		FrameLayout.LayoutParams lpBtLayout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		btLayout.setLayoutParams(lpBtLayout);
		
		ImageButton btRect = new ImageButton(self);
		RelativeLayout.LayoutParams lpBtRect = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpBtRect.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		btRect.setLayoutParams(lpBtRect);
		btRect.setBackgroundColor(Color.TRANSPARENT);
		btRect.setImageDrawable(lManager.getPhotoShoot());
		// Id 6 is used by rotateViews and by the click wiring at the end of this method.
		btRect.setId(6);
		
		//添加提示问题文字
		final TextView tips = new TextView(self);
		RelativeLayout.LayoutParams lpTips = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Message, size, colour and padding all come from tipsConfig; left, top and right padding
		// are converted from dip, and the bottom padding is 0.
		TipsConfig tipsConfig = config.getTipsConfig();
		lpTips.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		tips.setLayoutParams(lpTips);
		tips.setText(tipsConfig.msg);
		tips.setTextSize(tipsConfig.msgSize);
		tips.setTextColor(tipsConfig.color);
		tips.setPadding(lManager.
				dipToPixel(tipsConfig.left), 
				lManager.dipToPixel(tipsConfig.top), 
				lManager.dipToPixel(tipsConfig.right), 
				0);
		// Id 9 is the tip text that rotateViews moves and rotates.
		tips.setId(9);
		
		//添加提示
		LinearLayout tLayout = new LinearLayout(self);
		RelativeLayout.LayoutParams lpTLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Keeps the label, switch and label column 40 fitted pixels above the bottom of the bar.
		lpTLayout.bottomMargin = lManager.getFitPxSize(40);
		lpTLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lpTLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		tLayout.setLayoutParams(lpTLayout);
		tLayout.setOrientation(LinearLayout.VERTICAL);
		tLayout.setGravity(Gravity.CENTER);
		
		final TextView next = new TextView(self);
		// Id 7 is the upper label that rotateViews turns.
		next.setId(7);
		next.setTextSize(15);
		next.setTextColor(Color.WHITE);
		next.setText(UiTexts.nextText);
		
		LinearLayout.LayoutParams lpNext = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpNext.bottomMargin = lManager.dipToPixel(5);
		next.setLayoutParams(lpNext);
		
		final TextView prev = new TextView(self);
		// Id 8 is the lower label that rotateViews turns.
		prev.setId(8);
		prev.setTextSize(15);
		prev.setTextColor(Color.WHITE);
		prev.setText(UiTexts.previousText);
		
		LinearLayout.LayoutParams lpPrev = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpPrev.topMargin = lManager.dipToPixel(5);
		prev.setLayoutParams(lpPrev);
		
		//切换摄像头的按钮
		final CheckBox face = new CheckBox(self);
		LinearLayout.LayoutParams lpFace = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		face.setLayoutParams(lpFace);
		face.setBackgroundDrawable(lManager.getCameraSwitchBg());
		// A transparent button drawable hides the check mark, so only the switch background shows.
		face.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// Without a front camera the switch is disabled and gets no listener; otherwise its
		// checked state starts from config.isUseFrontCam.
		if (!PhotoManager.hasFrontCamera()) {// 不支持前置摄像头
			face.setEnabled(false);
		} else {
			face.setChecked(config.isUseFrontCam());
			face.setOnCheckedChangeListener(new 
					FaceCheckChangeListener(this, face, preview));
		}
		
		// The vertical column order is next label, camera switch, previous label.
		tLayout.addView(next);
		tLayout.addView(face);
		tLayout.addView(prev);
		
		//设置相机预览层（位于最底层，以便显示其它控件）
		previewLayout.addView(preview);
		
		btLayout.addView(btRect);
		btLayout.addView(tLayout);
		
		vBtLayout.addView(btLayout);
		
		ctrlLayout.addView(vBtLayout);
		ctrlLayout.addView(tips);
		
		// The preview layer is added first, so the control layer is drawn on top of it.
		cameraLayout.addView(previewLayout);
		cameraLayout.addView(ctrlLayout);
		
		//schedule a runnable to run after layout is created for size info
		cameraLayout.post(new PreviewAddTask(this, preview, self, previewLayout));
		
		this.cameraLayout = cameraLayout;
		
		//获取预览层控件
		CameraPreview lPreview = (CameraPreview) cameraLayout.findViewById(5);
		this.preview = lPreview;
		
		faceCount = 1;
		
		// Face detection runs only when config is present and enables it; the task is posted so it
		// runs after the preview has been laid out.
		if ((null != config) && config.isOpenFaceDetection())	//判断人脸检测是否开启，是，进行检测
			lPreview.post(new ViewSizeTask(this, lPreview));
		
		// CaptureResultHandler receives the preview's capture results.
		lPreview.setCallback(new CaptureResultHandler(this));
		
		ImageButton btn = (ImageButton) cameraLayout.findViewById(6);

		final AutoFocusHandler afHandler = new AutoFocusHandler(this, lPreview);
		
		// A tap on the shutter button goes through FocusClickListener, which is given the preview
		// and the shared auto-focus handler.
		btn.setOnClickListener(new FocusClickListener(this, lPreview, afHandler));
		
		//设置view
		setContentView(cameraLayout);
		
		isPreviewing = true;
	}
	
	/**
	 * 显示预览
	 */
	void showPreviewPage(final Bitmap image) {
		
		// Marks the result page as active and stops the camera preview before the content is
		// swapped.
		isPreviewing = false;
		
		if (null != preview)
			preview.stopPreview();
		
		//根布局
		RelativeLayout resultLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams lpResultLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		resultLayout.setLayoutParams(lpResultLayout);
		resultLayout.setBackgroundColor(Color.BLACK);
		
		//预览图
		ZoomImageView imageView = new ZoomImageView(activity);
		RelativeLayout.LayoutParams lpImageView = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(lpImageView);
		imageView.setId(1);
		((RelativeLayout.LayoutParams) imageView.getLayoutParams()).
			addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		FrameLayout btLayout = new FrameLayout(activity);
		RelativeLayout.LayoutParams lpBtLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				ConfigManager.getInstance(this, null).getScreenHeightPixals() / 7);
		btLayout.setLayoutParams(lpBtLayout);
		btLayout.setId(2);
		
		//按钮布局
		LinearLayout btMainLayout = new LinearLayout(activity);
		RelativeLayout.LayoutParams lpBtMainLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		btMainLayout.setLayoutParams(lpBtMainLayout);
		
		//确定按钮
		Button okBtn = new Button(activity);
		okBtn.setId(3);
		LinearLayout.LayoutParams lpOk = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		okBtn.setLayoutParams(lpOk);
		okBtn.setText("\u786e\u5b9a");
		okBtn.setTextColor(Color.WHITE);
		okBtn.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnOkBg());
		
		//取消按钮
		Button cancelBtn = new Button(activity);
		cancelBtn.setId(4);
		LinearLayout.LayoutParams lpCancel = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		cancelBtn.setLayoutParams(lpCancel);
		cancelBtn.setText("\u91cd\u65b0\u62cd\u7167");
		cancelBtn.setTextColor(Color.WHITE);
		cancelBtn.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnCalcelBg());
		
		btMainLayout.addView(okBtn);
		btMainLayout.addView(cancelBtn);
		
		btLayout.addView(btMainLayout);
		
		resultLayout.addView(imageView);
		resultLayout.addView(btLayout);
		
		this.resultLayout = resultLayout;
		
		setContentView(this.resultLayout);
		
		// Tapping the image runs VisibilityToggleListener on the button bar.
		this.resultLayout.findViewById(1).setOnClickListener(new VisibilityToggleListener(CameraActivity.this, btLayout));
		
		// Id 1 is the ZoomImageView added to the result layout that was just set as content.
		ZoomImageView iv = (ZoomImageView) findViewById(1);
		
		final Bitmap converted;
		
		Matrix m = new Matrix();
		
		// Rotates by orientation*90 around the image center so the saved picture matches the
		// device angle at capture time; 153 (not yet known) turns nothing, as in rotateViews.
		m.postRotate(orientation == 153 ? 0 : orientation*90, image.getWidth()>>1, image.getHeight()>>1);
		
		// cameraId comes from configurePictureSize or from the restored instance state.
		Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        	// Front-camera images get an extra half turn when orientation is 1 or 3. Example:
        	// orientation 1 gives 90 + 180 = 270 degrees in total.
        	if ((orientation == STATE_REVERSE) ||
        		(orientation == ORIENTATION_PORTRAIT)) {//对于不同的旋转方向，应该做不同的工作
        		m.postRotate(180, image.getWidth()>>1, image.getHeight()>>1);
        	}
        }
		
		// Applies the matrix to the full image; filter is false, so no bilinear smoothing is used.
		converted = Bitmap.createBitmap(image, 0, 0, 
        		image.getWidth(), 
        		image.getHeight(), m, false);
		
		// The bitmap passed in is recycled here; callers must not draw or save it after this call.
		image.recycle();
		
		iv.setImageBitmap(converted);
		
		final Button ok = (Button) this.resultLayout.findViewById(3);
		final Button cancel = (Button) this.resultLayout.findViewById(4);
		
		// One listener serves both buttons; it is given both button references and the converted
		// bitmap.
		final CaptureClickListener clickListener = new CaptureClickListener(this, ok, converted, cancel);
		
		// Runs face detection on the rotated bitmap while showing the analysing text.
		new FaceDetectTask(this, activity, UiTexts.analyzingText, converted).execute("");
		
		ok.setOnClickListener(clickListener);
		cancel.setOnClickListener(clickListener);
	}
	
	/**
	 * Unlike notifyCallback, this reports through onFocusStateChanged; onActivityResult uses it
	 * after a successful gallery copy.
	 */
	private static void notifyCaptureDone(final boolean result) {
		final FocusStateListener callback = CallbackHolder.getInstance().getListener();
		if (null != callback)
			callback.onFocusStateChanged(result);
	}
	
	/**
	 * 重新进入Camera界面
	 */
	void resetCamera() {
		// Same sequence as at first entry: lock to landscape, point ConfigManager at this
		// activity, rebuild the camera view, recreate the sensor objects, then mark the
		// orientation as unknown.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		ConfigManager.getInstance(this, null).setContext(this);
		
		createCameraLayout();
		
		initSensors();
		
		orientation = 153;
		isPreviewing = true;
	}
	
	/**
	 * 读取intent中的信息，根据使用意图，进行不同的操作
	 */
	private void readIntentExtras() {
		//读取intent
		final Bundle extras = getIntent().getExtras();
		// outputPath is the destination for the gallery copy and for the taken photo; configKey
		// selects the PhotoConfig and is written back in onSaveInstanceState.
		outputPath = extras.getString(MediaStore.EXTRA_OUTPUT);
		configKey = extras.getInt(BUNDLE_PHOTO_CONFIG_KEY);
		// PhotoManager.getInstance is called first so that the static getConfig lookup has its
		// manager.
		PhotoManager.getInstance(this);
		
		this.config = PhotoManager.getConfig(configKey);
		
		//根据操作类型，作出不同操作
		final int operType;
		
		// Type 1 builds the camera screen and type 2 opens the chooser; any other value, including
		// a missing key (getInt gives 0), cancels and finishes.
		if ((operType = extras.getInt(BUNDLE_OPER_TYPE)) == BUNDLE_OPER_TYPE_PHOTO) {
			createCameraLayout();
		} else if (operType == BUNDLE_OPER_TYPE_GALLERY) {
			final Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent,  "Select Picture"), REQUEST_CODE_GALLERY);
		} else {
			setResult(Activity.RESULT_CANCELED);
			notifyCallback(false);
			finish();
		}
	}
	
	/**
	 * 配置摄像头参数，主要是分辨率和图片质量
	 */
	void configurePictureSize() {
		//获取到camera的实例对象
		final Camera lCamera = preview.getCamera();
		// cameraId is refreshed from the preview even when the method then returns early.
		cameraId = preview.getCameraId();
		
		if ((lCamera == null) || (config == null))
			return;
		
		try {
			//当前拍照参数
			final Camera.Parameters lParameters = lCamera.getParameters();
			
			//设置分辨率
			final List<Camera.Size> cs = lParameters.getSupportedPictureSizes();
			
			int w = config.getWidth();
			int h = config.getHeight();
			int minDiff;
			int diff;
			
			// If either preview dimension is 0, the target is the configured picture size;
			// otherwise it is the configured preview size.
			if ((config.getPreviewWidth() == 0) ||
			    (config.getPreviewHeight() == 0)) {
				minDiff = Integer.MAX_VALUE;
				// Picks the supported size with the smallest sum of width and height differences.
				// Example: for target 1280x960, 1920x1080 scores 640+120=760 and 1280x720 scores
				// 240, so 1280x720 wins; on a tie the earlier size stays because the test is
				// strict.
				for (Camera.Size s : cs) {
					diff = Math.abs(s.width - config.getWidth()) + 
						Math.abs(s.height - config.getHeight());
					if (minDiff > diff) {
						minDiff = diff;
						w = s.width;
						h = s.height;
					}
				}
			} else {
				minDiff = Integer.MAX_VALUE;
				for (Camera.Size s : cs) {
					diff = Math.abs(s.width - config.getPreviewWidth()) + 
						Math.abs(s.height - config.getPreviewHeight());
					if (minDiff > diff) {
						minDiff = diff;
						w = s.width;
						h = s.height;
					}
				}
			}
			
			// With an empty size list, w and h keep the configured picture size.
			lParameters.setPictureSize(w, h);
			lParameters.setJpegQuality(config.getQuality());
			
			lCamera.setParameters(lParameters);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 从相册中选择图片（过滤图片文件的目录）
	 */
	private void startGalleryPicker() {
		// Opens the same chooser as readIntentExtras; the result comes back to onActivityResult
		// with REQUEST_CODE_GALLERY.
		final Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,  "Select Picture"), REQUEST_CODE_GALLERY);
	}
	
	/**
	 * 创建摄像头视图布局
	 */
	private FrameLayout createCameraView() {
		// Builds the same camera view tree as createCameraLayout and returns it, without setting
		// it as content, storing fields, or attaching the shutter, capture or face-detect
		// handlers.
		final Activity activity = this.activity;
		final ConfigManager lManager = ConfigManager.getInstance(this, null);
		
		//根布局
		FrameLayout cameraLayout = new FrameLayout(activity);
		FrameLayout.LayoutParams lpCameraLayout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		cameraLayout.setLayoutParams(lpCameraLayout);
		cameraLayout.setBackgroundColor(Color.BLACK);
		
		//摄像头预览视图
		RelativeLayout previewLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams lpPreviewLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		previewLayout.setLayoutParams(lpPreviewLayout);
		
		//控制摄像头布局的居中。保证图片居中
		final CameraPreview preview = new CameraPreview(activity, 1280, 720, 
				config.isUseFrontCam(), 
				config.getQuality(), false);
		RelativeLayout.LayoutParams lpPreview = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		preview.setLayoutParams(lpPreview);
		preview.setId(5);
		((RelativeLayout.LayoutParams) preview.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		//控件布局（覆盖在摄像头视图上面）
		RelativeLayout ctrlLayout = new RelativeLayout(activity);
		FrameLayout.LayoutParams lpCtrlLayout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT);
		ctrlLayout.setLayoutParams(lpCtrlLayout);
		
		//右侧按钮栏，宽度为屏幕宽度的1/8
		FrameLayout vBtLayout = new FrameLayout(activity);
		RelativeLayout.LayoutParams lpVBtLayout = new RelativeLayout.LayoutParams(
				lManager.getScreenWidthPixals() / 8, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		vBtLayout.setLayoutParams(lpVBtLayout);
		((RelativeLayout.LayoutParams) vBtLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		vBtLayout.setBackgroundColor(Color.parseColor("#46000000"));
		
		RelativeLayout btLayout = new RelativeLayout(activity);
		FrameLayout.LayoutParams lpBtLayout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		btLayout.setLayoutParams(lpBtLayout);
		
		ImageButton btRect = new ImageButton(activity);
		RelativeLayout.LayoutParams lpBtRect = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpBtRect.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		btRect.setLayoutParams(lpBtRect);
		btRect.setBackgroundColor(Color.TRANSPARENT);
		btRect.setImageDrawable(lManager.getPhotoShoot());
		btRect.setId(6);
		
		//添加提示问题文字
		final TextView tips = new TextView(activity);
		RelativeLayout.LayoutParams lpTips = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		TipsConfig tipsConfig = config.getTipsConfig();
		lpTips.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		tips.setLayoutParams(lpTips);
		tips.setText(tipsConfig.msg);
		tips.setTextSize(tipsConfig.msgSize);
		tips.setTextColor(tipsConfig.color);
		tips.setPadding(lManager.
				dipToPixel(tipsConfig.left), 
				lManager.dipToPixel(tipsConfig.top), 
				lManager.dipToPixel(tipsConfig.right), 
				0);
		tips.setId(9);
		
		//添加提示
		LinearLayout tLayout = new LinearLayout(activity);
		RelativeLayout.LayoutParams lpTLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpTLayout.bottomMargin = lManager.getFitPxSize(40);
		lpTLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lpTLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		tLayout.setLayoutParams(lpTLayout);
		tLayout.setOrientation(LinearLayout.VERTICAL);
		tLayout.setGravity(Gravity.CENTER);
		
		final TextView next = new TextView(activity);
		next.setId(7);
		next.setTextSize(15);
		next.setTextColor(Color.WHITE);
		next.setText(UiTexts.nextText);
		
		LinearLayout.LayoutParams lpNext = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpNext.bottomMargin = lManager.dipToPixel(5);
		next.setLayoutParams(lpNext);
		
		final TextView prev = new TextView(activity);
		prev.setId(8);
		prev.setTextSize(15);
		prev.setTextColor(Color.WHITE);
		prev.setText(UiTexts.previousText);
		
		LinearLayout.LayoutParams lpPrev = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpPrev.topMargin = lManager.dipToPixel(5);
		prev.setLayoutParams(lpPrev);
		
		//切换摄像头的按钮
		final CheckBox face = new CheckBox(activity);
		LinearLayout.LayoutParams lpFace = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		face.setLayoutParams(lpFace);
		face.setBackgroundDrawable(lManager.getCameraSwitchBg());
		face.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		if (!PhotoManager.hasFrontCamera()) {// 不支持前置摄像头
			face.setEnabled(false);
		} else {
			face.setChecked(config.isUseFrontCam());
			face.setOnCheckedChangeListener(new 
					FaceCheckChangeListener(this, face, preview));
		}
		
		tLayout.addView(next);
		tLayout.addView(face);
		tLayout.addView(prev);
		
		//设置相机预览层（位于最底层，以便显示其它控件）
		previewLayout.addView(preview);
		
		btLayout.addView(btRect);
		btLayout.addView(tLayout);
		
		vBtLayout.addView(btLayout);
		
		ctrlLayout.addView(vBtLayout);
		ctrlLayout.addView(tips);
		
		cameraLayout.addView(previewLayout);
		cameraLayout.addView(ctrlLayout);
		
		//schedule a runnable to run after layout is created for size info
		cameraLayout.post(new PreviewAddTask(this, preview, activity, previewLayout));
		
		return cameraLayout;
	}
	
	/**
	 * 创建图片预览布局
	 */
	private RelativeLayout createPreviewView() {
		//根布局
		RelativeLayout resultLayout = new RelativeLayout(activity);
		// Builds the result page with ids 1 to 4, with no image and no listeners, and returns it
		// to the caller.
		RelativeLayout.LayoutParams lpResultLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		resultLayout.setLayoutParams(lpResultLayout);
		resultLayout.setBackgroundColor(Color.BLACK);
		
		//预览图
		ZoomImageView imageView = new ZoomImageView(activity);
		RelativeLayout.LayoutParams lpImageView = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(lpImageView);
		imageView.setId(1);
		((RelativeLayout.LayoutParams) imageView.getLayoutParams()).
			addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		FrameLayout btLayout = new FrameLayout(activity);
		RelativeLayout.LayoutParams lpBtLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				ConfigManager.getInstance(this, null).getScreenHeightPixals() / 7);
		btLayout.setLayoutParams(lpBtLayout);
		btLayout.setId(2);
		
		//按钮布局
		LinearLayout btMainLayout = new LinearLayout(activity);
		RelativeLayout.LayoutParams lpBtMainLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		btMainLayout.setLayoutParams(lpBtMainLayout);
		
		//确定按钮
		Button okBtn = new Button(activity);
		okBtn.setId(3);
		LinearLayout.LayoutParams lpOk = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		okBtn.setLayoutParams(lpOk);
		okBtn.setText("\u786e\u5b9a");
		okBtn.setTextColor(Color.WHITE);
		okBtn.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnOkBg());
		
		//取消按钮
		Button cancelBtn = new Button(activity);
		cancelBtn.setId(4);
		LinearLayout.LayoutParams lpCancel = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		cancelBtn.setLayoutParams(lpCancel);
		cancelBtn.setText("\u91cd\u65b0\u62cd\u7167");
		cancelBtn.setTextColor(Color.WHITE);
		cancelBtn.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnCalcelBg());
		
		btMainLayout.addView(okBtn);
		btMainLayout.addView(cancelBtn);
		
		btLayout.addView(btMainLayout);
		
		resultLayout.addView(imageView);
		resultLayout.addView(btLayout);
		
		return resultLayout;
	}

	/**
	 * 根据传感器更新，判断此时的屏幕方向。
	 */
	boolean applyOrientation() {
		// An orientation of 0 changes nothing and returns false.
		if (orientation == 0)
			return false;
		
		// Orientations 1 and 3 request portrait or reverse portrait and return true; 2 requests
		// reverse landscape and returns false; any other value, including 153, returns false
		// without a request.
		if (orientation == ORIENTATION_PORTRAIT) {
			// The flag is written by onSaveInstanceState, so if the activity is recreated,
			// onCreate takes the restore branch and shows the saved preview.
			previewSaved = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			return true;
		} else if (orientation == STATE_LANDSCAPE) {
			previewSaved = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			return false;
		} else if (orientation == STATE_REVERSE) {
			previewSaved = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			return true;
		}
		
		return false;
	}
	
	/**
	 * 初始化重力传感器
	 */
	final void initSensors() {
		final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The current display rotation is the starting point given to OrientationDetector.
		int rotation = windowManager.getDefaultDisplay().getRotation();
		
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// getDefaultSensor returns null on a device without an accelerometer.
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		orientationListener = new OrientationDetector(rotation);
		// ZoomChangeListener receives the orientation changes that the detector works out.
		orientationListener.setListener(new ZoomChangeListener(this));
	}
	
	@Override
	public void finish() {
		super.finish();
		// Restores the ConfigManager context that onCreate saved with saveContext before switching
		// it to this activity.
		ConfigManager.getInstance(this, null).restoreContext();
	}

	/**
	 * Accuracy changes are ignored; only the values matter.
	 */
	@Override
	public void onAccuracyChanged(final Sensor sensor, 
								  final int accuracy) {
		
	}

	@Override
	protected void onActivityResult(final int requestCode, 
							        final int resultCode,
							        final Intent data) {
		// Any other request code, a missing intent or a missing URI counts as a cancel; resultCode
		// itself is not checked.
		if ((requestCode != REQUEST_CODE_GALLERY) || (data == null) || data.getData() == null) {
			setResult(Activity.RESULT_CANCELED);
			notifyCallback(false);
		} else if (requestCode == REQUEST_CODE_GALLERY) {
			final Uri uri = data.getData();
			// Asks the content resolver for the file-path column of the chosen image.
			final Cursor cursor = getContentResolver().query(uri, 
					new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
			// No cursor, no row or no file path (a document or cloud provider) is a failed copy.
			final String path = (cursor != null && cursor.moveToFirst()) ? cursor.getString(0) : null;
			if (cursor != null) cursor.close();
			
			//拷贝文件
			if (path != null && FileUtils.copyFile(path, outputPath)) {//成功
				setResult(Activity.RESULT_OK);
				notifyCaptureDone(true);
			} else {
				MatrixTransformHelper.
					logThrowable(new Exception(
							"CameraActivity 245: copy file failed"), 
							true);
				// A failed copy is logged and reported with this custom result code plus a false
				// result through onFocusResult.
				setResult(301000104);
				notifyCallback(false);
			}
		}
		
		// Every branch ends the activity; the super call comes after finish.
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This is true only when the previous instance stored previewSaved as true.
		final boolean isPreviewSaved = isPreviewSaved(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if (isPreviewSaved) {//已保存预览
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			//读取配置
			PhotoManager.getInstance(this);
			// configKey was stored with putSerializable as a boxed int, so getInt reads it back.
			config = PhotoManager.getConfig(savedInstanceState.getInt(BUNDLE_PHOTO_CONFIG_KEY));
			cameraId = savedInstanceState.getInt(CAMERA_ID_KEY);
			// Restoring orientation lets showPreviewPage rotate the saved bitmap the same way as
			// before.
			orientation = savedInstanceState.getInt(ORIENTATION_KEY);
			
			final Object savedPreview = savedInstanceState.get(PREVIEW_IMAGE_KEY);
			outputPath = savedInstanceState.getString(IMAGE_BUFFER_LOCATION_KEY);
			
			// Without a saved bitmap, no content view is set in this branch.
			if (savedPreview != null)
				showPreviewPage((Bitmap) savedPreview);
			
			// Cleared so that a later save does not take the restore path again unless
			// applyOrientation sets it.
			previewSaved = false;
			
			// The restore path skips reading the intent and setting up sensors.
			return;
		}
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// saveContext runs before setContext; finish later calls restoreContext to undo the
		// switch.
		ConfigManager.getInstance(CameraActivity.this, null).saveContext();
		ConfigManager.getInstance(this, null).setContext(this);
		
		//读取intent，得知使用意图
		readIntentExtras();
		
		// Sensors are set up after the intent is read, even if readIntentExtras already called
		// finish for an unknown type.
		initSensors();
	}

	@Override
	protected void onDestroy() {
		outputPath = null;
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, 
							 final KeyEvent event) {
		// Back reaches super only when config exists and is cancelable; then the listener hears
		// false first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//按back键
			if ((null != config) && config.isCancelable()) {
				notifyCallback(false);
				
				return super.onKeyDown(keyCode, event);
			}
		}
		
		// Every other key, and Back when cancelling is not allowed, is consumed here.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Unregistering in onPause pairs with registering in onResume, so readings arrive only
		// while the activity is in the foreground.
		if (null != sensorManager)	//取消注册传感器
			sensorManager.unregisterListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//重新注册传感器
		if (null != sensorManager)
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		
		// Low-profile mode dims the system bars each time the activity resumes.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(CAMERA_ID_KEY, cameraId);
		
		// The preview bitmap is saved only when it exists and has not been recycled.
		if ((previewBitmap != null) && !previewBitmap.isRecycled())
			outState.putParcelable(PREVIEW_IMAGE_KEY, previewBitmap);
		
		outState.putSerializable(BUNDLE_PHOTO_CONFIG_KEY, configKey);
		outState.putString(IMAGE_BUFFER_LOCATION_KEY, outputPath);
		outState.putInt(ORIENTATION_KEY, orientation);
		// This flag decides which branch onCreate takes when the activity is recreated.
		outState.putBoolean(PREVIEW_SAVED_KEY, previewSaved);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSensorChanged(final SensorEvent event) {
		// Only accelerometer events set the bit; it is never cleared.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			sensorFlags |= 1;
		
		if ((sensorFlags & 1) == 1) {
			// The x, y and z values are passed to the detector, which works out the device
			// orientation.
			orientationListener.onSensorChanged(event.values[0], event.values[1], event.values[2]);
		}
	}
}
