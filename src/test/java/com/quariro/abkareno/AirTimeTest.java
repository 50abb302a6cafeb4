/*
 * Robolectric tests of the air-time sale. Each test opens the operator list, taps an operator and
 * waits for the sale screen, then fills phone and value. It then checks the enquiry's confirm
 * dialog, the payment, the printed lines, the Result screen and the agent's credit as Driver
 * reports it. The static helpers chain in order: open, then showDetails or enquire, then pay, and
 * each waits with Driver.until for the dialog or screen it needs before touching it. Agent 1001
 * starts every test signed in with a credit of 1000.
 */
package com.quariro.abkareno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quariro.abkareno.activities.AirCharge.add_contact;
import com.quariro.abkareno.activities.AirCharge.air_charge;
import com.quariro.abkareno.activities.AirCharge.category_airCharge;
import com.quariro.abkareno.activities.Login;
import com.quariro.abkareno.activities.Result;
import com.quariro.abkareno.printer_type2.Printer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AirTimeTest {

    @Before
    public void standIn() {
        Driver.standIn();
        Driver.signedIn("1001", "key-1001", "Center One");
        // The printer roll keeps printed lines across tests; emptying it here lets containsAll see
        // only this test's receipt.
        Printer.getInstance().roll.clear();
    }

    /** the operator's sale screen, from the operator list, once its card types have come */
    static air_charge open(int operator) {
        category_airCharge list = Driver.start(category_airCharge.class);
        list.findViewById(operator).performClick();
        air_charge air = Driver.follow(list, air_charge.class);
        // At this point the latest dialog is the wait dialog, and once it is hidden the loading is
        // over.
        Driver.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        return air;
    }

    static void showDetails(air_charge air, String phone, String value) {
        ((TextView) air.findViewById(R.id.airch_phnum)).setText(phone);
        ((TextView) air.findViewById(R.id.airch_val)).setText(value);
        // Neither field is cleared first; each call replaces what the previous one typed.
        air.findViewById(R.id.show_details_airCharging).performClick();
    }

    /** the confirm dialog of the enquiry */
    static Dialog enquire(air_charge air, String phone, String value) {
        showDetails(air, phone, value);
        // This waits past the wait dialog, since only the confirm dialog has a yes button.
        Driver.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.yes) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** pays in the confirm dialog and answers the print question */
    static void pay(Dialog confirm, int answer) {
        confirm.findViewById(R.id.yes).performClick();
        // The print question is the first AlertDialog after the confirm dialog.
        Driver.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
        // Runs the work posted by the answer, such as starting Result, before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Object screen, int id) {
        // Lets one helper read a TextView from either a screen or a dialog.
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    @Test
    public void freeValueSaleIsPaidPrintedAndEndsOnResult() {
        air_charge air = open(R.id.operator_vodafone);
        Driver.until(() -> text(air, R.id.creditUser).equals("1000.0"));
        Dialog confirm = enquire(air, "01012345678", "50");
        // The order is bill 50, commission 1, total 50, then the number typed.
        assertEquals(Arrays.asList("50", "1", "50", "01012345678"), Arrays.asList(text(confirm, R.id.passport_bill),
                text(confirm, R.id.passport_commision), text(confirm, R.id.passport_totalCost), text(confirm, R.id.phone_number_air)));
        pay(confirm, DialogInterface.BUTTON_POSITIVE);
        Result result = Driver.follow(air, Result.class);
        assertEquals(result.getString(R.string.operation_done, result.getString(R.string.charge_vod)), text(result, R.id.result_text));
        assertTrue(Printer.getInstance().roll.containsAll(Arrays.asList("رقم التليفون           01012345678",
                "قيمة الشحن                   50", "رقم العملية : 5001", "اسم المركز : Center One")));
        // 1000 less 951 is 49, which equals the total 50 less the commission 1.
        assertEquals(951, Driver.credit("1001"), 0.001);
        assertEquals(List.of(), Driver.secretsInClear());
    }

    @Test
    public void khServiceSellsTheValueChosenInTheSpinner() {
        air_charge air = open(R.id.operator_orange);
        Spinner values = air.findViewById(R.id.spinner_airCharge);
        // Orange sells fixed values, so the spinner takes the place of the free value field.
        assertEquals(View.VISIBLE, values.getVisibility());
        assertEquals(View.GONE, air.findViewById(R.id.airch_val).getVisibility());
        showDetails(air, "", "");
        // An empty number is refused before any value is looked at.
        assertEquals(air.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        // Index 1 is the entry whose bill shows 15; nothing is typed in the hidden value field.
        values.setSelection(1);
        Dialog confirm = enquire(air, "01112345678", "");
        assertEquals("15", text(confirm, R.id.passport_bill));
        // Answering No to printing still pays and still ends on Result.
        pay(confirm, DialogInterface.BUTTON_NEGATIVE);
        Driver.follow(air, Result.class);
        // 1000 less 985.3 is a drop of 14.7 for the value 15.
        assertEquals(985.3, Driver.credit("1001"), 0.001);
    }

    @Test
    public void phoneValueAndEmptyFieldsAreChecked() {
        air_charge air = open(R.id.operator_vodafone);
        // Each case is number, value and expected toast: an empty number, a 10-digit number, and
        // the values 4 and 201.
        String[][] cases = {{"", "50", air.getString(R.string.fill_all_f)}, {"0101234567", "50", air.getString(R.string.num_11)},
                {"01012345678", "4", air.getString(R.string.check_valueCharge)}, {"01012345678", "201", air.getString(R.string.check_valueCharge)}};
        for (String[] c : cases) {
            showDetails(air, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused cases reaches payment, so the credit stays at 1000.
        assertEquals(1000, Driver.credit("1001"), 0.001);
    }

    @Test
    public void notEnoughCreditLeavesNoPayButton() {
        // Agent 1004, signed in over 1001, gets an invoice it cannot pay for 50.
        Driver.signedIn("1004", "key-1004", "Center Four");
        Dialog confirm = enquire(open(R.id.operator_vodafone), "01012345678", "50");
        assertEquals(View.GONE, confirm.findViewById(R.id.yes).getVisibility());
        assertEquals(confirm.getContext().getString(R.string.notenough_credit), text(confirm, R.id.no));
    }

    @Test
    public void aWrongSecretKeyLeadsBackToLogin() {
        // This uses a key other than key-1001 for the same agent.
        Driver.signedIn("1001", "key-old", "Center One");
        air_charge air = open(R.id.operator_vodafone);
        showDetails(air, "01012345678", "50");
        // The move to Login comes with the network answer, so the test waits until an activity has
        // been started.
        Driver.until(() -> shadowOf(air).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(air).getNextStartedActivity().getComponent().getClassName());
        assertEquals("x", air.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("usertoken", ""));
    }

    @Test
    public void aTappedContactOpensTheSaleForTheSameOperatorWithItsNumber() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Contacts answers every query made under the contacts authority.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        air_charge air = open(R.id.operator_orange);
        air.findViewById(R.id.contact).performClick();
        add_contact contacts = Driver.follow(air, add_contact.class);
        ListView list = contacts.findViewById(R.id.list_contacts);
        // A ListView creates its rows only when laid out, so without measure and layout
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertEquals(Arrays.asList("A Friend", "010 1234 5678"), Driver.texts(list.getChildAt(0)));
        list.getChildAt(0).performClick();
        air_charge again = Driver.follow(contacts, air_charge.class);
        // The spaces of "010 1234 5678" are gone from the number handed to the sale screen.
        assertEquals("01012345678", text(again, R.id.airch_phnum));
        // The sale reopens for the operator the contacts screen was opened from.
        assertEquals(again.getString(R.string.charge_orange), text(again, R.id.type_charge));
    }

    /** the phone's contacts: one */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The row holds three values, so the screen must ask for exactly three columns or
            // addRow throws; they are filled in order as name, number and no photo.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{"A Friend", "010 1234 5678", null});
            return cursor;
        }

        /**
         * Only query is read in these tests; the other methods answer nothing and change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
