/*
 * Keeps one shared manager that starts, stops and cancels a single audio recording at a time,
 * writing it to the app cache directory under the media's Cid. startRecording picks the engine
 * from the media format: "wav" goes straight to the wave capture engine, while any other format
 * tries the platform MediaRecorder first and then falls back to wave capture, reporting
 * onPermissionDenied after each failed attempt. The engine, the optional volume dialog, the
 * recording flag and the current media are shared with RecorderInfoListener and
 * WaveRecorderListener, which stop the recording and clear the flag when a duration or size limit
 * is reached. Stop and cancel report the Cid of the media from the last successful start.
 */
package cn.org.bjca.anysign.android.R3.api.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import cn.org.bjca.anysign.android.R3.api.Interface.RecordStatusListener;
import cn.org.bjca.anysign.android.R3.api.MediaObj;
import cn.org.bjca.anysign.android.R3.api.canvas.MatrixTransformHelper;
import cn.org.bjca.anysign.android.R3.api.canvas.VolumeDialog;
import cn.org.bjca.anysign.android.R3.api.net.FileUtils;

public class MediaRecorderManager {

  /**
   * The size limit of both recorders.
   */
  private static final int MAX_FILE_SIZE = 2097152; // 2 MB

  /**
   * Created on the first getInstance call. startWaveRecorder sets it back to null when the capture
   * does not reach RECORDING, so the next getInstance returns a new manager with no listener and
   * showDialog off.
   */
  private static MediaRecorderManager instance = null;

  /**
   * Set only at the end of a successful start; stopRecording and cancelRecording report its Cid.
   */
  private MediaObj currentMedia;

  /**
   * Holds a MediaRecorderImpl or an AudioCapture. A start reuses it when it already has the needed
   * type; otherwise the start resets it and replaces it. releaseRecorder sets it to null.
   */
  private AudioRecorder recorderEngine;

  /**
   * Package-private so the limit listeners can report onStopRecording; every use checks it for
   * null first.
   */
  RecordStatusListener statusListener;

  /**
   * Package-private because the limit listeners also dismiss it and set it to null.
   */
  VolumeDialog recordingDialog;

  /**
   * Blocks a second startRecording while true. Stop, cancel, a failed stop and both limit
   * listeners set it back to false.
   */
  boolean recording = false;

  private boolean showDialog = false;


  private MediaRecorderManager() {
  }

  /**
   * The null check and the creation both run under the class lock, so concurrent first calls build
   * only one manager.
   */
  public static MediaRecorderManager getInstance() {
    synchronized (MediaRecorderManager.class) {
      if (instance == null) {
        instance = new MediaRecorderManager();
      }
    }
    return instance;
  }

  public final void setStatusListener(RecordStatusListener statusListener) {
    this.statusListener = statusListener;
  }

  public final void setShowDialog(boolean show) {
    showDialog = show;
  }

  /**
   * Returns false at once while a recording is active; otherwise returns the result of the last
   * engine tried.
   */
  public final boolean startRecording(Context context, MediaObj media) {
    if (recording) {
      return false;
    }
    boolean status = false;
    // Uses the same rule as MediaFormats.getFormatCode: "wav" gives 2 and any other string, such
    // as "3gp", gives 1, so only cases 1 and 2 can be reached.
    int formatCode = media.getMediaFormat().equals("wav") ? 2 : 1;
    switch (formatCode) {
      default:
        return false;
      case 1:
        status = startMediaRecorder(context, media);
        if (status) {
          break;
        }
        else {
          // A failed MediaRecorder start is reported here even when the wave fallback below then
          // succeeds.
          if (statusListener != null) {
            statusListener.onPermissionDenied(media.Cid);
          }
        }
        // falls back to the wave recorder
      case 2:
        status = startWaveRecorder(context, media);
        if (!status && statusListener != null) {
          statusListener.onPermissionDenied(media.Cid);
        }
    }
    return status;
  }

