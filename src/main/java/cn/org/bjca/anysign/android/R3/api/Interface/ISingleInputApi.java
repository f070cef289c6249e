/*
 * Declares the operations of a single signature-input dialog. They show the dialog with or without
 * SignatureObj.Parameters, close it by dismiss, cancel or confirm, and register a
 * RecordStatusListener and an OnConfirmListener. The drawn strokes can be read back as a full or
 * scaled Bitmap, or as the drawing View.
 */
package cn.org.bjca.anysign.android.R3.api.Interface;

import android.graphics.Bitmap;
import android.view.View;

import cn.org.bjca.anysign.android.R3.api.SignatureObj;

/**
 * 单个签名输入的调用接口
 */
public interface ISingleInputApi {

	/**
	 * Parameterless form of the overload below, which takes SignatureObj.Parameters.
	 */
	public void showSignatureDialog() throws Throwable;

	/**
	 * 弹出签名输入的dialog
	 * 
	 */
	public void showSignatureDialog( SignatureObj.Parameters parameters ) throws Throwable;

	/**
	 * 隐藏输入的dialog
	 * 
	 */
	public void dismiss();

	/**
	 *  取消输入的dialog
	 */
	public void cancel();

	/**
	 *  确认输入的dialog
	 */
	public void confirm();

	/**
	 *  设置签名回调的监听器
	 */
	public void setRecordStatusListener( RecordStatusListener listener );

	/**
	 *  设置dialog的动画展开方式
	 */
	public void setAnimation( int animation );

	/**
	 *  判断签名是否有笔迹
	 */
	public boolean isDrawn();

	/**
	 *  设置签名输入后的监听动作
	 */
	public void setOnConfirmListener( OnConfirmListener listener );

	/**
	 *  获取签名的bitmap
	 */
	public Bitmap getOrignalSignature() throws Throwable;

	/**
	 *  以指定比例 ， 去获取缩小的签名bitmap信息
	 */
	public Bitmap scaleSignature( float scale ) throws Throwable;

	/**
	 *  清除签名框输入的笔迹
	 */
	public void clearDrawing();

	/**
	 *  获取签名输入的View
	 */
	public View getDoodleView();

}
