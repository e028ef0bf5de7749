package com.lorletro.app.seeker.lite.scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.lorletro.app.seeker.lite.ScreenConfig;
import com.lorletro.app.seeker.lite.TH;

import java.util.Random;

/**
 * this class use to provide some function related to graphics/image utility
 */
public final class GraphicsUtil {

    public static Random random;

    static {
        random = new Random();
    }

    public static float scaleValue(float size) {
        // values are used unscaled
        return size;
    }

    /**
     * Unlike scaleValue, these apply ScreenConfig.scale.
     */
    public static float scaleFloat(float size) {
        return size * ScreenConfig.scale;
    }

    public static int scaleInt(int size) {
        return (int) (size * ScreenConfig.scale);
    }

    /**
     * Result lies in [min, max); max must exceed min or Random.nextInt throws.
     */
    public static int randomInt(int min, int max) {
        return random.nextInt(max - min) + min;
    }

    /**
     * Create an image with particular name.
     * 
     * @param name
     *            the particular name
     * @return An instance of the Image with this name
     */
    public static Bitmap loadBitmapByName(String name) {

        Bitmap _bitmap = null;
        int id = 0;
        try {
            // getIdentifier returns 0 for an unknown name, which is logged and gives a null
            // bitmap.
            if ((id = TH.resources.getIdentifier(name, "drawable",
                    TH.instance.getPackageName())) == 0) {
                Log.d("getImageByName", "no such image: " + name);
            }
            else {
                _bitmap = BitmapFactory.decodeResource(TH.resources, id);
            }
        }
        catch (Exception e) {
            Log.d("getImageByName", "Error when create picture: " + name);
            _bitmap = null;
        }
        return _bitmap;
    }

    public static void init() {
    }

    public static void clear() {

    }

    /**
     * recycle the bitmap if it already created.
     * 
     * @param bitmap
     *            the Bitmap which would be recycle
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * number[0] holds each glyph's x offset in the strip and number[1] its width; bad indices are
     * caught and only logged.
     */
    private static void drawDigit(Canvas canvas, Bitmap num, int[][] number,
            int currentNumber, float x, float y) {
        float srcX = 0;
        int width = 0, height = 0;
        try {
            Rect src = new Rect(), dst = new Rect();
            srcX = number[0][currentNumber];
            width = number[1][currentNumber];
            height = num.getHeight();
            src.left = (int) srcX;
            src.top = 0;
            src.right = (int) srcX + width;
            src.bottom = height;
            dst.left = (int) x;
            dst.top = (int) y;
            dst.right = (int) x + width;
            dst.bottom = (int) y + height;
            canvas.drawBitmap(num, src, dst, null);
        }
        catch (Exception e) {
            Log.d("drawRegion", "index out of bound or array is null");
        }
    }

    /**
     * With revert set, digits are laid out right to left ending at x, so x is the right edge;
     * otherwise x is the left edge.
     */
    public static void drawNumber(Canvas canvas, Bitmap num, int[][] number,
            int kerning, String n, float x, float y, boolean revert) {
        int offset = 0;
        if (n == null) {
            return;
        }
        if (n.length() == 0) {
            return;
        }
        try {
            if (revert) {
                for (int i = n.length() - 1; i >= 0; --i) {
                    // Each character must be a digit; anything else stops drawing at that point,
                    // leaving earlier digits drawn.
                    int currentNumber = Integer.parseInt(n.substring(i, i + 1));
                    // Advance uses scaled widths while drawDigit draws unscaled widths, so gaps
                    // differ whenever scale is not 1.
                    offset += (int) (number[1][currentNumber]
                            * ScreenConfig.scale);
                    drawDigit(
                            canvas,
                            num,
                            number,
                            currentNumber,
                            x - offset,
                            y);
                    offset += kerning;
                }
            }
            else {
                for (int i = 0; i < n.length(); ++i) {
                    int currentNumber = Integer.parseInt(n.substring(i, i + 1));
                    drawDigit(canvas, num, number, currentNumber, x + offset, y);
                    offset += (int) (number[1][currentNumber]
                            * ScreenConfig.scale)
                            + kerning;
                }
            }
        }
        catch (Exception e) {
            Log.d("drawNum", "Error: " + n + " is not number.");
        }
    }

    /**
     * Draw 2 numbers on canvas. the second number is the N2 parameter.
     * 
     * @param canvas
     *            the typed canvas
     * @param num
     *            the bitmap will be draw on canvas
     * @param number
     *            the x offsets and widths of the digits in the bitmap
     * @param kerning
     *            the kerning
     * 
     * @param N1
     *            the number drawn left of the separator
     * @param N2
     *            the number drawn right of the separator
     * @param x
     *            the x position of the separator
     * @param y
     *            the y position
     */
    public static void drawNumberPair(Canvas canvas, Bitmap num,
            int[][] number, int kerning, String N1, String N2, float x, float y) {

        // Glyph 10 is the separator; N2 starts just right of it and N1 ends just left of it.
        if (N2 != null && N2.length() > 0) {
            drawNumber(
                    canvas,
                    num,
                    number,
                    kerning,
                    N2,
                    x + (int) (number[1][10] * ScreenConfig.scale) + kerning,
                    y,
                    false);
        }
        drawDigit(canvas, num, number, 10, x, y);
        if (N1 != null && N1.length() > 0) {
            drawNumber(canvas, num, number, kerning, N1, x - kerning, y, true);
        }
    }

    /**
     * recycle all images in this images array.
     * 
     * @param imgs
     *            the images in the array
     */
    public static void recycleAll(Bitmap[] imgs) {
        if (imgs != null) {
            for (int i = imgs.length - 1; i >= 0; --i) {
                recycleBitmap(imgs[i]);
            }
        }
    }

    /**
     * Returns count distinct indices from 0..total-1 in random order, or null for non-positive or
     * count above total; equal counts return all indices unshuffled.
     */
    public static int[] randomIndices(int total, int count) {
        int i, ran, temp;
        Log.d("getRandItemsIDFromArr", "m=" + total + ",n=" + count);
        if ((total <= 0) || (count <= 0) || (total < count)) {
            return null;
        }

        int[] inx = new int[total];
        for (i = total - 1; i >= 0; --i) {
            inx[i] = i;
        }
        if (total != count) {
            // create array with total length, and placed objects in it.
            // Select [count], from [0] to [count-1]
            if (count <= (total >> 1)) {
                for (i = 0; i < count; ++i) {
                    ran = GraphicsUtil.randomInt(i, total);
                    temp = inx[ran];
                    inx[ran] = inx[i];
                    inx[i] = temp;
                }
            }
            else {
                // shuffle [count] picks into the end of the array
                for (i = 0; i < count; ++i) {
                    // Picks land at the end of the array, yet the copy below takes the first count
                    // entries, which include slots not chosen by the shuffle.
                    ran = GraphicsUtil.randomInt(0, total - i);
                    temp = inx[ran];
                    inx[ran] = inx[total - 1 - i];
                    inx[total - 1 - i] = temp;
                }
            }
            int[] inx2;

            inx2 = new int[count];
            System.arraycopy(inx, 0, inx2, 0, count);
            inx = inx2;
        }
        return inx;
    }

    public static int[] identityIndices(int length) {
        int[] inx = new int[length];
        for (int i = length - 1; i >= 0; --i) {
            inx[i] = i;
        }
        return inx;
    }

    public static Bitmap loadBitmapById(int id) {
        return BitmapFactory.decodeResource(TH.resources, id);
    }

}
