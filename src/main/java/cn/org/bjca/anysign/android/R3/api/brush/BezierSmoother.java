/*
 * Smooths a stream of points into quadratic Bézier segments over position and width. addPoint
 * shifts a four-point window, and interpolateInto, interpolateX, interpolateY and
 * interpolatePressure evaluate the current segment at a parameter t, running from first to second
 * with middle as control. The window and the initialized flag are shared state, so addPoint has to
 * run before any evaluation, and resetInit makes the next addPoint refill the whole window.
 */
package cn.org.bjca.anysign.android.R3.api.brush;

public final class BezierSmoother
{
    private TrackPoint first;
    private TrackPoint middle;
    private TrackPoint last;
    private TrackPoint second;
    private boolean initialized;


    public BezierSmoother() {
        super();
        this.middle = new TrackPoint();
        this.first = new TrackPoint();
        this.last = new TrackPoint();
        this.second = new TrackPoint();
        this.initialized = false;
    }

    private float interpolatePressure(final double t) {
        return quadraticBezier(this.first.width, this.middle.width, this.second.width, t);
    }

    // start + 2(control - start)t + (start - 2control + end)t^2
    private static float quadraticBezier(final double start, final double control, final double end, final double t) {
        // Worked case of the expanded form: start 0, control 10, end 0 and t 0.5 give 0 + 20 * 0.5
        // + 0.25 * (0 - 20) = 5.
        final double doubledControl = control * 2.0;
        return (float)((doubledControl - 2.0 * start) * t + start + t * ((end + (start - doubledControl)) * t));
    }

    private void resetInit() {
        this.initialized = false;
    }

    private void addPoint(final float x, final float y, final float width) {
        // The first point after a reset fills all four slots, so the shift below keeps the curve
        // on that point rather than on zeros.
        if (!this.initialized) {
            this.first.setXYWidth(x, y, width);
            this.second.setXYWidth(x, y, width);
            this.middle.setXYWidth(x, y, width);
            this.last.setXYWidth(x, y, width);
            this.initialized = true;
        }
        // Shift trace: feeding x = 0, 10, 20 leaves first 0, middle 0, second 5 (the midpoint of 0
        // and 10) and last 20, so the segment lags the input.
        this.first.copyFrom(this.middle);
        this.middle.copyFrom(this.second);
        this.second.setXYWidth((this.middle.x + this.last.x) / 2.0f, (this.middle.y + this.last.y) / 2.0f, (this.middle.width + this.last.width) / 2.0f);
        this.last.setXYWidth(x, y, width);
    }

    private void interpolateInto(final TrackPoint target, final double t) {
        // Before the first addPoint the target is left unchanged.
        if (this.initialized) {
            float x = quadraticBezier(this.first.x, this.middle.x, this.second.x, t);
            float y = quadraticBezier(this.first.y, this.middle.y, this.second.y, t);
            float width = quadraticBezier(this.first.width, this.middle.width, this.second.width, t);
            target.setXYWidth(x, y, width);
        }
    }

    private float interpolateX(final double t) {
        return quadraticBezier(this.first.x, this.middle.x, this.second.x, t);
    }

    private float interpolateY(final double t) {
        return quadraticBezier(this.first.y, this.middle.y, this.second.y, t);
    }
}
