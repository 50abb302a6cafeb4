/*
 * Serves the drawer entries from one screen chosen by the extra "k". The key picks the title. It
 * then leads either to a two-way choice saved in shared preferences (language, printer) or to a
 * list fetched from the server (credit agents, new reports, receipts); other keys show only the
 * title. New reports are kept in a field so that a tap on one can be reprinted on the terminal's
 * printer through click_item.
 */
package com.quariro.abkareno.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quariro.abkareno.R;
import com.quariro.abkareno.adapter.adapter_credit_agent;
import com.quariro.abkareno.adapter.adapter_newReports;
import com.quariro.abkareno.adapter.adapter_receipts;
import com.quariro.abkareno.model.New_Report;
import com.quariro.abkareno.model.credit_agent;
import com.quariro.abkareno.model.progressDialog;
import com.quariro.abkareno.model.receipts;
import com.quariro.abkareno.printer_type2.Printer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The drawer's screens, chosen by the extra "k": the language, the printer, the credit agents,
 * the operations made (with their reprint) and the deposit receipts; any other shows its title.
 */
public class Navigation_List extends Screen implements adapter_newReports.Interface_print {
    /**
     * KEYS and TITLES are parallel: the key at index i gets the title at index i, so "changeLang"
     * at index 3 gets nav_change_language. Both hold 16 entries and must stay aligned.
     */
    static final String[] KEYS = {"processes", "profileUser", "reportDay", "changeLang", "changePrint", "creditAgent",
            "transferCredit", "AddAgent", "collectedCom", "openTicket", "showTicket", "newReports", "viewReceipts",
            "nearPosition", "uploadRec", "sendPlace"};
    static final int[] TITLES = {R.string.nav_processes, R.string.nav_personal_acc, R.string.nav_reports_day,
            R.string.nav_change_language, R.string.nav_change_typeprint, R.string.nav_credit_agent, R.string.nav_transfer_credit,
            R.string.nav_add_agent, R.string.nav_collected_commission, R.string.nav_opennewticket, R.string.nav_showticket,
            R.string.nav_newreports, R.string.nav_view_receipts, R.string.nav_nearestpointsale, R.string.nav_raise_delivery,
            R.string.nav_send_myplace};
    /**
     * Read once in onCreate and checked again in the response handler to choose the adapter.
     */
    String key;
    RecyclerView list;
    /**
     * Filled by the new-reports response and searched by click_item, so it holds what the list
     * shows.
     */
    ArrayList<New_Report> reports = new ArrayList<>();
    progressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        open(R.layout.activity_navigation_list, R.id.toolbar_navigation, Home.class);
        key = getIntent().getStringExtra("k");
        // A key that is not in KEYS leaves the layout's own title.
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i].equals(key))
                ((TextView) findViewById(R.id.title_navigation)).setText(TITLES[i]);
        }
        progress = new progressDialog(this);
        list = findViewById(R.id.recycle_navigation);
        list.setLayoutManager(new LinearLayoutManager(this));
        if (key.equals("changeLang")) {
            // Stores "ar" or "en" under "key_lang" in "lang", the same entry Screen.getLangCode
            // reads, so the restart of Home applies the new language.
            choose(R.string.arabic, R.string.english, "lang", "key_lang", "ar", "en");
        } else if (key.equals("changePrint")) {
            choose(R.string.wireless_printer, R.string.bluetooth_printer, "printer_shared", "printerType", "wireless", "bluetooth");
        } else if (key.equals("creditAgent")) {
            load("CreditAgents", "Agents");
        } else if (key.equals("newReports")) {
            load("NewReports", "Reports");
        } else if (key.equals("viewReceipts")) {
            load("Receipts", "Receipts");
        }
    }

    /** two choices stored as first or second under name/field; saving leads to Home */
    private void choose(int first, int second, final String name, final String field, final String firstValue, final String secondValue) {
        // With nothing stored, the first value is assumed, and any stored value other than the
        // second also checks the first button. For example, no saved language gives "ar", so
        // Arabic is checked.
        final SharedPreferences preferences = getSharedPreferences(name, MODE_PRIVATE);
        final RadioGroup group = findViewById(R.id.group_choice);
        RadioButton one = findViewById(R.id.choice_first);
        RadioButton two = findViewById(R.id.choice_second);
        Button save = findViewById(R.id.btn_save_choice);
        one.setText(first);
        two.setText(second);
        group.check(preferences.getString(field, firstValue).equals(secondValue) ? R.id.choice_second : R.id.choice_first);
        group.setVisibility(View.VISIBLE);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean firstChosen = group.getCheckedRadioButtonId() == R.id.choice_first;
                preferences.edit().putString(field, firstChosen ? firstValue : secondValue).apply();
                // Home is started with the task cleared, so every screen is rebuilt and open
                // reloads the saved language.
                startClear(Home.class);
            }
        });
    }

    /** lists what the call gives in its array field */
    private void load(String call, final String field) {
        // Hidden again in both the response handler and failed, whatever the outcome.
        progress.ShowProgressDialog(true);
        String url = "https://payments-api.example/api/servicesapi/" + call + "/" + userID + "/" + token;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.HideProgressDialog();
                try {
                    // Any answer other than "Success" shows the message and keeps the list hidden.
                    if (!response.getString("Response").equals("Success")) {
                        Toast.makeText(Navigation_List.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    JSONArray array = response.getJSONArray(field);
                    // An empty array still goes on to set an empty adapter and show the list.
                    if (array.length() == 0) {
                        Toast.makeText(Navigation_List.this, getResources().getString(R.string.no_data), Toast.LENGTH_LONG).show();
                    }
                    // Each entry's JSON object is handed to the constructor of the model that
                    // matches the opening key.
                    if (key.equals("creditAgent")) {
                        ArrayList<credit_agent> agents = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++)
                            agents.add(new credit_agent(array.getJSONObject(i)));
                        list.setAdapter(new adapter_credit_agent(Navigation_List.this, agents));
                    } else if (key.equals("newReports")) {
                        for (int i = 0; i < array.length(); i++)
                            reports.add(new New_Report(array.getJSONObject(i)));
                        adapter_newReports adapter = new adapter_newReports(reports, Navigation_List.this);
                        adapter.setlistner(Navigation_List.this);
                        list.setAdapter(adapter);
                    } else {
                        ArrayList<receipts> receipts = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++)
                            receipts.add(new receipts(array.getJSONObject(i)));
                        list.setAdapter(new adapter_receipts(Navigation_List.this, receipts));
                    }
                    list.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, failed(progress));
        // Keeps Volley from answering from its cache, so each opening shows current data.
        request.setShouldCache(false);
        queue().add(request);
    }

    /** prints the operation again on the terminal's printer */
    @Override
    public void click_item(String id) {
        Printer p = Printer.getInstance();
        // Printing goes ahead only when the paper status reads 1 and the voltage check passes;
        // otherwise the error dialog is shown.
        if (p.getPaperStatus() != 1 || !p.voltageCheck()) {
            progress.Diaolg_erro(this);
            return;
        }
        // Every report with this id is printed: the notes, then labelled lines for the amount, the
        // time and the id, a dashed rule and a blank line.
        for (New_Report report : reports) {
            if (report.getResellerCreditId().equals(id)) {
                p.printText(report.getNotes(), true);
                p.printText("قيمة العملية : " + report.getAmount(), true);
                p.printText("الوقت : " + report.getTime(), true);
                p.printText("رقم العملية : " + id, true);
                p.printText("--------------------------------", true);
                p.printText("", true);
            }
        }
    }
}
