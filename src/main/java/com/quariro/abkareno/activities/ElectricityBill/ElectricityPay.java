/*
 * Shows the electricity invoice passed in the intent extras and pays it. Each display field is
 * copied from the extra at the same position. The pay button is hidden when the balance cannot
 * cover the bill. A successful payment through Screen.payInvoice ends in paid(), which restarts
 * the electricity category.
 */
package com.quariro.abkareno.activities.ElectricityBill;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quariro.abkareno.R;
import com.quariro.abkareno.activities.Screen;
import com.quariro.abkareno.model.AppStatus;

/**
 * The electricity invoice that ElectricityEnquiry found, paid for the same provider (serviceId).
 */
public class ElectricityPay extends Screen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        open(R.layout.activity_electricity_pay, R.id.toolbar_electricity_pay, null);
        final Intent invoice = getIntent();
        // views and extras are matched by index, so pay_title shows "title" and pay_total shows
        // "EndUserPay"; both arrays must keep the same length and order.
        int[] views = {R.id.pay_title, R.id.pay_number, R.id.pay_customer, R.id.pay_amount, R.id.pay_service_cost, R.id.pay_commission, R.id.pay_total};
        String[] extras = {"title", "number", "CustomerName", "AmountInServiceProvider", "ServiceCost", "Commission", "EndUserPay"};
        for (int i = 0; i < views.length; i++) {
            ((TextView) findViewById(views[i])).setText(invoice.getStringExtra(extras[i]));
        }
        final Button pay = findViewById(R.id.btn_pay_elect);
        // A missing BalancePayable counts as false, so the button is hidden unless the extra says
        // otherwise.
        if (!invoice.getBooleanExtra("BalancePayable", false)) {
            pay.setVisibility(View.GONE);
            Toast.makeText(this, getResources().getString(R.string.notenough_credit), Toast.LENGTH_LONG).show();
        }
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Disabled before the request so that a second tap cannot send the payment
                    // twice.
                    pay.setEnabled(false);
                    // The provider's serviceId travels in the query string while the body carries
                    // service 25; the amount, total and commission come straight from the extras.
                    payInvoice("https://billing.example/api/PaymentMobServices/PayInvoice?shhipping_val=" + invoice.getStringExtra("serviceId"),
                            "25", invoice.getStringExtra("number"), invoice.getStringExtra("AmountInServiceProvider"),
                            invoice.getStringExtra("EndUserPay"), invoice.getStringExtra("Commission"));
                } else {
                    Toast.makeText(ElectricityPay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void paid() {
        // Clears the task, so back from the category cannot return to this paid invoice.
        startClear(ElectricityCategory.class);
    }
}
