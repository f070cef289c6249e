/*
 * Callbacks a signature input dialog reports to its caller when it is confirmed, cancelled or
 * dismissed.
 */
package cn.org.bjca.anysign.android.R3.api.Interface;

/**
 * dialog签名输入，操作者的操作回调函数监听器
 */
public abstract interface OnConfirmListener {

    /**
     * Called when the operator confirms the signature input.
     */
    public abstract void onConfirm();

    /**
     * 取消签名的输入操作回调函数
     */
    public abstract void onCancel();

    /**
     * dialog消失的回调函数
     */
    public abstract void onDismiss();

}
