/*
 * Drives Home and the screens reached from it. It covers the credit and points display, the stored
 * privileges, the drawer entries (language, printer type, upgrade, log-out and the Navigation_List
 * lists), the tiles with their back arrows, and the exit dialog. Helpers open the drawer and fire
 * a menu entry, lay out RecyclerViews so their rows exist, and save a setting's second choice
 * before following back to Home. pay posts a sale to the server directly, so Home's credit refresh
 * and the reports list have something new to show. Info.phone_print is static and outlives the
 * activities, so it is reset before each test.
 */
package com.quariro.abkareno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariro.abkareno.activities.AirCharge.air_charge;
import com.quariro.abkareno.activities.AirCharge.category_airCharge;
import com.quariro.abkareno.activities.Home;
import com.quariro.abkareno.activities.Login;
import com.quariro.abkareno.activities.Mobile_bills;
import com.quariro.abkareno.activities.Navigation_List;
import com.quariro.abkareno.model.Info;
import com.quariro.abkareno.printer_type2.Printer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void standIn() {
        Driver.standIn();
        // Emptied so that the wait on phone_print proves Home set it during this test.
        Info.phone_print = "";
    }

    private static Home home(String key) {
        Driver.signedIn("1001", key, "Center One");
        return Driver.start(Home.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String points(Home home) {
        NavigationView drawer = home.findViewById(R.id.arcNavigationView);
        // The points are shown in the drawer's first header view.
        return ((TextView) drawer.getHeaderView(0).findViewById(R.id.points)).getText().toString();
    }

    /** opens the drawer and taps the entry */
    private static void drawer(Home home, int entry) {
        ((DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) home.findViewById(R.id.arcNavigationView)).getMenu().performIdentifierAction(entry, 0);
    }

    private static Navigation_List entry(Home home, int entry) {
        drawer(home, entry);
        Navigation_List screen = Driver.follow(home, Navigation_List.class);
        // The list becomes visible once its data has loaded; rows read before then would be
        // missing.
        Driver.until(() -> screen.findViewById(R.id.recycle_navigation).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static View row(Activity screen, int listId, int i) {
        RecyclerView list = screen.findViewById(listId);
        // Measuring and laying out creates the child rows; since the list starts unscrolled, the
        // child index equals the adapter position.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(i);
    }

    /** chooses the second choice of a Navigation_List setting and saves it, back to Home */
    private static Home chooseSecond(Home home, int entry) {
        drawer(home, entry);
        Navigation_List screen = Driver.follow(home, Navigation_List.class);
        // Saving the choice returns to a new Home, which the next steps use.
        screen.findViewById(R.id.choice_second).performClick();
        screen.findViewById(R.id.btn_save_choice).performClick();
        return Driver.follow(screen, Home.class);
    }

    /** a sale made at the stand-in as another terminal would make it */
    private static void pay(String service, String amount, String phone) throws Exception {
        // Sends the sale straight to the server over HTTPS, bypassing the app, so what the test
        // observes comes from the app's next fetch; it also leaves secretsInClear unaffected.
        HttpURLConnection c = (HttpURLConnection) new URL("https://payments.example/api/PaymentMobServices/PayInvoice").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        String body = new JSONObject().put("AgentId", "1001").put("SecretKey", "key-1001").put("ServiceId", service)
                .put("Phone", phone).put("AmountInServiceProvider", amount).toString();
        // Closing the stream sends the body before getResponseCode reads the answer.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void homeShowsCreditPrivilegesAndServiceNumberAndRefreshesTheCredit() throws Exception {
        Home home = home("key-1001");
        // Credit, points and the service phone arrive in separate answers, so one wait covers all
        // three.
        Driver.until(() -> text(home, R.id.creditHome).equals("1000.0") && points(home).equals("1000.0")
                && Info.phone_print.equals("0220000000"));
        Driver.until(() -> home.getSharedPreferences("pref_privilage", Context.MODE_PRIVATE)
                .getStringSet("arr_priviliage", null) != null);
        assertTrue(home.getSharedPreferences("pref_privilage", Context.MODE_PRIVATE)
                .getStringSet("arr_priviliage", null).contains("25true"));

        // A sale of 10 on service 37, made outside the app, must show up only after the refresh
        // button fetches the credit again, 990.2 in both places.
        pay("37", "10", "01000000000");
        home.findViewById(R.id.refreshCredit).performClick();
        Driver.until(() -> text(home, R.id.creditHome).equals("990.2") && points(home).equals("990.2"));
        // Neither the loading nor the refresh sent the secret key over plain HTTP.
        assertEquals(List.of(), Driver.secretsInClear());
    }

    @Test
    public void anUnknownTokenSendsTheAgentToLogin() {
        Home home = home("stale-key");
        Driver.follow(home, Login.class); // the privileges' answer, "Invalied SecretKey"
        Driver.follow(home, Login.class); // the credit's answer, "tookeen not found"
        // Both answers overwrite the stored token with x, which ends the session.
        assertEquals("x", home.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("usertoken", ""));
    }

    @Test
    public void aTileOpensItsScreenWhoseArrowLeadsHome() {
        Home home = home("key-1001");
        // Position 4 is the mobile bills tile.
        row(home, R.id.recycle_home, 4).findViewById(R.id.cardRecycle).performClick();
        Mobile_bills bills = Driver.follow(home, Mobile_bills.class);
        assertEquals("false", bills.getIntent().getStringExtra("keyCheck"));
        assertEquals(home.getString(R.string.mobile_bills), text(bills, R.id.title_plain));
        Toolbar toolbar = bills.findViewById(R.id.toolbar_plain);
        // In the default language the arrow is the right-pointing drawable; the English test
        // expects left__arrow.
        assertEquals(R.drawable.right__arrow, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
        navigationButton(toolbar).performClick();
        Driver.follow(bills, Home.class);
    }

    /**
     * Returns the first ImageView child; ImageButton extends ImageView, so the navigation button
     * matches.
     */
    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageView) return toolbar.getChildAt(i);
        throw new AssertionError("no arrow");
    }

    @Test
    public void backAsksBeforeLeaving() {
        Home home = home("key-1001");
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(Driver.texts(exit.getWindow().getDecorView()).contains(home.getString(R.string.are_sure)));
        ((AlertDialog) exit).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Yes finishes Home; until polls the looper because the finish is posted.
        Driver.until(home::isFinishing);
    }

    @Test
    public void upgradeTellsThereIsNoneAndLogOutEndsTheSession() {
        Home home = home("key-1001");
        drawer(home, R.id.upgrad);
        // The toast appears without any screen being started.
        assertEquals(home.getString(R.string.updateNotAvailable), ShadowToast.getTextOfLatestToast());

        drawer(home, R.id.logOut);
        Login login = Driver.follow(home, Login.class);
        // Log-out overwrites the stored user id with x.
        assertEquals("x", home.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("userid", ""));
        assertNull(shadowOf(login).getNextStartedActivity()); // no session to forward to Home
    }

    @Test
    public void englishChangesTheStringsAndTheArrowOfTheNextScreen() {
        // The second language choice is English, as the texts checked afterwards show.
        Home home = chooseSecond(home("key-1001"), R.id.change_language);
        View tile = row(home, R.id.recycle_home, 4);
        assertTrue(Driver.texts(home.findViewById(R.id.recycle_home)).contains("Air time"));
        tile.findViewById(R.id.cardRecycle).performClick();
        Mobile_bills bills = Driver.follow(home, Mobile_bills.class);
        assertEquals("Mobile bills", text(bills, R.id.title_plain));
        Toolbar toolbar = bills.findViewById(R.id.toolbar_plain);
        assertEquals(R.drawable.left__arrow, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
    }

    @Test
    public void theBluetoothChoiceIsReadByAirTime() throws Exception {
        // The second print-type choice is Bluetooth; the sale screen keeps it in a private field,
        // read here by reflection because no view shows it.
        Home home = chooseSecond(home("key-1001"), R.id.change_typePrint);
        row(home, R.id.recycle_home, 0).findViewById(R.id.cardRecycle).performClick();
        category_airCharge operators = Driver.follow(home, category_airCharge.class);
        operators.findViewById(R.id.operator_orange).performClick();
        air_charge sale = Driver.follow(operators, air_charge.class);
        Field type = air_charge.class.getDeclaredField("type");
        type.setAccessible(true);
        assertEquals("bluetooth", type.get(sale));
    }

    @Test
    public void creditAgentsAndReceiptsAreListed() {
        Home home = home("key-1001");
        Navigation_List agents = entry(home, R.id.credit_agent);
        List<String> first = Driver.texts(row(agents, R.id.recycle_navigation, 0));
        // The first agent row must show the name, the id and the credit.
        assertTrue(first.toString(), first.contains("Sub Center A") && first.contains("1005") && first.contains("150.0"));

        Navigation_List receipts = entry(home, R.id.view_receipts);
        View receipt = row(receipts, R.id.recycle_navigation, 1);
        assertTrue(Driver.texts(receipt).contains("Cash deposit") && Driver.texts(receipt).contains("7002"));
        ImageView photo = receipt.findViewById(R.id.receipt_photo);
        Driver.until(() -> { // Picasso hands its results over in batches every 200 ms of the clock
            // Each pass moves the clock on 200 ms so a batch can be handed over; idle() in
            // Driver.until runs only tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return photo.getDrawable() != null;
        });
    }

    @Test
    public void reportsOfferReprintForCardsOnlyAndReprintPrintsTheOperation() throws Exception {
        // Two sales are made: service 37 for 10 to a phone, then service 42 for 25 without one;
        // the later sale, the card, lists first.
        pay("37", "10", "01000000000");
        pay("42", "25", "");
        // Emptied so that roll.get(0) is the first line of the reprint and not of an earlier
        // print.
        Printer.getInstance().roll.clear();
        Navigation_List reports = entry(home("key-1001"), R.id.newReports);
        View card = row(reports, R.id.recycle_navigation, 0);
        View air = row(reports, R.id.recycle_navigation, 1);
        assertEquals(View.GONE, air.findViewById(R.id.but_reprint).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.but_reprint).getVisibility());
        // The time shown in the list must appear unchanged on the reprinted receipt.
        String time = text(reports, R.id.date_new_report);

        card.findViewById(R.id.but_reprint).performClick();
        List<String> roll = Printer.getInstance().roll;
        assertEquals("Charge card (network O)", roll.get(0));
        // The receipt's lines label the operation's value, its time and its number, 5002.
        assertTrue(roll.contains("قيمة العملية : 25") && roll.contains("الوقت : " + time) && roll.contains("رقم العملية : 5002"));
    }
}
