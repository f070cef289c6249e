/*
 * A mutable point carrying position, stroke width and a timestamp. The smoother and the renderer
 * keep a few instances and overwrite them through setXYWidth, setAll and copyFrom instead of
 * allocating one per touch event, so code sharing an instance sees each update.
 */
package cn.org.bjca.anysign.android.R3.api.brush;

public final class TrackPoint
{
    public float x;
    public float y;
    public float width;
    public long timestamp;
    
    public TrackPoint() {
        super();
     
        this.width = 0.0f;
        this.x = 0.0f;
        this.y = 0.0f;
        this.timestamp = 0L;
    }

    /**
     * The private constructors that omit width or timestamp leave those fields at 0.
     */
    private TrackPoint(final float x, final float y) {
        this.x = x;
        this.y = y;
    }
    
    private TrackPoint(final float x, final float y, final long timestamp) {
        this.x = x;
        this.y = y;
        this.timestamp = timestamp;
    }

    public TrackPoint(final float x, final float y, final long timestamp, final float width) {
        this.x = x;
        this.y = y;
        this.timestamp = timestamp;
        this.width = width;
    }

    private TrackPoint(final TrackPoint trackPoint) {
        this.x = trackPoint.x;
        this.y = trackPoint.y;
        this.timestamp = trackPoint.timestamp;
        this.width = trackPoint.width;
    }

    /**
     * Leaves width unchanged.
     */
    private void setPosition(final float x, final float y, final long timestamp) {
        this.x = x;
        this.y = y;
        this.timestamp = timestamp;
    }

    public final void setXYWidth(final float x, final float y, final float width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public final void setAll(final float x, final float y, final long timestamp, final float width) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.timestamp = timestamp;
    }

    /**
     * Copies position and width but not timestamp, which keeps its previous value.
     */
    public final void copyFrom(final TrackPoint trackPoint) {
        this.x = trackPoint.x;
        this.y = trackPoint.y;
        this.width = trackPoint.width;
    }
}
