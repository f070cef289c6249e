/*
 * Runs pixel filters over one Android Bitmap held in a field, and offers static helpers for
 * decoding, JPEG/PNG compression, memory estimates and threshold calculation. Each instance filter
 * reads the current bitmap into the shared pixels buffer and rewrites the buffer. It then recycles
 * the old bitmap and swaps in a new ARGB_8888 bitmap, so filters chain by calling them one after
 * another on the same instance. Because the old bitmap is recycled each time, a Bitmap returned by
 * an earlier filter must not be used after the next filter runs. The binarizing methods take their
 * cut-off from otsuThreshold, applied to a weighted gray level of each pixel.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Debug;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class BitmapProcessor {
    /**
     * Current image, replaced by every filter; it stays null after the no-argument constructor and
     * is cleared by recycleBitmap.
     */
    private Bitmap bitmap;
    private int height;
    /**
     * Scratch buffer of width*height ARGB ints in row-major order (index width*y + x), sized once
     * in the constructor and reused by each filter; width and height are set only there, so
     * filters assume the bitmap keeps its original size.
     */
    private int[] pixels;
    private int width;

    /**
     * Leaves every field unset; the instance filters dereference bitmap and pixels, so they need
     * the Bitmap constructor.
     */
    public BitmapProcessor() {
    }

    public BitmapProcessor(Bitmap source) {
        this.bitmap = source;
        this.width = source.getWidth();
        this.height = source.getHeight();
        this.pixels = new int[this.width * this.height];
    }

    /**
     * Headroom estimate: the VM's maximum heap minus the bytes the native heap has already
     * allocated.
     */
    private static long availableMemory() {
        return Runtime.getRuntime().maxMemory() - Debug.getNativeHeapAllocatedSize();
    }

    /**
     * True only when the estimate is strictly below availableMemory(); e.g. 4000x3000 ARGB needs
     * 48,000,000 bytes.
     */
    private static boolean fitsInMemory(long widthPx, long heightPx, Bitmap.Config config) {
        return estimateBytes(widthPx, heightPx, config) < availableMemory();
    }

    /**
     * Two bytes per pixel for RGB_565 and four for every other config, null included; 640x480
     * RGB_565 gives 614,400 bytes.
     */
    private static long estimateBytes(long widthPx, long heightPx, Bitmap.Config config) {
        return widthPx * heightPx * (config == Bitmap.Config.RGB_565 ? 2 : 4);
    }

    private static long bitmapByteCount(Bitmap source) {
        return estimateBytes(source.getWidth(), source.getHeight(), source.getConfig());
    }

    /**
     * Draws the bitmap through a zero-saturation ColorMatrix onto a same-sized ARGB_8888 canvas,
     * then recycles the source, so the caller's original Bitmap object cannot be drawn or read
     * afterwards.
     */
    public final Bitmap toGrayscale() {
        int sourceHeight = this.bitmap.getHeight();
        Bitmap grayBitmap = Bitmap.createBitmap(this.bitmap.getWidth(), sourceHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(grayBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 sets all three colour channels of each pixel to its luminance and leaves
        // alpha as it was.
        colorMatrix.setSaturation(0.0f);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, paint);
        // Recycling must come after drawBitmap, which still reads from this bitmap.
        this.bitmap.recycle();
        this.bitmap = grayBitmap;
        return grayBitmap;
    }

    /**
     * Skips null or already-recycled bitmaps, so repeated calls never recycle twice; the field is
     * cleared only when a recycle actually happens.
     */
    private void recycleBitmap() {
        Bitmap current = this.bitmap;
        if (current != null && !current.isRecycled()) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    private Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Decodes an encoded byte[] at a power-of-two sample size chosen from maxWidth; a source of
     * any other type yields null.
     */
    private static Bitmap decodeSampledBitmap(int maxWidth, Object source) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        // First pass fills options.outWidth with the encoded width without allocating pixels.
        options.inJustDecodeBounds = true;
        boolean isByteArray = source instanceof byte[];
        if (isByteArray) {
            byte[] data = (byte[]) source;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        int outWidth = options.outWidth;
        // Double the sample size until the halved width fits within maxWidth
        while (true) {
            // Width is halved before the check, so 3000 wide with maxWidth 800 goes to 1500 (too
            // wide, sample 2) then 750 (stop), giving inSampleSize 2 and a 1500-pixel decode;
            // widths up to 1601 with maxWidth 800 keep sample size 1.
            outWidth /= 2;
            if (outWidth <= maxWidth) {
                break;
            }
            sampleSize <<= 1;
        }
        // Second pass decodes real pixels; inScaled false stops density scaling from resizing the
        // result beyond what inSampleSize gives.
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inSampleSize = sampleSize;
        options.inScaled = false;
        if (isByteArray) {
            byte[] data = (byte[]) source;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        return null;
    }

    /**
     * Encodes at the given JPEG quality into memory; returns null for null input or when encoding
     * throws. Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
     * written bytes.
     */
    public static byte[] compressToJpeg(int quality, Bitmap source) {
        if (source == null) {
            return null;
        }
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            source.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as compressToJpeg but encodes PNG, which is lossless, so the encoder ignores the
     * quality value 100.
     */
    private static byte[] compressToPng(Bitmap source) {
        if (source == null) {
            return null;
        }
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            source.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces each interior pixel's R, G and B by the median of that channel over its left,
     * centre and right neighbours, taking alpha from the centre; the outer rows and columns keep
     * their values.
     */
    private Bitmap medianFilter() {
        this.bitmap.getPixels(this.pixels, 0, this.width, 0, 0, this.width, this.height);
        for (int y = 1; y < this.height - 1; y++) {
            for (int x = 1; x < this.width - 1; x++) {
                int alpha = Color.alpha(this.pixels[(this.width * y) + x]);
                // The array is updated in place, so the left sample already holds the filtered
                // value written for x-1, while the centre and right samples are still original.
                int red = Color.red(this.pixels[(this.width * y) + x + -1]);
                int redCenter = Color.red(this.pixels[(this.width * y) + x]);
                int redRight = Color.red(this.pixels[(this.width * y) + x + 1]);
                // Median of three: left 10, centre 50, right 30 fails left >= centre, passes left
                // <= right, fails centre <= right, so red becomes 30; when left is itself the
                // median no branch assigns and red keeps it.
                if (red >= redCenter) {
                    if (redCenter >= redRight) {
                        red = redCenter;
                    } else if (red >= redRight) {
                        red = redRight;
                    }
                } else if (red <= redRight) {
                    if (redCenter <= redRight) {
                        red = redCenter;
                    } else {
                        red = redRight;
                    }
                }
                int green = Color.green(this.pixels[(this.width * y) + x + -1]);
                int greenCenter = Color.green(this.pixels[(this.width * y) + x]);
                int greenRight = Color.green(this.pixels[(this.width * y) + x + 1]);
                if (green >= greenCenter) {
                    if (greenCenter >= greenRight) {
                        green = greenCenter;
                    } else if (green >= greenRight) {
                        green = greenRight;
                    }
                } else if (green <= greenRight) {
                    if (greenCenter <= greenRight) {
                        green = greenCenter;
                    } else {
                        green = greenRight;
                    }
                }
                int blue = Color.blue(this.pixels[(this.width * y) + x + -1]);
                int blueCenter = Color.blue(this.pixels[(this.width * y) + x]);
                int blueRight = Color.blue(this.pixels[(this.width * y) + x + 1]);
                if (blue >= blueCenter) {
                    if (blueCenter >= blueRight) {
                        blue = blueCenter;
                    } else if (blue >= blueRight) {
                        blue = blueRight;
                    }
                } else if (blue <= blueRight) {
                    if (blueCenter <= blueRight) {
                        blue = blueCenter;
                    } else {
                        blue = blueRight;
                    }
                }
                // Repacks with alpha in the top byte; each channel is already 0–255, so no masking
                // is needed.
                this.pixels[(this.width * y) + x] = (alpha << 24) | (red << 16) | (green << 8) | blue;
            }
        }
        // The replacement bitmap is built from the buffer using the constructor's width and
        // height.
        this.bitmap.recycle();
        Bitmap filtered = Bitmap.createBitmap(this.pixels, this.width, this.height, Bitmap.Config.ARGB_8888);
        this.bitmap = filtered;
        return filtered;
    }

    /**
     * Per-channel gradient magnitude |right - centre| + |below - centre|, clamped to 255, with
     * alpha kept; border rows and columns are left unchanged.
     */
    private Bitmap edgeDetect() {
        this.bitmap.getPixels(this.pixels, 0, this.width, 0, 0, this.width, this.height);
        for (int y = 1; y < this.height - 1; y++) {
            for (int x = 1; x < this.width - 1; x++) {
                int alpha = Color.alpha(this.pixels[(this.width * y) + x]);
                // In this left-to-right, top-to-bottom pass the right and below neighbours have
                // not been overwritten yet, so each read sees original values.
                int redRight = Color.red(this.pixels[(this.width * y) + x + 1]);
                int redCenter = Color.red(this.pixels[(this.width * y) + x]);
                int redBelow = Color.red(this.pixels[((y + 1) * this.width) + x]);
                int redDx = Math.abs(redRight - redCenter);
                int redEdge = redDx + Math.abs(redBelow - redCenter);
                // e.g. centre 100, right 180, below 250 gives 80 + 150 = 230; centre 0, right 200,
                // below 200 gives 400, clamped to 255.
                if (redEdge > 255) {
                    redEdge = 255;
                }
                int greenCenter = Color.green(this.pixels[(this.width * y) + x]);
                int greenRight = Color.green(this.pixels[(this.width * y) + x + 1]);
                int greenBelow = Color.green(this.pixels[((y + 1) * this.width) + x]);
                int greenDx = Math.abs(greenRight - greenCenter);
                int greenEdge = greenDx + Math.abs(greenBelow - greenCenter);
                if (greenEdge > 255) {
                    greenEdge = 255;
                }
                int blueCenter = Color.blue(this.pixels[(this.width * y) + x]);
                int blueRight = Color.blue(this.pixels[(this.width * y) + x + 1]);
                int blueBelow = Color.blue(this.pixels[((y + 1) * this.width) + x]);
                int blueDx = Math.abs(blueRight - blueCenter);
                int blueSum = blueDx + Math.abs(blueBelow - blueCenter);
                int blueEdge;
                if (blueSum > 255) {
                    blueEdge = 255;
                } else {
                    blueEdge = blueSum;
                }
                this.pixels[(this.width * y) + x] = (alpha << 24) | (redEdge << 16) | (greenEdge << 8) | blueEdge;
            }
        }
        this.bitmap.recycle();
        Bitmap edges = Bitmap.createBitmap(this.pixels, this.width, this.height, Bitmap.Config.ARGB_8888);
        this.bitmap = edges;
        return edges;
    }

    /**
     * Half-open row span [startRow, endRow) of one band found by splitByRows.
     */
    final class RowRange {
        public int endRow;
        public int startRow;

        public RowRange(int startRow, int endRow) {
            this.startRow = startRow;
            this.endRow = endRow;
        }
    }

    /**
     * Cuts the bitmap into horizontal bands of rows containing pixels exactly equal to Color.WHITE
     * (columns 1 to width-2 only), padded two rows above and below, and returns each band scaled
     * to twice its width and height with filtering.
     */
    private ArrayList<Bitmap> splitByRows() {
        ArrayList<Bitmap> rowBitmaps = new ArrayList<>();
        ArrayList<RowRange> ranges = new ArrayList<>();
        boolean inRow = false;
        int startRow = 0;
        for (int y = 1; y < this.height - 1; y++) {
            boolean rowHasWhite = false;
            for (int x = 1; x < this.width - 1; x++) {
                // A band opens at the first white pixel found while none is open, with its start
                // two rows above the current row.
                if (!inRow && this.bitmap.getPixel(x, y) == Color.WHITE) {
                    startRow = y - 2;
                    inRow = true;
                    rowHasWhite = true;
                } else if (this.bitmap.getPixel(x, y) == Color.WHITE) {
                    rowHasWhite = true;
                }
            }
            // The first row with no white pixel closes the band at y+2; e.g. white in rows 10–14
            // gives [8, 17), a 9-row slice. A band still open when the scan ends is not added.
            if (inRow && !rowHasWhite) {
                ranges.add(new RowRange(startRow, y + 2));
                inRow = false;
            }
        }
        for (RowRange rowRange : ranges) {
            Bitmap rowBitmap = Bitmap.createBitmap(this.bitmap, 0, rowRange.startRow, this.bitmap.getWidth(), rowRange.endRow - rowRange.startRow);
            // Bands are cut from this.bitmap without recycling it, so the instance bitmap stays
            // usable.
            rowBitmaps.add(Bitmap.createScaledBitmap(rowBitmap, rowBitmap.getWidth() << 1, rowBitmap.getHeight() << 1, true));
        }
        return rowBitmaps;
    }

    /**
     * Takes the Otsu threshold from per-pixel gray levels but then compares each colour channel to
     * it separately, so each channel becomes 0 or 255 and a pixel can end up as any of eight
     * colours.
     */
    private Bitmap binarizeOtsu() {
        this.bitmap.getPixels(this.pixels, 0, this.width, 0, 0, this.width, this.height);
        byte[] gray = new byte[this.pixels.length];
        for (int i = 0; i < this.pixels.length; i++) {
            // The weights sum to 0.96, so white maps to 244; the byte cast stores levels above 127
            // as negatives (244 becomes -12), which the readers restore by adding 256.
            gray[i] = (byte) (0.229d * Color.red(this.pixels[i]) + 0.587d * Color.green(this.pixels[i]) + 0.144d * Color.blue(this.pixels[i]));
        }
        int otsuThreshold = otsuThreshold(gray, this.width, this.height);
        for (int i = 0; i < this.width * this.height; i++) {
            int alpha = Color.alpha(this.pixels[i]);
            int red = Color.red(this.pixels[i]);
            if (red > otsuThreshold) {
                red = 255;
            } else {
                red = 0;
            }
            int green = Color.green(this.pixels[i]);
            if (green > otsuThreshold) {
                green = 255;
            } else {
                green = 0;
            }
            int blue = Color.blue(this.pixels[i]);
            if (blue > otsuThreshold) {
                blue = 255;
            } else {
                blue = 0;
            }
            this.pixels[i] = (alpha << 24) | (red << 16) | (green << 8) | blue;
        }
        this.bitmap.recycle();
        Bitmap binarized = Bitmap.createBitmap(this.pixels, this.width, this.height, Bitmap.Config.ARGB_8888);
        this.bitmap = binarized;
        return binarized;
    }

    /**
     * Uses the same gray levels and threshold as binarizeOtsu, but every pixel becomes opaque
     * Color.WHITE or Color.BLACK, discarding alpha and colour.
     */
    public final Bitmap binarize() {
        this.bitmap.getPixels(this.pixels, 0, this.width, 0, 0, this.width, this.height);
        byte[] gray = new byte[this.pixels.length];
        for (int i = 0; i < this.pixels.length; i++) {
            gray[i] = (byte) (0.229d * Color.red(this.pixels[i]) + 0.587d * Color.green(this.pixels[i]) + 0.144d * Color.blue(this.pixels[i]));
        }
        int otsuThreshold = otsuThreshold(gray, this.width, this.height);
        for (int i = 0; i < this.pixels.length; i++) {
            // An unsigned gray level strictly above the threshold becomes white; equal or below
            // becomes black.
            if ((gray[i] < 0 ? gray[i] + 256 : gray[i]) > otsuThreshold) {
                this.pixels[i] = Color.WHITE;
            } else {
                this.pixels[i] = Color.BLACK;
            }
        }
        this.bitmap.recycle();
        Bitmap binarized = Bitmap.createBitmap(this.pixels, this.width, this.height, Bitmap.Config.ARGB_8888);
        this.bitmap = binarized;
        return binarized;
    }

    /**
     * Otsu's method over 256 levels: for each candidate t, levels <= t form one class and the rest
     * the other, and the t with the largest w0*w1*(mean0 - mean1)^2 wins; gray must hold at least
     * imageWidth*imageHeight entries.
     */
    private static int otsuThreshold(byte[] gray, int imageWidth, int imageHeight) {
        int[] histogram = new int[256];
        float[] probabilities = new float[256];
        for (int y = 0; y < imageHeight; y++) {
            for (int x = 0; x < imageWidth; x++) {
                int index = y * imageWidth + x;
                int level;
                if (gray[index] < 0) {
                    level = gray[index] + 256;
                } else {
                    level = gray[index];
                }
                histogram[level]++;
            }
        }
        for (int level = 0; level < 256; level++) {
            probabilities[level] = (float) histogram[level] / (imageHeight * imageWidth);
        }
        double maxVariance = 0.0d;
        int bestThreshold = 0;
        for (int threshold = 0; threshold < 256; threshold++) {
            double sumBelow = 0.0d;
            double weightBelow = 0.0d;
            double sumAbove = 0.0d;
            double weightAbove = 0.0d;
            for (int level = 0; level < 256; level++) {
                if (level <= threshold) {
                    weightBelow += probabilities[level];
                    sumBelow += level * probabilities[level];
                } else {
                    weightAbove += probabilities[level];
                    sumAbove += level * probabilities[level];
                }
            }
            // An empty class gives 0/0 = NaN, and NaN > maxVariance is false, so that t is
            // skipped; if every pixel shares one level, every t is skipped and 0 is returned. The
            // float cast rounds the variance before comparing.
            double variance = (float) (Math.pow(sumBelow / weightBelow - sumAbove / weightAbove, 2.0d) * (weightBelow * weightAbove));
            // Strict comparison keeps the lowest t among equal variances.
            if (variance > maxVariance) {
                maxVariance = variance;
                bestThreshold = threshold;
            }
        }
        return bestThreshold;
    }

    /**
     * Otsu threshold from an int buffer of levels 0–255 holding rows rows of rowWidth values
     * spaced stride apart. Each pass counts data[0..rowWidth) and then copies the next row to the
     * front, so the first rowWidth entries are overwritten, and the copy after the last row reads
     * up to rows*stride + rowWidth, which data must hold.
     */
    private int histogramThreshold(int[] data, int rowWidth, int rows, int stride) {
        int[] histogram = new int[256];
        int offset = 0;
        for (int row = 0; row < rows; row++) {
            for (int x = 0; x < rowWidth; x++) {
                histogram[data[x]] = histogram[data[x]] + 1;
            }
            offset += stride;
            System.arraycopy(data, offset, data, 0, rowWidth);
        }
        int total = 0;
        int weightedTotal = 0;
        for (int level = 0; level < 256; level++) {
            total += histogram[level];
            weightedTotal += histogram[level] * level;
        }
        double maxVariance = 0.0d;
        int bestThreshold = 0;
        for (int threshold = 0; threshold < 256; threshold++) {
            int countBelow = 0;
            int sumBelow = 0;
            // Here the lower class is the levels strictly below t, unlike otsuThreshold's <= t.
            for (int level = 0; level < threshold; level++) {
                countBelow += histogram[level];
                sumBelow += histogram[level] * level;
            }
            double meanBelow = 0.0d;
            if (countBelow > 0) {
                // Means are integer quotients before widening, so a sum of 7 over a count of 2
                // gives 3.0; an empty class keeps mean 0 rather than NaN.
                meanBelow = (double) (sumBelow / countBelow);
            }
            int countAbove = total - countBelow;
            double meanAbove = 0.0d;
            if (countAbove > 0) {
                meanAbove = (double) ((weightedTotal - sumBelow) / countAbove);
            }
            double meanDiff = meanBelow - meanAbove;
            double variance = ((double) (countBelow * countAbove)) * meanDiff * meanDiff;
            if (variance > maxVariance) {
                bestThreshold = threshold;
                maxVariance = variance;
            }
        }
        return bestThreshold;
    }

    /**
     * Adds counts onto the caller's histogram, keeping what is already there, using the same
     * row-shifting walk as histogramThreshold; it overwrites data's first row the same way and
     * always returns true.
     */
    private boolean fillHistogram(int[] data, int rowWidth, int rows, int stride, int[] histogram) {
        int offset = 0;
        for (int row = 0; row < rows; row++) {
            for (int x = 0; x < rowWidth; x++) {
                histogram[data[x]] = histogram[data[x]] + 1;
            }
            offset += stride;
            System.arraycopy(data, offset, data, 0, rowWidth);
        }
        return true;
    }

    /**
     * Copies length ints from src, starting at srcPos, into the start of dest.
     */
    private static void copyRange(int[] dest, int srcPos, int[] src, int length) {
        System.arraycopy(src, srcPos, dest, 0, length);
    }

    /**
     * Integer mean of the 3x3 block around grid[row][col], where each neighbour outside rows x
     * cols counts as 255; e.g. a black corner pixel with black in-range neighbours gives (4*0 +
     * 5*255)/9 = 141.
     */
    private static int averageNeighborhood(int[][] grid, int row, int col, int rows, int cols) {
        int top;
        int topLeft;
        int topRight;
        int left;
        int right;
        int bottom;
        int bottomLeft;
        int bottomRight;
        int center = grid[row][col];
        if (row == 0) {
            top = 255;
        } else {
            top = grid[row - 1][col];
        }
        if (row == 0 || col == 0) {
            topLeft = 255;
        } else {
            topLeft = grid[row - 1][col - 1];
        }
        if (row == 0 || col == cols - 1) {
            topRight = 255;
        } else {
            topRight = grid[row - 1][col + 1];
        }
        if (col == 0) {
            left = 255;
        } else {
            left = grid[row][col - 1];
        }
        int sum = center + top + topLeft + topRight + left;
        if (col == cols - 1) {
            right = 255;
        } else {
            right = grid[row][col + 1];
        }
        sum += right;
        if (row == rows - 1) {
            bottom = 255;
        } else {
            bottom = grid[row + 1][col];
        }
        sum += bottom;
        if (row == rows - 1 || col == 0) {
            bottomLeft = 255;
        } else {
            bottomLeft = grid[row + 1][col - 1];
        }
        sum += bottomLeft;
        if (row == rows - 1 || col == cols - 1) {
            bottomRight = 255;
        } else {
            bottomRight = grid[row + 1][col + 1];
        }
        sum += bottomRight;
        return sum / 9;
    }

    /**
     * Scales each colour channel by 1.1 and adds 30, capping at 255 and keeping alpha; e.g. 100
     * becomes 140, and 210 becomes 261, which is capped to 255. Results never fall below 30, so no
     * lower clamp is needed.
     */
    private Bitmap brighten() {
        this.bitmap.getPixels(this.pixels, 0, this.width, 0, 0, this.width, this.height);
        for (int i = 0; i < this.width * this.height; i++) {
            int alpha = Color.alpha(this.pixels[i]);
            int red = Color.red(this.pixels[i]);
            int green = Color.green(this.pixels[i]);
            int blue = Color.blue(this.pixels[i]);
            int newRed = (int) (red * 1.1d + 30.0d);
            int newGreen = (int) (green * 1.1d + 30.0d);
            int newBlue = (int) (blue * 1.1d + 30.0d);
            if (newRed >= 255) {
                newRed = 255;
            }
            if (newGreen >= 255) {
                newGreen = 255;
            }
            if (newBlue >= 255) {
                newBlue = 255;
            }
            this.pixels[i] = (alpha << 24) | (newRed << 16) | (newGreen << 8) | newBlue;
        }
        this.bitmap.recycle();
        Bitmap brightened = Bitmap.createBitmap(this.pixels, this.width, this.height, Bitmap.Config.ARGB_8888);
        this.bitmap = brightened;
        return brightened;
    }

    /**
     * Replaces each channel c with 255 - c for every pixel, borders included, keeping alpha.
     */
    private Bitmap invertColors() {
        this.bitmap.getPixels(this.pixels, 0, this.width, 0, 0, this.width, this.height);
        for (int y = 0; y < this.height; y++) {
            for (int x = 0; x < this.width; x++) {
                int alpha = Color.alpha(this.pixels[(this.width * y) + x]);
                int red = Color.red(this.pixels[(this.width * y) + x]);
                int blue = Color.blue(this.pixels[(this.width * y) + x]);
                int green = Color.green(this.pixels[(this.width * y) + x]);
                this.pixels[(this.width * y) + x] = (alpha << 24) | ((255 - red) << 16) | ((255 - green) << 8) | (255 - blue);
            }
        }
        this.bitmap.recycle();
        Bitmap inverted = Bitmap.createBitmap(this.pixels, this.width, this.height, Bitmap.Config.ARGB_8888);
        this.bitmap = inverted;
        return inverted;
    }
}
