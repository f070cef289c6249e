/*
 * Handles events from an AudioCapture in the same way RecorderInfoListener handles MediaRecorder
 * events, acting only on MAX_DURATION_REACHED and MAX_FILESIZE_REACHED. For either event it stops
 * the capture, reports onStopRecording with the bound media's Cid, closes the manager's dialog and
 * clears the recording flag. If stop throws IllegalStateException, only the flag is cleared. The
 * event source arrives as Object and is cast to AudioCapture, so this listener works only when
 * registered on an AudioCapture.
 */
package cn.org.bjca.anysign.android.R3.api.audio;

import cn.org.bjca.anysign.android.R3.api.MediaObj;
import cn.org.bjca.anysign.android.R3.api.canvas.MatrixTransformHelper;

class WaveRecorderListener implements RecordEventListener
{

  private static int STATE_RECORDING = 1;
  private static int STATE_PAUSED = 2;
  private MediaRecorderManager manager;
  private MediaObj media;

  private WaveRecorderListener() {

  }

  WaveRecorderListener(MediaRecorderManager manager, MediaObj media)
  {
    this.manager = manager;
    this.media = media;
  }

  /**
   * Uses the same mapping as MediaFormats.getFormatCode: "wav" gives 2, and anything else gives 1.
   */
  protected static int getFormatCode(MediaObj media) {
    return media.getMediaFormat().equals("wav") ? 2 : 1;
  }

  public final void onRecordEvent(Object object, int event)
  {
    if (event == MAX_DURATION_REACHED) {
      try {
        ((AudioCapture)object).stop();
        if (this.manager.statusListener != null) {
          this.manager.statusListener.onStopRecording(this.media.Cid);
        }
        if (this.manager.recordingDialog != null) {
          this.manager.recordingDialog.dismiss();
          this.manager.recordingDialog = null;
        }
        this.manager.recording = false;
        return;
      }
      catch (IllegalStateException e) {
        e.printStackTrace();
        MatrixTransformHelper.logExceptionWithTag(e, "Recorder stopped before start().");
        manager.recording = false;
        return;
      }
    }
    else {
      if (event == MAX_FILESIZE_REACHED) {
        try {
          ((AudioCapture)object).stop();
          if (this.manager.statusListener != null) {
            this.manager.statusListener.onStopRecording(this.media.Cid);
          }
          if (this.manager.recordingDialog != null) {
            this.manager.recordingDialog.dismiss();
            this.manager.recordingDialog = null;
          }
          manager.recording = false;
          return;
        }
        catch (IllegalStateException e) {
          e.printStackTrace();
          MatrixTransformHelper.logExceptionWithTag(e, "Recorder stopped before start().");
          manager.recording = false;
          return;
        }
      }
    }
  }

}
