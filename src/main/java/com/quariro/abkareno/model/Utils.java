package com.quariro.abkareno.model;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Printing helpers.
 */
public class Utils {

    /**
     * The picture as printer raster bytes: one bit a dot, each row in whole bytes, the leftmost dot
     * in the highest bit, set for a dark pixel.
     */
    public static byte[] decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] raster = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int light = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) > 127 && light < 128) {
                    raster[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return raster;
    }
}
