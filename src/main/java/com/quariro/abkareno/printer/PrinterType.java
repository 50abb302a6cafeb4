package com.quariro.abkareno.printer;

/**
 * The Bluetooth printer models the app prints on.
 */
public enum PrinterType {
    /** an 80 mm receipt printer, 576 dots a line */
    TIII
}
