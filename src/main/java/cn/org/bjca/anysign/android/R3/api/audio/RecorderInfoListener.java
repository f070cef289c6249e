/*
 * Handles MediaRecorder info events for one media item. It acts only on the max-duration and
 * max-file-size codes and ignores all others. For either limit it stops the recorder, reports
 * onStopRecording with the media's Cid, closes the manager's volume dialog and clears the
 * manager's recording flag, in that order. If stop throws IllegalStateException, only the flag is
 * cleared: no callback fires and the dialog stays open. The recorder is stopped but not released,
 * so the manager's next start resets it.
 */
package cn.org.bjca.anysign.android.R3.api.audio;

import android.media.MediaRecorder;

import cn.org.bjca.anysign.android.R3.api.MediaObj;
import cn.org.bjca.anysign.android.R3.api.canvas.MatrixTransformHelper;

final class RecorderInfoListener implements MediaRecorder.OnInfoListener
{
  /**
   * This media's Cid is what onStopRecording reports, not the manager's currentMedia.
   */
  private final MediaObj media;

  private MediaRecorderManager recorderManager;

  RecorderInfoListener(MediaRecorderManager recorderManager, MediaObj media)
  {
    this.recorderManager = recorderManager;
      this.media = media;
  }

  public final void onInfo(MediaRecorder mr, int what, int extra)
  {
      if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
        try {
          mr.stop();
          if (this.recorderManager.statusListener != null) {
            this.recorderManager.statusListener.onStopRecording(this.media.Cid);
          }
          if (this.recorderManager.recordingDialog != null) {
            this.recorderManager.recordingDialog.dismiss();
            this.recorderManager.recordingDialog = null;
          }
          this.recorderManager.recording = false;
          return;
        }
        catch (IllegalStateException e) {
          // Only IllegalStateException is caught; any other exception from stop passes to the
          // caller and leaves recording set.
          e.printStackTrace();
          MatrixTransformHelper.logExceptionWithTag(e, "Recorder stopped before start().");
          recorderManager.recording = false;
          return;
        }
      }else{
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
          try{
            mr.stop();
            if (this.recorderManager.statusListener != null) {
              this.recorderManager.statusListener.onStopRecording(this.media.Cid);
            }
            if (this.recorderManager.recordingDialog != null) {
              this.recorderManager.recordingDialog.dismiss();
              this.recorderManager.recordingDialog = null;
            }
            recorderManager.recording = false;
          }catch (IllegalStateException e) {
            e.printStackTrace();
            MatrixTransformHelper.logExceptionWithTag(e, "Recorder stopped before start().");
            recorderManager.recording = false;
          }
          return;
        }
      }
  }

}
