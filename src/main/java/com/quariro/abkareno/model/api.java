/*
 * Holds requests that several screens share. The credit call first shows the last stored credit.
 * When ACCOUNTDATA answers, it replaces that with the server's figure and stores the figure in the
 * userinfo preferences for the next call.
 */
package com.quariro.abkareno.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the screens share.
 */
public class api {
    private final Context context;

    public api(Context context) {
        this.context = context;
    }

    /**
     * Asks ACCOUNTDATA for the agent's credit, as Home does, shows it in credit and stores it.
     * Returns the credit stored before the answer comes. The call's queue stops with the answer.
     */
    public String getCredit(String agentId, String secret, final TextView credit) {
        final SharedPreferences preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // The default is "0" until a first successful answer has stored a credit.
        String stored = preferences.getString("credit", "0");
        credit.setText(stored);
        // Each call gets a new queue, and both listeners stop it, so its threads end once the one
        // request is settled.
        final RequestQueue queue = Volley.newRequestQueue(context);
        JSONObject params = new JSONObject();
        try {
            params.put("Id", agentId);
            params.put("tooken", secret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://payments-api.example/api/servicesapi/ACCOUNTDATA", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An answer without cridet1 leaves the shown and stored credit unchanged and only
                // logs its status.
                if (response.has("cridet1")) {
                    // optDouble followed by String.valueOf gives a decimal form, so 1000 becomes
                    // "1000.0".
                    String cridet = String.valueOf(response.optDouble("cridet1"));
                    credit.setText(cridet);
                    preferences.edit().putString("credit", cridet).apply();
                } else {
                    Log.e("** credit", response.optString("status"));
                }
                queue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** credit", error.toString());
                queue.stop();
            }
        });
        // Caching is off, so each call reaches the server.
        request.setShouldCache(false);
        // This sets a 10 s timeout, and -1 retries means a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0f));
        queue.add(request);
        // The caller gets the old figure; the new one only reaches the TextView and the
        // preferences.
        return stored;
    }
}
