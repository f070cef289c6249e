package cn.org.bjca.anysign.android.R3.api.canvas;

import cn.org.bjca.anysign.android.R3.api.util.DelayedTask;

/**
 * A named Timeout handler for scrolling the content widget.
 */
final class ScrollDelayTask extends DelayedTask {

    /**
     * The canvas view.
     */
    private BaseSignView owner;

    /**
     * Constructs a new scroll timeout handler.
     *
     * @param view the canvas view whose content to scroll
     */
    ScrollDelayTask(BaseSignView view, float threshold) {
        // The delay passed to DelayedTask is fixed at 1000, and threshold is not used.
        super(1000);

        this.owner = view;
    }

    @Override
    public final void onTimeout() {
        this.owner._smoothScrollInCurrentPage();
        // Restarting after each timeout repeats the in-page scroll at the same delay.
        this.start();
    }
}
