/*
 * Draws a receipt page into a white bitmap that is then read with getCanvasImage. initCanvas sets
 * up the page, and one of the init paint methods picks the style for the draws that follow. A
 * style stays in force until another init call replaces it, so initCanvas and a paint must both
 * come before drawText or drawImage.
 */
package com.quariro.abkareno.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A page of a receipt drawn as a picture, for the Bluetooth printer.
 */
public class PrintGraphics {
    /**
     * Every page is 720 rows tall whatever is drawn, and nothing drawn below that shows.
     */
    private static final int HEIGHT = 720;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;

    public void initCanvas(int width) {
        bitmap = Bitmap.createBitmap(width, HEIGHT, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap is transparent; the white fill makes every undrawn pixel opaque
        // and light, so it prints as no dot.
        canvas.drawColor(Color.WHITE);
    }

    /** the text of the lines */
    public void initPaint() {
        // 24 px for lines, 28 px bold for headings and 36 px bold for the charge code.
        paint = textPaint(24, false);
    }

    /** the headings */
    public void initPaint2() {
        paint = textPaint(28, true);
    }

    /** the charge code */
    public void initPaint4() {
        paint = textPaint(36, true);
    }

    public void initPaintImage() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    private Paint textPaint(int size, boolean bold) {
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.BLACK);
        text.setTextSize(size);
        text.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return text;
    }

    public void drawText(float x, float y, String text) {
        // A null text draws nothing instead of failing.
        canvas.drawText(text == null ? "" : text, x, y, paint);
    }

    public void drawImage(float x, float y, Context context, int drawable) {
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), drawable);
        // decodeResource gives null for a drawable that is not a bitmap, and such a drawable is
        // skipped.
        if (image != null) {
            canvas.drawBitmap(image, x, y, paint);
        }
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public Bitmap getCanvasImage() {
        return bitmap;
    }
}
