package cn.org.bjca.anysign.android.R3.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * Process-wide location engine: a request listens to the GPS and network providers (and the
 * serving cell) until a fix is accepted or the timeout of its LocationWaitTask runs out.
 */
public class LocationManager
{

  /**
   * Two minutes in milliseconds (120000). Fixes closer together than this are ranked by accuracy,
   * not by age.
   */
  private static final int TWO_MINUTES = 1000 * 60 * 2;

  private static LocationManager instance = null;

  private Context context;

  volatile boolean located = false;

  boolean isLocating = false;

  Location lastLocation;

  LocationListener listener;

  private LocationManager(Context context)
  {
    this.context = context;
  }

  public static LocationManager getInstance(Context context)
  {
    synchronized (LocationManager.class) {
      // Only the first call creates the instance. Later calls get it back and their context is
      // ignored.
      if (instance == null) {
        instance = new LocationManager(context);
      }
    }
    return instance;
  }

  /**
   * Starts locating; the callback gets each accepted fix, or onStart when the timeout (ms) runs
   * out without one.
   */
  public void requestLocation(LocationCallback callback, int timeout)
  {
    isLocating = true;
    // Each request ranks its fixes afresh: a cell fix carries no time, so an earlier one would win.
    lastLocation = null;
    new LocationWaitTask(this, callback, timeout).execute();
  }

  /**
   * Ranks a new fix against the current best one: a much newer fix wins, a much older one loses,
   * otherwise accuracy decides, and a less accurate fix only wins when newer and from the same
   * provider.
   */
  boolean isBetterLocation(Location location, Location currentBestLocation)
  {
    // With no fix held yet, any fix wins. That includes the first fix of each request, since
    // requestLocation clears lastLocation.
    if (currentBestLocation == null) {
      return true;
    }
    // Example: a fix 100000 ms newer than the best is under TWO_MINUTES, so accuracy decides.
    long timeDelta = location.getTime() - currentBestLocation.getTime();
    boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
    boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
    boolean isNewer = timeDelta > 0;
    if (isSignificantlyNewer) {
      return true;
    } else if (isSignificantlyOlder) {
      return false;
    }
    // The cast truncates toward zero, so a gap under one metre counts as equal. For example, 10.6
    // against 10.0 gives 0, and a newer fix then wins.
    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
    boolean isLessAccurate = accuracyDelta > 0;
    boolean isMoreAccurate = accuracyDelta < 0;
    // Example: a newer fix from the same provider that is 150 m worse still wins. One that is 250
    // m worse does not.
    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
    boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
    if (isMoreAccurate) {
      return true;
    } else if (isNewer && !isLessAccurate) {
      return true;
    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
      return true;
    }
    return false;
  }

  private boolean isSameProvider(String provider1, String provider2)
  {
    // Two null providers count as the same provider.
    if (provider1 == null) {
      return provider2 == null;
    }
    return provider1.equals(provider2);
  }

  /**
   * Replaces the listener that passes fixes to the callback; the old one stops listening.
   */
  void startWorkerListener(LocationCallback callback)
  {
    // The old listener's updates are removed first, so two listeners never report to callbacks at
    // once.
    if (listener != null) {
      stopLocating();
    }
    listener = new GpsLocationListener(this, callback);
  }

  /**
   * Asks the GPS and network providers for updates on the main looper and looks up the serving
   * cell on its own thread.
   */
  void startLocating()
  {
    android.location.LocationManager locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if (locationManager != null) {
      List<String> providers = locationManager.getAllProviders();
      String[] wanted = { android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER };
      for (String provider : wanted) {
        // Providers this device lacks are skipped. Requesting an unknown provider would throw
        // IllegalArgumentException.
        if (providers == null || !providers.contains(provider)) {
          continue;
        }
        try {
          // Updates come every 1000 ms with no minimum distance. They are delivered on the main
          // looper, whatever thread calls this.
          locationManager.requestLocationUpdates(provider, 1000L, 0f, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
          Log.e("AnySignLogger", "No permission to locate by " + provider + ": " + e.getMessage());
        } catch (IllegalArgumentException e) {
          Log.e("AnySignLogger", "Cannot locate by " + provider + ": " + e.getMessage());
        }
      }
    }
    // The cell lookup starts even when no provider was registered or the system service is
    // missing.
    new Thread(new CellLocationResolver(this, context)).start();
  }

  void stopLocating()
  {
    android.location.LocationManager locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // Before the first startWorkerListener there is no listener to remove.
    if (locationManager != null && listener != null) {
      locationManager.removeUpdates(listener);
    }
  }
}
