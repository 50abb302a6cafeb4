/*
 * Runs the screen for topping up a phone number's airtime with one of four carriers, chosen by the
 * "key" intent extra, then pays the resulting invoice and optionally prints a receipt. On creation
 * it applies the saved language, reads the agent id and token from preferences, maps key to a
 * ServiceID, and asks the server through getTypes whether the service takes a fixed list of values
 * (type "Kh", except ServiceID "38") or a typed amount. The details button calls getinvoce; its
 * success response fills the shared valueCharge, ServiceCost, Commision and TotalAmount fields and
 * opens a confirmation dialog whose yes button calls pay, which sends those same fields back, so
 * pay depends on a completed getinvoce. On payment success the operation number goes into PID and
 * print offers a receipt, either through the Printer singleton or through a Bluetooth printer
 * whose connection events arrive on mHandler.
 */
package com.quariro.abkareno.activities.AirCharge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.quariro.abkareno.model.AirChargeCards;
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

/**
 * Request, invoice and receipt state lives in instance fields because the Volley callbacks,
 * dialogs and printer handler run later and read what earlier steps stored.
 */
public class air_charge extends AppCompatActivity {

    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult; the two only need
     * to agree.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 500;

    /**
     * header, date, time, ph, valueCh, totalach and air are fixed Arabic receipt labels set in
     * assign; type holds the printer kind that print switches on.
     */
    String type, ServiceID = "", userID = "", centerName, header, time, date,
            ph, valueCh, totalach,credit,air;
    /**
     * Read from the "usertoken" preference (default "0"); sent as SecretKey in every request body
     * and embedded in the getTypes URL path. Being static, it is shared by all instances of this
     * class in the process.
     */
    static String token = "";
    Toolbar toolbar;
    TextView t_type,t_credit;
    EditText Charging_value, Phone_number;
    Button show_details,yes,no;
    /**
     * valueCharge first holds the typed amount, then getinvoce overwrites it with the server's
     * AmountInServiceProvider, which pay and both receipts use. typeService stays "" until
     * getTypes succeeds, so a click before that takes the typed-amount path.
     */
    String valueCharge, Commision, TotalAmount, ServiceCost,valueChargeSpinner,numberPhone,typeService = "";
    ArrayList values;
    ArrayList ValueChargelist;
    String title;
    /**
     * Only the values 1 to 4 select a title, image and ServiceID; any other value leaves title
     * null and ServiceID "".
     */
    int key;
    TextView txt_bill, txt_commision, txt_totalCost, txt_serviceCost,txt_phone;
    LinearLayout lin_phone;
    Dialog myDialog;
    Locale locale;
    SharedPreferences preferences;
    ImageView image_company,contact;
    RequestQueue requestQueue;
    api obj_api;
    Spinner spinner_airCharge;
    CustomSpinnerAdapter customSpinnerAdapter;
    /**
     * Parallel lists: index i of arrCardsString is the Key shown in the spinner for the card at
     * index i of arrCard.
     */
    ArrayList<AirChargeCards> arrCard;
    ArrayList<String> arrCardsString;
    /**
     * A separate dialog from progess, so hiding the card-loading indicator does not interfere with
     * the invoice and payment indicator.
     */
    progressDialog progressCards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout and its strings are inflated with the saved
        // locale.
        loadLanguage();
        setContentView(R.layout.activity_air_charge);
        // init finds the views that the listeners in onclick attach to, so the order matters.
        init();
        onclick();

    }

    /**
     * Binds every view that assign and onclick use, then calls assign, which needs image_company,
     * t_type and Phone_number to be set already.
     */
    public void init() {
        toolbar = findViewById(R.id.toolbar_item_air_charging);
        contact = findViewById(R.id.contact);
        t_type = findViewById(R.id.type_charge);
        image_company = findViewById(R.id.image_company);
        t_credit=findViewById(R.id.creditUser);
        Phone_number = findViewById(R.id.airch_phnum);
        Charging_value = findViewById(R.id.airch_val);
        show_details = findViewById(R.id.show_details_airCharging);
        spinner_airCharge = findViewById(R.id.spinner_airCharge);
        assign();
    }

    private void assign() {
        // Created before getTypes runs, because getTypes shows progressCards right away and later
        // handlers use progess.
        progess = new progressDialog(this);
        obj_api = new api(this);
        values = new ArrayList();
        ValueChargelist = new ArrayList();
        arr_date = new ArrayList();
        printing = new Priniting();
        progressCards = new progressDialog(this);
        // A missing extra gives 0, which matches none of the carrier branches below.
        key = getIntent().getIntExtra("key", 0);
        Log.e("** keyv", key + "");
        if (key == 1) {
            title = getResources().getString(R.string.charge_vod);
            image_company.setImageResource(R.drawable.vodafone);

        } else if (key == 2) {
            title = getResources().getString(R.string.charge_orange);
            image_company.setImageResource(R.drawable.orange);

        } else if (key == 3) {
            title = getResources().getString(R.string.charge_etisalt);
            image_company.setImageResource(R.drawable.etislat);

        } else if (key == 4) {
            title = getResources().getString(R.string.charge_we);
            image_company.setImageResource(R.drawable.we);

        }
        t_type.setText(title);
        // Only "en" gets the left arrow; every other code, including the default "ar", gets the
        // right arrow for a right-to-left layout.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else toolbar.setNavigationIcon(R.drawable.right__arrow);
        //-------------------------
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // "0" defaults stand in when nothing is stored; they are sent to the server as they are.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        credit =obj_api.getCredit(userID,token,t_credit);
        // centerName is printed on both receipt layouts.
        centerName = preferences.getString("userName", "0");

        header = "شركة المثال للدفع الألكترونى";
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الشحن";
        totalach = "اجمالي التكلفة";
        air = " خدمة شحن هوا";
        //---------------------------
        SharedPreferences preferences = getSharedPreferences("printer_shared", MODE_PRIVATE);
        // print acts only on "wireless" or "bluetooth"; with any other stored value, choosing yes
        // prints nothing.
        type = preferences.getString("printerType", "wireless");
        // When a "phoneN" extra is present, it pre-fills the number field.
        String phone = getIntent().getStringExtra("phoneN");
        if (phone != null) {
            Log.e("** ph", phone);
            Phone_number.setText(phone);
        }
        // network_code picks the service-name line on both receipt layouts and is set again from
        // key on each submit.
        network_code = key;
        // Each key maps to the ServiceID sent to the server; "38" (key 4) is also the one id that
        // never uses the spinner, even when the type is "Kh".
        if (network_code == 1) ServiceID = "7";
        else if (network_code == 2) ServiceID = "37";
        else if (network_code == 3) ServiceID = "39";
        else if (network_code == 4) ServiceID = "38";

        // load the fixed charge values offered for this service
        getTypes();
    }

    /**
     * Wires back navigation, the contact picker and the submit button; submit checks connectivity,
     * validates input for the current entry mode and then requests the invoice.
     */
    private void onclick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(air_charge.this, category_airCharge.class);
                // Clearing the task means pressing back from the category screen will not return
                // here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });
         contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               permission_showContact();
            }
        });
        show_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection, only a toast is shown and no request is sent.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                // Uses the same condition as getTypes, so the spinner path is taken only when
                // getTypes filled arrCard and showed the spinner.
                if (typeService.equals("Kh") && (!ServiceID.equals("38"))){
                    if(Phone_number.getText().toString().equals("")){
                        Toast.makeText(air_charge.this,""+getResources().getString(R.string.fill_all_f),Toast.LENGTH_SHORT).show();
                    }
                    else if (spinner_airCharge.getSelectedItem() == null) {
                        Toast.makeText(air_charge.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // Uses the adapter's item id as an index into arrCard, so the adapter must
                        // report each item's position as its id.
                        int pos_board= Integer.parseInt(""+spinner_airCharge.getSelectedItemId());

                        // The card's Value, not its displayed Key, is what getinvoce sends as the
                        // shipping value.
                        valueChargeSpinner=arrCard.get(pos_board).getValue();
                        numberPhone = Phone_number.getText().toString();
                        network_code = key;

                        Log.e("**data", valueChargeSpinner + " " + numberPhone + " " + network_code);
                        progess.ShowProgressDialog(false);
                        getinvoce(valueChargeSpinner, ServiceID);
                    }
                }
                else {

                    // Typed-amount path: both fields must be filled before length and range are
                    // checked.
                    if (Phone_number.getText().toString().equals("") || Charging_value.getText().toString().equals("")) {
                        Toast.makeText(air_charge.this, "" + getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();

                    } else {

                        // Exactly 11 characters are required; for example, a 10-digit entry shows
                        // the num_11 message.
                        if (Phone_number.getText().toString().length() != 11) {
                            Toast.makeText(air_charge.this, getResources().getString(R.string.num_11), Toast.LENGTH_LONG).show();

                        } else {
                            // The range is inclusive: "5" and "200" pass, while "4" and "201" show
                            // check_valueCharge.
                            if (Integer.parseInt(Charging_value.getText().toString()) < 5 || Integer.parseInt(Charging_value.getText().toString()) > 200) {
                                Toast.makeText(air_charge.this, getResources().getString(R.string.check_valueCharge), Toast.LENGTH_LONG).show();
                            } else {
                                valueCharge = Charging_value.getText().toString();
                                numberPhone = Phone_number.getText().toString();
                                network_code = key;

                                Log.e("**data", valueCharge + " " + numberPhone + " " + network_code);
                                progess.ShowProgressDialog(false);
                                getinvoce(valueCharge, ServiceID);
                            }
                        }


                    }
                }

                }
               else{
                    Toast.makeText(air_charge.this, getResources().getString(R.string.notConnect_internet),Toast.LENGTH_SHORT).show();

            }
        }
        });

    }

      /**
       * If READ_CONTACTS is already granted, opens add_contact with the carrier key; otherwise it
       * asks for it, and onRequestPermissionsResult opens the same screen once it is granted.
       */
      private void permission_showContact(){
          if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                  != PackageManager.PERMISSION_GRANTED) {
              ActivityCompat.requestPermissions(this,
                      new String[]{Manifest.permission.READ_CONTACTS},
                      MY_PERMISSIONS_REQUEST_READ_CONTACTS);
          }
          else {
              Log.e("** permision", "aa 3");
              Intent intent = new Intent(this,add_contact.class);
              intent.putExtra("key", key);
              startActivity(intent);
          }
      }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode != MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
            return;
        }
        Log.e("** permision", "aa 4");
        // Android delivers an empty grantResults array when the request is interrupted, so the
        // length is checked before reading index 0.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, add_contact.class);
            intent.putExtra("key", key);
            startActivity(intent);
        } else {
            Log.e("** permision", "can't take it");
        }
    }

    /**
     * Asks the server to price a charge of shipping_val for ServiceId. On success it stores the
     * breakdown in fields and shows a confirmation dialog with a payment button; on failure it
     * hides progress and shows a message, or on an invalid key clears the stored login and opens
     * Login.
     */
    private void getinvoce(String shipping_val, String ServiceId) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceId);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();

        }

        // The amount travels as the shhipping_val query parameter, while the JSON body carries the
        // agent id, secret key and service id.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example/api/InqueryMobServices/GetInvoce?" + "shhipping_val=" + shipping_val, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response", response.toString());

                    String res = response.getString("Response");
                    if (res.equals("Success")) {
                        String message = response.getString("Message");
                        // These fields replace any typed values; pay sends exactly what the server
                        // returned here, and the receipts print them.
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        String WillBeDeducted = response.getString("WillBeDeducted");
                        // getBoolean throws JSONException if the key is missing or not boolean,
                        // which lands in the catch below and hides progress with no dialog.
                        Boolean BalancePayable = response.getBoolean("BalancePayable");
                        String LasttCredit = response.getString("LasttCredit");


                        // A new dialog is built for each successful invoice, and the yes and no
                        // fields are rebound to its buttons.
                        myDialog = new Dialog(air_charge.this);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaolg_aircharge);

                        txt_bill = myDialog.findViewById(R.id.passport_bill);
                        txt_commision= myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                        txt_phone= myDialog.findViewById(R.id.phone_number_air);
                        lin_phone= myDialog.findViewById(R.id.lin_phone);
                        lin_phone.setVisibility(View.VISIBLE);


                        yes = myDialog.findViewById(R.id.yes);
                        no = myDialog.findViewById(R.id.no);
                        txt_bill.setText(valueCharge + "");
                        txt_totalCost.setText(TotalAmount + "");
                        txt_commision.setText(Commision + "");
                        txt_serviceCost.setText(ServiceCost + "");
                        txt_phone.setVisibility(View.VISIBLE);
                        txt_phone.setText(numberPhone);

                        myDialog.show();
                        // When the balance cannot cover the payment, the pay button is hidden and
                        // the no button is relabelled, so the dialog can only be dismissed.
                        if(!BalancePayable){
                            yes.setVisibility(View.GONE);
                            no.setText(getResources().getString(R.string.notenough_credit));
                        }
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                // Disabling yes before dismissing stops a second tap from sending
                                // another payment for this dialog.
                                yes.setEnabled(false);
                                progess.ShowProgressDialog(false);
                                myDialog.dismiss();
                                pay(ServiceId);}
                                else{
                                    Toast.makeText(air_charge.this, getResources().getString(R.string.notConnect_internet),Toast.LENGTH_SHORT).show();

                                }
                            }
                        });
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();

                            }
                        });
                        // Progress is hidden only after the dialog is set up, so the indicator
                        // covers the whole step.
                        progess.HideProgressDialog();

                    } else if (res.equals("Error")) {
                        String message = response.getString("Message");

                        // The match is exact, including the trailing space; any other error text
                        // is shown as a toast.
                        if (message.equals("Invalied SecretKey ")) {

                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            // Overwrites the stored token and id with "x" and the credit with "0"
                            // before opening Login, so later screens do not reuse the rejected
                            // key.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(air_charge.this, Login.class);
                            startActivity(i);

                        } else {
                            Toast.makeText(air_charge.this, message, Toast.LENGTH_SHORT).show();
                            progess.HideProgressDialog();

                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.HideProgressDialog();


                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progess.HideProgressDialog();
                // Comparing classes with equals rather than instanceof means subclasses of
                // TimeoutError or ServerError fall through to the generic try_again message.
                if (volleyError.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(air_charge.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();


                } else if (volleyError.getClass().equals(ServerError.class)) {
                    Toast.makeText(air_charge.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();


                } else {
                    Toast.makeText(air_charge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();


                }

            }
        });
        // 20-second timeout; with a negative retry count, Volley makes no attempt after the first,
        // so the backoff multiplier of 0 has no effect.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
        // requestQueue is created in getTypes, which assign calls during onCreate, so it exists
        // before any click can reach here.
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Pays the invoice priced by the last successful getinvoce, using numberPhone from the last
     * submit. On success it stores the operation number and offers printing; errors follow the
     * same pattern as getinvoce.
     */
    private void pay(String ServiceId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceId);
            jsonObject.put("Phone", numberPhone);
            // CustomerPhone is always sent empty.
            jsonObject.put("CustomerPhone", "");
            // These three values come from the getinvoce response, not from the input fields.
            jsonObject.put("AmountInServiceProvider", valueCharge);
            jsonObject.put("ActualAmount", TotalAmount);
            jsonObject.put("Commission", Commision);

        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();

        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example/api/PaymentMobServices/PayInvoice", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response pay", response.toString());

                    String res = response.getString("Response");
                    if (res.equals("Success")) {
                        String message = response.getString("Message");
                        // Stored in the static PID, which both receipt layouts print as the
                        // operation number.
                        PID = response.getString("OperationNumber");
                        progess.HideProgressDialog();

                        Toast.makeText(air_charge.this, message, Toast.LENGTH_LONG).show();
                        // The printing prompt appears only after a confirmed success; all other
                        // outcomes stay on this screen.
                        print();

                    } else if (res.equals("Error")) {
                        String message = response.getString("Message");
                        if (message.equals("Invalied SecretKey ")) {

                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(air_charge.this, Login.class);
                            // Unlike the getinvoce path, Login is opened here with the task
                            // cleared, so back does not return to this screen.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);

                        } else {
                            Toast.makeText(air_charge.this, message, Toast.LENGTH_SHORT).show();
                            progess.HideProgressDialog();

                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.HideProgressDialog();


                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.HideProgressDialog();
                Log.e("** err pay", error.toString());

                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(air_charge.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();


                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(air_charge.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();


                } else {
                    Toast.makeText(air_charge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();


                }


            }
        });
        // Payment gets a longer 50-second timeout, and again no retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);

    }

    @Override
    protected void onDestroy() {
        // Stops the queue created in getTypes so its dispatchers end along with the activity.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Sets the process default locale and this activity's resource configuration from the saved
     * language code; the Locale.US formats below keep receipt dates in Latin digits regardless.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Arabic is used when no language has been saved.
        String lang_code = preferences.getString("key_lang", "ar");
        return lang_code;
    }
    //-----------------------------------------printer ----------------------------------------------
    private String[] dialogList;
    private AlertDialog alertDialog;
    private BluetoothDevice bDevice;
    private BluetoothAdapter bAdapter;
    /**
     * The three arrays bound printProcess to at most 10 matching printers; index k in each refers
     * to the same device.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] address = new String[10];
    private String[] name = new String[10];
    private BluetoothPrinter mPrinter = null;
    ArrayList arr_date;
    int network_code;
    /**
     * Singleton used by printReciept2 and printPhoto for the "wireless" printer type.
     */
    Printer p = Printer.getInstance();
    progressDialog progess;
    Priniting printing;
    private PrintGraphics pg;
    /**
     * Public and static, so the last operation number is shared by every instance and read by both
     * receipt methods.
     */
    public static String PID = "";

    /**
     * Receives connection events from BluetoothPrinter once printProcess passes it to setHandler;
     * the messages are handled on the main thread that created this handler.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Connection in progress: only a status toast.
                case 100:
                   Toast.makeText(air_charge.this,"جاري الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(air_charge.this,"تم الاتصال بالطابعة ",Toast.LENGTH_LONG).show();
                        // Prints as soon as the connection opens; a failure while drawing or
                        // sending shows the paired-device error and hides progress.
                        printReciept();
                        // Waits 10 seconds before closing the connection, which gives the printer
                        // time to receive the image, then clears every EditText on the screen.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPrinter != null) {
                                    mPrinter.closeConnection();
                                }
                                findEdits((ViewGroup) getWindow().getDecorView());
                            }
                        }, 10000);

                    } catch (Exception e) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progess.HideProgressDialog();
                    }
                    break;
                case 103:
                    Toast.makeText(air_charge.this,"انقطع الاتصال بالطابعة",Toast.LENGTH_LONG).show();


                    // A closed connection, which follows the delayed close above, moves on to
                    // Result with the same extras as the no-print path.
                    Intent i = new Intent(air_charge.this, Result.class);
                    i.putExtra("keyR", "1");
                    i.putExtra("typeR", key);
                    startActivity(i);
                    progess.HideProgressDialog();

                    break;
                // Connection failure shows the error dialog and finishes this screen, so no retry
                // is offered.
                case 102:
                   Toast.makeText(air_charge.this,"فشل الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    progess.HideProgressDialog();
                    progess.Diaolg_erro(air_charge.this);

                    finish();
                    break;
            }
        }

    };

    /**
     * Lists bonded Bluetooth devices, keeps up to 10 whose names contain "POS" or "Razy", and lets
     * the user pick one. The choice opens a BluetoothPrinter whose events drive mHandler. With no
     * match, it shows an info dialog and stops.
     */
    public void printProcess() {
        progess.ShowProgressDialog(false);

        int k = 0;
        try {
            // Any exception while listing devices shows the error dialog, but any candidates
            // already gathered are still offered below.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> devices = bAdapter.getBondedDevices();

            for (BluetoothDevice device : devices) {
                bDevice = device;
                address[k] = bDevice.getAddress();
                // Names are trimmed before matching; devices whose names do not match are skipped
                // and do not advance k.
                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")) {
                    name[k] = bDevice.getName();
                    bD[k] = bDevice;
                    k++;
                }
                // Stopping at 10 keeps k within the bounds of the fixed arrays.
                if (k == 10) {
                    break;
                }
            }
        } catch (Exception e) {
            progess.Diaolg_erro(air_charge.this);
        }

        // With no candidates there is nothing to choose, so progress is hidden and the method
        // returns before building the picker.
        if (k == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progess.HideProgressDialog();

            return;
        }
        // The picker shows only the first k names, so the index it reports matches the same slot
        // in bD and name.
        dialogList = new String[k];
        for (int i = 0; i < k; i++) {
            dialogList[i] = name[i];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(air_charge.this);

        builder.setTitle(getResources().getString(R.string.pairedDevices));

        // Dismissing the picker without a choice must hide the progress shown at the start of the
        // method.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progess.HideProgressDialog();
            }
        });

        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (name[which].contains("POS") || name[which].contains("Razy")) {

                        // The type, encoding and handler are set before openConnection so the
                        // connection events reach mHandler; printing starts from message 101.
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();


                    }
                } catch (Exception e) {

                    progess.Diaolg_erro(air_charge.this);

                }
            }
        });

        alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Shows a non-cancelable message whose only button closes it and then shows the progress
     * helper's error dialog.
     */
    public void Infodialog(String infomsg) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(air_charge.this);

        builder1.setMessage(infomsg);
        builder1.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                progess.Diaolg_erro(air_charge.this);

            }
        });
        alertDialog = builder1.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Walks the view tree depth-first and empties every EditText. ViewGroups are checked first, so
     * containers are descended into, and only leaf views reach the EditText branch.
     */
    public void findEdits(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);

            if (view instanceof ViewGroup)
                findEdits((ViewGroup) view);

            else if (view instanceof EditText) {
                EditText edittext = (EditText) view;

                edittext.setText("");
            }

        }
    }

    //---- get current data and time---------------
    public String GetCurrentDate() {
        // Formats with Locale.US so the digits stay Latin even after loadLanguage has changed the
        // default locale.
        Date dd = new Date();
        String currentTime = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dd.getTime());
        return currentTime;
    }

    public String GetCurrentTime() {
        Date dd = new Date();
        String currentTime = new SimpleDateFormat("HH:mm", Locale.US).format(dd.getTime());
        return currentTime;
    }

    //-----------------printing ----------
    public String printReciept() {
        // Builds the receipt on a PrintGraphics canvas and sends it in image slices: the logo,
        // header, service name, then value-and-label rows with values at x 5 and labels near x 270
        // to 325, each row advancing headerH by 35.
        String CURRENT_DATE = GetCurrentDate();
        String CURRENT_TIME = GetCurrentTime();

        String int_net_string = "";
      // The service name is chosen by network_code; a value outside 1 to 4 leaves the line empty.
      if (network_code == 1)
            int_net_string = "شحن هوا فودافون";
        else if (network_code == 2)
            int_net_string = "شحن هوا أورنج";
        else if (network_code == 3) int_net_string = "شحن هوا اتصالات";
        else if (network_code == 4) int_net_string = "شحن هوا وي";
        // Without an open Bluetooth printer nothing is drawn, yet the method still returns
        // "success".
        if (mPrinter != null) {

            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();
            Drawable d = getResources().getDrawable(R.drawable.logo_blutooth);
            int dwidth = pg.getWidth() / 2;
            // left is half the canvas width minus half the logo width, and the logo is drawn at
            // left/2. For example, if getWidth returns 576 and the logo is 200 wide, dwidth is
            // 288, left is 188 and the logo starts at x 94.
            int left = dwidth - (d.getIntrinsicWidth() / 2);
            // Text starts below half the logo height plus 15, then moves 105 further down before
            // the header line.
            int headerH = d.getIntrinsicHeight() / 2 + 15;
            int x = 0;
            pg.drawImage(left / 2, x, this, R.drawable.logo_blutooth);
            headerH +=105;

            pg.initPaint2();
            pg.drawText(110, headerH, header);
            headerH += 30;

            pg.initPaint2();

            pg.drawText(120, headerH, int_net_string);


            headerH += 50;
            pg.initPaint();

            pg.drawText(5, headerH, numberPhone);
            pg.drawText(275, headerH, ph);
            headerH += 35;

            pg.drawText(5, headerH, "" + valueCharge);
            pg.drawText(275, headerH, valueCh);
            headerH += 35;

            pg.drawText(5, headerH, "" + TotalAmount);
            pg.drawText(270, headerH, totalach);
            headerH += 35;

            pg.drawText(5, headerH, PID);
            pg.drawText(275, headerH, "رقم العملية");
            headerH += 35;

            pg.drawText(0, headerH, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            headerH += 35;

            pg.initPaint();

            pg.drawText(5, headerH, CURRENT_TIME);
            pg.drawText(325, headerH, time);
            headerH += 35;

            pg.drawText(5, headerH, CURRENT_DATE);
            pg.drawText(320, headerH, date);
            headerH += 35;
            pg.drawText(5, headerH, centerName);
            pg.drawText(250, headerH, "اسم المركز : ");
            headerH += 35;
            pg.drawText(0, headerH, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            headerH += 35;

            pg.drawText(155, headerH, "خدمة العملاء");
            headerH += 35;

            // Once the cursor reaches 410, the filled canvas is printed and a fresh one starts at
            // 35. For example, with a logo 100 high, headerH runs 65, 170, 200, 250 and then
            // advances 35 per row, so it is already past 410 here and the block up to this point
            // goes out as one image.
            if (headerH >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                headerH = 35;
            }

            pg.drawText(125, headerH, Info.phone_print);
            headerH += 35;

            if (headerH >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                headerH = 35;
            }

            // The empty rows only advance the cursor, adding blank space below the last text
            // before the final slice is printed.
            pg.drawText(90, headerH, "");
            headerH += 35;

            pg.drawText(100, headerH, "");
            headerH += 35;

            pg.drawText(100, headerH, "");
            headerH += 35;

            pg.drawText(100, headerH, "");
            // Prints the last canvas; anything drawn after the most recent flush appears only
            // through this call.
            mPrinter.printImage(pg.getCanvasImage());
        }

        return "success";
    }

    /**
     * Prints through the Printer singleton after checking the paper status: status 0 or 2 shows
     * the error dialog and returns without leaving the screen, and status 1 prints only if the
     * voltage check passes. Afterwards it opens Result with a cleared task, which also happens
     * after an exception and for any other status.
     */
    public String printReciept2() {
        String CURRENT_DATE = GetCurrentDate();
        String CURRENT_TIME = GetCurrentTime();
        try {
            int paperStatus = p.getPaperStatus();

            switch (paperStatus) {
                case 0:
                    progess.Diaolg_erro(air_charge.this);
                    return "No paper";
                case 2:
                    progess.Diaolg_erro(air_charge.this);
                    return "Printing error";
                case 1:
                    if (p.voltageCheck()) {
                        String int_net_string = "";
                        if (network_code == 1)
                            int_net_string = "شحن هوا فودافون";
                        else if (network_code == 2)
                            int_net_string = "شحن هوا أورنج";
                        else if (network_code == 3)
                            int_net_string = "شحن هوا اتصالات";
                        else if (network_code == 4)
                            int_net_string = "شحن هوا وي";

                        // Prints the logo first, through printPhoto, and then each line as text;
                        // the leading spaces roughly position each line on the printed line.
                        printPhoto(R.drawable.logo_mobiwire);
                        p.printText("         " + int_net_string, true);
                        p.printText("رقم التليفون           " + numberPhone, true);
                        p.printText("قيمة الشحن                   " + valueCharge, true);
                        p.printText("اجمالي التكلفة                 " + TotalAmount, true);
                        p.printText("رقم العملية : " + PID, true);
                        p.printText("--------------------------------", true);
                        p.printText("الوقت                        " + CURRENT_TIME, true);
                        p.printText("التاريخ                  " + CURRENT_DATE, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // Passes the phone text through reverse before printing, which flips its
                        // byte order.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse(""), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);

                        break;
                    } else
                        return "Low baterry";
            }
        } catch (Exception e) {
            progess.Diaolg_erro(air_charge.this);
            Log.e("**err",e.toString());
        }
        //--------------------
        Intent i = new Intent(air_charge.this, Result.class);
        i.putExtra("keyR", "1");
        i.putExtra("typeR",key);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(i);
        return "success";
    }

    /**
     * Asks whether to print a receipt. Yes prints with the stored printer type; no goes straight
     * to Result with keyR "1" and typeR set to the carrier key, as the printing paths also do.
     */
    private void print() {
        android.support.v7.app.AlertDialog alertDialog1 = new android.support.v7.app.AlertDialog.Builder(air_charge.this)

                .setMessage(getResources().getString(R.string.donePrint))

                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // "wireless" prints directly with printReciept2, while "bluetooth" first
                        // asks the user to pick a paired printer in printProcess.
                        if (type.equals("wireless"))
                            printReciept2();
                        else if (type.equals("bluetooth"))
                            printProcess();

                    }
                })

                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(air_charge.this, Result.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Log.e("** type ! ", key + "");
                        i.putExtra("typeR", key);
                        i.putExtra("keyR","1");
                        startActivity(i);

                    }
                })
                .show();

        // AlertDialog creates its buttons when shown, so they are fetched after show(); before
        // that getButton would return null.
        Button no = alertDialog1.getButton(android.support.v7.app.AlertDialog.BUTTON_NEGATIVE);
        Button yes = alertDialog1.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE);

        // set btn colors
        no.setTextColor(getResources().getColor(R.color.white));
        yes.setTextColor(getResources().getColor(R.color.white));

        // set btn bkgd
        yes.setBackgroundResource(R.drawable.button);
        no.setBackgroundResource(R.drawable.button);

        // create margin
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins(10, 0, 10, 0);

        // set button margins
        no.setLayoutParams(p);
        yes.setLayoutParams(p);

    }

    /**
     * Decodes a drawable to a bitmap, converts it with Utils.decodeBitmap and sends it with its
     * width and height. A resource that cannot be decoded is logged instead of printed, and
     * exceptions are caught and logged so text printing can continue.
     */
    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(this.getResources(), img);
            if (mBitmap != null) {
                byte[] command = Utils.decodeBitmap(mBitmap);
                int height = mBitmap.getHeight();
                int width = mBitmap.getWidth();
                p.printImage(command, width, height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Reverses the bytes of the string's default-charset encoding and decodes them again. For
     * single-byte text such as "0123" the result is "3210".
     */
    public String reverse(String letters) {
        byte[] bData, bRet;
        bData = letters.getBytes();
        bRet = new byte[bData.length];

        for (int i = 0; i < bData.length; i++) {
            bRet[i] = bData[bData.length - i - 1];
        }

        String str = new String(bRet);
        return str;
    }

    //--------------------- get card ------------
     private void getTypes() {
         // Loads the entry mode for ServiceID. For type "Kh" (except ServiceID "38") it fills the
         // spinner with the server's cards and hides the amount field; every other outcome just
         // hides the progress indicator, leaving typed entry in place.
         progressCards.ShowProgressDialog(true);


        // The one RequestQueue for the activity is created here; getinvoce and pay add to it, and
        // onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
         // The token, user id and service id are sent as path segments, in that order.
         String url = "https://payments.example/api/InqueryMobServices/GetElectronicShipping/" + token + "/" + userID + "/" + ServiceID;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response cards", response.toString());
                try {
                    String res = response.getString("Response");
                if (res.equals("Success")) {
                        // Stored for the submit handler, which repeats the same check to choose
                        // its validation path.
                        typeService = response.getString("Type");
                        if (typeService.equals("Kh")&&(!ServiceID.equals("38"))) {
                            Log.e("** type", "yes");
                            spinner_airCharge.setVisibility(View.VISIBLE);
                            // In list mode, the typed amount field is hidden so only the spinner
                            // value is sent.
                            Charging_value.setVisibility(View.GONE);
                            JSONArray jsonArray = response.getJSONArray("ElectronicShippingList");
                            // Both lists are rebuilt with each successful response, so the spinner
                            // and arrCard always have the same length and order.
                            arrCardsString = new ArrayList<>(jsonArray.length());
                            arrCard = new ArrayList<>(jsonArray.length());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = (JSONObject) jsonArray.get(i);
                                AirChargeCards airChargeCards = new AirChargeCards();
                                airChargeCards.setKey(obj.getString("Key"));
                                airChargeCards.setValue(obj.getString("Value"));
                                arrCardsString.add(obj.getString("Key"));
                                arrCard.add(airChargeCards);
                            }
                            // The adapter receives only the Keys; the matching Values stay in
                            // arrCard for the submit handler.
                            customSpinnerAdapter = new CustomSpinnerAdapter(air_charge.this, arrCardsString);
                            spinner_airCharge.setAdapter(customSpinnerAdapter);
                            progressCards.HideProgressDialog();
                        }
                        else{
                            progressCards.HideProgressDialog();

                        }
                   }
                else progressCards.HideProgressDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                    progressCards.HideProgressDialog();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err type", error.toString());
                progressCards.HideProgressDialog();
                // The same class-equality mapping to messages as in getinvoce and pay; progress is
                // hidden first so the screen stays usable.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(air_charge.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();


                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(air_charge.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();


                } else {
                    Toast.makeText(air_charge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();


                }
            }
        });
        requestQueue.add(jsonObjectRequest);

    }

}
