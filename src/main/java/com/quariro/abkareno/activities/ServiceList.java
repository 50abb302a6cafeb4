/*
 * Lets a customer's number be charged for a service picked from a list. A subclass fills list and
 * calls enquire with the service's id. enquire POSTs for an invoice, shows it in a confirm dialog,
 * and on Yes hands the invoice amounts to payInvoice. A failed connectivity check or an empty
 * number stops before any request is made, and the wait dialog in progress is hidden as soon as an
 * answer arrives. onCreate must run before enquire, since it binds number, list and progress.
 */
package com.quariro.abkareno.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
 * A list of services paid for a customer's number: a tapped one is enquired and, once confirmed
 * in the same dialog as air time, paid as air time is.
 */
public class ServiceList extends Screen {
    /**
     * The customer's number; it is read once per enquiry and passed unchanged to both the invoice
     * and the payment.
     */
    protected EditText number;
    /**
     * Subclasses attach the adapter; only the layout manager is set here.
     */
    protected RecyclerView list;
    protected progressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        open(R.layout.activity_service_list, R.id.toolbar_service_list, Home.class);
        number = findViewById(R.id.service_number);
        list = findViewById(R.id.recycle_service_list);
        // A RecyclerView shows nothing without a layout manager, so it is set before any subclass
        // attaches its adapter.
        list.setLayoutManager(new LinearLayoutManager(this));
        progress = new progressDialog(this);
    }

    protected void setTitleText(int title) {
        ((TextView) findViewById(R.id.title_service_list)).setText(title);
    }

    /** asks for the invoice of value (shhipping_val) for the service and the number typed */
    protected void enquire(final String serviceId, String value) {
        // This check runs before the number is read, so an offline device never gets the
        // empty-field toast.
        if (!AppStatus.getInstance(getApplicationContext()).isOnline()) {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        final String phone = number.getText().toString();
        // Only the empty string is refused; spaces or a short number go to the server as typed.
        if (phone.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is not cancelable, so the screen stays blocked until the answer or the error
        // listener hides it.
        progress.ShowProgressDialog(false);
        // value goes into the shhipping_val query parameter as given, so an empty value sends the
        // parameter with nothing after the equals sign.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://payments.example/api/InqueryMobServices/GetInvoce?shhipping_val=" + value, invoice(serviceId, phone), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.HideProgressDialog();
                try {
                    // Any other Response value falls through to the Message checks below.
                    if (response.getString("Response").equals("Success")) {
                        confirm(serviceId, phone, response);
                    } else if (response.getString("Message").equals("Invalied SecretKey ")) {
                        signOut();
                    } else {
                        Toast.makeText(ServiceList.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A missing key lands here, after the wait dialog is already hidden, so the
                    // user sees nothing.
                    e.printStackTrace();
                }
            }
        }, failed(progress));
        // This sets a 20 s timeout. With -1 retries Volley gives up after the first timeout, so
        // the enquiry is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
        queue().add(request);
    }

    /**
     * A missing AmountInServiceProvider, EndUserPay, Commission or ServiceCost throws before the
     * dialog is shown, and the exception goes back to the catch in enquire.
     */
    private void confirm(final String serviceId, final String phone, JSONObject invoice) throws JSONException {
        final String amount = invoice.getString("AmountInServiceProvider");
        final String total = invoice.getString("EndUserPay");
        final String commission = invoice.getString("Commission");
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.diaolg_aircharge);
        ((TextView) dialog.findViewById(R.id.passport_bill)).setText(amount);
        ((TextView) dialog.findViewById(R.id.passport_commision)).setText(commission);
        ((TextView) dialog.findViewById(R.id.passport_serviceCost)).setText(invoice.getString("ServiceCost"));
        ((TextView) dialog.findViewById(R.id.passport_totalCost)).setText(total);
        ((TextView) dialog.findViewById(R.id.phone_number_air)).setText(phone);
        // The air-time layout is reused here, with its phone row turned on to show the customer's
        // number.
        dialog.findViewById(R.id.lin_phone).setVisibility(View.VISIBLE);
        final Button yes = dialog.findViewById(R.id.yes);
        Button no = dialog.findViewById(R.id.no);
        dialog.show();
        // Without enough balance, Yes is hidden and No carries the notice, so the dialog can only
        // be closed.
        if (!invoice.getBoolean("BalancePayable")) {
            yes.setVisibility(View.GONE);
            no.setText(getResources().getString(R.string.notenough_credit));
        }
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes is disabled before the dialog is dismissed, so a quick second tap cannot
                // send PayInvoice twice.
                yes.setEnabled(false);
                dialog.dismiss();
                // The amounts paid are the ones the invoice gave; nothing is recomputed here.
                payInvoice("https://payments.example/api/PaymentMobServices/PayInvoice", serviceId, phone, amount, total, commission);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
