package cn.org.bjca.anysign.android.R3.api.canvas;

/**
 * A named anonymous runnable to force this widget scroll to the center.
 */
final class CenterScrollRunnable implements Runnable {

    /** The canvas view. */
    private BaseSignView owner;

    /**
     * Constructs a new center scroll runnable.
     *
     */
    CenterScrollRunnable(BaseSignView bsv) {
        this.owner = bsv;
    }

    @Override
    public final void run() {
        // Example: scrollBounds[1] 10 and contentWidth 400 give x = 210. Shifting right by 1
        // halves, rounding odd values down.
        this.owner._scrollToCenter(this.owner.scrollBounds[1] + (this.owner.contentWidth >> 1),
        		(this.owner.itemHeight >> 1) - (this.owner.getHeight() - this.owner.scrollBounds[0]));
    }
}
