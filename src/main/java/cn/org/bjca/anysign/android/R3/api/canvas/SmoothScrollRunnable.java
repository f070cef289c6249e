package cn.org.bjca.anysign.android.R3.api.canvas;

/**
 * A named runnable that calls the super class to scroll to a given position.
 */
final class SmoothScrollRunnable implements Runnable {

    /** The canvas view. */
    private BaseSignView view;

    /** The row index to scroll to. */
    private final int position;

    /**
     * Constructs a new smooth scroll runnable.
     *
     * @param svg the canvas view
     * @param position the position to scroll to
     */
    SmoothScrollRunnable(BaseSignView svg, int position) {
        this.view = svg;
        this.position = position;
    }

    @Override
    public final void run() {
        // position is a row index: row 3 with itemHeight 120 animates to y = 360. x is always 0.
        this.view.smoothScrollTo(0, this.position * this.view.itemHeight);
    }
}
