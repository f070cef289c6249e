/*
 * Posted by SignatureScrollView.pageUp; when run, it smoothly scrolls the owner to the stored y,
 * with negative targets raised to zero and x held at zero.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

final class ScrollUpRunnable implements Runnable {
    private SignatureScrollView owner;
    private final int targetY;

    ScrollUpRunnable(SignatureScrollView scrollView, int targetY) {
        this.owner = scrollView;
        this.targetY = targetY;
    }

    @Override
    public final void run() {
        this.owner.smoothScrollTo(0, this.targetY < 0 ? 0 : this.targetY);
    }
}
