package com.quariro.abkareno.activities;

/**
 * Held by the sale screens; they print through printer.BluetoothPrinter and printer_type2.Printer.
 */
public class Priniting {
}
