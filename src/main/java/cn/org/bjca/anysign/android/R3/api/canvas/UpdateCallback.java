/*
 * Single-method listener: implementers get a no-argument onUpdate() call and return nothing.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

public interface UpdateCallback {
    public void onUpdate();
}
