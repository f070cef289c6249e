package cn.org.bjca.anysign.android.R3.api.camera;

/**
 * 聚焦状态监听器, 手工或自动发生聚焦时会调用此接口通知聚焦状态
 */
public interface FocusStateListener {

    /**
     * <p>
     * 进入(取消)手动聚焦等待状态的通知
     * </p>
     * 
     * @param waiting
     *            是否进入手动聚焦等待状态
     */
    void onFocusStateChanged(boolean waiting);

    /**
     * <p>
     * 聚焦结果通知
     * </p>
     * 
     * @param success
     *            聚焦是否成功
     */
    void onFocusResult(boolean success);

    /**
     * <p>
     * 是否可以进行手动聚焦
     * </p>
     * 
     * @return 可否手动聚焦
     * @see #onFocusStateChanged(boolean)
     */
    boolean accepts(Object source);
}
