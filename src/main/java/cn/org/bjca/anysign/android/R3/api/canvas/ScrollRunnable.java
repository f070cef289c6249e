package cn.org.bjca.anysign.android.R3.api.canvas;

/**
 * A named runnable that calls the super class to scroll to a given position.
 */
final class ScrollRunnable implements Runnable {

    /** The canvas view. */
    private BaseSignView view;

    /** The row index to scroll to. */
    private final int position;

    /**
     * Constructs a new scroll runnable.
     *
     * @param svg the canvas view
     * @param position the position to scroll to
     */
    ScrollRunnable(BaseSignView svg, int position) {
        this.view = svg;
        this.position = position;
    }

    @Override
    public final void run() {
        // Jumps at once to the same offset the smooth variant animates to, position * itemHeight.
        this.view.scrollTo(0, this.position * this.view.itemHeight);
    }
}
