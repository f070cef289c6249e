package cn.org.bjca.anysign.android.R3.api.canvas;

/**
 * A named anonymous runnable to smoothly move this widget and force it to be centered.
 */
final class SmoothScrollAndCenterRunnable implements Runnable {

    /** The canvas view. */
    private BaseSignView view;

    /** The line index to move into view. */
    private final int position;

    /**
     * Constructs a new smooth scroll and centre runnable.
     *
     * @param view the canvas view
     * @param position the line index to move into view
     */
    SmoothScrollAndCenterRunnable(BaseSignView view, int position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public final void run() {
        // The smooth scroll is started first. Centering follows immediately, only for a valid
        // touchIndex, using the CenterScrollRunnable formula.
        this.view.smoothScrollTo(0, this.position * this.view.itemHeight);

        if (this.view.isValidIndex(this.view.touchIndex)) {
        	this.view._scrollToCenter(this.view.scrollBounds[1] + (this.view.contentWidth >> 1),
            		(this.view.itemHeight >> 1) - (this.view.getHeight() - this.view.scrollBounds[0]));
        }
    }
}
