/*
 * Callback that receives the recorder and an event code when a recording limit is reached.
 */
package cn.org.bjca.anysign.android.R3.api.audio;

public abstract interface RecordEventListener
{
  public static final int MAX_DURATION_REACHED = 800;
  public static final int MAX_FILESIZE_REACHED = 801;

  public abstract void onRecordEvent(Object recorder, int event);
}
