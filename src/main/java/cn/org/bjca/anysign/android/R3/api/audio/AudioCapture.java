/*
 * Records 16-bit PCM from the microphone into a WAV file. The calls must come in this order:
 * setOutputFile while INITIALIZING, prepare (writes the header, READY), start (RECORDING), and
 * stop (patches the sizes, STOPPED). reset returns the recorder to INITIALIZING and release frees
 * it. The package-visible fields (buffer, outputStream, fileSize, elapsed, maxAmplitude, the
 * limits and eventListener) are shared with RecordPositionListener, which is notified each period.
 * A call in the wrong state sets ERROR and throws IllegalStateException.
 */
package cn.org.bjca.anysign.android.R3.api.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Wave capture engine: reads PCM from AudioRecord every 120 ms (RecordPositionListener) and writes
 * it behind a 44-byte WAV header, whose sizes are filled in when recording stops.
 */
public class AudioCapture
  implements AudioRecorder
{
  public enum State
  {
    INITIALIZING, READY, RECORDING, ERROR, STOPPED
  }

  /**
   * The rates are ordered highest first, and create keeps the first one that initializes.
   */
  private static final int[] SAMPLE_RATES = { 44100, 22050, 11025, 8000 };

  // The fixed step RecordPositionListener adds to elapsed per buffer.
  static final int TIMER_INTERVAL = 120;

  AudioRecord record;

  byte[] buffer;

  RandomAccessFile outputStream;

  // PCM bytes written after the header
  int fileSize;

  /**
   * The limits default to unlimited; this class only stores them.
   */
  long maxFileSize = Long.MAX_VALUE;

  int elapsed;

  int maxDuration = Integer.MAX_VALUE;

  short bitsPerSample;

  int maxAmplitude;

  RecordEventListener eventListener;

  private State state;

  private String outputPath;

  private int sampleRate;

  private short channels;

  private int channelConfig;

  private int audioFormat;

  private int framePeriod;

  private int bufferSize;

  private AudioCapture(int sampleRate, boolean stereo)
  {
    this.sampleRate = sampleRate;
    this.channels = (short)(stereo ? 2 : 1);
    this.channelConfig = stereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
    this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    this.bitsPerSample = 16;
    init();
  }

  /**
   * Returns a wave recorder at the highest sample rate the device accepts, or null when none
   * initializes.
   */
  public static AudioCapture create(boolean stereo)
  {
    int i = 0;
    while (i < SAMPLE_RATES.length)
    {
      AudioCapture capture = new AudioCapture(SAMPLE_RATES[i], stereo);
      // INITIALIZING means init succeeded. A failed attempt is released so its AudioRecord, if one
      // was built, is freed before the next rate is tried.
      if (capture.state == State.INITIALIZING)
        return capture;
      capture.release();
      i++;
    }
    return null;
  }

  private void init()
  {
    try
    {
      // The period is 120 ms of frames and the buffer holds two periods. At 44100 Hz mono that is
      // 5292 frames and 5292*2*16*1/8 = 21168 bytes. If the device minimum is larger, the period
      // is recomputed from it so the buffer still holds two periods.
      this.framePeriod = this.sampleRate * TIMER_INTERVAL / 1000;
      this.bufferSize = this.framePeriod * 2 * this.bitsPerSample * this.channels / 8;
      int minBufferSize = AudioRecord.getMinBufferSize(this.sampleRate, this.channelConfig, this.audioFormat);
      if (this.bufferSize < minBufferSize)
      {
        this.bufferSize = minBufferSize;
        this.framePeriod = this.bufferSize / (2 * this.bitsPerSample * this.channels / 8);
      }
      this.record = new AudioRecord(MediaRecorder.AudioSource.MIC, this.sampleRate, this.channelConfig, this.audioFormat, this.bufferSize);
      // The exception is caught below and turns into the ERROR state.
      if (this.record.getState() != AudioRecord.STATE_INITIALIZED)
        throw new IllegalStateException("AudioRecord initialization failed");
      this.record.setRecordPositionUpdateListener(new RecordPositionListener(this));
      this.record.setPositionNotificationPeriod(this.framePeriod);
      // The read buffer holds exactly one period; at 44100 Hz mono that is 10584 bytes.
      this.buffer = new byte[this.framePeriod * this.bitsPerSample / 8 * this.channels];
      this.maxAmplitude = 0;
      // The path is cleared, so after reset setOutputFile must be called again.
      this.outputPath = null;
      this.state = State.INITIALIZING;
    }
    catch (Exception e)
    {
      Log.e("AnySignLogger", "Unknown error occured while initializing recording: " + e.getMessage());
      this.state = State.ERROR;
    }
  }

  public State getState()
  {
    return this.state;
  }

  @Override
  public void setEventListener(RecordEventListener listener)
  {
    this.eventListener = listener;
  }

  public void setOutputFile(String path)
  {
    // Calls in any other state are ignored.
    if (this.state == State.INITIALIZING)
      this.outputPath = path;
  }

  @Override
  public void setMaxDuration(int maxDuration)
  {
    this.maxDuration = maxDuration;
  }

  @Override
  public void setMaxFileSize(long maxFileSize)
  {
    this.maxFileSize = maxFileSize;
  }

  /**
   * Whole file size: header plus the PCM data written so far.
   */
  long getFileSize()
  {
    return 44L + this.fileSize;
  }

  // little-endian 16-bit sample
  short getShort(byte low, byte high)
  {
    // Masking stops the low byte sign-extending. For example, low 0xFF and high 0x01 give 0x01FF =
    // 511.
    return (short)(low & 0xFF | high << 8);
  }

  /**
   * Peak amplitude since the previous call, as MediaRecorder reports it.
   */
  @Override
  public int getMaxAmplitude()
  {
    // Reading the peak also resets it; the result is 0 when not recording.
    if (this.state != State.RECORDING)
      return 0;
    int i = this.maxAmplitude;
    this.maxAmplitude = 0;
    return i;
  }

  /**
   * Opens the output file and writes a header with empty sizes.
   */
  public void prepare()
  {
    // Failing here releases the AudioRecord as well, so the instance needs reset before it can be
    // used again.
    if ((this.state != State.INITIALIZING) || (this.record == null) || (this.outputPath == null))
    {
      Log.e("AnySignLogger", "prepare() method called on illegal state");
      release();
      this.state = State.ERROR;
      throw new IllegalStateException("prepare() method called on illegal state");
    }
    try
    {
      this.outputStream = new RandomAccessFile(this.outputPath, "rw");
      this.outputStream.setLength(0L);
      // RandomAccessFile writes numbers big-endian, so every numeric field is byte-reversed into
      // WAV's little-endian order. The ASCII tags are written as they are.
      this.outputStream.writeBytes("RIFF");
      // This is the RIFF size placeholder at offset 4, which stop fills in.
      this.outputStream.writeInt(0);
      this.outputStream.writeBytes("WAVE");
      this.outputStream.writeBytes("fmt ");
      // The fmt chunk is 16 bytes long, and format code 1 means uncompressed PCM.
      this.outputStream.writeInt(Integer.reverseBytes(16));
      this.outputStream.writeShort(Short.reverseBytes((short)1));
      this.outputStream.writeShort(Short.reverseBytes(this.channels));
      this.outputStream.writeInt(Integer.reverseBytes(this.sampleRate));
      // The byte rate and block align follow from the format; at 44100 Hz 16-bit mono they are
      // 88200 bytes per second and 2 bytes per frame.
      this.outputStream.writeInt(Integer.reverseBytes(this.sampleRate * this.bitsPerSample * this.channels / 8));
      this.outputStream.writeShort(Short.reverseBytes((short)(this.channels * this.bitsPerSample / 8)));
      this.outputStream.writeShort(Short.reverseBytes(this.bitsPerSample));
      this.outputStream.writeBytes("data");
      // This is the data size placeholder at offset 40, which stop fills in.
      this.outputStream.writeInt(0);
      this.state = State.READY;
    }
    catch (IOException e)
    {
      Log.e("AnySignLogger", "Error occured while preparing recording: " + e.getMessage());
      this.state = State.ERROR;
      throw new IllegalStateException(e.getMessage());
    }
  }

  @Override
  public void start()
  {
    if (this.state != State.READY)
    {
      Log.e("AnySignLogger", "start() called on illegal state");
      this.state = State.ERROR;
      throw new IllegalStateException("start() called on illegal state");
    }
    this.fileSize = 0;
    this.elapsed = 0;
    this.maxAmplitude = 0;
    this.record.startRecording();
    // the first read starts the periodic notifications
    this.record.read(this.buffer, 0, this.buffer.length);
    this.state = State.RECORDING;
  }

  /**
   * Stops capture and writes the RIFF and data sizes into the header.
   */
  @Override
  public void stop()
  {
    if (this.state != State.RECORDING)
    {
      Log.e("AnySignLogger", "stop() called on illegal state");
      this.state = State.ERROR;
      throw new IllegalStateException("stop() called on illegal state");
    }
    this.record.stop();
    try
    {
      this.outputStream.seek(4L);
      // The RIFF size counts everything after its first 8 bytes, which is 36 header bytes plus the
      // data. For example, 88200 data bytes give 88236.
      this.outputStream.writeInt(Integer.reverseBytes(36 + this.fileSize));
      this.outputStream.seek(40L);
      this.outputStream.writeInt(Integer.reverseBytes(this.fileSize));
      this.outputStream.close();
    }
    catch (IOException e)
    {
      Log.e("AnySignLogger", "I/O exception occured while closing output file");
      // With ERROR set here, the check below does not move the state to STOPPED.
      this.state = State.ERROR;
    }
    this.outputStream = null;
    if (this.state == State.RECORDING)
      this.state = State.STOPPED;
  }

  /**
   * Back to INITIALIZING with a fresh AudioRecord.
   */
  @Override
  public void reset()
  {
    try
    {
      // release leaves the state alone, and init then builds a fresh AudioRecord and sets
      // INITIALIZING, or ERROR if that fails.
      release();
      init();
    }
    catch (Exception e)
    {
      Log.e("AnySignLogger", "Error occured while resetting recorder: " + e.getMessage());
      this.state = State.ERROR;
    }
  }

  /**
   * Stops a running recording (its file is kept); a prepared but unstarted file is deleted.
   */
  @Override
  public void release()
  {
    // The state changes only through stop. Afterwards record is null, so prepare fails until reset
    // is called.
    if (this.state == State.RECORDING)
    {
      stop();
    }
    else if (this.outputStream != null)
    {
      try
      {
        this.outputStream.close();
      }
      catch (IOException e)
      {
        Log.e("AnySignLogger", "I/O exception occured while closing output file");
      }
      this.outputStream = null;
      new File(this.outputPath).delete();
    }
    if (this.record != null)
    {
      this.record.release();
      this.record = null;
    }
  }
}
