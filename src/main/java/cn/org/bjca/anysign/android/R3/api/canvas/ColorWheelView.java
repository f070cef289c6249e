package cn.org.bjca.anysign.android.R3.api.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A circular view which displays a color wheel and handles color selection.
 */
public final class ColorWheelView extends View {
    /**
     * The knob radius, in pixels.
     */
    private static final int KNOB_RADIUS = 16;

    /**
     * The center X coordinate.
     */
    private static final int CENTER_X = 50;

    /**
     * The center Y coordinate.
     */
    private static final int CENTER_Y = 50;

    /**
     * Pi as a float, used for the full turn of the wheel.
     */
    private final static float PI_FLOAT = 3.1415925f;

    /**
     * The colors to place at each point on the wheel.
     */
    private final int[] colors;

    /**
     * The wheel paint.
     */
    @SuppressWarnings("unused")
	private Paint wheelPaint;

    /**
     * The knob paint.
     */
    private Paint knobPaint;

    /**
     * Whether the view is pressed.
     */
    private boolean pressed;

    /**
     * Whether the press point is inside the view.
     */
    private boolean inside;

    /**
     * A callback to notify when a new color has been selected.
     */
    @SuppressWarnings("unused")
	private CrashReporter listener;

    /**
     * Constructs a new color wheel view.
     *
     */
    public ColorWheelView(Context context, AttributeSet attributes) {
        super(context, attributes);

        // The first and last entries are the same color, so the ramp wraps at angle 0 and a full
        // turn without a visible seam.
        this.colors = new int[] { 0xffff0000, 0xffff00ff,
                0xff0000ff, 0xff00ffff, 0xff00ff00,
                0xffffff00, 0xffff0000 };

        this.wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient is centered at the origin because onDraw translates the canvas to the view
        // center before drawing the ring.
        final SweepGradient sweepGradient = new SweepGradient(0, 0,
                this.colors, null);
        this.wheelPaint.setShader(sweepGradient);
        this.wheelPaint.setStyle(Paint.Style.STROKE);
        // The stroke width also sets the ring radius in onDraw: 50 - 32/2 = 34, so the outer edge
        // reaches 50 and fits the 100 pixel box.
        this.wheelPaint.setStrokeWidth(32);

        this.knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.knobPaint.setColor(0xffff0000);
        this.knobPaint.setStrokeWidth(5);
    }

    /**
     * Constructs a new color wheel view.
     *
     * @param signLandmarkColor the initial knob color
     */
    public ColorWheelView(Context context,
            CrashReporter crashReporter, int signLandmarkColor) {
        super(context);
        this.listener = crashReporter;

        this.colors = new int[] { 0xffff0000, 0xffff00ff,
                0xff0000ff, 0xff00ffff, 0xff00ff00,
                0xffffff00, 0xffff0000 };

        this.wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final SweepGradient sweepGradient = new SweepGradient(0, 0,
                this.colors, null);
        this.wheelPaint.setShader(sweepGradient);
        this.wheelPaint.setStyle(Paint.Style.STROKE);
        this.wheelPaint.setStrokeWidth(32);

        this.knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.knobPaint.setColor(signLandmarkColor);
        this.knobPaint.setStrokeWidth(5);
    }

    /**
     * Converts the specified floating point number to an integer with the same
     * value as that returned by {@link Math#round(float)}.
     *
     * @param f the floating point number to round
     *
     * @return the integer form of the number
     */
    private static int _roundToInt(float f) {
        return Math.round(f);
    }

    /**
     * Rotates the hue of the specified color.
     *
     * @param color the color to rotate
     * @param theta the angle to rotate, in radians
     *
     * @return the resulting color
     */
    private int rotateHue(final int color, final float theta) {
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);

        final ColorMatrix colorMatrix = new ColorMatrix();
        final ColorMatrix rotateMatrix = new ColorMatrix();

        // Converting to YUV and rotating about channel 0 turns the color around the luma axis,
        // changing hue while keeping brightness.
        colorMatrix.setRGB2YUV();
        // setRotate takes degrees, so the radian angle is converted: pi/2 becomes 90.
        rotateMatrix.setRotate(0, theta * 180 / (float) Math.PI);
        colorMatrix.postConcat(rotateMatrix);

        rotateMatrix.setYUV2RGB();
        colorMatrix.postConcat(rotateMatrix);

        final float[] matrix = colorMatrix.getArray();

        // Only the 3x3 color part of the 4x5 matrix is used (rows start at 0, 5 and 10). Offsets
        // and alpha are ignored.
        final int newR = _roundToInt(matrix[0] * red + matrix[1] * green
                + matrix[2] * blue);
        final int newG = _roundToInt(matrix[5] * red + matrix[6] * green
                + matrix[7] * blue);
        final int newB = _roundToInt(matrix[10] * red + matrix[11] * green
                + matrix[12] * blue);

