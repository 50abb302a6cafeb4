package com.quariro.abkareno.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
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
import com.quariro.abkareno.model.progressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the screens added beside the first ones share: the saved language, and a toolbar whose back
 * arrow leads to the screen above. Built with a title, it is the plainest working screen: that
 * toolbar and the title.
 */
public class Screen extends AppCompatActivity {
    private int title;
    private Class<?> back;
    protected String token, userID;
    private RequestQueue queue;

    public Screen() {
    }

    protected Screen(int title, Class<?> back) {
        this.title = title;
        this.back = back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        if (title != 0) {
            open(R.layout.activity_plain, R.id.toolbar_plain, back);
            ((TextView) findViewById(R.id.title_plain)).setText(title);
        }
    }

    /** the screen's one request queue, stopped when the screen is destroyed */
    protected RequestQueue queue() {
        if (queue == null) queue = Volley.newRequestQueue(this);
        return queue;
    }

    @Override
    protected void onDestroy() {
        if (queue != null) queue.stop();
        super.onDestroy();
    }

    /** loads the language, shows the layout, and points the toolbar's arrow at back (null: the screen below) */
    protected void open(int layout, int toolbarId, final Class<?> back) {
        loadLanguage();
        setContentView(layout);
        Toolbar toolbar = findViewById(toolbarId);
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (back == null) {
                    finish();
                } else {
                    startClear(back);
                }
            }
        });
    }

    protected void loadLanguage() {
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    protected String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    /** starts a screen with the flags that the first screens' back arrows give */
    protected void startClear(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /** hides the wait dialog and tells the agent why a call did not get through */
    protected Response.ErrorListener failed(final progressDialog progress) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                Log.e("** err", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Screen.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Screen.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Screen.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /** what every enquiry and payment of these screens sends */
    protected JSONObject invoice(String serviceId, String phone) {
        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", serviceId);
            object.put("Phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Pays an invoice with the fields every payment sends; the answer's message is shown, then
     * paid() runs. A wrong key ends the session.
     */
    protected void payInvoice(String url, String serviceId, String phone, String amount, String total, String commission) {
        final progressDialog progress = new progressDialog(this);
        progress.ShowProgressDialog(false);
        JSONObject object = invoice(serviceId, phone);
        try {
            object.put("CustomerPhone", "");
            object.put("AmountInServiceProvider", amount);
            object.put("ActualAmount", total);
            object.put("Commission", commission);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.HideProgressDialog();
                try {
                    String message = response.getString("Message");
                    if (response.getString("Response").equals("Success")) {
                        Toast.makeText(Screen.this, message, Toast.LENGTH_LONG).show();
                        paid();
                    } else if (message.equals("Invalied SecretKey ")) {
                        signOut();
                    } else {
                        Toast.makeText(Screen.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, failed(progress));
        request.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        queue().add(request);
    }

    /** what follows a payment */
    protected void paid() {
    }

    /** the session is over: forget it and sign in again */
    protected void signOut() {
        SharedPreferences preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        preferences.edit().putString("usertoken", "x").apply();
        preferences.edit().putString("userid", "x").apply();
        preferences.edit().putString("credit", "0").apply();
        startClear(Login.class);
    }
}
