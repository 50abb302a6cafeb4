/*
 * Drives the card sale screens against the server that Driver.standIn starts. enquire signs an
 * agent in, opens an operator's card list, waits for it to load, selects a card and asks for its
 * details. dialog and pay then step through the confirm and card dialogs by waiting for a view id
 * to appear. The tests check the dialogs against the server's data, the report line and credit a
 * sale leaves on the server, the lines the Printer roll receives, refusals and an empty list. They
 * also check that enquiring again adds no Volley threads, and where the back arrows lead.
 */
package com.quariro.abkareno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.quariro.abkareno.activities.ChargeCards.category_chargeCard;
import com.quariro.abkareno.activities.ChargeCards.charge_cards;
import com.quariro.abkareno.activities.Home;
import com.quariro.abkareno.activities.Login;
import com.quariro.abkareno.activities.Result;
import com.quariro.abkareno.printer_type2.Printer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    @Before
    public void standIn() {
        Driver.standIn();
    }

    /** the operator's card screen with its list loaded, the card at index (if any) chosen and enquired */
    private static charge_cards enquire(String agent, int operator, int index) {
        Driver.signedIn(agent, "key-" + agent, "Center");
        category_chargeCard list = Driver.start(category_chargeCard.class);
        list.findViewById(operator).performClick();
        charge_cards screen = Driver.follow(list, charge_cards.class);
        Spinner spinner = screen.findViewById(R.id.spinner_value_cardCh);
        // The adapter appears once the card list has loaded; selecting before then would have
        // nothing to select.
        Driver.until(() -> spinner.getAdapter() != null);
        // A negative index leaves the selection untouched, for a list that is expected to be
        // empty.
        if (index >= 0) spinner.setSelection(index);
        screen.findViewById(R.id.btn_showDetails_cardCh).performClick();
        return screen;
    }

    /** waits for the dialog that has the view id, and gives it */
    private static Dialog dialog(int id) {
        // All three checks are needed: the latest dialog may be an earlier one already dismissed,
        // or one still showing that lacks the awaited view.
        Driver.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog pay() {
        // Confirms with yes, then waits for the dialog that shows the bought card and its print
        // button.
        dialog(R.id.yes).findViewById(R.id.yes).performClick();
        return dialog(R.id.printCard);
    }

    private static String reports() throws Exception {
        // Reads agent 1001's reports from the server directly, without going through the app.
        URL url = new URL("https://payments.example/api/servicesapi/NewReports/1001/key-1001");
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token.
        return new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void aCpCardIsBoughtWithItsTypeShownAndPrintedThenResult() throws Exception {
        charge_cards screen = enquire("1001", R.id.operator_vodafone, 1);
        Spinner spinner = screen.findViewById(R.id.spinner_value_cardCh);
        // Two cards are on offer; index 1 selects the second one, Card 25 EGP.
        assertEquals(2, spinner.getCount());
        assertEquals("Card 25 EGP", spinner.getSelectedItem());
        assertEquals("25", text(dialog(R.id.yes), R.id.passport_bill));
        Dialog card = pay();
        String code = text(card, R.id.dialogChargeCard);
        // The code is passed as the message, so a failure shows what came back.
        assertTrue(code, code.matches("\\d{16}"));
        assertTrue(text(card, R.id.dialogSerialNum).matches("\\d{12}"));
        assertEquals("5001", text(card, R.id.dialogOperationID));
        assertEquals("Card 25 EGP", text(card, R.id.dialogService));
        // With a service cost of 0, the total equals the card value of 25.
        assertEquals("0", text(card, R.id.dialogServiceCost));
        assertEquals("25", text(card, R.id.dialogTotalCost));
        assertTrue(text(card, R.id.cardType).startsWith("كارت "));
        assertTrue(reports().contains(", card VF25"));
        // Reads the agent's credit from the server after the sale; the 0.001 delta allows for
        // double rounding.
        assertEquals(975.75, Driver.credit("1001"), 0.001);

        card.findViewById(R.id.printCard).performClick();
        // The printed QR line carries the bought card's code, showing that this card was printed.
        assertTrue(Printer.getInstance().roll.contains("[QR " + code + "]"));
        Driver.follow(screen, Result.class);
        // No request in the whole flow sent the agent's secret key over plain HTTP.
        assertEquals(List.of(), Driver.secretsInClear());
    }

    @Test
    public void aKhCardIsBoughtWithoutTypeAndCancelLeadsToResult() throws Exception {
        // This operator's first card has no type, so its report line lacks the ", card" part that
        // the other test finds.
        charge_cards screen = enquire("1001", R.id.operator_orange, 0);
        Dialog card = pay();
        assertTrue(text(card, R.id.dialogChargeCard).matches("\\d{16}"));
        String reports = reports();
        assertTrue(reports.contains("Charge card (network O)"));
        assertFalse(reports.contains(", card"));
        assertEquals(990.3, Driver.credit("1001"), 0.001);
        card.findViewById(R.id.cancelDialog).performClick();
        // Cancel closes the card dialog, and the screen still goes on to Result.
        assertFalse(card.isShowing());
        Driver.follow(screen, Result.class);
    }

    /**
     * Counts live Volley NetworkDispatcher threads; each started RequestQueue runs its own, so the
     * count rises if an enquiry makes a new queue.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void enquiringAgainStartsNoThreadsAndAnEmptyListIsTold() throws Exception {
        charge_cards screen = enquire("1001", R.id.operator_orange, 0);
        long threads = volleyThreads();
        for (int i = 0; i < 3; i++) {
            // no closes the confirm dialog and the details button enquires again, three rounds in
            // all.
            dialog(R.id.no).findViewById(R.id.no).performClick();
            screen.findViewById(R.id.btn_showDetails_cardCh).performClick();
        }
        // Waits for the fourth confirm dialog, so every request has finished before the threads
        // are counted.
        dialog(R.id.no);
        // Threads may have ended since the first count, but none may have been added.
        assertTrue(volleyThreads() <= threads);

        // Reloads the server with this card list replaced by an empty array, so the next enquiry
        // gets no cards.
        Driver.standIn("[{\"Key\": \"Card 10 EGP\", \"Value\": \"OR10\"}, {\"Key\": \"Card 25 EGP\", \"Value\": \"OR25\"}]", "[]");
        // -1 skips the selection, because the spinner has nothing in it.
        enquire("1001", R.id.operator_orange, -1);
        assertEquals(screen.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStandInsRefusalsAreShownAsTheyCome() {
        charge_cards screen = enquire("1004", R.id.operator_vodafone, 0);
        Dialog confirm = dialog(R.id.yes);
        // For agent 1004 the yes button is hidden, and the no button carries the not-enough-credit
        // text.
        assertEquals(View.GONE, confirm.findViewById(R.id.yes).getVisibility());
        assertEquals(screen.getString(R.string.notenough_credit), text(confirm, R.id.no));

        // The server refuses this key, so the card list answer sends the agent to Login.
        Driver.signedIn("1001", "wrong", "Center");
        category_chargeCard list = Driver.start(category_chargeCard.class);
        list.findViewById(R.id.operator_we).performClick();
        // The inner follow reaches the card screen, and the outer one waits for that screen to
        // start Login.
        Driver.follow(Driver.follow(list, charge_cards.class), Login.class);
        // The stored token is replaced with x, which ends the session.
        assertEquals("x", list.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("usertoken", ""));
    }

    /** taps the toolbar's back arrow and gives the screen it starts */
    private static String back(Activity screen, int toolbar) {
        // Clicks every ImageButton in the toolbar, which is where the navigation arrow sits, then
        // returns the class name of the activity that was started.
        Toolbar bar = screen.findViewById(toolbar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theBackArrowsLeadToTheOperatorsAndHome() {
        Driver.signedIn("1001", "key-1001", "Center");
        category_chargeCard list = Driver.start(category_chargeCard.class);
        assertEquals(Home.class.getName(), back(list, R.id.toolbar_operators));
        list.findViewById(R.id.operator_etisalat).performClick();
        charge_cards screen = Driver.follow(list, charge_cards.class);
        assertEquals(list.getString(R.string.card_etislat), ((TextView) screen.findViewById(R.id.typeNetwork)).getText());
        assertEquals(category_chargeCard.class.getName(), back(screen, R.id.toolbar_choose_charging));
    }
}