        // Rotation can push components outside 0..255, so each one is clamped. Alpha is kept from
        // the input.
        return Color.argb(Color.alpha(color), _clamp(newR), _clamp(newG),
                _clamp(newB));
    }

    /**
     * Clamps the specified value to the range 0 to 255, inclusive.
     *
     * @param c the color component to clamp
     */
    private static int _clamp(int c) {
        return c < 0 ? 0 : c > 255 ? 255 : c;
    }

    /**
     * Returns the interpolated value of the two int values with the specified
     * fraction.
     *
     * @param dst the destination value at 1
     * @param src the source value at 0
     * @param fraction the fraction from source to dest
     *
     * @return the interpolated value
     */
    private static int _interpolate(int src, int dst, float fraction) {
        // Example: src 255, dst 0, fraction 0.5 gives 255 + round(-127.5) = 255 - 127 = 128.
        return src + _roundToInt(fraction * (dst - src));
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        // Always 100 by 100 pixels, whatever the parent's measure specs ask for.
        setMeasuredDimension(CENTER_X << 1, CENTER_Y << 1);
    }

    /**
     * Returns the color at a specified ratio between 0 and 1.
     *
     * @param colors the color ramp
     * @param theta the ratio, between 0 and 1
     *
     * @return the color at the specified point along a color ramp
     */
    private int _colorAt(int[] colors, float theta) {
        // Values at or below 0 and at or above 1 are pinned to the ends of the ramp.
        if (theta <= 0) {
            return colors[0];
        }

        if (theta >= 1) {
            return colors[colors.length - 1];
        }

        // With 7 colors there are 6 segments. 0.25 becomes 1.5, which is index 1 at fraction 0.5
        // between colors[1] and colors[2]. Because theta < 1 here, index + 1 stays in bounds.
        theta *= colors.length - 1;

        final int index = (int) theta;
        theta -= index;

        final int src = colors[index];
        final int dst = colors[index + 1];

        return Color.argb(_interpolate(Color.alpha(src), Color.alpha(dst),
                theta), _interpolate(Color.red(src), Color.red(dst), theta),
                _interpolate(Color.green(src), Color.green(dst), theta),
                _interpolate(Color.blue(src), Color.blue(dst), theta));
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        final float radius = CENTER_X - 0.5f * this.wheelPaint.getStrokeWidth();

        // CENTER_X is used for both axes. This matches the center only while CENTER_X and CENTER_Y
        // are equal.
        canvas.translate(CENTER_X, CENTER_X);

        canvas.drawOval(new RectF(-radius, -radius, radius, radius),
                this.wheelPaint);

        canvas.drawCircle(0, 0, KNOB_RADIUS, this.knobPaint);

        // While pressed, an outline ring is drawn around the knob. It is fully opaque with the
        // finger on the knob and half transparent once the finger slides off.
        if (this.pressed) {
            final int color = this.knobPaint.getColor();
            this.knobPaint.setStyle(Paint.Style.STROKE);
            this.knobPaint.setAlpha(this.inside ? 255 : 128);
            canvas.drawCircle(0, 0, KNOB_RADIUS + this.knobPaint.getStrokeWidth(), this.knobPaint);
            // Style and color are restored because setAlpha changed the paint's color and the next
            // draw must fill the knob again.
            this.knobPaint.setStyle(Paint.Style.FILL);
            this.knobPaint.setColor(color);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX() - CENTER_X;
        final float y = event.getY() - CENTER_Y;

        // A touch within 16 pixels of the center counts as the knob.
        final boolean inCenter = Math.sqrt(x * x + y * y) <= KNOB_RADIUS;

        switch (event.getAction()) {
        // A press on the knob starts a press gesture. A press anywhere else falls through and
        // picks a color at once.
        case MotionEvent.ACTION_DOWN:
            this.pressed = inCenter;
            if (inCenter) {
                this.inside = true;
                invalidate();
                break;
            }
            // a press outside the knob is handled like a move

        case MotionEvent.ACTION_MOVE:
            if (!this.pressed) {
                // atan2 yields -pi..pi, so the fraction is -0.5..0.5. Negative values are shifted
                // by 1, so -0.25 becomes 0.75.
                float angle = (float) Math.atan2(y, x);
                float fraction = angle / (PI_FLOAT * 2);

                if (fraction < 0) {
                    fraction += 1;
                }

                final int selection = this._colorAt(this.colors, fraction);
                this.knobPaint.setColor(selection);

            } else if (this.inside != inCenter) {
                this.inside = inCenter;

            } else {
                break;
            }

            invalidate();
            break;

        case MotionEvent.ACTION_UP:
            if (this.pressed) {
                if (inCenter) {
                    this.knobPaint.getColor();
                }

                this.pressed = false;
                invalidate();
            }
            break;
        }

        // Every event is consumed so the view keeps receiving the MOVE and UP events of the
        // gesture.
        return true;
    }
}
