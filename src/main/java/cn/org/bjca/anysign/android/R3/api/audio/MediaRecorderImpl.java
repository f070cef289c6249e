/*
 * Backs the recorder contract with the platform MediaRecorder, whose own public methods supply
 * every interface method except setEventListener.
 */
package cn.org.bjca.anysign.android.R3.api.audio;

import android.media.MediaRecorder;

public final class MediaRecorderImpl extends MediaRecorder
  implements AudioRecorder
{
  @Override
  public final void setEventListener(RecordEventListener listener)
  {
  }
}
