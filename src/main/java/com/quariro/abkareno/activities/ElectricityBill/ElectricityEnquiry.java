/*
 * Looks up an electricity invoice for a number the user types, for the region chosen on the
 * category screen. The title and region service ID arrive as intent extras. The agent ID and
 * secret key come from the "userinfo" preferences, with "0" when unset. The button checks
 * connectivity and empty input, locks the form, shows progress and posts a JSON body through this
 * activity's Volley queue. A "Success" answer forwards the invoice fields to ElectricityPay; an
 * invalid-key error resets the session and opens Login; every other outcome shows a toast and
 * unlocks the form.
 */
package com.quariro.abkareno.activities.ElectricityBill;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quariro.abkareno.R;
import com.quariro.abkareno.activities.Login;
import com.quariro.abkareno.model.AppStatus;
import com.quariro.abkareno.model.progressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ElectricityEnquiry extends AppCompatActivity {

    Button btn_enquiry;
    EditText edit_num;
    SharedPreferences preferences;
    String token,userID;
    progressDialog progressDialog;
    RequestQueue requestQueue;
    TextView textView_title;
    Toolbar toolbar;
    String serviceName;
    Locale locale;
    /**
     * The "" start value is overwritten in assign by the "serviceID" extra, which is null when the
     * starting intent carries none.
     */
    String serviceId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the layout and strings are inflated in the stored
        // language.
        loadLanguage();
        setContentView(R.layout.activity_electricity_enquiry);
        init();
        onClick();

    }

    private void init() {
        toolbar=findViewById(R.id.toolbar_electricityBills_enquiry);
        edit_num=findViewById(R.id.num_elect);
        btn_enquiry=findViewById(R.id.enquiry_elect);
        textView_title=findViewById(R.id.title_elct);
        assign();
    }

    private void assign() {
        // The queue belongs to this activity and is stopped in onDestroy.
        requestQueue= Volley.newRequestQueue(this);
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }
        else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        progressDialog = new progressDialog(ElectricityEnquiry.this);
        serviceName=getIntent().getStringExtra("title");
        serviceId=getIntent().getStringExtra("serviceID");
        textView_title.setText(serviceName);
        preferences=getSharedPreferences("userinfo",MODE_PRIVATE);
        // The "0" defaults are sent as they are in the request body when no session has been
        // stored.
        token=preferences.getString("usertoken","0");
        userID=preferences.getString("userid","0");
        Log.e("** service id",serviceId);
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back by starting the category screen rather than finishing. With CLEAR_TOP,
                // an existing category instance in this task has the activities above it removed,
                // this one included.
                Intent  in =new Intent(ElectricityEnquiry.this,ElectricityCategory.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
            }
        });
        btn_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first, so an offline device shows the no-internet toast
                // even when the field is empty.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()){
                    // Only an empty field is refused; spaces or any other text go to the server
                    // unchanged.
                    if (edit_num.getText().toString().isEmpty()){
                        Toast.makeText(ElectricityEnquiry.this, getResources().getString(R.string.fill_all_f),Toast.LENGTH_SHORT) .show();
                    }
                    else {
                        // Input and button stay locked while the request is out, so a second
                        // enquiry can't be sent. The success, message, unreadable-answer and
                        // network-error paths unlock them; the invalid-key path goes to Login instead.
                        edit_num.setEnabled(false);
                        btn_enquiry.setClickable(false);
                        progressDialog.ShowProgressDialog(true);
                        getInvoice(edit_num.getText().toString(),serviceId);
                    }
                }
                else {
                    Toast.makeText(ElectricityEnquiry.this, getResources().getString(R.string.notConnect_internet),Toast.LENGTH_SHORT) .show();

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    private void loadLanguage() {
        locale=new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config=new Configuration();
        config.locale=locale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
    }
    private String getLangCode(){
        SharedPreferences pref=getSharedPreferences("lang",MODE_PRIVATE);
        return pref.getString("key_lang","ar");
    }

    ///getInvoice method
    private void  getInvoice(final String number,final String serviceID){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey",token);
            // The body's ServiceId is always "25", while the region ID travels separately in the
            // URL query. If a put throws, the error is logged and the request is still sent with
            // the fields added so far.
            jsonObject.put("ServiceId","25");
            jsonObject.put("Phone",number);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json",e.toString());
        }

        // The region ID is appended to the query string without encoding, as the shhipping_val
        // value.
        String URL="https://billing.example/api/InqueryMobServices/GetInvoce?shhipping_val="+serviceID;
        JsonObjectRequest jsonObjectRequest =new JsonObjectRequest(Request.Method.POST, URL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response",response.toString());
                try {
                    // Both "Response" and "Message" are read before branching, so a reply missing
                    // either one falls to the catch block, which unlocks the form without a toast.
                    String response_result = response.getString("Response");
                    String message=response.getString("Message");

                    // The comparison is exact and case-sensitive; any other value, such as
                    // "success", takes one of the branches below.
                    if (response_result.equals("Success")) {
                        String amountInServiceProvider =response.getString("AmountInServiceProvider");
                        String commission = response.getString("Commission");
                        String endUserPay =response.getString("EndUserPay");
                        String customerName = response.getString("CustomerName");
                        String serviceCost = response.getString("ServiceCost");
                        // Any missing invoice field throws here, before ElectricityPay is started,
                        // so the catch block handles it. org.json's getString also turns numeric
                        // values into text.
                        Boolean balancePayable = response.getBoolean("BalancePayable");
                        Intent i = new Intent(ElectricityEnquiry.this, ElectricityPay.class);
                        i.putExtra("AmountInServiceProvider", amountInServiceProvider);
                        i.putExtra("Commission", commission);
                        i.putExtra("EndUserPay", endUserPay);
                        i.putExtra("CustomerName", customerName);
                        i.putExtra("ServiceCost", serviceCost);
                        i.putExtra("BalancePayable", balancePayable);
                        i.putExtra("number", number);
                        i.putExtra("title", serviceName);
                        i.putExtra("serviceId",serviceID);
                        // The Pay screen is started before the progress dialog is hidden and the
                        // form unlocked, so going back lands on a ready form.
                        startActivity(i);
                        progressDialog.HideProgressDialog();
                        edit_num.setEnabled(true);
                        btn_enquiry.setClickable(true);
                    }
                    else if (response_result.equals("Error")){
                        // An invalid secret key means the session is gone: clear it and go to login
                        if(message.equals("Invalied SecretKey ")){
                            preferences=getSharedPreferences("userinfo",MODE_PRIVATE);
                            // The session values are overwritten rather than removed: the token
                            // and ID become "x" and credit "0", in three separate asynchronous
                            // edits. Login is started without finishing this screen.
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();

                            Intent in =new Intent(ElectricityEnquiry.this,Login.class);
                            startActivity(in);
                            progressDialog.HideProgressDialog();
                        }
                        else {
                            Toast.makeText(ElectricityEnquiry.this,message,Toast.LENGTH_LONG).show();
                            progressDialog.HideProgressDialog();
                            edit_num.setEnabled(true);
                            btn_enquiry.setClickable(true);
                        }
                    }
                    else {
                        // Covers any "Response" value other than "Success" or "Error", showing the
                        // server's message.
                        Toast.makeText(ElectricityEnquiry.this,message,Toast.LENGTH_LONG).show();
                        progressDialog.HideProgressDialog();
                        edit_num.setEnabled(true);
                        btn_enquiry.setClickable(true);
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                    Log.e("** err json",e.toString());
                    progressDialog.HideProgressDialog();
                    edit_num.setEnabled(true);
                    btn_enquiry.setClickable(true);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The form is unlocked before the error type is checked, so every network failure
                // leaves it usable again.
                Log.e("** err",error.toString());
                edit_num.setEnabled(true);
                btn_enquiry.setClickable(true);
                progressDialog.HideProgressDialog();
                // The check compares exact classes, so a subclass of TimeoutError or ServerError
                // falls through to the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(ElectricityEnquiry.this, getResources().getString(R.string.notConnect),Toast.LENGTH_LONG) .show(); }
                else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(ElectricityEnquiry.this, getResources().getString(R.string.err_try),Toast.LENGTH_LONG) .show();
                }
                else {
                    Toast.makeText(ElectricityEnquiry.this, getResources().getString(R.string.try_again),Toast.LENGTH_LONG) .show();                }

            }
        }); requestQueue.add(jsonObjectRequest);
    }
}
