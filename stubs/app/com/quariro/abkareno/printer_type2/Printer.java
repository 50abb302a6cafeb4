package com.quariro.abkareno.printer_type2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the terminal's built-in printer, a device that can't be had here. It has the members
 * the app calls; what it is given is kept, line by line, as the printed roll and written to standard
 * output, where a user running the app sees it. Paper is always in and the battery is always good.
 */
public class Printer {
    private static final Printer printer = new Printer();
    public final List<String> roll = new ArrayList<>();

    public static Printer getInstance() {
        return printer;
    }

    /** 0 no paper, 1 ready, 2 error */
    public int getPaperStatus() {
        return 1;
    }

    public boolean voltageCheck() {
        return true;
    }

    public void printText(String text, boolean wrap) {
        print(text);
    }

    /** a line printed as a QR code of the given size */
    public void printText(String text, int qrSize) {
        print("[QR " + text + "]");
    }

    public void printImage(byte[] raster, int width, int height) {
        if (raster.length != (width + 7) / 8 * height)
            throw new IllegalArgumentException("raster of " + raster.length + " bytes for " + width + "x" + height);
        print("[image " + width + "x" + height + "]");
    }

    private synchronized void print(String line) {
        roll.add(line);
        System.out.println("printer | " + line);
    }
}
