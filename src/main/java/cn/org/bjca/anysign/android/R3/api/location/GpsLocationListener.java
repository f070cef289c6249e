/*
 * Forwards platform location updates to a LocationCallback, but only those that
 * owner.isBetterLocation prefers over owner.lastLocation, and records each accepted fix on the
 * owner. Disabling a provider reports onFailure with the provider's name; enable and status
 * changes are ignored.
 */
package cn.org.bjca.anysign.android.R3.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class GpsLocationListener implements LocationListener
{

 private final LocationCallback callback;
 private LocationManager owner;

 GpsLocationListener(LocationManager owner, LocationCallback callback)
 {
     this.owner = owner;
     this.callback = callback;
 }

 public final void onLocationChanged(Location location)
 {
     if (owner.isBetterLocation(location, owner.lastLocation)) {
         callback.onLocation(location);
         // Setting located ends LocationWaitTask's polling loop and keeps its onStart call from
         // firing.
         owner.located = true;
         owner.lastLocation = location;
     }
 }

 public final void onProviderDisabled(String provider)
 {
     this.callback.onFailure(provider);
 }

 public final void onProviderEnabled(String provider) {}

 public final void onStatusChanged(String provider, int status, Bundle extras) {}

}
