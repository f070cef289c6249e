/*
 * Builds and runs a modal dialog for drawing one handwritten signature, optionally with camera
 * photos kept as evidence. The constructor fixes pixel sizes from ConfigManager and the
 * SignatureObj. showSignatureDialog assembles a title, a small camera preview beneath the drawing
 * surface and a row of three buttons, wires one DialogButtonListener to them and shows the window.
 * Confirm encodes the drawn track into the SignatureObj, notifies the OnConfirmListener and
 * dismisses, while cancel dismisses and then notifies onCancel. Camera helpers share state through
 * package fields such as capturing, nextPhotoIndex and captureCount, and storePhoto adds captured
 * JPEGs to the SignDataStore as Base64 data objects.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.org.bjca.anysign.android.R3.api.Interface.ISingleInputApi;
import cn.org.bjca.anysign.android.R3.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.R3.api.Interface.RecordStatusListener;
import cn.org.bjca.anysign.android.R3.api.brush.SignDataStore;
import cn.org.bjca.anysign.android.R3.api.canvas.DoodleView;
import cn.org.bjca.anysign.android.R3.api.canvas.MatrixTransformHelper;
import cn.org.bjca.anysign.android.R3.api.canvas.base.SignLifecycle;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;
import cn.org.bjca.anysign.android.R3.api.camera.CameraPreview;
import cn.org.bjca.anysign.android.R3.api.camera.CaptureController;

import java.util.ArrayList;

/**
 * Dialog for a single handwritten signature.
 */
public final class SignatureDialog implements ISingleInputApi, SignLifecycle {
    
    /**
     * Without Parameters, isCaptureEnabled stays false, so no camera preview or capture controller
     * is created.
     */
    public final void showSignatureDialog() throws Throwable {
    	buildDialog(null);
    }
    
    /**
     * The given Parameters become the parameters field and decide whether the camera preview and
     * photo capture are set up.
     */
    public final void showSignatureDialog(SignatureObj.Parameters parameters) throws Throwable {
        buildDialog(parameters);
    }
    
    /**
     * 取消（关闭）绘制窗口。
     */
    @Override
    public final void cancel() {
    	// The window is dismissed and the drawing view released before onCancel runs, so isDrawn
    	// already returns false inside onCancel.
    	dismissDialog();
    	
    	if (onConfirmListener != null) {
    		onConfirmListener.onCancel();
    	}
    }
    
    /**
     * 清除笔迹。
     */
    @Override
    public final void clearDrawing() {
        if (drawingView != null) {
            drawingView.clear();
        }
    }
    
    /**
     * 保存笔迹并关闭对话框。
     */
    @Override
    public final void confirm() {
        // After a dismissal drawingView is null, so a repeated confirm does nothing.
        if (drawingView == null) {
            return;
        }
        // The first confirm creates the encoded track, and later confirms update the existing
        // Points in place. The height passed is that of the drawing area only, which is the dialog
        // height minus the button bar.
        if (signatureObj.Points == null) {
        	signatureObj.Points = Util.getEncodedTrackInfo(signatureObj.Signer, signatureObj.penColor, drawingView.getPointsString(), drawingView.getPointCount(), dialogWidth, dialogHeight-buttonBarHeight);
        } else {
        	Util.setEncodedTrackInfo(signatureObj.Signer, signatureObj.Points, signatureObj.penColor, drawingView.getPointsString(), drawingView.getPointCount(), dialogWidth, dialogHeight-buttonBarHeight);
        }
        
        if (signatureObj.enableSignatureRecording) {
        	signatureObj.pointStrackString = drawingView.getPointsString();
        }
        
        // onConfirm runs before dismissDialog, so the listener can still call getOrignalSignature
        // or scaleSignature.
        if (onConfirmListener != null) {
        	onConfirmListener.onConfirm();
        }
        dismissDialog();
    }
    /**
     * 通知对话框已消失。
     */
    @Override
    public final void dismiss() {
    	// Only notifies the listener; it neither closes the window nor releases the drawing view.
    	if (onConfirmListener != null) {
    		onConfirmListener.onDismiss();
    	}
    }
    