  /**
   * Returns false when no engine exists. A failed stop closes the dialog, reports onPermissionDenied,
   * ends the recording and releases the engine.
   */
  public final boolean stopRecording() {
    if (recorderEngine != null) {
      try {
        // The dialog is dismissed only after stop returns; if stop throws, endFailedRecording does
        // the cleanup instead.
        recorderEngine.stop();
        if (recordingDialog != null) {
          recordingDialog.dismiss();
          recordingDialog = null;
        }
      }
      catch (Exception e) {
        MatrixTransformHelper.logExceptionWithTag(e, "Exception stopping MediaRecorder: " + e.getMessage());
        endFailedRecording();
        return false;
      }
      // The engine is kept rather than released, so the next start resets it and reuses it if it
      // has the right type.
      if (statusListener != null) {
        statusListener.onStopRecording(currentMedia.Cid);
      }
      recording = false;
      return true;
    }
    return false;
  }

  // A failed stop closes the dialog and is reported as a cancel, so the caller can start a new one.
  private void endFailedRecording() {
    if (recordingDialog != null) {
      recordingDialog.dismiss();
      recordingDialog = null;
    }
    if (statusListener != null) {
      statusListener.onPermissionDenied(currentMedia.Cid);
    }
    recording = false;
    // Releasing sets recorderEngine to null, so the next start builds a fresh engine.
    releaseRecorder();
  }

  /**
   * Runs the same stop sequence as stopRecording, but on success reports onPermissionDenied for
   * the current Cid instead of onStopRecording. Returns false when no engine exists.
   */
  public final boolean cancelRecording() {
    if (recorderEngine != null) {
      try {
        recorderEngine.stop();
        if (recordingDialog != null) {
          recordingDialog.dismiss();
          recordingDialog = null;
        }
      }
      catch (Exception e) {
        MatrixTransformHelper.logExceptionWithTag(e, "Exception stopping MediaRecorder: " + e.getMessage());
        endFailedRecording();
        return false;
      }
      if (statusListener != null) {
        statusListener.onPermissionDenied(currentMedia.Cid);
      }
      recording = false;
      return true;
    }
    return false;
  }

  /**
   * Called only after the engine has started, because the new dialog is handed the current
   * recorderEngine. Any dialog still open is closed first.
   */
  private void showRecordingDialog(Context context, MediaRecorderManager manager) {

    if (recordingDialog != null) {
      recordingDialog.dismiss();
      recordingDialog = null;
    }
    recordingDialog = new VolumeDialog(context, recorderEngine, manager);
    recordingDialog.show();
  }

