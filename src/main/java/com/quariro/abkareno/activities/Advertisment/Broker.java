/*
 * Lists the broker subscriptions for service 150 and hands a tapped one on to an enquiry. The list
 * is fetched once in onCreate with the session's token and user id. Each entry of the answer
 * becomes a Promotion, and the adapter calls back clikPromo with the entry that was chosen.
 */
package com.quariro.abkareno.activities.Advertisment;

import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quariro.abkareno.R;
import com.quariro.abkareno.activities.ServiceList;
import com.quariro.abkareno.adapter.adapter_promotion;
import com.quariro.abkareno.model.Promotion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The broker's subscriptions, each paid for the customer's number.
 */
public class Broker extends ServiceList implements adapter_promotion.clickPromotion {
    /**
     * Sent both in the listing URL and with every enquiry, so the two calls stay on the same
     * service.
     */
    static final String SERVICE_ID = "150";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.Subscriptions_and_announcements_Broker);
        String url = "https://payments.example/api/InqueryMobServices/GetElectronicShipping/" + token + "/" + userID + "/" + SERVICE_ID;
        queue().add(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // An answer other than "Success" shows the server's Message and leaves the
                    // list as it was.
                    if (!response.getString("Response").equals("Success")) {
                        Toast.makeText(Broker.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    JSONArray array = response.getJSONArray("ElectronicShippingList");
                    ArrayList<Promotion> promotions = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // Key and Value go to Promotion in that order; a missing field throws
                        // JSONException, which drops the whole list.
                        promotions.add(new Promotion(array.getJSONObject(i).getString("Key"), array.getJSONObject(i).getString("Value")));
                    }
                    adapter_promotion adapter = new adapter_promotion(promotions, Broker.this);
                    adapter.setListener(Broker.this);
                    list.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, failed(progress)));
    }

    @Override
    public void clikPromo(String value, String key) {
        // Only the entry's Value is passed on; the Key is not used here.
        enquire(SERVICE_ID, value);
    }
}
