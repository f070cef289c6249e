package cn.org.bjca.anysign.android.R3.api.canvas;

/**
 * A named anonymous runnable to center this widget only when the touched index is valid.
 */
final class ConditionalCenterRunnable implements Runnable {

    /** The canvas view. */
    private BaseSignView view;

    /**
     * Constructs a new conditional center runnable.
     *
     */
    ConditionalCenterRunnable(BaseSignView bsv) {
        this.view = bsv;
    }

    @Override
    public final void run() {
        // Centering is skipped when touchIndex is not valid. The target uses the same formula as
        // CenterScrollRunnable.
        if (this.view.isValidIndex(this.view.touchIndex)) {
        	this.view._scrollToCenter(this.view.scrollBounds[1] + (this.view.contentWidth >> 1),
            		(this.view.itemHeight >> 1) - (this.view.getHeight() - this.view.scrollBounds[0]));
        }
    }
}
