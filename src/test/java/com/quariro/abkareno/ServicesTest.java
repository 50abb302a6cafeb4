package com.quariro.abkareno;

import static com.quariro.abkareno.ElectricityTest.fromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quariro.abkareno.activities.Donations;
import com.quariro.abkareno.activities.ServiceList;
import com.quariro.abkareno.activities.administrative_services;
import com.quariro.abkareno.activities.Advertisment.Broker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Before
    public void standIn() {
        Driver.standIn();
    }

    /** types the number, taps the row, and waits for the confirm dialog (diaolg_aircharge) */
    private static Dialog confirm(ServiceList screen, String number, int row) {
        ((EditText) screen.findViewById(R.id.service_number)).setText(number);
        RecyclerView list = screen.findViewById(R.id.recycle_service_list);
        Driver.until(() -> list.getAdapter() != null);
        // A RecyclerView has no child views until it is measured and laid out, so without these
        // calls getChildAt(row) would give null; the 4000 pixel height leaves room for the rows to
        // be bound.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // row is a child index, which matches the adapter position only because the list has not
        // been scrolled.
        list.getChildAt(row).performClick();
        // Requiring the yes button means that a newest dialog without it does not end the wait.
        Driver.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.yes) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void pay(Dialog dialog, double credit) {
        dialog.findViewById(R.id.yes).performClick();
        // The credit is read for agent "1001" only, so pay() fits only tests signed in as that
        // agent. The comparison is exact double equality, so the expected value must equal the
        // server's rounded figure.
        Driver.until(() -> Driver.credit("1001") == credit);
        Driver.until(() -> "Paid successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anAdministrativeServiceIsEnquiredAndPaid() {
        administrative_services services = fromHome("1001", 6, administrative_services.class);
        Dialog dialog = confirm(services, "01000000001", 0);
        // The enquired amount must appear among the texts of the dialog's views.
        assertTrue(Driver.texts(dialog.getWindow().getDecorView()).contains("155"));
        // Against the 1000.0 that SignInTest reads for agent 1001, 846.5 means 153.5 was deducted.
        pay(dialog, 846.5);
    }

    @Test
    public void aBrokerSubscriptionIsEnquiredAndPaid() {
        Broker broker = fromHome("1001", 7, Broker.class);
        Dialog dialog = confirm(broker, "01000000001", 0);
        // The subscription name is read from the list on the screen, not from the dialog.
        assertTrue(Driver.texts(broker.findViewById(R.id.recycle_service_list)).contains("Monthly subscription"));
        // 950 means 50 was deducted from the agent's credit.
        pay(dialog, 950);
    }

    @Test
    public void anEmptyNumberAndTooLittleCredit() {
        // Agent 1004 is signed in here, so pay(), which is fixed to agent 1001, is not used.
        administrative_services services = fromHome("1004", 6, administrative_services.class);
        // The list is laid out by hand because confirm(), which does that, is not called before
        // the first tap.
        RecyclerView list = services.findViewById(R.id.recycle_service_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // The number field is still empty, so the tap gives the fill_all_f toast instead of a
        // dialog.
        list.getChildAt(1).performClick();
        assertEquals(services.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        // With a number, the same row opens the dialog. The yes button is gone and the no button
        // shows the notenough_credit text, so agent 1004's credit is below that row's deduction.
        Dialog dialog = confirm(services, "01000000001", 1);
        assertEquals(View.GONE, dialog.findViewById(R.id.yes).getVisibility());
        assertEquals(services.getString(R.string.notenough_credit), ((Button) dialog.findViewById(R.id.no)).getText().toString());
    }

    @Test
    public void theDonationSlidesArePagedAndTapped() {
        Donations donations = fromHome("1001", 5, Donations.class);
        ViewPager pager = donations.findViewById(R.id.viewPager_donations);
        assertEquals(3, pager.getAdapter().getCount());
        // Passing false jumps to the page without a smooth scroll, so the scroll position is final
        // as soon as layout runs.
        pager.setCurrentItem(2, false);
        // Exact specs are needed here. With measure(0, 0) the pager would be 0 wide, every page
        // would have left 0 and scrollX would be 0, so each page would match in the loop below.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1500);
        // ViewPager children are not in adapter order. The current page is the one whose left edge
        // equals scrollX: with 1080 wide pages, item 2 sits at 2160.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
        // Item 2 is the third slide, hence "Slide 3".
        assertEquals("Slide 3 Clicked", ShadowToast.getTextOfLatestToast());
    }
}
