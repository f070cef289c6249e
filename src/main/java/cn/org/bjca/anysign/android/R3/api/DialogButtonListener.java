/*
 * Handles touches on the signature dialog's confirm, clear and cancel buttons. Each button shows
 * its pressed drawable on touch-down and its normal drawable on touch-up, and its action runs on
 * touch-up. Confirm first checks that something was drawn and that any required local key pair
 * exists, then either asks the dialog's capture controller for a photo or calls the dialog's
 * confirm. Clear wipes the drawing view, and cancel deletes the dialog's photo evidence and
 * cancels the dialog.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

final class DialogButtonListener implements View.OnTouchListener {
	
	SignatureDialog owner;
	
	DialogButtonListener(SignatureDialog signatureDialog, ImageButton confirmButton, 
			ConfigManager configMgr, Context context, SignatureObj sObj, 
			ImageButton clearButton, ImageButton cancelButton, SignatureObj.Parameters parameters_) {
		this.owner = signatureDialog;
		this.confirmButton = confirmButton;
		this.config = configMgr;
		this.context = context;
		this.signatureObj = sObj;
		this.clearButton = clearButton;
		this.cancelButton = cancelButton;
		this.parameters = parameters_;
	}
	
	/**
	 * Returning true consumes the event. The confirm branch returns false when filtered and after
	 * its touch-up action, and touches on any other view are never consumed.
	 */
	public final boolean onTouch(View v, MotionEvent event) {
		/** 点击事件过滤 */
		if (v.equals(confirmButton) && owner.isRapidTouch(event)) {
			return false;
		} else if (v.equals(confirmButton)) { // 确定签名
			if (event.getAction() == MotionEvent.ACTION_DOWN) {	// 按下
				v.setBackgroundDrawable(config.getOKP());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {	// 确认
				v.setBackgroundDrawable(config.getOK());

				if (!owner.drawingView.drawn) {
					Toast toast = Toast.makeText(context, "请输入签名信息", Toast.LENGTH_SHORT);    //构造一个Toast对象
					toast.setGravity(Gravity.CENTER, 0, 0);   //设置Toast显示位置
					toast.show();   //显示Toast
					return false;
				} 

				// 需要生成本地密钥对，但是没有结果
				if (signatureObj.useLocalKeyPair && signatureObj.KeyPair == null) {
					Toast toast = Toast.makeText(context, "正在生成密钥对，请等待…", Toast.LENGTH_SHORT);    //构造一个Toast对象
					toast.setGravity(Gravity.CENTER, 0, 0);   //设置Toast显示位置
					toast.show();   //显示Toast
					return false;
				}
				
				// When capture is enabled, a photo is taken instead of confirming immediately.
				// SignerPictureCallback continues from there.
				if (owner.isCaptureEnabled() && owner.parameters.captureEnabled) {
					// 签名完成后，开始拍照或结束签名
					owner.captureController.takePicture(owner.nextPhotoIndex, null, new SignerPictureCallback(this, parameters, signatureObj, context));
					owner.capturing = true;
				} else {
					owner.confirm();
				}
				return false;
			} else {
				return true;
			}
		} else if (v.equals(clearButton)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(config.getClearP());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(config.getClear());
				owner.drawingView.clear();
			} else {
				return true;
			}
		} else if (v.equals(cancelButton)) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(config.getCancelP());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(config.getCancel());
				
				// The range runs from FIRST_PHOTO_INDEX to one below nextPhotoIndex. While
				// nextPhotoIndex is still 1000, the end is 999, which is below the start.
				signatureObj.deletePhotoEvidence(SignatureDialog.FIRST_PHOTO_INDEX, owner.nextPhotoIndex-1);
				owner.cancel();
			} else {
				return true;
			}
		} else {
			return false;
		}
		// Reached after a clear or cancel down or up and after a confirm down, so those gestures
		// keep receiving events.
		return true;
	}

	/**
	 * The touched view is compared with these buttons by equals to choose a branch.
	 */
	private final ImageButton confirmButton;
	private final ImageButton clearButton;
	private final ImageButton cancelButton;
	private final SignatureObj signatureObj;
	private final Context context;
	private final ConfigManager config;
	private final SignatureObj.Parameters parameters;
}
