/*
 * Runs the sign-in screen. It checks that the device is online and that the name, id and password
 * fields are filled. It then asks the server for its latest version and posts the credentials to
 * the login service only when that version equals the value written into the code. A successful
 * login either saves the returned center id, key and name and opens Home, or saves the record
 * fields and opens SendCode for an SMS step. The "userinfo" preferences file is the state shared
 * by these steps, and onResume reads it to skip this screen later. A separate update path
 * downloads a package file with DownloadManager and, when that download completes, starts a viewer
 * intent for it.
 */
package com.quariro.abkareno.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quariro.abkareno.R;
import com.quariro.abkareno.model.AppStatus;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the input views, one Volley queue shared by the requests, and a progress dialog field that
 * the network callbacks dismiss when they finish.
 */
public class Login extends AppCompatActivity {
    Button login_but, update;
    EditText name, pass,id;
    String token;
    /**
     * Read once in assign from "update_status" (default "false"). checkVersion rewrites the stored
     * flag later, but this field keeps the value loaded at startup and is only logged.
     */
    String statusUpdate;
    RequestQueue requestQueue;
    String Tag = "Login";
    ProgressDialog progressDialog;
    /**
     * Set by the version-check callback: true when the server version differs from the built-in
     * one, false when it matches or the server reports an error.
     */
    boolean status_test;
    /**
     * Both end up on the same "userinfo" file. preferences is only assigned inside the callbacks,
     * and createShared writes through it, so it depends on login's success branch assigning it
     * first.
     */
    SharedPreferences preferences,prefUser;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadLanguage must run before setContentView so the layout inflates with strings from the
        // chosen locale. init needs the inflated views, and onClick needs the buttons that init
        // found.
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_main);
        init();
        onClick();
    }

    /**
     * Looks up the input views and buttons, then calls assign, which needs the update button to
     * exist already.
     */
    private void init() {
        login_but = findViewById(R.id.btn_login);
        update = findViewById(R.id.btn_update);
        name = findViewById(R.id.input_email);
        pass = findViewById(R.id.input_password);
        id=findViewById(R.id.input_id);
        assign();
    }

    private void assign() {
        // The token read from "sharedToken" falls back to "aa" when nothing was saved.
        SharedPreferences tokenshared = getSharedPreferences("sharedToken", MODE_PRIVATE);
        prefUser = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = tokenshared.getString("token", "aa");
        statusUpdate = prefUser.getString("update_status", "false");
        // A single queue is created here and reused by checkVersion and login; onDestroy stops
        // whichever queue the field holds.
        requestQueue = Volley.newRequestQueue(this);
        // The update button keeps its layout visibility unless the launching intent carries
        // keyVersion equal to "update". The null check keeps equals from being called on a missing
        // extra.
        if (getIntent().getStringExtra("keyVersion") != null) {
            if (getIntent().getStringExtra("keyVersion").equals("update"))
                update.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Wires the two buttons. Both first ask AppStatus whether the device is online and show the
     * no-internet toast if it is not.
     */
    private void onClick() {
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Asks the user which update path to take; the two dialog buttons lead to
                    // update_mobile and upgrade_Makana.
                    createDiaolg();
                } else {
                    Toast.makeText(Login.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        login_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // When the screen was opened for an update, login is refused and the user is
                    // told to update instead.
                    if (getIntent().getStringExtra("keyVersion") != null
                            && getIntent().getStringExtra("keyVersion").equals("update")) {
                        Toast.makeText(Login.this, getResources().getString(R.string.update_now), Toast.LENGTH_SHORT).show();
                    } else {
                        // All three fields must be non-empty. The text is not trimmed, so input of
                        // only spaces still passes.
                        if (!name.getText().toString().equals("") &&!id.getText().toString().equals("") && !pass.getText().toString().equals("")) {
                            Log.e("** status update", statusUpdate);
                            // The dialog is kept in a field so the asynchronous callbacks in
                            // checkVersion and login can dismiss it after this click handler has
                            // returned.
                            progressDialog = new ProgressDialog(Login.this, R.style.Theme_AppCompat_DayNight_Dialog);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage(getString(R.string.please_wait));
                            progressDialog.show();
                            // Login itself starts from checkVersion's response callback when the
                            // versions match, not from here.
                            checkVersion();
                        } else {
                            Toast.makeText(Login.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(Login.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sets the saved language code as the process default locale and applies it to this activity's
     * resources through updateConfiguration.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    /**
     * Returns "key_lang" from the "lang" preferences, falling back to "ar" when nothing is saved.
     */
    private String getLangCode() {
        String lang;
        SharedPreferences share = getSharedPreferences("lang", MODE_PRIVATE);
        lang = share.getString("key_lang", "ar");
        return  lang ;
    }

    /**
     * Posts a request with no body for the latest version and decides in the callback whether to
     * log in or ask for an update. The response arrives after this method returns, so the value
     * returned is whatever status_test the previous check left, which is false on the first call.
     */
    private boolean checkVersion() {
        String url = "http://app-server.example/api/AndrowidVersion/Last";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws JSONException when "Response" is absent, which lands in the
                    // catch below and dismisses the dialog.
                    String status = response.getString("Response");
                    Log.e("** response", response.toString());
                    if (status.equals("Done")) {
                        // The version arrives as a string and is parsed, so a value of "10"
                        // becomes the int 10.
                        int version_code = Integer.parseInt(response.getString("Version"));
                        // Any version other than 10 counts as needing an update, whether higher or
                        // lower. For example, 11 or 9 both store update_status "true", reveal the
                        // update button and stop here without logging in.
                        if (version_code != 10) {
                            status_test = true;
                            prefUser.edit().putString("update_status", "true").apply();
                            Toast.makeText(Login.this, getResources().getString(R.string.update_now), Toast.LENGTH_SHORT).show();
                            update.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                        } else if (version_code == 10) {
                            prefUser.edit().putString("update_status", "false").apply();
                            status_test = false;
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            String old_code = preferences.getString("ConfirmCode", "");
                            login(name.getText().toString(), pass.getText().toString(),id.getText().toString(), old_code);
                        }
                    } else if (status.equals("Error")) {
                        // On "Error" the server message is only logged; the user sees the dialog
                        // close but gets no toast.
                        String msg = response.getString("Message");
                        Log.e("** error version", msg);
                        status_test = false;
                        progressDialog.dismiss();
                    }
                    Log.e("** status", status_test + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json version", e.toString());
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err api version", error.toString());
                // getClass().equals matches exact classes only, so subclasses of TimeoutError or
                // ServerError get the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Login.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Login.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Login.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        });
        // No retry policy is set on this request, so Volley's default timeout and retry behaviour
        // apply here, unlike in login.
        requestQueue.add(request);

        return status_test;
    }

    /**
     * Sends the id, user name, password and previous SMS code as JSON, then routes on the reply's
     * Status and IsDirectLogin fields.
     */
    private void login(String name, String pass,String id, String code) {
        JSONObject object = new JSONObject();
        try {
            object.put("Id",id);
            object.put("UserName", name);
            object.put("UserPassword", pass);
            object.put("OldSmsCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://app-server.example/api/servicesapi/newLogin";
        Log.e("** url", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // only the status is logged, the response carries the secret key
                Log.e("** respoonse", response.optString("Status"));
                try {
                    // A missing Status, or any missing field in the Success branch, throws
                    // JSONException and goes to the catch, which only dismisses the dialog and
                    // logs.
                    String status = response.getString("Status");
                    if (status.equals("Success")) {
                        // IsDirectLogin true means no SMS step: CenterId, SecretKey and Name are
                        // saved through createShared, and Home opens.
                        Boolean IsDirectLogin = response.getBoolean("IsDirectLogin");
                        progressDialog.dismiss();
                        // preferences must be assigned here, before createShared, because
                        // createShared writes through this field.
                        preferences=getSharedPreferences("userinfo", MODE_PRIVATE);
                        if (IsDirectLogin) {
                            // This local token holds CenterId and shadows the token field.
                            // createShared takes the key first and the center id second, matching
                            // the order of its parameters.
                            String token=response.getString("CenterId");
                            String key=response.getString("SecretKey");
                            String userName=response.getString("Name");
                            createShared(key,token,userName);
                            Intent intent = new Intent(Login.this, Home.class);
                            startActivity(intent);

                        } else {
                            // The SMS path stores receivedMessage "No". onResume later uses that
                            // value to reopen SendCode when no userid is saved.
                            String ipRecord=response.getString("IpRecord");
                            String centerId=response.getString("CenterId");
                            preferences.edit().putString("receivedMessage","No").apply();
                            preferences.edit().putString("IpRecord", ipRecord).apply();
                            preferences.edit().putString("CenterId", centerId).apply();
                            Intent intentsms = new Intent(Login.this, SendCode.class);
                            startActivity(intentsms);
                        }
                    } else if (status.equals("Error")) {
                        progressDialog.dismiss();
                        String erro = response.getString("Message");
                        // The two known server messages map to localized strings; any other
                        // message is shown as the server sent it.
                        if(erro.equals("Account Not Found")){
                            Toast.makeText(Login.this, R.string.usernotfound, Toast.LENGTH_LONG).show();
                        }else if(erro.equals("Suspended Account")){
                            Toast.makeText(Login.this, R.string.user_bloked, Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(Login.this,erro, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Log.e("** err json", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed before the message is chosen, so it closes whatever kind
                // of error arrives.
                Log.e("** err" + Tag, error.toString());
                progressDialog.dismiss();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Login.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Login.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Login.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Sets a 30-second timeout, a retry count of -1 and zero backoff. Volley retries only
        // while the attempt count stays within that maximum, so the first timeout goes straight to
        // the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                0.0F));
        requestQueue.add(request);
    }
    /**
     * Saves the direct-login result into "userinfo": the key as "usertoken", the center id as
     * "userid" and the display name. It also sets receivedMessage to "NoNeed", which no longer
     * matches the "No" that onResume checks. Each value is written with its own apply.
     */
    private void createShared(String secretKey,String centerId,String userName) {
        preferences.edit().putString("usertoken", secretKey).apply();
        preferences.edit().putString("userid", centerId).apply();
        preferences.edit().putString("userName", userName).apply();
        preferences.edit().putString("receivedMessage", "NoNeed").apply();
    }

    /**
     * Posts to a different login endpoint, using a lower-case "username" field and an fcm value,
     * and replaces the shared queue with a new one. The reply's "status" is read either as a state
     * word or as the user token itself.
     */
    private void Loogin(String name, String pass,String id, String fcm) {
        requestQueue = Volley.newRequestQueue(this);
        JSONObject object = new JSONObject();
        try {
            object.put("username", name);
            object.put("UserPassword", pass);
            object.put("Id",id);
            object.put("fcmtookeen", fcm);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                "https://app-server.example/api/servicesapi/login",
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = (String) response.get("status");

                            // "Stopped" and "fail" are the only rejection values. Any other status
                            // is stored as the token; for example, a status of "abc" saves "abc"
                            // as usertoken, together with the ID and NAMM fields, then opens Home.
                            switch (status) {
                                case "Stopped":
                                    progressDialog.dismiss();

                                    Toast.makeText(Login.this, R.string.user_bloked, Toast.LENGTH_LONG).show();
                                    break;
                                case "fail":
                                    progressDialog.dismiss();
                                    Toast.makeText(Login.this, R.string.usernotfound, Toast.LENGTH_LONG).show();
                                    break;
                                default:

                                    progressDialog.dismiss();
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", status).apply();
                                    preferences.edit().putString("userid", response.getString("ID")).apply();
                                    preferences.edit().putString("userName", response.getString("NAMM")).apply();
                                    preferences.edit().putString("update_status", "false").apply();
                                    Intent intent = new Intent(Login.this, Home.class);
                                    startActivity(intent);
                                    break;
                            }

                        } catch (JSONException e) {
                            // Parse failures are shown to the user as the exception text in a
                            // toast.
                            Toast.makeText(Login.this, e.toString()+"", Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        Log.e(Tag, e.toString());

                        if (e.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(Login.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (e.getClass().equals(ServerError.class)) {
                            Toast.makeText(Login.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else{
                            Toast.makeText(Login.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatchers of the queue the field currently holds when the activity is
        // destroyed.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including when the user comes back from Home or SendCode, because
        // this activity is not finished after starting them.
        SharedPreferences preferences=getSharedPreferences("userinfo",MODE_PRIVATE);
        String token=preferences.getString("userid","x");
        String checksms=preferences.getString("receivedMessage","x");
        // A saved userid (anything other than the "x" default) means an earlier login succeeded,
        // so Home opens. Otherwise a receivedMessage of "No" means the SMS step is still pending,
        // so SendCode opens.
        if(!token.equals("x")){
            Intent intent=new Intent(Login.this, Home.class);
            startActivity(intent);
        }
        else if(checksms.equals("No")){
            Intent intent=new Intent(Login.this, SendCode.class);
            startActivity(intent);
        }
    }

    /**
     * Shows a choice between the two update paths and then styles its buttons: the positive button
     * runs update_mobile and the negative one runs upgrade_Makana.
     */
    private void createDiaolg() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.quse_upgrade))
                .setPositiveButton(getResources().getString(R.string.mobile), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        update_mobile();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.machine), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        upgrade_Makana();
                    }
                })
                .show();

        // AlertDialog creates its buttons only when it is shown, so this styling has to come after
        // the show call.
        Button btn_negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btn_negative.setTextColor(getResources().getColor(R.color.white));
        Button btn_positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn_positive.setTextColor(getResources().getColor(R.color.white));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.button);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.button);
        // One LayoutParams instance with 5-pixel margins is shared by both buttons.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        layoutParams.setMargins(5, 5, 5, 5);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setLayoutParams(layoutParams);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setLayoutParams(layoutParams);

        // setTextSize(float) uses scaled pixels, while setWidth takes raw pixels.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(20);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setWidth(180);
        // Cancelling is turned off after show, so neither the back key nor a tap outside closes
        // the dialog; only the two choices do.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Downloads only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it requests that
     * permission with code 500, and onRequestPermissionsResult repeats the download steps if it is
     * granted.
     */
    private void update_mobile() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Both branches send the same permission request; the rationale check only changes
            // what is logged.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.e("** permision", "aa 1");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 500);
            } else {
                Log.e("** permision", "aa 2");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 500);
            }

        } else {
            Log.e("** permision", "aa 3");
            String fileName = "abkareno.apk";
            String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
            final Uri uri = Uri.parse("file://" + destination);

            //Delete update file if exists
            File file = new File(destination);
            // An older copy at the same path is deleted first, so the receiver, which opens this
            // fixed path, finds the newly downloaded file.
            if (file.exists()) {
                file.delete();
            }

            String url = "http://app-server.example/downloads/abkareno.apk";


            //set downloadmanager
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // Wi-Fi and mobile data are allowed, roaming is not, and the download is listed in the
            // system downloads screen.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setDescription("new Version");
            request.setTitle(getResources().getString(R.string.app_name));

            //set destination
            request.setVisibleInDownloadsUi(true);
            request.setDestinationUri(uri);

            // The receiver below captures the id returned by enqueue so it can ignore completion
            // broadcasts for other downloads.
            final long downloadId = downloadManager.enqueue(request);


            BroadcastReceiver onComplete = new BroadcastReceiver() {
                @Override
                @SuppressLint("WrongConstant")
                public void onReceive(Context ctxt, Intent intent) {
                    // A broadcast for another download leaves the receiver registered. The
                    // matching one unregisters it first, so the install step runs only once.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return;
                    unregisterReceiver(this);
                    //Install the new version

                    // Get extension of URL
                    String fileName = "abkareno.apk";
                    String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
                    File file = new File(destination);
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
                    if (type == null)
                        type = "*/*";
                    Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri fileUri = FileProvider.getUriForFile(Login.this, "com.quariro.hekayaplus.provider", file);
                        openFileIntent.setDataAndType(fileUri, type);
                        openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        openFileIntent.setDataAndType(Uri.fromFile(file), type);
                    }
                    openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(openFileIntent);
                }
            };
            // The receiver is registered after enqueue and stays registered until its own download
            // completes.
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            Log.e("** OUT", downloadId + "");

        }
    }

    private void upgrade_Makana() {
        String fileName = "abkareno.apk";
        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
        final Uri uri = Uri.parse("file://" + destination);

        //Delete update file if exists
        File file = new File(destination);
        if (file.exists()) {
            file.delete();
        }

       String url = "http://app-server.example/downloads/abkareno.apk";

        //set downloadmanager
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("new Version");
        request.setTitle(getResources().getString(R.string.app_name));

        //set destination
        request.setDestinationUri(uri);

        // get download service and enqueue file
        final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        final long downloadId = downloadManager.enqueue(request);


        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            @SuppressLint("WrongConstant")
            public void onReceive(Context ctxt, Intent intent) {
                // Same id filter as in update_mobile: only the completion of this download
                // unregisters the receiver and opens the file.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return;
                unregisterReceiver(this);
                //Install the new version

                // Get extension of URL
                String fileName = "abkareno.apk";
                String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
                final File file = new File(destination);

                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                String type = mime.getMimeTypeFromExtension(ext);
                if (type == null)
                    type = "*/*";

                // Setting the intent for opening the file using external apps
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                // The plain file URI is used on every Android version here, with no FileProvider
                // and no read grant.
                Uri data = Uri.fromFile(file);
                intent1.setDataAndType(data, type);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            }
        };
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 500, sent by update_mobile, is handled; any other code leaves the
        // switch with no effect.
        switch (requestCode) {
            case 500: {
                Log.e("** permision", "aa 4");
                // The result arrays come back empty when the permission request is interrupted, so
                // the length is checked before the first grant is read.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    // These steps repeat update_mobile's download branch, so a change to the file
                    // name, URL or request settings there has to be made here too.
                    String fileName = "abkareno.apk";
                    String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
                    final Uri uri = Uri.parse("file://" + destination);

                    //Delete update file if exists
                    File file = new File(destination);
                    if (file.exists()) {
                        file.delete();
                    }

                    String url = "http://app-server.example/downloads/abkareno.apk";


                    //set downloadmanager
                    DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    request.setAllowedOverRoaming(false);
                    request.setDescription("new Version");
                    request.setTitle(getResources().getString(R.string.app_name));

                    //set destination
                    request.setVisibleInDownloadsUi(true);
                    request.setDestinationUri(uri);

                    final long downloadId = downloadManager.enqueue(request);


                    BroadcastReceiver onComplete = new BroadcastReceiver() {
                        @Override
                        @SuppressLint("WrongConstant")
                        public void onReceive(Context ctxt, Intent intent) {
                            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return;
                            unregisterReceiver(this);
                            //Install the new version

                            // Get extension of URL
                            String fileName = "abkareno.apk";
                            String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
                            File file = new File(destination);
                            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
                            if (type == null)
                                type = "*/*";
                            // Unlike update_mobile, this path uses the FileProvider content URI on
                            // every Android version and does not set NEW_TASK.
                            Uri fileUri = FileProvider.getUriForFile(Login.this, "com.quariro.hekayaplus.provider", file);
                            Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
                            openFileIntent.setDataAndType(fileUri, type);
                            openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(openFileIntent);
                        }
                    };
                    registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                    Log.e("** OUT", downloadId + "");

                } else {
                    // A denial is only logged; the user gets no message and nothing is downloaded.
                    Log.e("** permision", "can't take it");
                }
            }
            break;
        }
    }

}