  /**
   * Returns false for an unsupported type or format, or for a failure in source setup, prepare or
   * start. Only the prepare and start failures release the engine.
   */
  private boolean startMediaRecorder(Context context, MediaObj media) {

    if (recorderEngine == null) {
      recorderEngine = new MediaRecorderImpl();
    }
    else {
      // The old engine is reset whatever its type, before it is either reused or dropped.
      boolean old = recorderEngine instanceof MediaRecorderImpl;
      recorderEngine.reset();
      if (!old) {
        recorderEngine = new MediaRecorderImpl();
      }
    }

    // The branch above guarantees a MediaRecorderImpl here.
    MediaRecorderImpl impl = (MediaRecorderImpl)recorderEngine;
    // Binds this media so that a limit event reports its Cid.
    impl.setOnInfoListener(new RecorderInfoListener(this, media));
    int formatCode = 0;
    String mediaType = media.getMediaType();
    String mediaFormat = media.getMediaFormat();
    // MediaRecorder needs this order: source, then output format, then encoder. "3gp" maps to
    // THREE_GPP and "mpeg4" maps to MPEG_4.
    if (mediaType.equals("audio")) {
      formatCode = 0;
      try {
            impl.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            if (mediaFormat.equals("3gp")) {
              // Only 3gp and mpeg4 are accepted.
              impl.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            }
            else {
              if (mediaFormat.equals("mpeg4")){
                impl.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
              }
              else {
                return false;
              }
            }
            impl.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
          }
          catch (Exception e) {
            return false;
          }
        }
          else {
              // Video sets only the sources and marks formatCode 1, which the start switch below
              // passes over.
              if (mediaType.equals("video")) {
                formatCode = 1;
                try {
                    impl.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                    impl.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                }catch (Exception e) {
                        return false;
                }
              }
              else {
                return false;
              }
          }
      // The path is the cache directory path followed directly by the Cid, with no separator added
      // here.
      impl.setOutputFile(FileUtils.getCacheDirPath(context) + media.Cid);
      // The maximum duration is given in seconds and converted to milliseconds, e.g. 60 becomes
      // 60000.
      int duration = media.getMaxDuration() * 1000;
      impl.setMaxDuration(duration);
      impl.setMaxFileSize(MAX_FILE_SIZE);

      try {
          // prepare comes after every setting. On failure the engine is released and nothing is
          // reported here, which leaves onPermissionDenied to startRecording.
          impl.prepare();
      } catch (Exception e) {
          MatrixTransformHelper.logExceptionWithTag(e, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
          releaseRecorder();
          return false;
      }
      // only audio recording is started here
      switch (formatCode) {
          case 0:
              try {
                  impl.start();
              }
              catch (Exception e) {
                  MatrixTransformHelper.logExceptionWithTag(e, "IllegalStateException starting MediaRecorder: " + e.getMessage());
                  releaseRecorder();
                  return false;
              }
              break;
      }
      // The dialog, onStartRecording and the state fields are reached only when start has not
      // thrown.
      if (showDialog) {
          showRecordingDialog(context, this);
      }
      if (statusListener != null) {
          statusListener.onStartRecording(media.Cid);
      }
      currentMedia = media;
      recording = true;
      return true;
  }

  /**
   * Follows the same flow as startMediaRecorder for the wave engine, which accepts only the audio
   * type. A null from AudioCapture.create ends the attempt after a log line.
   */
  private boolean startWaveRecorder(Context context, MediaObj media) {
    if (recorderEngine == null) {
      recorderEngine = AudioCapture.create(false);
      if (recorderEngine == null) {
        Log.w("AnySignLogger", "Wave recorder could not be initialized, unsupported device.");
        return false;
      }
    }
    else {
      // The old engine is reset before it is reused or swapped.
      boolean old = recorderEngine instanceof AudioCapture;
      recorderEngine.reset();
      if (!old) {
        recorderEngine = AudioCapture.create(false);
        if (recorderEngine == null) {
          Log.w("AnySignLogger", "Wave recorder could not be initialized, unsupported device.");
          return false;
        }
      }
    }

    AudioCapture capture = (AudioCapture)recorderEngine;
    capture.setEventListener(new WaveRecorderListener(this, media));
    String mediaType = media.getMediaType();
    if (mediaType.equals("audio")) {
      capture.setOutputFile(FileUtils.getCacheDirPath(context) + media.Cid);
    }
    else{
      return false;
    }
    // Seconds to milliseconds, e.g. 30 becomes 30000.
    int duration = media.getMaxDuration() * 1000;

    capture.setMaxDuration(duration);
    capture.setMaxFileSize(MAX_FILE_SIZE);
    try {
      capture.prepare();
    }
    catch (Exception e) {
      MatrixTransformHelper.logExceptionWithTag(e, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
      releaseRecorder();
      return false;
    }
    try {
      capture.start();
    }
    catch (Exception e) {
      MatrixTransformHelper.logExceptionWithTag(e, "IllegalStateException starting MediaRecorder: " + e.getMessage());
      releaseRecorder();
      return false;
    }
    // start can return without throwing yet leave the capture outside RECORDING. In that case the
    // shared instance is cleared and the method returns false.
    if (capture.getState() != AudioCapture.State.RECORDING) {
      instance = null;
      return false;
    }
    if (showDialog) {
      showRecordingDialog(context, this);
    }
    if (statusListener != null) {
      statusListener.onStartRecording(media.Cid);
    }
    currentMedia = media;
    recording = true;
    return true;
  }

  /**
   * Releases the engine and drops the status listener.
   */
  private void resetStatus() {
    releaseRecorder();
    statusListener = null;
  }

  /**
   * reset comes before release, and the field is set to null so later calls see no engine.
   */
  private void releaseRecorder() {
    if (recorderEngine != null) {
      recorderEngine.reset();
      recorderEngine.release();
      recorderEngine = null;
    }
  }

  /**
   * Resets the engine but keeps it for reuse.
   */
  private void resetRecorder() {
    if (recorderEngine != null) {
      recorderEngine.reset();
    }
  }

}