    /**
     * Must be set before showSignatureDialog. buildDialog passes a nonzero id to the Dialog
     * constructor as its theme.
     */
    public final void setAnimation(int resourceId) {
        this.animationResId = resourceId;
    }
    
    @Override
    public final void destroy() {
    }
    
    public final View getDoodleView() {
        return null;
    }
    /**
     * 获取手写区域未经缩放的原始签名图片。
     * 
     * @return 签名图片
     */
    public final Bitmap getOrignalSignature() throws Throwable {
        // Precondition: the drawing view exists, which holds from buildDialog until the dialog is
        // dismissed.
        return drawingView.getSignatureBitmap(null);
    }
    /**
     * 获取手写区域按照指定比例缩放的签名图片。
     * 
     * @param scale 缩放比例。
     * @return 签名图片
     */
    public final Bitmap scaleSignature(float scale) throws Throwable {
        // Fits the signature into a box of signatureWidthPx by signatureHeightPx times scale,
        // keeping the aspect ratio and never enlarging.
        Bitmap signatureBitmap = drawingView.getSignatureBitmap(null);

        float bitmapWidth = signatureBitmap.getWidth();
        float bitmapHeight = signatureBitmap.getHeight();
        float scaleWidth;
        float scaleHeight;
        Matrix matrix = new Matrix();
        float targetWidth = signatureWidthPx * scale;
        float targetHeight = signatureHeightPx * scale;

        // When the box is wider in proportion than the bitmap, height limits the scale. For
        // example, a box of 300×100 and a bitmap of 600×400 give 100/400 = 0.25, so the result is
        // 150×100.
        if (targetWidth / targetHeight > bitmapWidth / bitmapHeight) {
            // A bitmap already smaller than the target is returned unchanged rather than scaled
            // up.
            if (bitmapHeight < targetHeight) { // 不能放大
                return signatureBitmap;
            }
            scaleWidth = scaleHeight = targetHeight / bitmapHeight;
        } else {
            if (bitmapWidth < targetWidth) { // 不能放大
                return signatureBitmap;
            }
            scaleWidth = scaleHeight = targetWidth / bitmapWidth;
        }

        matrix.postScale(scaleWidth, scaleHeight);
        // createBitmap applies the matrix to the whole source, and filtering smooths the
        // downscaled result.
        signatureBitmap = Bitmap.createBitmap(signatureBitmap, 0, 0, (int) bitmapWidth, (int) bitmapHeight, matrix,
                true);

        return signatureBitmap;
    }
    
    /**
     * Returns false before buildDialog and after dismissal, because drawingView is null then.
     */
    public final boolean isDrawn() {
		if (drawingView != null) {
			return drawingView.drawn;
		}
		return false;
	}
    
    public final void setOnConfirmListener(OnConfirmListener onConfirmListener) {
    	this.onConfirmListener = onConfirmListener;
    }
    
    public final void setRecordStatusListener(RecordStatusListener recordStatusListener) {
    	this.recordStatusListener = recordStatusListener;
    }
    
    /**
     * checkNeedReConfig runs before any size is derived from config. The signature sizes computed
     * here are used only as the target box for scaleSignature.
     */
    public SignatureDialog(Context context, SignDataStore store, SignatureObj signatureObj, ConfigManager configManager, int buttonWidth, int buttonHeight) {
    	this.context = context;
    	this.buttonWidth = buttonWidth;
        this.buttonHeight = buttonHeight;
        this.config = configManager;
		this.config.checkNeedReConfig();
    	this.signatureObj = signatureObj;
        this.signatureController = store;
        
        this.signatureWidthPx = config.dipToPixel(signatureObj.single_width);
        this.signatureHeightPx = config.dipToPixel(signatureObj.single_height);
        
        adjustViewDip();
    }

