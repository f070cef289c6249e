/*
 * Posted by FaceDetectView so that it runs after layout, when the view's size is known. It creates
 * both overlays at that size and adds the ring before the face drawer, so faces are drawn on top.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

final class FocusViewInitializer implements Runnable {

    private FaceDetectView view;

    FocusViewInitializer(FaceDetectView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        int width = view.getWidth();
        int height = view.getHeight();
        view.drawables.add(view.focusRing = new FocusRingDrawer(width, height));
        view.drawables.add(view.faceRectDrawer = new FaceRectDrawer(width,
                height));
    }
}
