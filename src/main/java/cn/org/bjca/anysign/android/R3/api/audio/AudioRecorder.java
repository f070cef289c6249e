/*
 * Common recorder contract: callers set limits and an event listener, start and stop capture, read
 * peak amplitude, and reset or release it.
 */
package cn.org.bjca.anysign.android.R3.api.audio;

public abstract interface AudioRecorder
{
  public abstract void setEventListener(RecordEventListener listener);

  public abstract int getMaxAmplitude();

  public abstract void release();

  public abstract void reset();

  public abstract void setMaxDuration(int maxDuration);

  public abstract void setMaxFileSize(long maxFileSize);

  public abstract void start();

  public abstract void stop();
}