    /**
     * Width is the smaller of the screen width and the requested dialog width. Height is the
     * requested height, capped at the screen height minus the system bar and never less than the
     * button bar. For example, a 1080×1920 screen, a bar of 60 and a request of 1200×2000 px give
     * 1080×1860.
     */
    public final void adjustViewDip() {
    	final ConfigManager configMgr = config;
		screenWidth = configMgr.getScreenWidthPixals();
		screenHeight = configMgr.getScreenHeightPixals();
    	final SignatureObj sObj = signatureObj;
    	int statusHeightPixels = configMgr.getSystemBarHeight();
        int xPixels = configMgr.dipToPixel(sObj.single_dialog_width);
		int yPixels = configMgr.dipToPixel(sObj.single_dialog_height);
    	
		// 适配窗口大小
    	int dialogWidth0 = Math.min(screenWidth, xPixels);
    	int dialogHeight0 = screenHeight - statusHeightPixels;
		if (yPixels < dialogHeight0) {
			dialogHeight0 = yPixels;
		}
		int fitButtonHeight = config.getFitPxSize(100); // 按钮区域高度
		if (dialogHeight0 < fitButtonHeight) {
			dialogHeight0 = fitButtonHeight;
    	}
		dialogWidth = dialogWidth0;
		dialogHeight = dialogHeight0; 
		buttonBarHeight = fitButtonHeight;
		
		buttonSpacing = config.getFitPxSize(50);
    }
    
