/*
 * Single-method listener: implementers get a no-argument onFinish() call and return nothing.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

public interface FinishCallback
{
	public void onFinish();
}
