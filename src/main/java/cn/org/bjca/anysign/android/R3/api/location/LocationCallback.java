/*
 * Receives location outcomes; LocationWaitTask calls onStart only when its wait ends without a
 * fix.
 */
package cn.org.bjca.anysign.android.R3.api.location;

import android.location.Location;

public interface LocationCallback {

    public abstract void onStart();

    public abstract void onLocation(Location l);

    public abstract void onFailure(String result);
}
