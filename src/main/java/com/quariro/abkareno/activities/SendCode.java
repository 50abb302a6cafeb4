/*
 * Confirms the SMS code for a pending sign-in and, on success, stores the new session and opens
 * Home. A tap checks connectivity and that the code is not empty before showing the wait dialog
 * and calling confirm. confirm's POST sends the CenterId and IpRecord that Login left in
 * "userinfo". The session values it saves are the ones Screen.onCreate reads as token and userID
 * on every later screen.
 */
package com.quariro.abkareno.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quariro.abkareno.R;
import com.quariro.abkareno.model.AppStatus;
import com.quariro.abkareno.model.progressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened by Login when the sign-in is not direct: takes the code the agent received by SMS and
 * confirms it for the CenterId and IpRecord that Login stored.
 */
public class SendCode extends Screen {
    EditText code;
    Button send;
    /**
     * The "userinfo" file, read for the request and written with the session on success.
     */
    SharedPreferences preferences;
    progressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen.onCreate sets no layout here because no title was given, so the language and
        // layout are applied directly and the screen has no toolbar.
        loadLanguage();
        setContentView(R.layout.activity_send_code);
        code = findViewById(R.id.input_code);
        send = findViewById(R.id.btn_send_code);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        progress = new progressDialog(this);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first; an empty code is refused without any request.
                if (!AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    Toast.makeText(SendCode.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                } else if (code.getText().toString().equals("")) {
                    Toast.makeText(SendCode.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                } else {
                    progress.ShowProgressDialog(false);
                    confirm(code.getText().toString());
                }
            }
        });
    }

    private void confirm(final String smsCode) {
        JSONObject object = new JSONObject();
        try {
            // A missing CenterId or IpRecord is sent as an empty string.
            object.put("CenterId", preferences.getString("CenterId", ""));
            object.put("IpRecord", preferences.getString("IpRecord", ""));
            object.put("SmsCode", smsCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://app-server.example/api/servicesapi/ConfirmCode", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.HideProgressDialog();
                try {
                    // This answer is judged by its "Status" field, not by "Response" as the
                    // payment calls are.
                    if (response.getString("Status").equals("Success")) {
                        // SecretKey and CenterId replace usertoken and userid, the same pair
                        // signOut resets.
                        preferences.edit().putString("usertoken", response.getString("SecretKey")).apply();
                        preferences.edit().putString("userid", response.getString("CenterId")).apply();
                        preferences.edit().putString("userName", response.getString("Name")).apply();
                        preferences.edit().putString("receivedMessage", "NoNeed").apply();
                        preferences.edit().putString("ConfirmCode", smsCode).apply();
                        // Clearing the task keeps back from Home from reaching this screen or any
                        // screen before it.
                        startClear(Home.class);
                    } else {
                        Toast.makeText(SendCode.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // The dialog has already been hidden, so a malformed answer only leaves a log
                    // entry.
                    Log.e("** err json", e.toString());
                }
            }
        }, failed(progress));
        // A 30-second timeout with a retry count of -1 and no backoff, so Volley sends the request
        // once and never retries.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0F));
        queue().add(request);
    }
}
