/*
 * Runs SampleActivity under Robolectric with native graphics and prints each button's label. It
 * saves a PNG screenshot of the window, then presses the three buttons in order and prints what
 * each left behind. It asserts nothing: the output is for a person to read. The order of presses
 * matters, because the second and third steps read activity.signatureApi, which the first press is
 * expected to create.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import com.example.tpns.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the SDK's sample program: SampleActivity under Robolectric, its buttons pressed in
 * order; prints what it shows and saves target/sample.png.
 * Run: mvn -q test -Dtest=SampleStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SampleStart {

    @Test
    public void start() throws Exception {
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class).setup().get();
        // The buttons are printed and later pressed in this order.
        int[] ids = { R.id.first_button, R.id.second_button, R.id.third_button };
        System.out.println("SampleActivity shows:");
        for (int id : ids) {
            System.out.println("  [" + ((Button) activity.findViewById(id)).getText() + "]");
        }
        View root = activity.getWindow().getDecorView();
        // setup() has already laid out the decor view, so its width and height size the ARGB
        // bitmap; draw() then paints the whole window into it.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative, so the file lands under target in the working directory; if that
        // directory is missing, opening the stream throws.
        File png = new File("target/sample.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value is ignored for PNG, which is lossless.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());

        activity.findViewById(R.id.first_button).performClick();
        System.out.println("first button: SignatureAPI " + (activity.signatureApi != null ? "created" : "not created"));
        activity.findViewById(R.id.second_button).performClick();
        // Each template's Data is printed as its length in Base64 characters, not its content.
        for (Template t : activity.signatureApi.dataStore.getTemplates()) {
            System.out.println("second button: template type " + t.Cid + ", " + t.Data.length() + " Base64 chars");
        }
        activity.findViewById(R.id.third_button).performClick();
        for (SignatureObj s : activity.signatureApi.dataStore.getSignatures()) {
            System.out.println("third button: " + s.getClass().getSimpleName() + " cid " + s.Cid
                    + ", first rule keyword " + s.SignRule.kwRule.KW);
        }
    }
}
