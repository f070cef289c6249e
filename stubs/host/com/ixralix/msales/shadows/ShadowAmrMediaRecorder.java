// Stands in for the microphone behind MediaRecorder under Robolectric: an AMR-NB file on stop.
package com.ixralix.msales.shadows;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the microphone behind MediaRecorder under Robolectric (whose own shadow writes no
 * file): while recording it hears a steady level, on stop it writes the time recorded as an AMR-NB
 * stream of 20 ms frames (12.2 kbit/s, 32 bytes each, silent payload) to the output file (a stop
 * before the first frame fails, as on a device), and it
 * reports the set duration or size limit to the info listener when the clock reaches it.
 */
@Implements(MediaRecorder.class)
public class ShadowAmrMediaRecorder extends ShadowMediaRecorder {
    /** Bytes per 20 ms frame at 12.2 kbit/s: one header byte and 31 of speech. */
    static final int FRAME = 32;
    static final byte[] HEADER = "#!AMR\n".getBytes();

    @RealObject
    private MediaRecorder recorder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startedAt = -1;
    private Runnable limit;

    @Implementation
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
        long ms = getMaxDuration() > 0 ? getMaxDuration() : Long.MAX_VALUE;
        int what = MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED;
        if (getMaxFileSize() > 0 && (getMaxFileSize() - HEADER.length) / FRAME * 20 < ms) {
            ms = (getMaxFileSize() - HEADER.length) / FRAME * 20;
            what = MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED;
        }
        final int reached = what;
        limit = new Runnable() {
            @Override
            public void run() {
                if (getInfoListener() != null) {
                    getInfoListener().onInfo(recorder, reached, 0);
                }
            }
        };
        if (ms != Long.MAX_VALUE) {
            handler.postDelayed(limit, ms);
        }
    }

    /**
     * A fixed 6000 while recording, unlike Android, where each call gives the highest amplitude
     * sampled since the previous call.
     */
    @Implementation
    protected int getMaxAmplitude() {
        return startedAt < 0 ? 0 : 6000;
    }

    @Implementation
    protected void stop() {
        handler.removeCallbacks(limit);
        super.stop();
        long frames = (SystemClock.uptimeMillis() - startedAt) / 20;
        startedAt = -1;
        if (frames == 0) {
            // As a device does when stopped before any audio came in.
            throw new RuntimeException("stop failed.");
        }
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(HEADER);
            byte[] frame = new byte[FRAME];
            frame[0] = 0x3C;
            for (long i = 0; i < frames; i++) {
                out.write(frame);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
