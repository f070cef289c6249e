/*
 * Posted by SignatureScrollView.pageDown; when run, it smoothly scrolls the owner to the stored y
 * with x held at zero.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

final class ScrollDownRunnable implements Runnable {
    private SignatureScrollView owner;
    private final int targetY;

    ScrollDownRunnable(SignatureScrollView scrollView, int targetY) {
        this.owner = scrollView;
        this.targetY = targetY;
    }

    @Override
    public final void run() {
        this.owner.smoothScrollTo(0, this.targetY);
    }
}
