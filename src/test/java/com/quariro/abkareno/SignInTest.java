package com.quariro.abkareno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quariro.abkareno.activities.Home;
import com.quariro.abkareno.activities.Login;
import com.quariro.abkareno.activities.SendCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void standIn() {
        Driver.standIn();
    }

    private static Login signIn(String user, String id) {
        // The password defaults to "1234".
        return signIn(Driver.start(Login.class), user, id, "1234");
    }

    private static Login signIn(Login login, String user, String id, String password) {
        ((EditText) login.findViewById(R.id.input_email)).setText(user);
        ((EditText) login.findViewById(R.id.input_id)).setText(id);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private static void toast(Context screen, Object text) {
        // An Integer is taken as a string resource id and anything else is cast to String, so any
        // other type throws ClassCastException. For example, R.string.fill_all_f is looked up,
        // while "Wrong Password" is compared as it is.
        String expected = text instanceof Integer ? screen.getString((Integer) text) : (String) text;
        // String.valueOf turns a missing toast into "null", so equals does not throw and the wait
        // goes on. Because only the latest toast is read, two equal messages in a row could pass
        // on the earlier one.
        Driver.until(() -> expected.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private static String stored(String key) {
        // The file name and mode must match what the app writes; a missing key gives null.
        return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString(key, null);
    }

    /** the update button, the dialog's "mobile" */
    private static void updateOnTheMobile(Login login) {
        login.findViewById(R.id.btn_update).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button's label is checked before it is tapped, so a dialog with its choices
        // swapped fails here instead of taking the other path.
        assertEquals(login.getString(R.string.mobile), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the caller checks downloads
        // or permission requests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the address of the one download asked for */
    private static String downloaded(Login login) {
        ShadowDownloadManager manager = shadowOf((DownloadManager) login.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one download request must exist; none or a second enqueue fails here.
        assertEquals(1, manager.getRequestCount());
        return shadowOf(manager.getRequest(0)).getUri().toString();
    }

    @Test
    public void directSignInOpensHomeWithTheAgentsCredit() {
        Home home = Driver.follow(signIn("agent", "1001"), Home.class);
        TextView credit = home.findViewById(R.id.creditHome);
        // The credit is shown in the text form of a double, so 1000 appears as "1000.0".
        Driver.until(() -> credit.getText().toString().equals("1000.0"));
        // A direct sign-in stores the agent's key under "usertoken".
        assertEquals("key-1001", stored("usertoken"));
    }

    @Test
    public void smsSignInConfirmsTheCodeAndTheStoredCodeSignsInDirectlyNextTime() {
        SendCode send = Driver.follow(signIn("smsagent", "1002"), SendCode.class);
        EditText code = send.findViewById(R.id.input_code);
        // A wrong code gives the "Wrong Code" toast and leaves SendCode open for a second try with
        // the right one.
        code.setText("0");
        send.findViewById(R.id.btn_send_code).performClick();
        toast(send, "Wrong Code");
        String sms = Driver.smsCode("1002");
        code.setText(sms);
        send.findViewById(R.id.btn_send_code).performClick();
        Driver.follow(send, Home.class);
        // After confirmation the app keeps the code under "ConfirmCode" and the id under "userid";
        // the sign-in below depends on both.
        assertEquals(sms, stored("ConfirmCode"));
        assertEquals("1002", stored("userid"));
        // signed out, the agent signs in again: the confirmed code spares a new SMS
        Driver.signedIn("x", "x", "x");
        // This expects Home and not SendCode, so it passes only if the stored ConfirmCode survives
        // the signedIn call above.
        Driver.follow(signIn("smsagent", "1002"), Home.class);
    }

    @Test
    public void signInMessages() {
        // The same Login screen is reused for all four attempts, and each message differs from the
        // one before it, so each wait ends only on its own toast.
        Login login = signIn("agent", "");
        toast(login, R.string.fill_all_f);
        signIn(login, "nobody", "1001", "1234");
        toast(login, R.string.usernotfound);
        signIn(login, "suspended", "1003", "1234");
        toast(login, R.string.user_bloked);
        // The wrong-password message is the server's literal text, not a string resource.
        signIn(login, "agent", "1001", "9");
        toast(login, "Wrong Password");
    }

    @Test
    public void onResumeForwardsASignedInAgentAndAPendingSms() {
        // With a stored id, key and name, starting Login forwards to Home.
        Driver.signedIn("1001", "key-1001", "Center One");
        Driver.follow(Driver.start(Login.class), Home.class);
        Driver.signedIn("x", "x", "x");
        // commit() writes synchronously, so Login's onResume sees "receivedMessage" set to "No"
        // and forwards to SendCode.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("receivedMessage", "No").commit();
        Driver.follow(Driver.start(Login.class), SendCode.class);
    }

    @Test
    public void anOldVersionShowsTheUpdateWhichDownloadsAndOpensTheInstaller() throws Exception {
        // standIn gets a pair of strings that differ only in the Version value; this change is
        // what makes the update button appear below.
        Driver.standIn("\"Version\": \"10\"", "\"Version\": \"9\"");
        Login login = signIn("agent", "1001");
        View update = login.findViewById(R.id.btn_update);
        Driver.until(() -> update.getVisibility() == View.VISIBLE);
        toast(login, R.string.update_now);

        // The permission is granted in advance, so the "mobile" choice downloads at once; the last
        // test covers the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        updateOnTheMobile(login);
        String address = downloaded(login);
        // The download address must be served with status 200 and a non-empty body.
        HttpURLConnection served = (HttpURLConnection) new URL(address).openConnection();
        assertEquals(200, served.getResponseCode());
        assertTrue(served.getInputStream().readAllBytes().length > 0);

        // Robolectric keeps the public folders apart from the external storage that Android puts
        // them in, and FileProvider keeps the first test's roots: one storage, roots read anew
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // setStaticField throws if no "sCache" field exists on FileProvider, so this line is tied
        // to the support library's field name.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // The broadcast names download id 0, taken as the id of the single request checked above.
        login.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        Driver.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets a content URI from the app's FileProvider with a read grant, so the
        // apk file can be read through it.
        assertEquals("com.quariro.hekayaplus.provider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/abkareno.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void sentBackByHomesUpdateLoginOnlyUpdatesAndAsksForStorageFirst() {
        // An Intent carrying "keyVersion" set to "update" is what makes Login only offer the
        // update.
        Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), Login.class).putExtra("keyVersion", "update");
        Login login = signIn(Robolectric.buildActivity(Login.class, fromHome).setup().get(), "agent", "1001", "1234");
        toast(login, R.string.update_now);
        updateOnTheMobile(login);
        // Without the permission, tapping "mobile" requests WRITE_EXTERNAL_STORAGE instead of
        // downloading.
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // refused once, the next tap asks again
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(login.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], true);
        updateOnTheMobile(login);
        // A new request object shows that the second tap asked again.
        assertNotSame(asked, shadowOf(login).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Once granted, the result starts the download of the fixed apk address.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("http://app-server.example/downloads/abkareno.apk", downloaded(login));
    }
}
