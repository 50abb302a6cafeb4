/*
 * Sells one prepaid charge card for the carrier chosen by the "key_card" extra, then shows and
 * prints the card. getNewCards loads the card values into the spinner and records the provider
 * type. Show details calls getinvoce, which prices the chosen value and offers a confirm dialog.
 * Confirming calls pay, which returns the charge code and serial and opens showDialogCard. Each
 * step reads fields written by the step before it (requestQueue, typeService, amount, totalAmount,
 * code, CRSN), so the calls must run in that order. Printing goes either to the built-in printer
 * through printReciept2 or to a paired Bluetooth printer through printProcess, mHandler and
 * printReciept.
 */
package com.quariro.abkareno.activities.ChargeCards;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.quariro.abkareno.activities.Login;
import com.quariro.abkareno.activities.Priniting;
import com.quariro.abkareno.activities.Result;
import com.quariro.abkareno.model.AppStatus;
import com.quariro.abkareno.model.CustomSpinnerAdapter;
import com.quariro.abkareno.model.Info;
import com.quariro.abkareno.model.Utils;
import com.quariro.abkareno.model.api;
import com.quariro.abkareno.model.progressDialog;
import com.quariro.abkareno.printer.BluetoothPrinter;
import com.quariro.abkareno.printer.PrintGraphics;
import com.quariro.abkareno.printer.PrinterType;
import com.quariro.abkareno.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class charge_cards extends AppCompatActivity {

    Priniting printing;
    progressDialog progress;
    /**
     * code holds the charge code returned by pay(). time, date, ph, air and header hold fixed
     * Arabic labels set in init(). Both receipt methods declare locals named date and time, so
     * inside them the bare names mean the current date and time and this.date / this.time mean the
     * labels. cType is the provider value sent as a query parameter to pay().
     */
    String code, time, date, ph, air, header, cType;
    SharedPreferences preferences;
    String token;
    String userID;
    TextView t_credit;
    String credit;
    RequestQueue requestQueue;
    String amount;
    String cost;
    /**
     * returns holds the inquiry's Commission field and totalAmount its EndUserPay field. pay()
     * sends both back unchanged, and the dialogs and receipts display them.
     */
    String operationID, returns, totalAmount;
    api api;
    String CRSN;
    /**
     * Arabic card name set in onCreate from the carrier position; showDialogCard shows it in the
     * card-type field.
     */
    String cardType;
    /**
     * Set in onCreate from position: 1 gives "10", 2 gives "42", 3 gives "43" and 4 gives "44".
     * Any other position leaves it null. It is used in the card-list URL and in both payment
     * requests.
     */
    String ServiceID;
    ImageView image_company_cards;
    ImageView show;
    Toolbar toolbar;
    TextView typeNetwork;
    /**
     * centerName comes from the "userName" preference and is printed on both receipt layouts.
     */
    String centerName, totalach, valueCh, typeOperation = "";
    ArrayList<String> values;

    Button show_details, yes, no, done;
    Double valueCard;
    Spinner spinner_value_cardCh;
    /**
     * value_ID is the spinner's selected item id, used as the index into arr_type. network_ID
     * copies position when Show details is pressed; it selects the receipt card name and dial hint
     * and is sent to Result as "typeR".
     */
    int value_ID, network_ID, x = 0, position;
    /**
     * Filled only for the list-based provider types, with each card entry's "Value", in the same
     * order as the spinner labels. It is never cleared, so its indexes match only the single list
     * load made in onCreate.
     */
    ArrayList arr_type;
    Dialog myDialog;
    TextView txt_bill, txt_commision, txt_serviceCost, txt_totalCost;
    /**
     * Singleton printer that printReciept2 and printPhoto use when the saved printer type is
     * "wireless".
     */
    Printer p = Printer.getInstance();//wirless printer
    String type;  //type of printer  bluetooth or wireless
    /**
     * name, bD and address each hold 10 entries. printProcess stops scanning paired devices once
     * 10 printers have matched, so these indexes never pass 9.
     */
    private String[] name = new String[10];
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice, bD[] = new BluetoothDevice[10];//paired printer devices
    private PrintGraphics pg;
    private String[] address = new String[10]; //addresses of bluetooth devices
    private AlertDialog alertDialog;
    private String[] dialogList;
    private BluetoothPrinter mPrinter = null;
    private AlertDialog.Builder alert;
    EditText txt;
    Dialog diaogCard;
    Button dialogCancel;
    TextView dialogService, dialogServiceCost, dialogTotal, dialogChargeCode, dialogOperationID, dialogSerial, dialogCardType;
    Button dialogPrintCard;
    Locale locale;
    /**
     * Text of the selected spinner entry. Show details parses it for the value, and showDialogCard
     * shows it as the service.
     */
    String item = "";
    /**
     * Provider type from the card-list response's "Type" field. It decides how the spinner and
     * arr_type are filled and which pay URL is used. It stays empty until the list arrives.
     */
    String typeService="";


    // printer connection states reported by BluetoothPrinter
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        // Runs on the main thread for the connection states BluetoothPrinter posts after
        // openConnection. Message 101 prints at once, then 10000 ms later closes the connection
        // and clears every EditText on screen. Message 102 shows the error dialog and finishes the
        // activity. Message 103 opens Result. Message 100 only shows a toast.
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 100:
                    Toast.makeText(charge_cards.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;

                case 101:
                    try {
                        Toast.makeText(charge_cards.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        printReciept();
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // mPrinter is assigned only when a device is picked in
                                // printProcess, so the delayed close checks it first.
                                if (mPrinter != null) mPrinter.closeConnection();
                                findEdits((ViewGroup) getWindow().getDecorView());
                            }
                        }, 10000);
                    } catch (Exception e) {
                        // A failure while drawing or sending the receipt ends here: the user sees
                        // the paired-device error text and the spinner is hidden.
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;

                case 102:
                    Toast.makeText(charge_cards.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.Diaolg_erro(charge_cards.this);
                    finish();
                    progress.HideProgressDialog();
                    break;

                case 103:
                    Toast.makeText(charge_cards.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // Same Result launch as the cancel button in showDialogCard: keyR "2" plus the
                    // carrier number as typeR.
                    Intent intent = new Intent(charge_cards.this, Result.class);
                    intent.putExtra("keyR", "2");
                    intent.putExtra("typeR", network_ID);
                    startActivity(intent);
                    progress.HideProgressDialog();
                    break;
            }
        }


    };

    /**
     * loadLanguage runs before setContentView so the layout is inflated with the saved locale's
     * resources. init must run before the extras are read, because it creates progress and binds
     * the views used below. The progress dialog shown here is hidden by every response branch of
     * getNewCards.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_charge_cards);

        init();
        //check type card
        Intent i = getIntent();
        // A missing extra gives 0, which matches no carrier branch and leaves ServiceID null.
        position = i.getIntExtra("key_card", 0);
        progress.ShowProgressDialog(false);

        if (position == 1) {
            typeNetwork.setText(getResources().getString(R.string.card_vod));
            image_company_cards.setImageResource(R.drawable.vodafone);
            ServiceID = "10";
            cardType = "كارت فودافون";

        } else if (position == 2) {
            typeNetwork.setText(getResources().getString(R.string.card_orange));
            image_company_cards.setImageResource(R.drawable.orange);
            ServiceID = "42";
            cardType = "كارت اورانج";

        } else if (position == 3) {
            typeNetwork.setText(getResources().getString(R.string.card_etislat));
            image_company_cards.setImageResource(R.drawable.etislat);
            ServiceID = "43";
            cardType = "كارت اتصالات";
        } else if (position == 4) {
            typeNetwork.setText(getResources().getString(R.string.card_we));
            image_company_cards.setImageResource(R.drawable.we);
            ServiceID = "44";
            cardType = "كارت وي";
        }

        //call api to select card from company

        getNewCards();

        show_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null selection means the card list is empty or has not loaded yet, so nothing
                // can be priced.
                if (spinner_value_cardCh.getSelectedItem() == null) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                } else if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    item = ((spinner_value_cardCh.getSelectedItem()) + "");
                   // Takes the first run of digits from the label. For example, "100 units"
                   // becomes 100.0, and getinvoce then receives the string "100.0".
                   valueCard = getDoubleFromString(item);
                    // The selected id is converted through its string form into an int. This only
                    // works while the adapter's ids fit in an int.
                    value_ID = Integer.parseInt(spinner_value_cardCh.getSelectedItemId() + "");
                    network_ID = position;
                    progress.ShowProgressDialog(false);
                    Log.e("** valuecard", "" + valueCard);
                    Log.e("** service id ", ServiceID);
                    getinvoce(valueCard + "", ServiceID);
                } else {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Prices the chosen card. AgentId, SecretKey and ServiceId go in the JSON body and the value
     * goes in the query string. On success, the amounts are stored in fields that pay() resends
     * and the dialogs display. The request is added to requestQueue, which exists only after
     * getNewCards has run.
     */
    public void getinvoce(String shipping_val, String serviceID) {
        JSONObject parent = new JSONObject();

        try {
            //request
            parent.put("AgentId", userID);
            parent.put("SecretKey", token);
            parent.put("ServiceId", serviceID);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://payments.example/api/InqueryMobServices/GetInvoce?shhipping_val=" + shipping_val, parent,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Log.e("** response", response.toString());
                            String res = response.getString("Response");
                            // Only "Success" and "Error" are handled. Any other Response value
                            // changes nothing and leaves the progress dialog showing.
                            if (res.equals("Success")) {
                                // Message, WillBeDeducted and LasttCredit are read but not kept. A
                                // missing key still throws JSONException, which the catch below
                                // handles by hiding the progress.
                                response.getString("Message");
                                amount = response.getString("AmountInServiceProvider");
                                cost = response.getString("ServiceCost");
                                returns = response.getString("Commission");
                                totalAmount = response.getString("EndUserPay");
                                response.getString("WillBeDeducted");
                                Boolean balancePayable = response.getBoolean("BalancePayable");
                                response.getString("LasttCredit");
                                //show dialog
                                myDialog = new Dialog(charge_cards.this);
                                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                myDialog.setContentView(R.layout.diaolg_aircharge);
                                //bind
                                txt_bill = myDialog.findViewById(R.id.passport_bill);
                                txt_commision = myDialog.findViewById(R.id.passport_commision);
                                txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                                txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                                yes = myDialog.findViewById(R.id.yes);
                                no = myDialog.findViewById(R.id.no);
                                //set data
                                txt_bill.setText(amount + "");

                                txt_serviceCost.setText(cost + "");

                                txt_totalCost.setText(totalAmount + "");

                                txt_commision.setText(returns + "");

                                myDialog.show();
                                // When the balance cannot cover the price, the confirm button is
                                // removed and the remaining button is relabelled with the
                                // not-enough-credit text, so the dialog can only be closed.
                                if (balancePayable == false) {
                                    yes.setVisibility(View.GONE);
                                    no.setText(getResources().getString(R.string.notenough_credit));
                                }

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                            // Disabled before paying so a second tap on the same
                                            // dialog cannot send another payment.
                                            yes.setEnabled(false);
                                            progress.ShowProgressDialog(false);
                                            myDialog.dismiss();
                                            // List-based providers need the card's Value, taken
                                            // from arr_type at value_ID, as cType in the pay URL.
                                            // "Kh" pays without it.
                                            if (typeService.equals("Cp") || typeService.equals("BEE") || typeService.equals("Momken") || typeService.equals("Masary") || typeService.equals("Sadad")) {
                                                cType = arr_type.get(value_ID).toString();
                                                Log.e("** ctype", cType);
                                                pay(ServiceID, typeService);

                                            } else if (typeService.equals("Kh")) {
                                                pay(ServiceID, typeService);

                                            }

                                        } else {
                                            Toast.makeText(charge_cards.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                                no.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        myDialog.dismiss();
                                    }
                                });
                                progress.HideProgressDialog();
                            } else if (res.equals("Error")) {
                                String err = response.getString("Message");
                                // Exact comparison, trailing space included. Any other wording is
                                // shown as a plain toast.
                                if (err.equals("Invalied SecretKey ")) {


                                    preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    // Replaces the stored token and id with "x" and the credit
                                    // with "0" before sending the user to Login, so later screens
                                    // do not read the rejected key.
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();

                                    Intent intent = new Intent(charge_cards.this, Login.class);
                                    startActivity(intent);

                                } else {
                                    Toast.makeText(charge_cards.this, err, Toast.LENGTH_SHORT).show();
                                    progress.HideProgressDialog();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.HideProgressDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                Log.e("** err ", err.toString());
                progress.HideProgressDialog();
                // Compares exact classes, so subclasses of TimeoutError or ServerError get the
                // generic try-again message.
                if (err.getClass().equals(TimeoutError.class)) {

                    Toast.makeText(charge_cards.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (err.getClass().equals(ServerError.class)) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }

            }
        });
        // Allows a 20-second timeout. With a negative retry count, Volley's DefaultRetryPolicy has
        // no attempt left after the first, so a timeout goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0F));
        requestQueue.add(request);

    }


    /**
     * Pays for the priced card with the inquiry's amount, total and commission. On success it
     * stores the charge code, serial and operation number, then opens the result dialog. The type
     * argument and the typeService field both take part in choosing the URL.
     */
    private void pay(String serviceID, String type) {
        String url = "";
        JSONObject parent = new JSONObject();

        try {
            //request
            parent.put("AgentId", userID);
            parent.put("SecretKey", token);
            parent.put("ServiceId", serviceID);
            // No customer phone is needed for a card purchase, so an empty string is sent.
            parent.put("CustomerPhone", "");
            parent.put("AmountInServiceProvider", amount);
            parent.put("ActualAmount", totalAmount);
            parent.put("Commission", returns);

        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }

        // List-based providers add cType to the URL. "Kh" uses the bare endpoint. For any other
        // type, url stays empty.
        if (type.equals("Cp") || type.equals("BEE") || type.equals("Momken") || type.equals("Masary") || typeService.equals("Sadad")) {
            url = "https://payments.example/api/PaymentMobServices/PayInvoice?cType=" + cType;
        } else if (typeService.equals("Kh")) {

            url = "https://payments.example/api/PaymentMobServices/PayInvoice";

        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, parent, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String sts;

                try {
                    Log.e("** response pay", response.toString());
                    sts = response.getString("Response");
                    if (sts.equals("Success")) {

                        //response
                        code = response.getString("ChargeCode");
                        CRSN = response.getString("CardSerial");
                        operationID = response.getString("OperationNumber");
                        String codeAfterChanging="";

                        // strip dashes and spaces from the charge code
                        for(int i=0;i<code.length();i++){
                            if(code.charAt(i)!='-'&&code.charAt(i)!=' '){
                                codeAfterChanging += code.charAt(i);

                            }
                        }
                        // Keeps every character except dashes and spaces. For example, "1234-5678
                        // 9012" becomes "123456789012", which is then shown, encoded and printed.
                        code = codeAfterChanging;
                        Log.e("** code", code);
                        progress.HideProgressDialog();
                        Toast.makeText(charge_cards.this,R.string.paiddone, Toast.LENGTH_LONG).show();

                        // The result dialog reads code, CRSN, operationID and the inquiry amounts,
                        // so it opens only after all of them are set.
                        showDialogCard();

                    } else if (sts.equals("Error")) {
                        String err = response.getString("Message");
                        if (err.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(charge_cards.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(charge_cards.this, err, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                progress.HideProgressDialog();
                Log.e("** err pay", err.toString());
                if (err.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (err.getClass().equals(ServerError.class)) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Payment gets a longer 50-second timeout than the inquiry. The negative retry count again
        // means no second attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0F));
        requestQueue.add(request);

    }

    @Override
    protected void onDestroy() {
        // Stopping the queue keeps its dispatchers from handling queued requests once the activity
        // is gone.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Binds the views and creates the helpers, progress dialog and label strings. It reads the
     * printer type, which defaults to "wireless", and the saved user data. It must run before
     * anything uses progress, api or the preference fields.
     */
    private void init() {

        toolbar = findViewById(R.id.toolbar_choose_charging);
        t_credit = findViewById(R.id.creditUser_c);
        show_details = findViewById(R.id.btn_showDetails_cardCh);
        typeNetwork = findViewById(R.id.typeNetwork);
        spinner_value_cardCh = findViewById(R.id.spinner_value_cardCh);
        api = new api(this);
        image_company_cards = findViewById(R.id.image_company_cards);
        printing = new Priniting();
        progress = new progressDialog(this);
        values=new ArrayList<>();
        // Fixed Arabic receipt labels. printReciept draws them next to the matching values.
        date = "التاريخ";
        time = "الوقت";
        ph = "كود الشحن";
        valueCh = "قيمة الكارت";
        totalach = "اجمالي التكلفة";
        air = "خدمة كروت الشحن";
        header = "المثال للدفع الالكترونى";
        arr_type = new ArrayList();

        //print
        type = getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");

        //get user cradit
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Each value falls back to "0" when the preference is missing. The fallbacks are then sent
        // as the agent id and key.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        // Passes the credit TextView to api.getCredit along with the user id and token, and keeps
        // the returned string in credit.
        credit=api.getCredit(userID, token, t_credit);

        // English gets a left-pointing back arrow; every other language, including the default
        // "ar", gets a right-pointing one.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back navigation clears the task and restarts at the card category screen instead
                // of returning to the previous activity.
                Intent intent = new Intent(charge_cards.this, category_chargeCard.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });


    }

    /**
     * Prints a text receipt on the built-in printer. Status 0 and 2 show the error dialog and
     * return early. Status 1 prints only if voltageCheck passes; otherwise it returns "Low
     * baterry" without opening Result. The printed layout mirrors printReciept, with the code
     * printed through the mode-2 call.
     */
    private String printReciept2() {
        try {
            switch (p.getPaperStatus()) {
                case 0:
                    progress.Diaolg_erro(this);
                    return "No paper";
                case 1:
                    if (p.voltageCheck() == true) {
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();
                        String cardName = "",serviceNew="";
                        // network_ID picks the card name and the dial hint printed at the bottom.
                        // Any value outside 1..4 leaves both empty.
                        if (network_ID == 1) {
                            cardName = "كارت فودافون";
                            serviceNew = "للشحن اضغط : # كود الشحن *858* ";
                        } else if (network_ID == 2) {
                            cardName = "كارت أورنج";
                            serviceNew = "للشحن اضغط : # كود الشحن *102# ";

                        } else if (network_ID == 3) {
                            cardName = "كارت اتصالات";
                            serviceNew = "للشحن اضغط : # كود الشحن *556* ";
                        } else if (network_ID == 4) {
                            cardName = "كارت  وي";
                            serviceNew = "للشحن اضغط : # كود الشحن *555* ";
                        }
                        // Prints a logo resource through printPhoto, which converts the bitmap
                        // into printer image bytes.
                        printPhoto(R.drawable.logo_mobiwire);
                        p.printText("            " + cardName, true);
                        p.printText("رقم الكارت", true);
                        p.printText(code, 2);//QR
                        p.printText("رقم المسلسل" + " : " + CRSN, true);
                        p.printText("قيمة الشحن" + " : " + amount, true);
                        p.printText("اجمالي التكلفة" + " : " + totalAmount, true);
                        p.printText("--------------------------------", true);
                        p.printText("الوقت                        " + time, true);
                        p.printText("التاريخ                  " + date, true);
                        p.printText("اسم المركز" + " : " + centerName, true);
                        p.printText(serviceNew, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The support number is passed through reverse, so its bytes are printed
                        // in the opposite order, for example "123" as "321".
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse(""), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                    } else {
                        return "Low baterry";
                    }
                    break;
                case 2:
                    progress.Diaolg_erro(this);
                    return "Printing error";
                default:
                    break;
            }
        } catch (Exception ex) {
            // Any exception from the printer shows the error dialog, then still falls through to
            // open Result.
            progress.Diaolg_erro(this);
            Log.e("**err", ex.toString());
        }
        // Reached after a full status-1 print, an unknown status, or a caught exception, and
        // always opens Result with keyR "2".
        Intent intent = new Intent(charge_cards.this, Result.class);
        intent.putExtra("keyR", "2");
        intent.putExtra("typeR", network_ID);
        startActivity(intent);
        return "success";
    }


    /**
     * Lists paired Bluetooth devices whose names contain "POS" or "Razy" and offers them in a
     * chooser. Picking one creates the BluetoothPrinter and opens its connection. From there,
     * mHandler drives the actual printing. With no matching device, it shows an info dialog and
     * returns.
     */
    public void printProcess() {
        progress.ShowProgressDialog(false);
        int counter = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                bDevice = device;
                // keep only paired printers
                address[counter] = bDevice.getAddress();
                // A device with a null name throws here. The catch below shows the error dialog,
                // and the devices matched so far are still offered.
                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")) {
                    name[counter] = bDevice.getName();
                    bD[counter] = bDevice;
                    counter++;
                }

                // Stops at 10 matches, the capacity of name, bD and address.
                if (counter == 10)
                    break;
            }
        } catch (Exception e) {

            progress.Diaolg_erro(this);
        }

        // counter also covers a failed scan. If nothing matched before an exception, this branch
        // ends the flow.
        if (counter == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        } else {
            dialogList = new String[counter];
            for (int i = 0; i < counter; i++) {
                dialogList[i] = name[i];
            }
        }

        alert = new AlertDialog.Builder(this);

        alert.setTitle(getResources().getString(R.string.pairedDevices));
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progress.HideProgressDialog();
            }
        });
        alert.setItems(dialogList, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // which indexes dialogList, which was copied from name in the same order, so
                    // name[which] and bD[which] refer to the chosen device.
                    if (name[which].contains("POS") || name[which].contains("Razy")) {
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII); //printer type
                        mPrinter.setEncoding("GBK"); //printer encoding
                        // The handler is attached before openConnection so the connecting,
                        // connected and failed states reach mHandler.
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }

                } catch (Exception e) {
                    progress.HideProgressDialog();
                    progress.Diaolg_erro(charge_cards.this);

                }
            }
        });
        alertDialog = alert.create();
        alertDialog.show();

    }

    /**
     * Shows a message the user cannot dismiss by tapping outside. The done button closes it and
     * then shows the shared error dialog. It reuses the alertDialog field, replacing any chooser
     * stored there.
     */
    public void Infodialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                progress.Diaolg_erro(charge_cards.this);
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Walks the view tree depth-first and empties every EditText. A ViewGroup is recursed into
     * before the EditText check, so nested fields are reached too.
     */
    public void findEdits(ViewGroup v) {
        int len = v.getChildCount();
        View c;

        for (int i = 0; i < len; i++) {
            c = v.getChildAt(i);
            if (c instanceof ViewGroup) {
                findEdits((ViewGroup) c);
            } else if (c instanceof EditText) {
                ((EditText) c).setText("");
            }
        }
    }

    /**
     * Draws the Bluetooth receipt on 576-wide canvases and sends each filled canvas to mPrinter as
     * an image. When mPrinter is null nothing is drawn, but "success" is still returned.
     */
    public String printReciept() {
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        String cardName = "",serviceNew="";
        if (network_ID == 1) {
            cardName = "كارت فودافون";
            serviceNew = "للشحن اضغط : # كود الشحن *858* ";
        } else if (network_ID == 2) {
            cardName = "كارت أورنج";
            serviceNew = "للشحن اضغط : # كود الشحن *102# ";

        } else if (network_ID == 3) {
            cardName = "كارت اتصالات";
            serviceNew = "للشحن اضغط : # كود الشحن *556* ";
        } else if (network_ID == 4) {
            cardName = "كارت وي";
            serviceNew = "للشحن اضغط : # كود الشحن *555* ";
        }
        if(mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();
            // Places the logo by its intrinsic width. For example, if getWidth returns 576 and the
            // logo is 200 wide, x is (288 - 100) / 2 = 94.
            pg.drawImage((pg.getWidth() / 2 - getResources().getDrawable(R.drawable.logo_blutooth).getIntrinsicWidth() / 2) / 2,
                    0, this, R.drawable.logo_blutooth);
            // Text starts below half the logo's height plus 15. An intrinsic height of -1 (no
            // size) divides to 0, so y starts at 15 or more.
            int y = getResources().getDrawable(R.drawable.logo_blutooth).getIntrinsicHeight() / 2 + 15;
            pg.initPaint2();
            y += 105;
            pg.drawText(110, y, header);
            pg.initPaint2();
            y += 30;
            pg.drawText(110, y, cardName);


            pg.initPaint();
            y += 50;
            pg.drawText(295,y, ph);
            pg.initPaint4();
            y += 45;
            pg.drawText(5, y, code);

            pg.initPaint();
            y += 40;
            pg.drawText(5, y, CRSN+ "");
            pg.drawText(260, y, "الرقم المسلسل");

            y += 35;
            pg.drawText(5, y, amount);
            pg.drawText(270, y, valueCh);

            y += 35;
            pg.drawText(5, y, totalAmount + "");
            pg.drawText(270, y, totalach);


            y += 35;
            pg.drawText(100, y, serviceNew);
            y += 35;
            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y += 35;
            pg.initPaint();
            // Here time is the local current time and this.time is the label from init(). The same
            // holds for date on the next row.
            pg.drawText(5, y, time);
            pg.drawText(325, y, this.time);


            y += 35;
            pg.drawText(5, y, date);
            pg.drawText(320, y, this.date);


            y += 35;
            pg.drawText(5, y, centerName);
            pg.drawText(250, y, "اسم المركز : ");

            y += 35;
            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y += 35;
            pg.drawText(150, y, "خدمة العملاء");

            // Even with a zero-height logo, y reaches 15 + 105 + 30 + 50 + 45 + 40 + 35 × 13 = 740
            // at this check, so the first canvas is always printed here and the phone number
            // starts a fresh canvas at y 35.
            y += 35;
            // page is full: print it and continue on a fresh canvas
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }

            pg.drawText(125, y, Info.phone_print);

            y += 35;
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }

            pg.drawText(90, y, "");
            y += 35;
            pg.drawText(100, y, "");
            y += 35;
            pg.drawText(100, y, "");
            y += 35;
            pg.drawText(100, y, "");
            // The last canvas, holding the phone number and trailing blank rows, is sent
            // separately from the first.
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }

    /**
     * Finds the first digit, then copies digits, dots and commas until another character appears,
     * turning commas into dots. The "0" prefix makes text with no digits parse as 0.0. For
     * example, "Card 12,5 EGP" builds "012.5" and gives 12.5.
     */
    public static double getDoubleFromString(String text) {
        if (TextUtils.isEmpty(text)) return 0;

        int len = text.length();
        String value = "0";
        boolean digit = false;

        for (int i = 0; i < len; ++i) {
            char ch = text.charAt(i);
            if (digit) {
                // Only the first number is read: "10 or 20" stops at the space and gives 10.0. Two
                // separators, as in "1.2.3", build "01.2.3", which Double.parseDouble rejects with
                // NumberFormatException.
                if (!Character.isDigit(ch) && ch != '.' && ch != ',') break;

                if (ch == ',') ch = '.';
                value += ch;

            } else if (Character.isDigit(ch)) {
                value += ch;
                digit = true;
            }
        }
        return Double.parseDouble(value);
    }

    /**
     * Reverses the bytes of s in the platform's default encoding and decodes them again.
     * Single-byte text such as digits comes out in reverse character order.
     */
    public String reverse(String s) {
        byte[] bytes = s.getBytes();
        byte[] bytesReverse = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            bytesReverse[i] = bytes[bytes.length - i - 1];
        }
        return new String(bytesReverse);
    }

    /**
     * Decodes a drawable into a Bitmap, converts it with Utils.decodeBitmap into printer bytes,
     * and sends them to the built-in printer with the bitmap's width and height. A resource that
     * does not decode is logged, not thrown.
     */
    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(this.getResources(), img);
            if (mBitmap != null) {
                byte[] command = Utils
                        .decodeBitmap(mBitmap);
                int bmHeight = mBitmap.getHeight();
                int bmWidth = mBitmap.getWidth();
                p.printImage(command, bmWidth, bmHeight);
            } else {

                Log.e("Print Photo error",
                        "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    //get current date
    @SuppressLint("SimpleDateFormat")
    public String GetCurrentDate() {
        // Locale.US keeps the digits Western even after loadLanguage has set an Arabic default
        // locale, so the receipt date prints as yyyy-MM-dd with ASCII digits.
        Date cDate = new Date();
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = sd.format(cDate.getTime());
        return date;
    }

    public String GetCurrentTime() {
        Date cDate = new Date();
        // 24-hour "HH:mm" with Locale.US digits, matching the date format above.
        SimpleDateFormat sd = new SimpleDateFormat("HH:mm", Locale.US);
        String date = sd.format(cDate.getTime());
        return date;
    }

    /**
     * Reads the saved language code from the "lang" preferences and falls back to "ar" when none
     * is stored.
     */
    private String getLangCode() {
        String code;
        SharedPreferences preferences;
        preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        code = preferences.getString("key_lang", "ar");
        return code;

    }

    /**
     * Sets both the JVM default locale and the resource configuration. onCreate calls it before
     * setContentView, so strings and layouts resolve in the chosen language.
     */
    private void loadLanguage() {
        //check key lang then change every page
        String lang = getLangCode();
        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    //spinner new
    private void getNewCards() {

        // The queue is created here rather than in init, so getinvoce and pay depend on this
        // method having run first.
        requestQueue = Volley.newRequestQueue(this);

        final String url = "https://payments.example/api/InqueryMobServices/GetCardsList/" + token + "/" + userID + "/" + ServiceID;
        // The logged URL masks the token with asterisks; the real request URL carries it in the
        // path.
        Log.e("** url", "https://payments.example/api/InqueryMobServices/GetCardsList/***/" + userID + "/" + ServiceID);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    String sts = response.getString("Response");
                    Log.e("** reponse", response.toString());
                    if (sts.equals("Success")) {
                        typeService=response.getString("Type");
                        JSONArray data = response.getJSONArray("CardList");
                         // List-based provider types deliver both a display Key and a Value that
                         // pay() later needs, so both are stored. Other types keep only the Key
                         // labels.
                         if (typeService.equals("Cp")||(typeService.equals("Momken"))||typeService.equals("BEE")||typeService.equals("Masary")||typeService.equals("Sadad")) {
                             ArrayList<String> val = new ArrayList<>();
                             for (int i = 0; i < data.length(); i++) {
                                 JSONObject array = data.getJSONObject(i);
                                 val.add(array.getString("Key"));
                                 arr_type.add(array.getString("Value"));
                             }
                             values = val;
                         } else {
                             ArrayList<String> val  = new ArrayList<>();
                             for (int i = 0; i < data.length(); i++) {
                                 val.add(data.getJSONObject(i).getString("Key"));
                             }
                             values = val;
                         }
                        // values is replaced, not appended to, and the spinner gets a new adapter
                        // built from it.
                        CustomSpinnerAdapter dataAdapter = new CustomSpinnerAdapter(charge_cards.this, values);
                        dataAdapter.notifyDataSetChanged();
                        spinner_value_cardCh.setAdapter(dataAdapter);

                        progress.HideProgressDialog();
                    } else if (sts.equals("Error")) {
                        String err = response.getString("Message");
                        if (err.equals("Invalied SecretKey ")) {
                            progress.HideProgressDialog();
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(charge_cards.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(charge_cards.this, err, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {

                Log.e("** err cards", err.toString());
                progress.HideProgressDialog();
                if (err.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (err.getClass().equals(ServerError.class)) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
            }
        });
        // No retry policy is set here, so Volley's default timeout and retry apply to the list
        // request.
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Shows the purchased card from the fields filled by getinvoce and pay. Cancel moves on to
     * Result. Print uses the printer type saved in preferences: "wireless" prints directly, while
     * "bluetooth" first opens the paired-device chooser.
     */
    private void showDialogCard() {
        diaogCard = new Dialog(charge_cards.this);
        diaogCard.requestWindowFeature(Window.FEATURE_NO_TITLE);
        diaogCard.setContentView(R.layout.dialog_charge_cards);
        dialogCancel = diaogCard.findViewById(R.id.cancelDialog);
        dialogChargeCode = diaogCard.findViewById(R.id.dialogChargeCard);
        dialogOperationID = diaogCard.findViewById(R.id.dialogOperationID);
        dialogPrintCard = diaogCard.findViewById(R.id.printCard);
        dialogService = diaogCard.findViewById(R.id.dialogService);
        dialogServiceCost = diaogCard.findViewById(R.id.dialogServiceCost);
        dialogTotal = diaogCard.findViewById(R.id.dialogTotalCost);
        dialogSerial = diaogCard.findViewById(R.id.dialogSerialNum);
        dialogCardType=diaogCard.findViewById(R.id.cardType);
        //set
        dialogServiceCost.setText(cost);
        dialogTotal.setText(totalAmount);
        dialogOperationID.setText(operationID);
        dialogChargeCode.setText(code);
        dialogService.setText(item);
        dialogSerial.setText(CRSN);
        dialogCardType.setText(cardType);
        diaogCard.show();
        //event
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diaogCard.dismiss();
                Intent intent = new Intent(charge_cards.this, Result.class);
                intent.putExtra("keyR", "2");
                intent.putExtra("typeR", network_ID);
                startActivity(intent);
            }
        });
        dialogPrintCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Any saved type other than "wireless" or "bluetooth" makes the print button do
               // nothing.
               if (type.equals("wireless")){
                    printReciept2();
                }else if (type.equals("bluetooth")) {
                    //pairing
                    printProcess();

                }

            }
        });

    }
}
