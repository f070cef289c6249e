package cn.org.bjca.anysign.android.R3.api.canvas;

/**
 * A named runnable that scrolls the view to a given row, at once.
 */
final class ScrollRunnable implements Runnable {

    /** The canvas view. */
    private BaseSignView view;

    /** The row index to scroll to. */
    private final int position;

    /**
     * Constructs a new scroll runnable.
     *
     * @param view the canvas view
     * @param position the position to scroll to
     */
    ScrollRunnable(BaseSignView view, int position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public final void run() {
        // Jumps at once to the same offset the smooth variant animates to, position * itemHeight.
        this.view.scrollTo(0, this.position * this.view.itemHeight);
    }
}