    /**
     * Builds and shows the signature dialog.
     */
    private void buildDialog(final SignatureObj.Parameters parameters) {
    	// The sizes computed by adjustViewDip are copied here; the drawing area is the dialog
    	// height minus the button bar.
    	final ConfigManager configMgr = this.config;
    	
    	final SignatureObj sObj = this.signatureObj;
		final Context mainContext = this.context;
		// Stored before isCaptureEnabled is called below, because that method reads this field.
		this.parameters = parameters;
		
		final int dialogWidth0 = dialogWidth;
		final int dialogHeight0 = dialogHeight;
		final int buttonBarHeight0 = buttonBarHeight;

        // 设置并显示主窗口容器
        final LinearLayout dialogView = new LinearLayout(mainContext);
        dialogView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialogView.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogView.setOrientation(LinearLayout.VERTICAL);
        dialogView.setBackgroundDrawable(configMgr.getSingleBackground());

        final FrameLayout signContainer = new FrameLayout(mainContext);
        // Children of this FrameLayout stack in the order added, so the title, the camera layer
        // and the drawing view end up on top of one another.
        signContainer.setLayoutParams(new FrameLayout.LayoutParams(dialogWidth0, dialogHeight0-buttonBarHeight0));

        final RelativeLayout camContainer = new RelativeLayout(mainContext);
        camContainer.setLayoutParams(new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        
        // 添加签名标题视图
        if (sObj.title != null) {
        	TextView textView = new TextView(mainContext);
			textView.setPadding(configMgr.getFitPxSize(40), configMgr.getFitPxSize(20), configMgr.getFitPxSize(40), 0);
            textView.setTextScaleX(1.1f);
            textView.setLayoutParams(new ViewGroup.LayoutParams(dialogWidth0, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor("#7b515151"));
            String text = sObj.title;
            
            SpannableString msp = new SpannableString(text);
            // The span end in SignatureObj is inclusive, hence the +1 for SpannableString's
            // exclusive end. hasTitleSpan rejects offsets that fall outside the title.
            if (hasTitleSpan(sObj)) {
                //设置字体大小 （相对大小）参数，表示为默认的多少倍
            	msp.setSpan(new RelativeSizeSpan(TITLE_SPAN_SCALE), sObj.titleSpanFromOffset,
            			sObj.titleSpanToOffset+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(msp);
            
            signContainer.addView(textView);
        }
        
        // 添加摄像机视图视图
        if (isCaptureEnabled()) {
        	// Each build restarts photo numbering at FIRST_PHOTO_INDEX and reloads the remaining
        	// shot count from captureTimes.
        	nextPhotoIndex = FIRST_PHOTO_INDEX;
        	captureCount = parameters.captureTimes;
        	CameraPreview preview = new CameraPreview(mainContext, 640, 480, true, JPEG_QUALITY, true);
        	cameraView = preview;
        	if (parameters != null) {
        		// View.post runs the autofocus switch from the preview's message queue rather than
        		// during this build.
        		preview.post(new CameraStartRunnable(this, preview));
        	}
        	// On a focus failure PermissionCallback reports onPermissionDenied with the
        	// signature's Cid and then cancels this dialog.
        	preview.setCallback(new PermissionCallback(this, parameters, sObj));

	        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
	        		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	        
			// The preview is a quarter of the dialog width and keeps the screen's aspect ratio.
			// For example, an 800 px wide dialog on a 1080×1920 screen gives a 200×355 preview.
			float aspectRatio = (float) screenWidth / screenHeight;
            layoutParams.width = dialogWidth0/4;
            layoutParams.height = (int)(layoutParams.width / aspectRatio);
            layoutParams.bottomMargin = layoutParams.rightMargin = configMgr.getFitPxSize(5);
	        preview.setLayoutParams(layoutParams);
	        
	        camContainer.addView(preview);

			// INVISIBLE keeps the preview in the layout while hiding it.
			if (!parameters.showPreview) {
				preview.setVisibility(View.INVISIBLE);
	        }
			// DialogButtonListener and the capture runnables reach the camera through this field.
			captureController = new DialogCaptureController(this, preview);
        }
        
        try {
			// The drawing view spans the dialog width and the height above the button bar, the
			// same size that confirm encodes with the track.
			drawingView = new DoodleView(mainContext, configMgr, dialogWidth0, dialogHeight0-buttonBarHeight0, true, 1, sObj.antialias, false);
		} catch (Throwable e) {
			e.printStackTrace();
		}
        drawingView.setPenColor(sObj.penColor);
        
        TableLayout buttonTable = new TableLayout(mainContext);
        buttonTable.setLayoutParams(new TableLayout.LayoutParams(dialogWidth0, buttonBarHeight0));
        buttonTable.setOrientation(LinearLayout.HORIZONTAL);
        buttonTable.setGravity(Gravity.CENTER);
        buttonTable.setBackgroundColor(Color.TRANSPARENT);

        final ImageButton confirmButton = new ImageButton(mainContext);
        final ImageButton clearButton = new ImageButton(mainContext);
        final ImageButton cancelButton = new ImageButton(mainContext);
//        赋予布局参数
        LinearLayout.LayoutParams trs = new LinearLayout.LayoutParams(
        		buttonWidth, buttonHeight);
        confirmButton.setLayoutParams(trs);
        clearButton.setLayoutParams(trs);
        cancelButton.setLayoutParams(trs);

		LinearLayout linearlayout = new LinearLayout(mainContext);
		linearlayout.setLayoutParams(new LinearLayout.LayoutParams(
				 LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearlayout.setGravity(Gravity.CENTER);
		//添加OK,CLEAR,CANCEL, 左、右分隔线
		LinearLayout buttonLayout00 = new LinearLayout(mainContext);
		LinearLayout buttonLayout01 = new LinearLayout(mainContext);
		// 按钮分隔线
		if (2*buttonSpacing+3*buttonWidth > dialogWidth0) {
			buttonSpacing = (dialogWidth0-3*buttonWidth)>>1;
		}
		// One LayoutParams instance is shared by both spacer views.
		trs = new LinearLayout.LayoutParams(buttonSpacing, LinearLayout.LayoutParams.MATCH_PARENT);
		
		buttonLayout00.setLayoutParams(trs);
		
		buttonLayout01.setLayoutParams(trs);
		linearlayout.addView(confirmButton);
		linearlayout.addView(buttonLayout00);
		linearlayout.addView(clearButton);
		linearlayout.addView(buttonLayout01);
		linearlayout.addView(cancelButton);
		buttonTable.addView(linearlayout);
        
        // 给Button添加显示图像
        confirmButton.setBackgroundDrawable(configMgr.getOK());
        clearButton.setBackgroundDrawable(configMgr.getClear());
        cancelButton.setBackgroundDrawable(configMgr.getCancel());

        // 按钮事件
        DialogButtonListener buttonListener = new DialogButtonListener(this,
        		confirmButton, configMgr, mainContext, sObj,
        		clearButton, cancelButton, parameters);
        // 给Button添加事件
        confirmButton.setOnTouchListener(buttonListener);
        // One listener serves all three buttons and tells them apart by the touched view.
        clearButton.setOnTouchListener(buttonListener);
        cancelButton.setOnTouchListener(buttonListener);

        signContainer.addView(camContainer);
        signContainer.addView(drawingView); // 签名视图位于摄像机视图之上
        
        dialogView.addView(signContainer);
        dialogView.addView(buttonTable);

        // 设置  Dialog
        if (animationResId != 0) {
            this.dialog = new Dialog(mainContext, animationResId);
        } else {
            this.dialog = new Dialog(mainContext);
        }
        
        dialog.setOnDismissListener(new DialogDismissListener(this));

        // requestWindowFeature must precede setting content, which happens only after show below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch closes the dialog, so it closes through
        // confirm or cancel.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
        // 定位签名Dialog的位置
        WindowManager.LayoutParams layoutParams0 = dialog.getWindow().getAttributes();
        // The offsets are written to the window attributes before show.
        layoutParams0.x = sObj.xoffset; // 在x方向的偏移（单位是像素pixel，下同） 默认居中
        layoutParams0.y = sObj.yoffset; // 在y方向的偏移 默认居中
        dialog.onWindowAttributesChanged(layoutParams0);
        
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(dialogView);
        
        // Key generation starts only after the dialog is shown. DialogButtonListener refuses to
        // confirm until signatureObj.KeyPair is set.
        if (sObj.useLocalKeyPair == true) {
            sObj.tryStartKeyPairTask();
        }
    }
    
    /**
     * Accepts the span only when 0 ≤ from ≤ to < title length; a 5-character title allows to up to
     * 4, giving an exclusive end of 5.
     */
    private static boolean hasTitleSpan(SignatureObj signatureObj) {
		return signatureObj.titleSpanFromOffset >= 0
				&& signatureObj.titleSpanFromOffset <= signatureObj.titleSpanToOffset
				&& signatureObj.titleSpanToOffset < signatureObj.title
						.length();
	}
    
    /**
     * Precondition: buildDialog has created the dialog. After this, confirm, clearDrawing and
     * isDrawn find drawingView null.
     */
    private void dismissDialog() {
    	dialog.dismiss();
    	DoodleView view = drawingView;
    	if (view != null) {
    		view.release();
    		drawingView = null;
    	}
    }
    
    /**
     * Releases and clears the drawing view as dismissDialog does, without touching the window.
     */
    private void releaseDrawingView() {
    	DoodleView view = drawingView;
    	if (view != null) {
    		view.release();
    		drawingView = null;
    	}
    }
    
    /**
     * True only when showSignatureDialog received Parameters with captureEnabled set.
     */
    final boolean isCaptureEnabled() {
    	return parameters != null && parameters.captureEnabled;
    }
    
    /**
     * Records the time of each touch-down and tells whether it followed the previous one within 1.5 seconds.
     */
    protected final boolean isRapidTouch(MotionEvent event) {
    	// Only touch-down updates the timestamps, and other events reuse the last interval, so the
    	// up of a rapid press is filtered too. The first down measures from 0, and that large
    	// interval passes.
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
    		long now = System.currentTimeMillis();
    		touchTime = now;
    		touchInterval = now - lastTouchDownTime;
    		lastTouchDownTime = now;
    	}
    	long interval = touchInterval;
    	return 0L < interval && interval < 1500L;
    }
    
    /**
     * Subtracts 90 from the display rotation, so ROTATION_0 gives -90 and ROTATION_90 gives 0. An
     * unmatched rotation leaves degrees at 0 and also yields -90.
     */
    public final int getRotationDegrees () {
    	WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	int rotation = manager.getDefaultDisplay().getRotation();
    	int degrees = 0;
    	switch (rotation) {
    	case Surface.ROTATION_0:	// 竖屏
            degrees = 0;
            break;
        case Surface.ROTATION_90:	// 横屏
            degrees = 90;
            break;
        case Surface.ROTATION_180:
            degrees = 180;
            break;
        case Surface.ROTATION_270:	// 横屏
            degrees = 270;
            break;
    	}
		return degrees-90;
	}
    
    void storePhoto(byte[] jpeg) {
		ArrayList<DataObj> datas = signatureController.getDatas();
		// On the first photo, this signature's old evidence items are removed, and the highest
		// evidence Cid owned by others, starting from 69, is found. nextCid becomes one past it,
		// or 700 when that value equals the compared character code.
		if (firstPhoto) {
			// remove the old DataObj items created at this signature
			int nextCid_ = 69;
			for (int i = 0, n = datas.size(); i < n; i++) {
				DataObj data = datas.get(i);
				if (ContextID.isPriEvidence(data.Cid)) {
					if (data.OwnerCid == signatureObj.Cid) {
						// Removal shifts the later items left, so i and n step back and the same
						// index is read again.
						datas.remove(i);
						i--; n--;
					} else if (data.Cid > nextCid_) {
						nextCid_ = data.Cid;
					}
				}
			}
			nextCid = nextCid_ == (int) 'O' ? 700 : nextCid_+1;
		}
		
		// Each stored photo consumes one Cid. Once nextCid stops being an evidence id per
		// ContextID, photos are refused with a warning.
		if (!ContextID.isPriEvidence(nextCid)) {
			MatrixTransformHelper.logWarningWithStack(String.format("no more DataObj rooms for cid:%d, reject storing it", nextCid));
			return;
		}
		
		DataObj data = new PhotoObj(nextCid++, true);
		
		// The JPEG is stored as Base64 without line breaks and tied to this signature through
		// OwnerCid.
		data.Data = Base64.encodeToString(jpeg, Base64.NO_WRAP);
		data.OwnerCid = signatureObj.Cid;
		datas.add(data);
	}
	
	/**
	 * createBitmap with the rotation matrix returns a new bitmap sized to the rotated bounds;
	 * 640×480 turned 90 degrees becomes 480×640.
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, 
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return rotatedBitmap;
	}

	Context context;
	SignatureObj signatureObj;
	SignDataStore signatureController;
	private ConfigManager config;

	private int buttonWidth;
	private int buttonHeight;
	private int buttonBarHeight;
	private int dialogWidth;
	private int dialogHeight;
    private int buttonSpacing;

	/**
	 * Target box in pixels for scaleSignature, taken from single_width and single_height.
	 */
	private float signatureWidthPx;
	private float signatureHeightPx;
	
	private long touchTime;
	/**
	 * lastTouchDownTime and touchInterval are maintained by isRapidTouch, and an interval between
	 * 0 and 1500 ms exclusive counts as rapid.
	 */
	private long lastTouchDownTime;
	private long touchInterval;

	private Dialog dialog;
	private boolean drawingEnabled;
	private int animationResId;
	
	private OnConfirmListener onConfirmListener;
	RecordStatusListener recordStatusListener;
	
	CaptureController captureController;
	private CameraPreview cameraView;
	int facesFound = 0, photoRotation = 0, nextCid;
	boolean firstPhoto = true;
	
	/**
	 * Set while a picture request is outstanding and cleared by the picture callbacks; volatile
	 * makes each write visible to other threads at once.
	 */
	volatile boolean capturing = false;
	
	private int screenWidth;
	private int screenHeight;
	Bitmap photoBitmap;
	/**
	 * Photo indexes start at FIRST_PHOTO_INDEX, and a cancel deletes evidence from it up to
	 * nextPhotoIndex-1.
	 */
	int nextPhotoIndex = FIRST_PHOTO_INDEX;
	SignatureObj.Parameters parameters;
	DoodleView drawingView;
	
	Runnable captureRunnable;
	/**
	 * Remaining repeated shots, loaded from captureTimes in buildDialog and decremented by
	 * RepeatCaptureRunnable.
	 */
	int captureCount = 0;
	
	private static final int JPEG_QUALITY = 100;
	private static final float TITLE_SPAN_SCALE = 1.6F;
	static final int FIRST_PHOTO_INDEX = 1000;
}
