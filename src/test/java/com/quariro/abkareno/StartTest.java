package com.quariro.abkareno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quariro.abkareno.activities.Home;
import com.quariro.abkareno.activities.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void standIn() {
        Driver.standIn();
    }

    @Test
    public void theLauncherIsLoginWithItsFieldsAndButton() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.quariro.abkareno");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // The first launcher activity resolved for the app's package must be Login.
        assertEquals(Login.class.getName(), found.get(0).activityInfo.name);
        Login login = Robolectric.buildActivity(Login.class, launcher).setup().get();
        for (int id : new int[]{R.id.input_email, R.id.input_id, R.id.input_password, R.id.btn_login})
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        // The update button stays hidden until an update is offered.
        assertEquals(View.GONE, login.findViewById(R.id.btn_update).getVisibility());
    }

    @Test
    public void homeShowsItsFourteenTiles() {
        Driver.signedIn("1001", "key-1001", "Center One");
        Home home = Driver.start(Home.class);
        RecyclerView grid = home.findViewById(R.id.recycle_home);
        assertEquals(14, grid.getAdapter().getItemCount());
        // The grid is laid out by hand so that its children exist when Driver.texts reads them.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        assertTrue(Driver.texts(grid).contains(home.getString(R.string.Air_charging)));
    }
}
