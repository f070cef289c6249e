package cn.org.bjca.anysign.android.R3.api.canvas;

/**
 * A generalized callback without arguments.
 */
public interface Callback {

    /**
     * Invokes the callback.
     */
    public abstract void invoke();
}
