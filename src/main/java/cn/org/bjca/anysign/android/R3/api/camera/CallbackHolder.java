package cn.org.bjca.anysign.android.R3.api.camera;

/**
 * Holds the listener that the camera screen reports the taken picture to.
 */
public final class CallbackHolder {

    /**
     * The single instance for the process; a listener set here stays reachable until setCallback
     * replaces it.
     */
    private static final CallbackHolder instance = new CallbackHolder();

    private FocusStateListener listener;

    private CallbackHolder() {
    }

    public static CallbackHolder getInstance() {
        return instance;
    }

    public void setCallback(FocusStateListener listener) {
        this.listener = listener;
    }

    public FocusStateListener getListener() {
        return listener;
    }
}
