/*
 * Checks that a GlassView draws a blurred copy of the window content behind it, using real pixels
 * read back from a bitmap. The first test lays out a black-and-white split, puts an 80 x 80 glass
 * across the split and samples pixels on both sides. It then moves the glass half off the window,
 * first to the right and then to the left, and checks that only the part over the window is drawn,
 * in the same place. The second test checks that a glass created before any layout draws nothing.
 */
package com.fenvavia.xinshoushu.test.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric rasterise real pixels into the bitmap, and every
 * assertion below reads those pixels back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlassViewTest {

    @Test
    public void drawnOverContentItShowsThatContentBlurred() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // content: black left half, white right half
        LinearLayout halves = new LinearLayout(activity);
        View black = new View(activity);
        black.setBackgroundColor(Color.BLACK);
        View white = new View(activity);
        white.setBackgroundColor(Color.WHITE);
        halves.addView(black, new LinearLayout.LayoutParams(0, 200, 1));
        halves.addView(white, new LinearLayout.LayoutParams(0, 200, 1));
        FrameLayout root = new FrameLayout(activity);
        root.addView(halves);
        activity.setContentView(root);
        // Running the looper lays the content out, so white.getLeft() below returns the real
        // position of the edge.
        shadowOf(Looper.getMainLooper()).idle();

        // the glass: 80 x 80 over the black/white edge, taking its snapshot now
        GlassView glass = new GlassView(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(80, 80);
        // Centres the glass on the black/white edge. For example, if white starts at x = 240, the
        // margin is 200 and the glass covers 200..280, so the edge falls at glass column 40.
        lp.leftMargin = white.getLeft() - 40;
        lp.topMargin = 60;
        root.addView(glass, lp);
        // The glass must be laid out before getLocationInWindow can report where it sits.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        glass.getLocationInWindow(at);
        // The bounds are given in window coordinates, so they come from the glass's own location
        // in the window and not from its margins.
        glass.setViewBounds(new Rect(at[0], at[1], at[0] + 80, at[1] + 80));

        Bitmap shot = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        glass.draw(new Canvas(shot));
        // Columns 37 and 42 lie a few pixels either side of the edge at glass column 40. A blur
        // pulls both of them away from pure black and pure white.
        int leftOfEdge = Color.red(shot.getPixel(37, 40));
        int rightOfEdge = Color.red(shot.getPixel(42, 40));
        // sharp content would be 0 and 255 here; blurred, both sides are grey and still dark-to-light
        assertTrue("left " + leftOfEdge, leftOfEdge > 30 && leftOfEdge < 225);
        assertTrue("right " + rightOfEdge, rightOfEdge > 30 && rightOfEdge < 225);
        // Across the full width the blur must keep the order: the far left column is darker than
        // the far right one.
        assertTrue(Color.red(shot.getPixel(0, 40)) < Color.red(shot.getPixel(79, 40)));

        // half past the window's right edge, then its left edge: only the half on the snapshot is drawn, in place
        int width = activity.getWindow().getDecorView().getWidth();
        // The bounds run from width - 40 to width + 40, so only their left 40 columns lie on the
        // window. Those columns are drawn at glass x 0..39, and x 40..79 stays transparent, so
        // pixel 10 has alpha and pixel 70 does not.
        glass.setViewBounds(new Rect(width - 40, at[1], width + 40, at[1] + 80));
        // Clearing the bitmap between draws makes any alpha found afterwards come only from this
        // draw.
        shot.eraseColor(Color.TRANSPARENT);
        glass.draw(new Canvas(shot));
        assertTrue(Color.alpha(shot.getPixel(10, 40)) > 0);
        assertEquals(0, Color.alpha(shot.getPixel(70, 40)));
        // This is the mirror case: columns -40..-1 are off the window, so glass x 0..39 stays
        // empty and 40..79 is drawn.
        glass.setViewBounds(new Rect(-40, at[1], 40, at[1] + 80));
        shot.eraseColor(Color.TRANSPARENT);
        glass.draw(new Canvas(shot));
        assertEquals(0, Color.alpha(shot.getPixel(10, 40)));
        assertTrue(Color.alpha(shot.getPixel(70, 40)) > 0);
    }

    @Test
    public void createdBeforeTheWindowIsLaidOutItDrawsNothing() {
        // Only create() runs, with no setup, so the window has not been laid out when the glass is
        // made.
        GlassView glass = new GlassView(Robolectric.buildActivity(Activity.class).create().get());
        glass.setViewBounds(new Rect(0, 0, 80, 80));
        Bitmap shot = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        glass.draw(new Canvas(shot));
        // A value of 0 means every channel, alpha included, is still untouched.
        assertEquals(0, shot.getPixel(40, 40));
    }
}
