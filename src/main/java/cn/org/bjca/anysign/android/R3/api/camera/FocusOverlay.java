/*
 * Contract for the layers FaceDetectView draws every frame and can show.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface FocusOverlay {

    Rect draw(Canvas canvas);

    void show();
}
