/*
 * Drives a shared capture object on each periodic position notification from AudioRecord. It first
 * checks the duration and size limits held by the capture and reports a reached limit to its
 * listener instead of reading. Otherwise it reads one buffer, appends it to the output stream,
 * advances the size and elapsed counters and raises the peak amplitude. The capture's fields are
 * changed directly, so its record, buffer, stream and listener must be set before notifications
 * begin.
 */
package cn.org.bjca.anysign.android.R3.api.audio;

import android.media.AudioRecord;
import android.util.Log;

import java.io.IOException;

final class RecordPositionListener
  implements AudioRecord.OnRecordPositionUpdateListener
{
  private AudioCapture capture;

  RecordPositionListener(AudioCapture capture)
  {
    this.capture = capture;
  }

  @Override
  public final void onMarkerReached(AudioRecord recorder)
  {
  }

  @Override
  public final void onPeriodicNotification(AudioRecord recorder)
  {
    // Limits are checked before any read, so a notification at or past a limit records nothing;
    // when both limits are reached, only the duration event is sent.
    if (this.capture.elapsed >= this.capture.maxDuration)
    {
      this.capture.eventListener.onRecordEvent(this.capture, RecordEventListener.MAX_DURATION_REACHED);
      return;
    }
    if (this.capture.getFileSize() >= this.capture.maxFileSize)
    {
      this.capture.eventListener.onRecordEvent(this.capture, RecordEventListener.MAX_FILESIZE_REACHED);
      return;
    }
    // i holds the buffer length in bytes, which bounds both amplitude loops below.
    int i = this.capture.buffer.length;
    this.capture.record.read(this.capture.buffer, 0, this.capture.buffer.length);
    try
    {
      this.capture.outputStream.write(this.capture.buffer);
      this.capture.fileSize += this.capture.buffer.length;
      // Elapsed time grows by one fixed step per notification, not by the number of bytes read.
      this.capture.elapsed += AudioCapture.TIMER_INTERVAL;
      int j;
      if (this.capture.bitsPerSample == 16)
      {
        // 16-bit samples: combine each byte pair into one sample
        j = 0;
        while (j < i / 2)
        {
          // Sample j uses bytes 2j and 2j+1, so a 4-byte buffer gives j = 0 (bytes 0 and 1) and j
          // = 1 (bytes 2 and 3).
          short k = this.capture.getShort(this.capture.buffer[(j << 1)], this.capture.buffer[((j << 1) + 1)]);
          if (k > this.capture.maxAmplitude)
            this.capture.maxAmplitude = k;
          j++;
        }
        // Returning here keeps the 16-bit peak from also going through the per-byte loop.
        return;
      }
      // Any other sample width compares each signed byte directly with the peak.
      j = 0;
      while (j < i)
      {
        if (this.capture.buffer[j] > this.capture.maxAmplitude)
          this.capture.maxAmplitude = this.capture.buffer[j];
        j++;
      }
    }
    catch (IOException e)
    {
      // The recording ends here, so the later stop fails instead of saving audio with a gap.
      Log.e("AnySignLogger", "Error occured in updateListener, recording is aborted");
      this.capture.release();
    }
  }
}
