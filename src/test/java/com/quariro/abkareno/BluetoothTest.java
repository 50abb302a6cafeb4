/*
 * Checks the Bluetooth receipt path of the air-time and card sales under Robolectric. Each test
 * pairs fake devices, makes a sale and, where a printer is paired, picks it from the
 * paired-devices dialog and reads what the app writes to the shadow socket. choosePrinter starts a
 * daemon thread that copies the socket's output sink into the shared received buffer before the
 * item is clicked, so bytes are caught as they are written. printedWithoutWaiting and
 * assertTwoPagesPrinted then check the buffer's timing, size and page headers. The steps must run
 * in this order because each one waits on what the one before it started.
 */
package com.quariro.abkareno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.quariro.abkareno.activities.AirCharge.air_charge;
import com.quariro.abkareno.activities.ChargeCards.category_chargeCard;
import com.quariro.abkareno.activities.ChargeCards.charge_cards;
import com.quariro.abkareno.activities.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    /** a GS v 0 raster page of the receipt: header, then 72 bytes a row, 720 rows */
    static final int PAGE = 8 + 72 * 720;
    /**
     * Written by the reader thread of choosePrinter and read on the test thread;
     * ByteArrayOutputStream's methods are synchronized, so size() and toByteArray() see whatever
     * has been copied so far.
     */
    final ByteArrayOutputStream received = new ByteArrayOutputStream();

    @Before
    public void bluetoothPrinter() {
        Driver.standIn();
        Driver.signedIn("1001", "key-1001", "Center One");
        // commit() writes synchronously, so the bluetooth printer type is stored before any sale
        // screen starts and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("printer_shared", Context.MODE_PRIVATE).edit()
                .putString("printerType", "bluetooth").commit();
    }

    /** pairs the devices; returns the socket the printer is reached on (Robolectric makes one for all) */
    static BluetoothSocket pair(String... names) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = new HashSet<>();
        for (int i = 0; i < names.length; i++) {
            // The address ends in the device's index, so the first name always gets ...:50, the
            // device the returned socket is made on.
            BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:5" + i);
            shadowOf(device).setName(names[i]);
            devices.add(device);
        }
        shadowOf(adapter).setBondedDevices(devices);
        // Because one shadow socket serves every connection, the random UUID does not matter, and
        // the test can read from this socket whatever the app writes on its own.
        return adapter.getRemoteDevice("00:11:22:33:44:50").createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** sells air time and says Yes to printing */
    static air_charge sellAirTime() {
        air_charge air = AirTimeTest.open(R.id.operator_vodafone);
        // BUTTON_POSITIVE answers the print question with Yes, which leads to the paired-devices
        // dialog, or to the error message when no printer is paired.
        AirTimeTest.pay(AirTimeTest.enquire(air, "01012345678", "50"), DialogInterface.BUTTON_POSITIVE);
        return air;
    }

    /** chooses the first printer in the paired-devices dialog, with the socket's bytes read as they come */
    void choosePrinter(BluetoothSocket socket) {
        AlertDialog devices = ShadowAlertDialog.getLatestAlertDialog();
        // Only the printer-named device is listed, even in the test that also bonds a Headset.
        assertEquals(Arrays.asList("POS-58"), Arrays.asList(shadowOf(devices).getItems()));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // Started before the click, so the receipt is copied into received as the app writes it;
        // the loop ends when read gives -1 at the end of the stream, or when an IOException is
        // swallowed.
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try {
                for (int n; (n = sink.read(buffer)) > 0; ) received.write(buffer, 0, n);
            } catch (IOException ignored) {
            }
        });
        // As a daemon thread, a stream that never ends cannot keep the JVM running after the
        // tests.
        reader.setDaemon(true);
        reader.start();
        shadowOf(devices).clickOnItem(0);
    }

    /** the receipt reaches the printer with the main thread free; the connection closes 10 s later */
    void printedWithoutWaiting() {
        long start = System.nanoTime();
        // Driver.until runs the main looper in 20 ms steps for up to 20 s, until both pages
        // (103,696 bytes) have arrived.
        Driver.until(() -> received.size() == 2 * PAGE);
        // Finishing in under 5 s shows the main looper kept running while the printer was written
        // to.
        assertTrue("the main thread waited for the printer", System.nanoTime() - start < 5_000_000_000L);
        // Moving the main looper's clock on 10 s lets the delayed close of the connection run
        // before the test follows on to Result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** the receipt reached the printer as two raster pages */
    void assertTwoPagesPrinted() {
        byte[] bytes = received.toByteArray();
        assertEquals(2 * PAGE, bytes.length);
        // Each page starts with GS v 0 (0x1D 0x76 0x30) and mode 0, then a width of 72 + 0×256 =
        // 72 bytes and a height of 0xD0 + 2×256 = 720 rows, which matches PAGE.
        for (int page = 0; page < 2; page++)
            assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0x00, 72, 0, (byte) 0xD0, 2}, Arrays.copyOfRange(bytes, page * PAGE, page * PAGE + 8));
    }

    static String message(Dialog dialog) {
        // Reads the standard message view of the dialog, which holds the text of the error
        // dialogs.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void withNoPairedPrinterTheAgentIsTold() throws IOException {
        // Only a headset is bonded, so there is no list to choose from and the agent gets the
        // no-paired-devices message.
        pair("Headset");
        air_charge air = sellAirTime();
        assertEquals(air.getString(R.string.unableToFindPairedDevices), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void airTimeReceiptGoesToThePairedPrinterThenResult() throws IOException {
        BluetoothSocket socket = pair("POS-58", "Headset");
        air_charge air = sellAirTime();
        choosePrinter(socket);
        printedWithoutWaiting();
        Result result = Driver.follow(air, Result.class);
        assertTwoPagesPrinted();
        assertEquals(result.getString(R.string.operation_done, result.getString(R.string.charge_vod)), AirTimeTest.text(result, R.id.result_text));
    }

    @Test
    public void cardReceiptGoesToThePairedPrinterThenResult() throws IOException {
        BluetoothSocket socket = pair("POS-58");
        category_chargeCard list = Driver.start(category_chargeCard.class);
        list.findViewById(R.id.operator_vodafone).performClick();
        charge_cards cards = Driver.follow(list, charge_cards.class);
        // Waits until the dialog shown while the card screen opens is gone, so the details button
        // acts on the loaded screen.
        Driver.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        cards.findViewById(R.id.btn_showDetails_cardCh).performClick();
        // Each dialog appears when a server answer arrives, so the test waits for its view before
        // clicking: yes buys the card, and printCard starts printing.
        Driver.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.yes) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Driver.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.printCard) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.printCard).performClick();
        choosePrinter(socket);
        printedWithoutWaiting();
        Result result = Driver.follow(cards, Result.class);
        assertTwoPagesPrinted();
        assertEquals(result.getString(R.string.operation_done, result.getString(R.string.card_vod)), AirTimeTest.text(result, R.id.result_text));
    }

    @Test
    public void aFailedConnectionShowsThePrinterError() throws IOException {
        BluetoothSocket socket = pair("POS-58");
        socket.close(); // the printer is off: connecting fails
        Activity air = sellAirTime();
        choosePrinter(socket);
        // Waits for the sale screen to finish after the failed connection; the latest dialog then
        // holds the printer error.
        Driver.until(air::isFinishing);
        assertEquals(air.getString(R.string.printer_error), message(ShadowDialog.getLatestDialog()));
    }
}
