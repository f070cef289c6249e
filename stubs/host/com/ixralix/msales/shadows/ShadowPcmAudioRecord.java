// Stands in for the microphone behind AudioRecord under Robolectric: a steady tone as PCM.
package com.ixralix.msales.shadows;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the microphone behind AudioRecord under Robolectric (whose own shadow never sends
 * the position notifications): it hears a steady 440 Hz tone as 16-bit PCM, and while recording
 * it sends the periodic notification on the main looper each time the set number of frames has
 * passed on the clock.
 */
@Implements(AudioRecord.class)
public class ShadowPcmAudioRecord {
    @RealObject
    private AudioRecord record;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioRecord.OnRecordPositionUpdateListener listener;
    private int periodFrames;
    private long sample;
    private final Runnable notification = new Runnable() {
        @Override
        public void run() {
            // Posted first, so that a listener stopping the recorder takes this one back.
            handler.postDelayed(this, periodMillis());
            if (listener != null) {
                listener.onPeriodicNotification(record);
            }
        }
    };

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        return sampleRate / 10 * 2 * channelCount;
    }

    /**
     * The handler is ignored and notifications always come on the main looper, unlike Android,
     * which delivers them through the handler passed in.
     */
    @Implementation
    protected void setRecordPositionUpdateListener(AudioRecord.OnRecordPositionUpdateListener listener, Handler unused) {
        this.listener = listener;
    }

    @Implementation
    protected int native_set_pos_update_period(int frames) {
        periodFrames = frames;
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        if (periodFrames > 0) {
            handler.postDelayed(notification, periodMillis());
        }
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected void native_stop() {
        handler.removeCallbacks(notification);
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
        int channels = record.getChannelCount();
        for (int i = offset; i + 1 < offset + size; i += 2 * channels) {
            short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample++ / record.getSampleRate()));
            for (int c = 0; c < channels && i + 2 * c + 1 < offset + size; c++) {
                data[i + 2 * c] = (byte) value;
                data[i + 2 * c + 1] = (byte) (value >> 8);
            }
        }
        return size;
    }

    private long periodMillis() {
        return periodFrames * 1000L / record.getSampleRate();
    }
}
