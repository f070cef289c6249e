/*
 * Wraps one handwriting canvas for a single signature field, sized from a SignatureObj's dip
 * values and antialias flag. The constructor converts those sizes to pixels through the shared
 * ConfigManager and builds the DoodleView that the other methods read and clear. confirm encodes
 * the drawn track back into that same SignatureObj, notifies the listener, then dismisses, which
 * clears the canvas. The dialog, animation, layout and record-status hooks have empty bodies here.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.org.bjca.anysign.android.R3.api.Interface.ISingleInputApi;
import cn.org.bjca.anysign.android.R3.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.R3.api.Interface.RecordStatusListener;
import cn.org.bjca.anysign.android.R3.api.canvas.DoodleView;
import cn.org.bjca.anysign.android.R3.api.canvas.base.SignLifecycle;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

/**
 * <p>此类为单域输入API的抽象基类，实现ISingleInputApi，SignLifecycle。</p>
 * 
 * <p>完成：<ol>
 * <li>提供生命周期管理方法默认实现 </li>
 * <li>提供OnConfirmListener 回调接口和实例管理</li>
 * <li>成员变量SignatureObj，ConfigManager的实例管理</li>
 * <li>提供从SignatureObj存储的值设置和更新自身成员变量的方法 </li>
 * </ol>
 * @see ISingleInputApi
 * @see SignLifecycle
 */
public abstract class AbsSingleInputApi implements ISingleInputApi, SignLifecycle{
    
	/**
	 * Optional: cancel, dismiss and confirm each check it for null, so they still run when no
	 * listener is set.
	 */
	private OnConfirmListener confirmListener;
	
	private DoodleView doodleView;
	
	private float singleWidth;
	private float singleHeight;
	private Activity activity;
	private SignatureObj signatureObj;
	private ConfigManager configManager;
	/**
	 * obj must not be null: the assert fires only when assertions are enabled, and otherwise the
	 * first field read on obj throws.
	 */
	public AbsSingleInputApi(Activity activity, SignatureObj obj) throws Throwable {
		assert(obj != null);
		this.activity = activity;
		this.signatureObj = obj;
		this.configManager = ConfigManager.getInstance(activity, null);
		this.singleWidth = configManager.dipToPixel(obj.single_width);
		this.singleHeight = configManager.dipToPixel(obj.single_height);
		// Only the view gets pixel sizes; confirm still passes the dip values from signatureObj to
		// the track encoding.
		int doodleWidthPx = configManager.dipToPixel(obj.doodleAreaWidth);//横线(长)
		int doodleHeightPx = configManager.dipToPixel(obj.doodleAreaHeight);//竖线(高)
		
		doodleView = new DoodleView(this.activity, configManager, doodleWidthPx, doodleHeightPx, true, 1, obj.antialias, false);
		
	}
	/**
	 * 从obj中更新成员变量
	 * @param obj
	 * @throws Throwable
	 */
	private void resetFromSignature(SignatureObj obj)throws Throwable{
		// Repeats the constructor's setup from another SignatureObj, replacing the canvas with a
		// new DoodleView; the signatureObj field is not reassigned.
		this.configManager = ConfigManager.getInstance(activity, null);
		this.singleWidth = configManager.dipToPixel(obj.single_width);
		this.singleHeight = configManager.dipToPixel(obj.single_height);
		int doodleWidthPx = configManager.dipToPixel(obj.doodleAreaWidth);//横线(长)
		int doodleHeightPx = configManager.dipToPixel(obj.doodleAreaHeight);//竖线(高)
		
		doodleView = new DoodleView(this.activity, configManager, doodleWidthPx, doodleHeightPx, true, 1, obj.antialias, false);	
	}
	@Override
	public View getDoodleView() {
		return this.doodleView;
	}
	@Override
	public Bitmap getOrignalSignature()throws Throwable {
		Bitmap bitmap = null;
		if(doodleView == null) return bitmap;
		bitmap = doodleView.getSignatureBitmap(null);
		return bitmap;
	}
	@Override
	public Bitmap scaleSignature(float scale) throws Throwable {
        Bitmap bitmap = null;
        
        if(doodleView == null) return bitmap;
        
        bitmap = doodleView.getSignatureBitmap(null);
        
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        
        Matrix matrix = new Matrix();
        // The aspect ratios decide which side binds. Example: a 200x100 box (ratio 2) and a
        // 300x200 bitmap (ratio 1.5) make the height bind, so scale is 100/200 = 0.5 and the
        // result is 150x100. A bitmap already smaller on the binding side is returned as is, so it
        // is never enlarged.
        if((singleWidth/singleHeight) > ((float)w)/h){
            if(h < singleHeight){
                return bitmap;
            }
            scale = singleHeight/h;
            matrix.postScale(scale, scale);
        }else {
            if(w < singleWidth){
                return bitmap;
            }
            scale = singleWidth/w;
            matrix.postScale(scale, scale);

        }
        
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        
		return bitmap;
	}
	@Override
	public void clearDrawing() {
		if(doodleView != null)doodleView.clear();
		
	}
	@Override
	public boolean isDrawn() {
		if(doodleView != null) return doodleView.drawn;
		return false;
	}
	
	@Override
	public void adjustViewDip() {
		
	}
	@Override
	public void setAnimation(int res_id) {
		
	}
	@Override
	public void destroy() {
		if(doodleView != null)doodleView.release();
	}
	@Override
	public void cancel() {
	    // Both callbacks fire only when a listener is set; unlike dismiss, this leaves the drawing
	    // on the canvas.
	    if(confirmListener != null){
	    	confirmListener.onCancel();
	    	confirmListener.onDismiss();
	    }
	}
	@Override
	public void dismiss() {
		if(confirmListener != null){
			confirmListener.onDismiss();
		}
		clearDrawing();
	}
	@Override
	public void confirm() {
		// An empty canvas stops confirmation with a centred toast, and the listener is not called.
		if(!doodleView.drawn){
			Toast emptyToast = Toast.makeText(activity, "请输入签名信息", Toast.LENGTH_LONG);
			emptyToast.setGravity(Gravity.CENTER, 0, 0);
			emptyToast.show();
			return;
		}
		// The first confirm creates the encoded track; later confirms update the existing Points
		// in place. Both read points from the canvas, so this must run before dismiss clears it.
		if(signatureObj.Points == null)
			signatureObj.Points= Util.getEncodedTrackInfo(signatureObj.Signer, signatureObj.penColor, doodleView.getPointsString(), doodleView.getPointCount(), signatureObj.doodleAreaWidth, signatureObj.doodleAreaHeight);
		else 
			Util.setEncodedTrackInfo(signatureObj.Signer, signatureObj.Points, signatureObj.penColor, doodleView.getPointsString(), doodleView.getPointCount(), signatureObj.doodleAreaWidth, signatureObj.doodleAreaHeight);
		if(signatureObj.enableSignatureRecording)signatureObj.pointStrackString= doodleView.getPointsString();
		if(confirmListener != null){
			confirmListener.onConfirm();
		}
		// Runs after onConfirm, so the listener sees the filled SignatureObj before onDismiss
		// fires and the canvas is cleared.
		dismiss();
	}
	

	@Override
	public void showSignatureDialog(SignatureObj.Parameters parameters) throws Throwable {

	
	}	
	@Override
	public void setRecordStatusListener(RecordStatusListener listener) {
	}
	@Override
	public void setOnConfirmListener(OnConfirmListener listener) {
		this.confirmListener = listener;
	}
}
