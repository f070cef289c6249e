/*
 * Runs one bounded location attempt as an AsyncTask. onPreExecute clears owner.located, registers
 * the callback and starts locating. The background step polls every 200 ms until a fix sets
 * located or the timeout runs out. onPostExecute then calls onStart if no fix came, clears
 * isLocating and stops locating.
 */
package cn.org.bjca.anysign.android.R3.api.location;

import android.os.AsyncTask;

final class LocationWaitTask extends AsyncTask
{

  private final int timeout;

  private final LocationCallback callback;

  private LocationManager owner;

  LocationWaitTask(LocationManager owner, LocationCallback callback, int timeout)
  {
    this.owner = owner;
    this.callback = callback;
    this.timeout = timeout;
  }

  private String waitForCompletion() {

    // Polls in 200 ms steps, e.g. a timeout of 1000 allows five sleeps, and a timeout of 0 or less
    // does not wait at all. An interrupt is printed and the loop continues.
    for (int i = timeout; ((!owner.located) &&  //owner的位置还没有获取到
                    ( i > 0)); i -= 200) //定时器的超时时间还没有走完
      try {
        Thread.sleep(200);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

    // The result is always null.
    return null;
  }

  private void finishLocating(String result) {

      if (!owner.located) { //LocationManager位置还没有得到
          callback.onStart();//回调
      }
      // Locating stops whether or not a fix arrived.
      owner.isLocating = false;
      owner.stopLocating();
      super.onPostExecute(result);

  }

  protected final Object doInBackground(Object[] params)
  {
    return waitForCompletion();
  }

  protected final void onPostExecute(Object result)
  {
    finishLocating((String)result);
  }

  protected final void onPreExecute()
  {
    owner.located = false;
    owner.startWorkerListener(callback);
    owner.startLocating();
    super.onPreExecute();
  }
}
