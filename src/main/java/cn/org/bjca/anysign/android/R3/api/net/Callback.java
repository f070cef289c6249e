/*
 * Single-method listener whose onComplete takes no arguments and returns nothing.
 */
package cn.org.bjca.anysign.android.R3.api.net;

public interface Callback
{
    void onComplete();
}
