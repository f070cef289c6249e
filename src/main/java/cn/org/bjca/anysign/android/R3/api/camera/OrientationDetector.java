/*
 * Turns a stream of three-axis sensor samples into quarter-turn rotation events for a registered
 * listener. Each onSensorChanged call pushes the sample into a three-slot history per axis and
 * averages it. A three-state machine then needs three consecutive calls whose x or y average stays
 * beyond ±7 in the same direction before it notifies. lastRotation keeps a direction from firing
 * again until another one has fired.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OrientationDetector {
    private static final int stateIdle = 1;
    private static final int statePending = 2;
    private static final int stateRotating = 3;
    private static int direction0;
    private static int direction1 = 1;
    private static int direction2 = 2;
    private static int direction3 = 3;
    private static int directionCount = 4;
    /**
     * Initial lastRotation; it equals none of the direction values 0 to 3, so the first qualifying
     * direction is never blocked.
     */
    private static int defaultRotation = 153;
    private OrientationListener listener;
    private int state;
    private int direction;
    /**
     * Newest-first windows of the last three samples per axis, zero at start, so early readings
     * are diluted: a steady x of 9 averages 3, then 6, then 9.
     */
    private float[] zHistory;
    private float[] xHistory;
    private float[] yHistory;
    private int rotation;
    private int lastRotation;

    /**
     * The Interface OrientationListener.
     */
    public interface OrientationListener {
        void onOrientationChanged(int rotation);
    }

    /**
     * Instantiates a new orientation detector.
     *
     * @param rotation the rotation
     */
    public OrientationDetector(int rotation) {
        // The histories and idle state set here are what onSensorChanged reads; the no-argument
        // constructor leaves the arrays null.
        this.rotation = 0;
        lastRotation = defaultRotation;
        state = stateIdle;
        xHistory = new float[3];
        yHistory = new float[3];
        zHistory = new float[3];

        this.rotation = rotation;
    }

    public OrientationDetector() {
    }

    /**
     * Shifts entries one slot toward the end, dropping the oldest, and stores x at index 0.
     */
    private static void insertVal(float[] array, float x) {
        for (int i = array.length - 1; i > 0; i--) {
            array[i] = array[i - 1];
        }

        array[0] = x;
    }

    private static float calcAverage(float[] array) {
        float average = 0.0f;

        for (int i = 0; i < array.length; i++) {
            average += array[i];
        }

        average /= array.length;

        return average;
    }

    /**
     * Builds an ACTION_VIEW intent for a local file with type application/pdf;
     * FLAG_ACTIVITY_NEW_TASK allows starting it from a non-activity context.
     */
    private static Intent generatePDFIntent(String pdfFilePath) {
        Intent target = null;

        target = new Intent("android.intent.action.VIEW");
        target.addCategory("android.intent.category.DEFAULT");
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri fileUri = Uri.fromFile(new File(pdfFilePath));

        String type = "application/pdf";

        target.setDataAndType(fileUri, type);

        return target;
    }

    private void notifyListener(int value) {
        if (listener != null) {
            listener.onOrientationChanged(value);
        }
    }

    /**
     * On sensor changed.
     *
     * @param x the x
     * @param y the y
     * @param z the z
     */
    public final void onSensorChanged(float x, float y, float z) {

        insertVal(xHistory, x);
        insertVal(yHistory, y);
        insertVal(zHistory, z);

        float avgx = calcAverage(xHistory);
        float avgy = calcAverage(yHistory);

        if (state == stateIdle) {
            // The x checks come first, so x wins when both averages exceed the limit; a direction
            // equal to lastRotation is skipped and the next check is tried.
            if (avgx > 7 && lastRotation != direction3) {

                state = statePending;
                direction = direction3;
                return;
            } else if (avgx < -7 && lastRotation != direction1) {

                state = statePending;
                direction = direction1;
                return;
            } else if (avgy > 7 && lastRotation != direction0) {

                state = statePending;
                direction = direction0;
                return;
            } else if (avgy < -7 && lastRotation != direction2) {

                state = statePending;
                direction = direction2;
                return;
            }
        } else if (state == statePending) {
            // Each later stage advances only while the averages still point in the recorded
            // direction; any other reading resets to idle, restarting the count.
            if (avgx > 7 && direction == direction3) {

                state = stateRotating;

            } else if (avgx < -7 && direction == direction1) {

                state = stateRotating;

            } else if (avgy > 7 && direction == direction0) {

                state = stateRotating;

            } else if (avgy < -7 && direction == direction2) {

                state = stateRotating;

            } else
                state = stateIdle;

        } else if (state == stateRotating) {
            if (avgx > 7 && direction == direction3) {

                state = stateIdle;
                // The notified value is (rotation + direction) mod 4; e.g. rotation 1 with avgx >
                // 7 gives (1 + 3) % 4 = 0.
                int rot = (rotation + 3) % 4;
                notifyListener(rot);
                // Recorded after notifying, which blocks this direction at the idle stage until a
                // different one fires.
                lastRotation = direction3;
            } else if (avgx < -7 && direction == direction1) {

                state = stateIdle;
                int rot = (rotation + 1) % 4;
                notifyListener(rot);

                lastRotation = direction1;

            } else if (avgy > 7 && direction == direction0) {

                state = stateIdle;
                int rot = (rotation + 0) % 4;
                notifyListener(rot);

                lastRotation = direction0;

            } else if (avgy < -7 && direction == direction2) {

                state = stateIdle;
                int rot = (rotation + 2) % 4;
                notifyListener(rot);

                lastRotation = direction2;

            } else
                state = stateIdle;
        }
    }

    public final void setListener(OrientationListener listener) {
        this.listener = listener;
    }
}
