/*
 * Drives one Bluetooth printer. openConnection connects on a background thread and reports
 * progress through the handler. printImage then writes a picture to the socket's stream as an
 * ESC/POS raster command, and closeConnection ends the link. setHandler must be called before
 * openConnection or closeConnection, and printImage belongs after message 101, since out is set
 * only once the connection succeeds.
 */
package com.quariro.abkareno.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.os.Handler;

import com.quariro.abkareno.model.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A paired Bluetooth receipt printer, reached over RFCOMM. The handler is told 100 while it
 * connects, 101 once connected, 102 when the connection failed and 103 when it is closed.
 */
public class BluetoothPrinter {
    /**
     * This is the standard Serial Port Profile UUID, used to open the RFCOMM channel.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final BluetoothDevice device;
    private PrinterType printerType;
    private String encoding;
    private Handler handler;
    /**
     * socket and out are written by the connecting thread and by close, and read by printImage on
     * the caller's thread.
     */
    private BluetoothSocket socket;
    private OutputStream out;

    public BluetoothPrinter(BluetoothDevice device) {
        this.device = device;
    }

    public void setCurrentPrintType(PrinterType printerType) {
        this.printerType = printerType;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void openConnection() {
        // This message is sent on the caller's thread before the work starts, so 100 is queued
        // ahead of 101 or 102.
        handler.sendEmptyMessage(100);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                    socket.connect();
                    out = socket.getOutputStream();
                    handler.sendEmptyMessage(101);
                } catch (IOException e) {
                    // Drops a half-made socket so that a later openConnection starts fresh.
                    close();
                    handler.sendEmptyMessage(102);
                }
            }
        }).start();
    }

    /** sends the picture as a raster bit image (GS v 0) */
    public void printImage(Bitmap bitmap) {
        // GS v 0 takes the width in bytes and the height in dots, each as two little-endian bytes.
        // For example, 576 dots make 72 bytes (0x48, 0x00), and 720 rows give 0xD0, 0x02.
        int rowBytes = (bitmap.getWidth() + 7) / 8;
        int height = bitmap.getHeight();
        try {
            out.write(new byte[]{0x1D, 0x76, 0x30, 0x00, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) height, (byte) (height >> 8)});
            out.write(Utils.decodeBitmap(bitmap));
            out.flush();
        } catch (IOException e) {
            // A write failure surfaces as an unchecked IllegalStateException, which is what
            // callers have to catch.
            throw new IllegalStateException("the printer is not reachable", e);
        }
    }

    public void closeConnection() {
        close();
        handler.sendEmptyMessage(103);
    }

    /**
     * This can run more than once: a null socket is skipped and close errors are ignored.
     */
    private void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        out = null;
    }
}
