// Writes the placeholder images of assets/XSS.data into src/main/xss (run once:
// java build/XssImages.java). Each is one solid shape; buttons carry their word, pressed
// states another colour; *.9.png are nine-patch sources (1 px black marks) that
// build/prepare.sh compiles with aapt.
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

public class XssImages {
    static final File DIR = new File("src/main/xss");
    /**
     * UP fills the normal buttons and the photo_btn nine-patch, DOWN every pressed variant, and
     * OFF the two disabled camera buttons. The same grey as OFF is also written as a literal for
     * the frame outlines and nine-patch edges.
     */
    static final Color UP = new Color(0x3F51B5), DOWN = new Color(0xFF9800), OFF = new Color(0x9E9E9E);

    public static void main(String[] args) throws Exception {
        // Each pair is a file stem and the word drawn on it, and the loop turns each pair into
        // stem.png in UP and stem_pressed.png in DOWN, so these eight pairs give sixteen files.
        String[][] buttons = { { "ok", "OK" }, { "cancel", "Cancel" }, { "clear", "Clear" }, { "delete", "Delete" },
                { "pen", "Pen" }, { "eraser", "Eraser" }, { "scroll_up", "Up" }, { "scroll_down", "Down" } };
        for (String[] b : buttons) {
            button(b[0] + ".png", b[1], UP);
            button(b[0] + "_pressed.png", b[1], DOWN);
        }
        button("grid_delete.png", "Del", UP);
        button("grid_delete_p.png", "Del", DOWN);
        button("photo_shoot.png", "Shoot", UP);
        button("camera_use_front.png", "Front", UP);
        button("camera_use_back.png", "Back", UP);
        button("camera_use_front_disabled.png", "Front", OFF);
        button("camera_use_back_disabled.png", "Back", OFF);
        frame("doodle_frame.png", 400, 200);
        frame("two_screen_doodle_frame.png", 400, 200);
        disc("aa_round_pen_cap.png", 32, Color.BLACK);
        disc("record_informer.png", 24, Color.RED);
        // The background is made without an alpha channel because JPEG carries none.
        BufferedImage bg = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        fill(bg, new Color(0xEEEEEE));
        ImageIO.write(bg, "jpg", new File(DIR, "multiple_background.jpg"));
        String[] patches = { "single_background_small", "multiple_background_scroll", "two_screen_background",
                "two_screen_edit_background", "bubble", "sig_locator_frame" };
        for (String p : patches) {
            ninePatch(p + ".9.png", new Color(0xFAFAFA));
        }
        ninePatch("photo_btn.9.png", UP);
        ninePatch("photo_btn_pressed.9.png", DOWN);
    }

    /**
     * Paints the whole image in one colour; only the JPEG background uses it.
     */
    static void fill(BufferedImage img, Color c) {
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
    }

    /**
     * Draws a 160x64 rounded rectangle with 16 px corner arcs on a transparent ARGB image and
     * centres the word on it in white bold 24 pt sans-serif. Antialiasing smooths the corners and
     * the text edges.
     */
    static void button(String name, String word, Color c) throws Exception {
        BufferedImage img = new BufferedImage(160, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(c);
        g.fillRoundRect(0, 0, 160, 64, 16, 16);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        FontMetrics m = g.getFontMetrics();
        // The word is centred on both axes. x is the free width halved, so a word 40 px wide
        // starts at 60. y is the top of the vertically centred line box plus the ascent, because
        // drawString takes the baseline.
        g.drawString(word, (160 - m.stringWidth(word)) / 2, (64 - m.getHeight()) / 2 + m.getAscent());
        g.dispose();
        ImageIO.write(img, "png", new File(DIR, name));
    }

    /**
     * Draws a 4 px grey outline with a transparent inside. The stroke is centred on the path, so
     * the path from 2 to w-2 puts the stroke's outer edge on 0 and w. For w = 400 the stroke spans
     * 0..400.
     */
    static void frame(String name, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x9E9E9E));
        g.setStroke(new BasicStroke(4));
        g.drawRect(2, 2, w - 4, h - 4);
        g.dispose();
        ImageIO.write(img, "png", new File(DIR, name));
    }

    /**
     * Fills a d×d circle, antialiased, leaving the corners transparent.
     */
    static void disc(String name, int d, Color c) throws Exception {
        BufferedImage img = new BufferedImage(d, d, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(c);
        g.fillOval(0, 0, d, d);
        g.dispose();
        ImageIO.write(img, "png", new File(DIR, name));
    }

    /** A 48x48 rectangle with a grey edge; the middle stretches and holds the content. */
    static void ninePatch(String name, Color c) throws Exception {
        int s = 48;
        // The image is two pixels wider and taller than the body, so the outer one-pixel ring is
        // left free for the nine-patch marks.
        BufferedImage img = new BufferedImage(s + 2, s + 2, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x9E9E9E));
        g.fillRect(1, 1, s, s);
        g.setColor(c);
        // The inner fill runs from 3 to 46 inside the grey body from 1 to 48, leaving a 2 px grey
        // edge.
        g.fillRect(3, 3, s - 4, s - 4);
        g.dispose();
        // This is opaque black in ARGB. Outside the marked pixels the border ring stays fully
        // transparent, as nine-patch sources require.
        int black = 0xFF000000;
        // i runs from 8 to 39, so pixels 9..40 of each border are marked. That leaves 8 body
        // pixels at every corner unstretched and outside the content area.
        for (int i = 8; i < s - 8; i++) {
            img.setRGB(i + 1, 0, black);      // stretch x
            img.setRGB(0, i + 1, black);      // stretch y
            img.setRGB(i + 1, s + 1, black);  // content x
            img.setRGB(s + 1, i + 1, black);  // content y
        }
        ImageIO.write(img, "png", new File(DIR, name));
    }
}
