/*
 * Drives the electricity and landline screens from Home's tile grid. fromHome signs an agent in,
 * waits until Home has stored the agent's privileges, lays out the grid so the tile's view exists,
 * taps it and follows to the expected screen. The tests enquire about a bill and pay it, and cover
 * an empty number, an unknown subscriber, a record without a name and too little credit. They
 * check that agent 1004's privileges hide parts of both category screens, and walk each landline
 * screen and back.
 */
package com.quariro.abkareno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quariro.abkareno.activities.Home;
import com.quariro.abkareno.activities.ElectricityBill.ElectricityCategory;
import com.quariro.abkareno.activities.ElectricityBill.ElectricityEnquiry;
import com.quariro.abkareno.activities.ElectricityBill.ElectricityPay;
import com.quariro.abkareno.activities.LandPhone.CategoryLandPhone;
import com.quariro.abkareno.activities.LandPhone.Land_phone_bill;
import com.quariro.abkareno.activities.LandPhone.NewLineLand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ElectricityTest {

    @Before
    public void standIn() {
        Driver.standIn();
    }

    /** signed in as the agent, taps Home's tile once its privileges are stored */
    static <T extends Activity> T fromHome(String agent, int tile, Class<T> screen) {
        Driver.signedIn(agent, "key-" + agent, "Center");
        Home home = Driver.start(Home.class);
        // The privilege set is null until Home's answer is stored; waiting for it makes the tiles
        // reflect this agent's privileges.
        Driver.until(() -> home.getSharedPreferences("pref_privilage", Context.MODE_PRIVATE).getStringSet("arr_priviliage", null) != null);
        RecyclerView grid = home.findViewById(R.id.recycle_home);
        // A RecyclerView binds no view holders until it is measured and laid out; the 4000-pixel
        // height lets later positions such as 8 be bound, where findViewHolderForAdapterPosition
        // would otherwise return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        // In these tests, position 8 opens the electricity category and position 2 the landline
        // one.
        grid.findViewHolderForAdapterPosition(tile).itemView.findViewById(R.id.cardRecycle).performClick();
        return Driver.follow(home, screen);
    }

    static void back(Activity screen, int toolbar) {
        Toolbar bar = screen.findViewById(toolbar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
    }

    private static ElectricityEnquiry enquiry(String provider) {
        ElectricityCategory category = fromHome("1001", 8, ElectricityCategory.class);
        // "262" picks the north-delta provider, and any other value picks north-cairo.
        category.findViewById(provider.equals("262") ? R.id.elect_north_delta : R.id.elect_north_cairo).performClick();
        return Driver.follow(category, ElectricityEnquiry.class);
    }

    private static void ask(ElectricityEnquiry enquiry, String number) {
        ((EditText) enquiry.findViewById(R.id.num_elect)).setText(number);
        enquiry.findViewById(R.id.enquiry_elect).performClick();
    }

    @Test
    public void aSubscribersBillIsEnquiredAndPaid() {
        ElectricityEnquiry enquiry = enquiry("262");
        ask(enquiry, "1000001");
        ElectricityPay pay = Driver.follow(enquiry, ElectricityPay.class);
        List<String> shown = Driver.texts(pay.getWindow().getDecorView());
        // Each value only has to appear somewhere in the text tree of the pay screen.
        for (String text : new String[]{pay.getString(R.string.north_delta), "1000001", "Subscriber One", "120.5", "2.41", "121.5"})
            assertTrue(text, shown.contains(text));
        pay.findViewById(R.id.btn_pay_elect).performClick();
        // Polls the server until the payment is booked; the exact double comparison holds only if
        // the server's own arithmetic yields 880.91.
        Driver.until(() -> Driver.credit("1001") == 880.91);
        Driver.follow(pay, ElectricityCategory.class);
        assertEquals("Paid successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyNumberAnUnknownSubscriberAndTooLittleCredit() {
        ElectricityEnquiry enquiry = enquiry("247");
        ask(enquiry, "");
        // The empty number gets the fill-all-fields toast at once, with no waiting.
        assertEquals(enquiry.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        ask(enquiry, "9999999");
        Driver.until(() -> "Subscriber Not Found".equals(ShadowToast.getTextOfLatestToast()));
        ask(enquiry, "2000003"); // no name on record: the answer lacks CustomerName
        // Once the answer without a name has been handled, the number field is enabled again, so
        // the screen is still usable.
        Driver.until(() -> enquiry.findViewById(R.id.num_elect).isEnabled());
        ask(enquiry, "2000002");
        ElectricityPay pay = Driver.follow(enquiry, ElectricityPay.class);
        // With too little credit the pay button is hidden and a toast tells why.
        assertEquals(View.GONE, pay.findViewById(R.id.btn_pay_elect).getVisibility());
        assertEquals(pay.getString(R.string.notenough_credit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privileges25And78HideTheProvidersAndTheNewLine() {
        // For agent 1004 the provider section of the electricity screen is hidden, and so is the
        // new-line row of the landline screen, while the bill row stays visible.
        ElectricityCategory hidden = fromHome("1004", 8, ElectricityCategory.class);
        assertEquals(View.GONE, hidden.findViewById(R.id.lin_elect).getVisibility());
        CategoryLandPhone land = fromHome("1004", 2, CategoryLandPhone.class);
        assertEquals(View.GONE, land.findViewById(R.id.newLine).getVisibility());
        assertEquals(View.VISIBLE, land.findViewById(R.id.LandPhoneBill).getVisibility());
        // Clearing the stored privileges makes the next fromHome wait for 1001's own answer,
        // instead of finding 1004's set already stored.
        hidden.getSharedPreferences("pref_privilage", Context.MODE_PRIVATE).edit().clear().commit();
        ElectricityCategory shown = fromHome("1001", 8, ElectricityCategory.class);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.lin_elect).getVisibility());
    }

    @Test
    public void bothLandLineScreensOpenWithTheirTitleAndBackArrow() {
        CategoryLandPhone land = fromHome("1001", 2, CategoryLandPhone.class);
        assertEquals(View.VISIBLE, land.findViewById(R.id.newLine).getVisibility());
        // Parallel arrays: the row, the title and the screen at the same index belong together.
        int[] rows = {R.id.LandPhoneBill, R.id.newLine}, titles = {R.string.land_Phone_Bill, R.string.new_land_line};
        List<Class<? extends Activity>> screens = List.of(Land_phone_bill.class, NewLineLand.class);
        for (int i = 0; i < 2; i++) {
            land.findViewById(rows[i]).performClick();
            Activity screen = Driver.follow(land, screens.get(i));
            assertTrue(Driver.texts(screen.getWindow().getDecorView()).contains(screen.getString(titles[i])));
            back(screen, R.id.toolbar_plain);
            // Going back starts a new category screen, and the next pass clicks on that instance.
            land = Driver.follow(screen, CategoryLandPhone.class);
        }
    }
}
