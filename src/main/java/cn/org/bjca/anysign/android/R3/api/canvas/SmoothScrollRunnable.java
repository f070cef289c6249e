package cn.org.bjca.anysign.android.R3.api.canvas;

/**
 * A named runnable that smoothly scrolls the view to a given row.
 */
final class SmoothScrollRunnable implements Runnable {

    /** The canvas view. */
    private BaseSignView view;

    /** The row index to scroll to. */
    private final int position;

    /**
     * Constructs a new smooth scroll runnable.
     *
     * @param view the canvas view
     * @param position the position to scroll to
     */
    SmoothScrollRunnable(BaseSignView view, int position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public final void run() {
        // position is a row index: row 3 with itemHeight 120 animates to y = 360. x is always 0.
        this.view.smoothScrollTo(0, this.position * this.view.itemHeight);
    }
}
