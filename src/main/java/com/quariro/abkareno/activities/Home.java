/*
 * Serves as the main menu after sign-in. It restores the saved language, reads the session token
 * and agent id from the "userinfo" preferences, and fills a two-column grid of fourteen service
 * tiles whose taps open the matching service screen. When online at start, it sends four Volley
 * requests through one shared queue: a version check, a credit lookup, a privileges fetch saved to
 * preferences, and a contact-data fetch. A navigation drawer opens one shared list screen, chosen
 * by a string key. Several server replies, the drawer's log-out item and refusing an update all
 * reset the stored session and open Login, while accepting an update leads through a second dialog
 * to downloading and opening a new package file.
 */
package com.quariro.abkareno.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.quariro.abkareno.activities.Advertisment.Broker;
import com.quariro.abkareno.activities.AirCharge.category_airCharge;
import com.quariro.abkareno.activities.Channels.ChanelCategory;
import com.quariro.abkareno.activities.ChargeCards.category_chargeCard;
import com.quariro.abkareno.activities.CompanyInvoices.CompanyInvoice;
import com.quariro.abkareno.activities.ElectricityBill.ElectricityCategory;
import com.quariro.abkareno.activities.FinancialTransaction.Financial_transactions_category;
import com.quariro.abkareno.activities.Gigat.AddGigatEnquiry;
import com.quariro.abkareno.activities.InternetBills.Internet_bills_categories;
import com.quariro.abkareno.activities.LandPhone.CategoryLandPhone;
import com.quariro.abkareno.adapter.adapter_recycle_home;
import com.quariro.abkareno.model.AppStatus;
import com.quariro.abkareno.model.HomeModel;
import com.quariro.abkareno.model.Info;
import com.quariro.abkareno.model.privilage;
import com.quariro.abkareno.model.progressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's Click_Item callback so the grid can report tapped tile positions to
 * click(); init registers this activity as that listener once the adapter is built.
 */
public class Home extends AppCompatActivity implements adapter_recycle_home.Click_Item{
    RecyclerView recycle_home;
    /**
     * Tile labels and icons built by getAllItemList; a tile's index in this list is the position
     * click() receives, so the order here and the branches in click() must change together.
     */
    ArrayList<HomeModel> homeModel;
    adapter_recycle_home adapter;
    /**
     * Progress dialog shown only for a manual credit refresh; getPoints hides it only when called
     * with check 1, which matches the one place that shows it.
     */
    progressDialog progess;
    Locale locale;
    Toolbar toolbar;
    TextView creditHome;
    /**
     * Session values read once in init from the "userinfo" preferences, falling back to "0" when a
     * key is absent; privilage, GetCompanyData and getPoints all send them, so init must run
     * before any of those calls.
     */
    String token,userName,userID;
    /**
     * preferences is reassigned inside several handlers, but always to the same "userinfo" file;
     * sharedPreferences_pref holds the privilege set written by addToPreference.
     */
    SharedPreferences preferences,sharedPreferences_pref;
    NavigationView navigationView;
    DrawerLayout drawerLayout;
    /**
     * Rebuilt from scratch on each successful privileges reply; the string list holds one entry
     * per service, made of its id followed by its on/off flag.
     */
    ArrayList <privilage> arr_privilage;
    ArrayList <String> string_arr_privilage;
    /**
     * Views inside the drawer header: the user name, and a second copy of the credit also shown in
     * creditHome.
     */
    TextView name,ponits;
    /**
     * Update flag read in init from the same key that checkVersion later writes as "true" or
     * "false" after comparing versions.
     */
    String updateStatus;
    ImageView refresh;
    /**
     * One Volley queue carries every request from this screen; it is created at the start of init
     * and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language must be applied before setContentView, so that the inflated layout and
        // every string looked up afterwards come from the chosen locale.
        loadLanguage();
        setContentView(R.layout.activity_home);
        // init loads the token and userID from preferences, and the calls below send them, so this
        // order must hold.
        init();
        // Privileges and contact data are fetched only when the device is online at start; nothing
        // in this screen requests them again later.
        if(AppStatus.getInstance(getApplicationContext()).isOnline()) {
            privilage();
            GetCompanyData(token,userID);
        }
        // The refresh icon repeats the credit lookup with check set to 1, so the progress dialog
        // shown here is hidden again in either the success or the error callback of getPoints.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    progess.ShowProgressDialog(true);
                    getPoints(userID,token,1);
                }else {
                    Toast.makeText(Home.this,getResources().getString(R.string.notConnect_internet),Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The header name comes from the "userName" preference and shows "0" when that key was
        // never stored.
        name.setText(userName);
        navigation();
    }

    /**
     * Each drawer item except upgrad and logOut starts Navigation_List with a string under the
     * extra key "k"; that string is the only difference between those launches, so the key text
     * decides which page opens.
     */
    private void navigation() {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()){
                    case R.id.Processes:
                        Intent intent=new Intent(Home.this,Navigation_List.class);
                        intent.putExtra("k","processes");
                        startActivity(intent);
                        break;

                    case R.id.personal_acc:
                        Intent intent1=new Intent(Home.this,Navigation_List.class);
                        intent1.putExtra("k","profileUser");
                        startActivity(intent1);
                        break;

                    case R.id.reports_day:
                        Intent intent2=new Intent(Home.this,Navigation_List.class);
                        intent2.putExtra("k","reportDay");
                        startActivity(intent2);
                        break;

                    case R.id.change_language:
                        Intent intent3=new Intent(Home.this,Navigation_List.class);
                        intent3.putExtra("k","changeLang");
                        startActivity(intent3);
                        break;

                    case R.id.change_typePrint:
                        Intent intent4=new Intent(Home.this,Navigation_List.class);
                        intent4.putExtra("k","changePrint");
                        startActivity(intent4);
                        break;

                    case R.id.credit_agent:
                        Intent intent5=new Intent(Home.this,Navigation_List.class);
                        intent5.putExtra("k","creditAgent");
                        startActivity(intent5);
                        break;

                    case R.id.transfer_credit:
                        Intent intent6=new Intent(Home.this,Navigation_List.class);
                        intent6.putExtra("k","transferCredit");
                        startActivity(intent6);
                        break;

                    case R.id.add_agent:
                        Intent intent7=new Intent(Home.this,Navigation_List.class);
                        intent7.putExtra("k","AddAgent");
                        startActivity(intent7);
                        break;

                    case R.id.collected_commission:
                        Intent intent8=new Intent(Home.this,Navigation_List.class);
                        intent8.putExtra("k","collectedCom");
                        startActivity(intent8);
                        break;

                    case R.id.openNewticket:
                        Intent intent9=new Intent(Home.this,Navigation_List.class);
                        intent9.putExtra("k","openTicket");
                        startActivity(intent9);
                        break;

                    case R.id.showTicket:
                        Intent intent10=new Intent(Home.this,Navigation_List.class);
                        intent10.putExtra("k","showTicket");
                        startActivity(intent10);
                        break;

                    case R.id.newReports:
                        Intent intent11=new Intent(Home.this,Navigation_List.class);
                        intent11.putExtra("k","newReports");
                        startActivity(intent11);
                        break;

                    case R.id.view_receipts:
                        Intent intent12=new Intent(Home.this,Navigation_List.class);
                        intent12.putExtra("k","viewReceipts");
                        startActivity(intent12);
                        break;

                    case R.id.nearestPointSale:
                        Intent intent13=new Intent(Home.this,Navigation_List.class);
                        intent13.putExtra("k","nearPosition");
                        startActivity(intent13);
                        break;

                    case R.id.Raise_delivery:
                        Intent intent14=new Intent(Home.this,Navigation_List.class);
                        intent14.putExtra("k","uploadRec");
                        startActivity(intent14);
                        break;

                    case R.id.send_myplace:
                        Intent intent15=new Intent(Home.this,Navigation_List.class);
                        intent15.putExtra("k","sendPlace");
                        startActivity(intent15);
                        break;

                    case R.id.upgrad:
                        // This item starts no download; it only shows a notice.
                        Toast.makeText(Home.this,getResources().getString(R.string.updateNotAvailable),Toast.LENGTH_LONG).show();
                        break;

                    // Log-out overwrites the token and id with "x" and the credit with "0" instead
                    // of removing them, the same reset used when the server rejects the session,
                    // and then opens Login with task-clearing flags.
                    case R.id.logOut:
                        preferences= getSharedPreferences("userinfo",MODE_PRIVATE);
                        preferences.edit().putString("usertoken","x").apply();
                        preferences.edit().putString("userid","x").apply();
                        preferences.edit().putString("credit","0").apply();
                        Intent intent17=new Intent(Home.this,Login.class);
                        intent17.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent17);
                        break;
                }
                // Returning true for every id marks the tapped item as handled, including ids that
                // match no case.
                return true;
            }
        });
    }


    private void init() {

        // The queue must exist before checkVersion and getPoints, further down, add requests to
        // it.
        requestQueue=Volley.newRequestQueue(this);
        preferences=getSharedPreferences("userinfo",MODE_PRIVATE);
        // Missing keys fall back to "0", so a device with no stored session sends "0" as both the
        // id and the token.
        token=preferences.getString("usertoken","0");
        userID=preferences.getString("userid","0");
        userName=preferences.getString("userName","0");
        updateStatus=preferences.getString("update_status","false");
        refresh=findViewById(R.id.refreshCredit);
        progess= new progressDialog(this);

        Log.e("***id***",userID);

        // The screen width in pixels is read here and passed to the adapter constructor along with
        // the tile list.
        DisplayMetrics metrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPx= metrics.heightPixels;
        int widthPx=metrics.widthPixels;
        creditHome=findViewById(R.id.creditHome);
        recycle_home=findViewById(R.id.recycle_home);
        toolbar=findViewById(R.id.toolbar_home);
        navigationView=findViewById(R.id.arcNavigationView);
        setSupportActionBar(toolbar);
        drawerLayout=findViewById(R.id.drawerLayout);
        // The toolbar shows no title; the drawer toggle draws the menu icon in it, and syncState
        // sets that icon to match the drawer's current open or closed state.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ActionBarDrawerToggle toggle=new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // The header views live inside header 0 of the navigation view rather than in the activity
        // layout, so they are looked up through the header view.
        View heder_navigation=navigationView.getHeaderView(0);
        name=heder_navigation.findViewById(R.id.userNameHeader);
        ponits=heder_navigation.findViewById(R.id.points);

        // checkVersion may open the forced update dialog; getPoints with check 0 fills in the
        // credit without a progress dialog to hide.
        if(AppStatus.getInstance(getApplicationContext()).isOnline()) {

            checkVersion();
            getPoints(userID,token,0);
        }else {
            Toast.makeText(this,getResources().getString(R.string.notConnect_internet),Toast.LENGTH_SHORT).show();
        }

        homeModel=getAllItemList();
        // Fourteen items in a two-column vertical grid give seven rows.
        GridLayoutManager layoutManager=new GridLayoutManager(getApplicationContext(),2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
         recycle_home.setLayoutManager(layoutManager);
        adapter=new adapter_recycle_home(Home.this,homeModel,widthPx);
        recycle_home.setAdapter(adapter);
        // Registering this activity as the listener routes every tile tap to click(position).
        adapter.setlistner(Home.this);

    }

    /**
     * Builds the tile list in a fixed order, with the trailing index comments giving the positions
     * click() tests; the labels are read from resources after loadLanguage has set the locale, so
     * they appear in the chosen language.
     */
    private ArrayList<HomeModel> getAllItemList() {
        ArrayList<HomeModel>allItems=new ArrayList<>();

        allItems.add(new HomeModel(getResources().getString(R.string.Air_charging),R.drawable.white_air_charge));//0
        allItems.add(new HomeModel(getResources().getString(R.string.Shipping_Cards),R.drawable.white_charg_card));//1
        allItems.add(new HomeModel(getResources().getString(R.string.land_Phone_Bill),R.drawable.white_land_phone));//2
        allItems.add(new HomeModel(getResources().getString(R.string.internet_bills),R.drawable.white_internet));//3
        allItems.add(new HomeModel(getResources().getString(R.string.mobile_bills),R.drawable.white_mobile_bill));//4
        allItems.add(new HomeModel(getResources().getString(R.string.Donations),R.drawable.white_donation));//5
        allItems.add(new HomeModel(getResources().getString(R.string.administrative_Development_Services),R.drawable.white_service_support));//6
        allItems.add(new HomeModel(getResources().getString(R.string.Subscriptions_and_announcements_Broker),R.drawable.white_advs));//7
        allItems.add(new HomeModel(getResources().getString(R.string.electricity_Bills),R.drawable.white_billelec));//8
        allItems.add(new HomeModel(getResources().getString(R.string.Financial_transactions),R.drawable.white_finace));//9
        allItems.add(new HomeModel(getResources().getString(R.string.companyInvoices),R.drawable.company_white));//10
        allItems.add(new HomeModel(getResources().getString(R.string.add_gigat),R.drawable.addgigat));//11
        allItems.add(new HomeModel(getResources().getString(R.string.add_subscription),R.drawable.subscripe));//12
        allItems.add(new HomeModel(getResources().getString(R.string.channels),R.drawable.satellite));//13

        return allItems;
    }

    /**
     * Maps a tile position to its screen using the same indices as getAllItemList; a position
     * outside 0 to 13 starts nothing. Every launch adds the clear-top and clear-task flags, and
     * only position 4 passes an extra.
     */
    @Override
    public void click(int position) {
        if (position == 0) {
            Intent intent =new Intent(Home.this,category_airCharge.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (position == 1) {
            Intent intent =new Intent(Home.this,category_chargeCard.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (position == 2) {
            Intent intent =new Intent(Home.this,CategoryLandPhone.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (position == 3) {
            Intent intent =new Intent(Home.this,Internet_bills_categories.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (position == 4) {
            Intent intent =new Intent(Home.this,Mobile_bills.class);
           // consider key as false form home
            intent.putExtra("keyCheck","false");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (position == 5) {
            Intent intent =new Intent(Home.this,Donations.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (position == 6) {
            Intent intent =new Intent(Home.this,administrative_services.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (position == 7) {
            Intent intent =new Intent(Home.this,Broker.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (position == 8) {
            Intent intent =new Intent(Home.this,ElectricityCategory.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (position == 9) {
            Intent intent =new Intent(Home.this,Financial_transactions_category.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }else if (position == 10) {
            Intent intent =new Intent(Home.this,CompanyInvoice.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }else if (position == 11) {
            Intent intent =new Intent(Home.this,AddGigatEnquiry.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }else if (position == 12) {
            Intent intent =new Intent(Home.this,AddSupscription.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (position == 13) {
            Intent intent =new Intent(Home.this,ChanelCategory.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

    }

    /**
     * Builds a Locale from the stored code, makes it the process default and pushes it into this
     * activity's resources, so later getString calls return that language; for example, a stored
     * code of "en" gives new Locale("en"), and no stored code gives "ar".
     */
    private void loadLanguage() {
        locale=new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config=new Configuration();
        config.locale=locale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
    }

    /**
     * Reads key "key_lang" from the separate "lang" preferences file, defaulting to "ar" when it
     * was never written.
     */
    private String getLangCode() {
        SharedPreferences preferences=getSharedPreferences("lang",MODE_PRIVATE);
        String Langcode=preferences.getString("key_lang","ar");
        return Langcode;
    }

    /**
     * Posts the id and token to the account-data endpoint and shows the returned credit. check is
     * 1 only for the refresh icon, which shows the progress dialog first; init passes 0, so
     * neither callback hides a dialog it never showed.
     */
    private void getPoints(final String agentId, final String secret,final int check) {
        // A JSONException while filling params is only printed, and the request is still sent with
        // whatever fields were added.
        JSONObject params = new JSONObject();
        try {
            params.put("Id", agentId);
            params.put("tooken", secret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String url = "https://payments-api.example/api/servicesapi/ACCOUNTDATA";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // a "status" field means the request failed; otherwise the credit is read below
                try {
                    // getString throws when "status" is absent, which sends a normal credit reply
                    // into the catch block below; the try/catch therefore acts as the branch
                    // between the error shape and the success shape of the reply.
                    String checkToken=response.getString("status");
                    // Only this exact status text ends the session: the token and id become "x",
                    // the credit becomes "0", and Login opens. Any other status just shows a toast
                    // and leaves the session in place.
                    if(checkToken.equals("tookeen not found")){
                        preferences=getSharedPreferences("userinfo",MODE_PRIVATE);
                        preferences.edit().putString("usertoken","x").apply();
                        preferences.edit().putString("userid","x").apply();
                        preferences.edit().putString("credit","0").apply();
                        Intent intent=new Intent(Home.this,Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }else {
                        Toast.makeText(Home.this,"there exists error",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException jsonException) {
                    try {
                        // The credit is read as a double and shown in its Java string form in both
                        // the home view and the drawer header; for example, 150 becomes "150.0"
                        // and 12.5 stays "12.5".
                        double getVal = response.getDouble("cridet1");
                        String cridet = String.valueOf(getVal);
                        creditHome.setText(cridet);
                        ponits.setText(cridet);
                        //store in preference for usage in any activity
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("credit", cridet).apply();
                        Log.e("**credit**", cridet);
                    } catch (JSONException e) {
                        // Reached when the reply has neither "status" nor a numeric "cridet1"; it
                        // logs the first exception (the missing status), and nothing on screen
                        // changes.
                        Log.e("**credit",jsonException.toString());
                        e.printStackTrace();
                    }
                }
                // Runs after either branch, so the refresh dialog closes even when the reply has
                // an unexpected shape.
                if(check==1){
                    progess.HideProgressDialog();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**credit",error.toString());
                // The toast is chosen by exact class comparison: a timeout, a server error and
                // every other failure each get their own message, and subclasses of the first two
                // fall through to the last branch.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Home.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Home.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Home.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                // The dialog is also closed on network failure, so a refresh never leaves it
                // showing.
                if(check==1){
                    progess.HideProgressDialog();
                }
            }
        });
        // Caching is off, so every lookup goes to the server instead of returning a stored
        // balance.
        request.setShouldCache(false);
        // Sets a 10000 ms timeout, a retry count of -1 and no backoff multiplier. Under Volley's
        // default policy the first retry already exceeds -1, so a timed-out request fails at once
        // instead of being sent again.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(10000, -1, 0f);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }

    /**
     * Asks the server for the latest version number with an empty POST and compares it with the
     * constant 10 in this method. Any other value, higher or lower, shows the forced update dialog
     * and stores "update_status" as "true"; a match stores "false".
     */
    private void checkVersion(){
        final String url="http://payments-api.example/api/AndrowidVersion/Last";
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String message=response.getString("Response");
                    // "Done" marks success. "Error" only logs the server's Message, and any other
                    // Response value is ignored.
                    if(message.equals("Done")) {
                        // The version arrives as a string and is parsed; for example, "11" gives
                        // 11, which differs from 10 and opens the dialog.
                        int version=Integer.parseInt(response.getString("Version"));
                      
                        if (10 != version) {
                             createDiaolg();
                             // preferences already points to the "userinfo" file from init, which
                             // ran before this request was queued.
                             preferences.edit().putString("update_status","true").apply();
                            } else if (10 ==version) {
                             preferences.edit().putString("update_status","false").apply();
                        }
                    }else if(message.equals("Error")){
                        Log.e("** error version",response.getString("Message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json version",e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err api version",error.toString());
                if(error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(Home.this,getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(Home.this,getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(Home.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                }
            }
        });

        // Unlike getPoints, this request keeps Volley's default retry and cache settings.
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it always asks for confirmation first.
        diaolgExit();
    }

    /**
     * Update prompt that back and outside touches cannot dismiss. Accepting moves to the second
     * dialog; refusing resets the session and returns to Login with "keyVersion" set to "update",
     * so the prompt offers no way to stay on this screen.
     */
    private void createDiaolg() {
        AlertDialog.Builder b=new AlertDialog.Builder(this);
        b.setMessage(getResources().getString(R.string.update_now))
                .setPositiveButton(getResources().getString(R.string.update_diaolg), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                       createDiaolg2(false);
                    }
                }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toast.makeText(Home.this,getResources().getString(R.string.update_now),Toast.LENGTH_SHORT).show();
                preferences=getSharedPreferences("userinfo",MODE_PRIVATE);
                preferences.edit().putString("usertoken","x").apply();
                preferences.edit().putString("userid","x").apply();
                preferences.edit().putString("credit","0").apply();
                Intent intent = new Intent(Home.this,Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("keyVersion", "update");
                startActivity(intent);
            }
        });
        // The buttons exist only after show(), so all the styling below must come after it;
        // getButton returns null before the dialog is created.
        AlertDialog alertDialog=b.show();
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.button);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.button);
        LinearLayout.LayoutParams param_button=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param_button.setMargins(5,5,5,5);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setLayoutParams(param_button);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setLayoutParams(param_button);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(20);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setWidth(180);
        // Both flags are false, so only the two buttons can close the dialog.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Exit confirmation: yes sends the user to the launcher home screen and finishes this
     * activity; no uses a null listener, which just dismisses the dialog.
     */
    private void diaolgExit(){
        AlertDialog.Builder b=new AlertDialog.Builder(this);
        b.setIcon(android.R.drawable.ic_dialog_alert);
        b.setTitle(getResources().getString(R.string.exit)).setMessage(getResources().getString(R.string.are_sure))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // An ACTION_MAIN intent with CATEGORY_HOME brings up the device home
                        // screen, so the app leaves view instead of going back to an earlier
                        // screen of its own.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton(getResources().getString(R.string.no), null);
        AlertDialog alertDialog=b.show();
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.button);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.button);
        LinearLayout.LayoutParams param_button=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only a left margin is set here, unlike the 5-pixel margins on all sides used by the
        // update dialogs.
        param_button.setMargins(10,0,0,0);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setLayoutParams(param_button);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setLayoutParams(param_button);
    }

    /**
     * Second update step, which chooses the install route: the positive button runs update_mobile
     * and the negative button runs upgrade_Makana. check sets cancelability, and createDiaolg
     * passes false, so the user must pick one.
     */
    private  void createDiaolg2(Boolean check){
        AlertDialog.Builder alert =new AlertDialog.Builder(this);
        alert.setMessage(getResources().getString(R.string.quse_upgrade)).setPositiveButton(getResources().getString(R.string.mobile), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
               update_mobile();
            }
        }).setNegativeButton(getResources().getString(R.string.machine), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                upgrade_Makana();
            }
        });
        AlertDialog alertDialog = alert.show();
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.button);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.button);
        LinearLayout.LayoutParams param_button=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param_button.setMargins(5,5,5,5);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setLayoutParams(param_button);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setLayoutParams(param_button);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(20);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setWidth(180);
        alertDialog.setCancelable(check);
        alertDialog.setCanceledOnTouchOutside(check);
    }

    /**
     * Deletes any earlier package at Downloads/abkareno.apk, queues the new one to that same path,
     * waits for its completion through a broadcast receiver, and then asks the system to open the
     * file through a plain file Uri.
     */
    private void upgrade_Makana(){
        // to store file in your directory
        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "abkareno.apk";
        // uri of file
        Uri uri = Uri.parse("file://" + destination);
        // remove the file if it already exists
        File file = new File(destination);
        // Deleting first leaves the path free for the new download, since the receiver later opens
        // exactly this path.
        if (file.exists())
            file.delete();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://app-server.example/downloads/abkareno.apk"));
            request.setDescription("new Version");
            request.setTitle(getResources().getString(R.string.app_name));
            // set destination
            request.setDestinationUri(uri);
        final DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The id returned by enqueue is captured so the receiver can ignore completion broadcasts
        // for other downloads.
        final long downloadId = manager.enqueue(request);
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            @SuppressLint("WrongConstant")
            public void onReceive(Context ctxt, Intent intent) {
                // Broadcasts for other download ids return early and keep the receiver registered;
                // the matching one unregisters it, so the install step runs at most once.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return;
                unregisterReceiver(this);
                //Calculating the type of file
                File file=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "abkareno.apk");
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                String type = mime.getMimeTypeFromExtension(ext);
                if (type == null)
                    type = "*/*";
                Intent intent1=new Intent(Intent.ACTION_VIEW);
                intent1.setDataAndType(Uri.fromFile(file), type);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            }
        };
        // Listens for every download completion in the system; the filtering by id happens inside
        // onReceive.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    /**
     * Opens the store listing for package com.quariro.abkareno through an ACTION_VIEW intent.
     */
    private void upgrade_mobile(){
        Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.quariro.abkareno"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }
    /**
     * Fetches which services this agent may use and saves them as strings in preferences. A
     * "Success" reply rebuilds both lists from the Privilages array; an "Error" reply saying the
     * agent or key is invalid resets the session and opens Login; any other reply leaves the
     * previously saved set untouched.
     */
    private void privilage(){
        String url="https://payments-api.example/api/ApplicationPrivilages/new";
        JSONObject params=new JSONObject();
        try {
            // The keys here are SecretKey and AgentId, unlike getPoints, which sends Id and
            // tooken.
            params.put("SecretKey",token);
            params.put("AgentId",userID);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** json err",e.toString());
        }

        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray jsonArray=new JSONArray();
                try {
                    String status=response.getString("Response");
                    // Message is read before the status is checked, so a reply without Message
                    // throws and is only logged, even when the status is Success.
                    String messg=response.getString("Message");
                    if(status.equals("Success")){
                        jsonArray=response.getJSONArray("Privilages");
                        // Both lists are sized to the array length; an empty array leads to an
                        // empty set being saved, which replaces any earlier privileges.
                        arr_privilage=new ArrayList<>(jsonArray.length());
                        string_arr_privilage=new ArrayList<>(jsonArray.length());
                        for(int i=0 ;i<jsonArray.length() ;i++){
                            JSONObject obj_privilage=(JSONObject) jsonArray.get(i);
                            privilage privilage=new privilage();
                            privilage.setServiceID(obj_privilage.getInt("ServiceId"));
                            privilage.setServiceName(obj_privilage.getString("ServiceName"));
                            privilage.setTurn(obj_privilage.getBoolean("TurnOn"));
                            arr_privilage.add(privilage);
                            // Joins the id and flag with no separator; for example, ServiceId 7
                            // with TurnOn true becomes "7true", and with false becomes "7false".
                            String entry=""+obj_privilage.getInt("ServiceId")+obj_privilage.getBoolean("TurnOn");
                            string_arr_privilage.add(entry);
                        }
                        // The set is saved only after the loop finishes, so a malformed entry
                        // throws before anything is written and the old set stays.
                        addToPreference(string_arr_privilage);

                    }else if(status.equals("Error")){
                        // Only these two messages end the session; any other Error message leaves
                        // everything as it was.
                        if(messg.equals("Agent Not Found") || messg.equals("Invalied SecretKey")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(Home.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** json err2",e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err api privilage",error.toString());
                if(error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(Home.this,getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(Home.this,getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(Home.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                }

            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Copies the entries into a HashSet, which drops duplicates and order, and stores it under
     * "arr_priviliage" in the "pref_privilage" file, replacing the whole earlier set.
     */
    public void addToPreference(ArrayList<String> arr) {
        final Set<String> key_arr = new HashSet<>();
        key_arr.addAll(arr);
        sharedPreferences_pref =getSharedPreferences("pref_privilage", Context.MODE_PRIVATE);
        sharedPreferences_pref.edit().putStringSet("arr_priviliage", key_arr).apply();
    }

    /**
     * Downloads the package for the mobile route, but only once write access to external storage
     * is granted. Otherwise it requests that permission with code 500, and
     * onRequestPermissionsResult performs the download after the user answers.
     */
    private void update_mobile(){
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.
                WRITE_EXTERNAL_STORAGE);
        if(permissionCheck != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 500);
        }
        else {
            String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "abkareno.apk";
            Uri uri = Uri.parse("file://" + destination);

            //Delete update file if exists
            File file = new File(destination);
            if (file.exists())
                file.delete();

            String url ="http://app-server.example/downloads/abkareno.apk";

            //set downloadmanager
            final DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // The download may use Wi-Fi or mobile data but not roaming, and it stays listed in
            // the system Downloads app.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);

            request.setDescription("new Version");
            request.setTitle(getResources().getString(R.string.app_name));

            request.setVisibleInDownloadsUi(true);
            request.setDestinationUri(uri);

            // As in upgrade_Makana, the enqueue id is kept so the receiver reacts only to this
            // download's completion.
            final long downloadId = manager.enqueue(request);
            BroadcastReceiver onComplete = new BroadcastReceiver() {
                @Override
                @SuppressLint("WrongConstant")
                public void onReceive(Context ctxt, Intent intent) {
                    // Other downloads' broadcasts are skipped; the matching one unregisters the
                    // receiver before the install intent is built.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return;
                    unregisterReceiver(this);
                    //Install new update
                    //Calculating the type of file
                    File file=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "abkareno.apk");
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                    String type = mime.getMimeTypeFromExtension(ext);
                    if (type == null)
                        type = "*/*";
                    Intent intent1=new Intent(Intent.ACTION_VIEW);
                /*  for build 24 and <24*/
                    if (Build.VERSION.SDK_INT >=
                            Build.VERSION_CODES.N) {
                        intent1.setDataAndType(FileProvider.getUriForFile(Home.this,
                                "com.quariro.hekayaplus.provider",
                                file), type);
                        intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        intent1.setDataAndType(Uri.fromFile(file), type);
                    }
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                }
            };
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            Log.e("** OUT",""+downloadId);
        }
    }



    /**
     * Handles the answer to the permission request made in update_mobile. Code 500 with a grant
     * repeats update_mobile's download steps; a denial only logs and downloads nothing; any other
     * request code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 500:
                // An empty result array, which the platform delivers when the request is
                // interrupted, counts as a denial here.
                if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "abkareno.apk";
                    Uri uri = Uri.parse("file://" + destination);

                    //Delete update file if exists
                    File file = new File(destination);
                    if (file.exists())
                        file.delete();
                    String url ="http://app-server.example/downloads/abkareno.apk";

                    //set downloadmanager
                    final DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    request.setAllowedOverRoaming(false);

                    request.setDescription("new Version");
                    request.setTitle(getResources().getString(R.string.app_name));

                    request.setVisibleInDownloadsUi(true);
                    request.setDestinationUri(uri);

                    // These steps mirror update_mobile's granted branch, so a change to the path,
                    // the network rules or the install intent has to be made in both places.
                    final long downloadId = manager.enqueue(request);
                    BroadcastReceiver onComplete = new BroadcastReceiver() {
                        @Override
                        @SuppressLint("WrongConstant")
                        public void onReceive(Context ctxt, Intent intent) {
                            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return;
                            unregisterReceiver(this);
                            //Install new update
                            //Calculating the type of file
                            File file=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "abkareno.apk");
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                            String type = mime.getMimeTypeFromExtension(ext);
                            if (type == null)
                                type = "*/*";

                            Intent intent1=new Intent(Intent.ACTION_VIEW);
                            // This receiver always uses the FileProvider content Uri, whatever the
                            // Android version, and adds no NEW_TASK flag.
                            intent1.setDataAndType(FileProvider.getUriForFile(Home.this,
                                    "com.quariro.hekayaplus.provider",
                                    file), type);
                            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent1);
                        }
                    };
                    registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    Log.e("** OUT",""+downloadId);
                }else{
                    Log.e("** permision","can't take it");
                }
                break;
            default:break;
        }
    }

    /**
     * Loads the customer-service contact for this agent with a GET whose path holds the id and
     * then the token, and stores the first record's phone number in the static field
     * Info.phone_print.
     */
    private  void GetCompanyData(String token,String id){
        String url="https://payments-api.example/api/GetCommunicationData/"+id+"/"+token;
        JsonObjectRequest objectRequest=new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** ResponseSawa",response.toString());
                    String status=response.getString("Response");
                    Log.e("** ResponseSawa",status);
                    if(status.equals("Success")){
                        Log.e("** True","True");
                        // Only element 0 of CommunicationData is used; an empty array throws a
                        // JSONException that is printed, leaving Info.phone_print unchanged.
                        JSONObject object=response.getJSONArray("CommunicationData").getJSONObject(0);
                        Info.phone_print=object.getString("CustomerServiceNumber");//this for telephone
                        Log.e("** CompanyName",object.getString("Attention"));
                        Log.e("** CompanyNumber",object.getString("CustomerServiceNumber"));
                        Log.e("** True","True");
                    }else if(status.equals("Error")){
                        // An Error reply shows the server's own Message text as a toast.
                        Toast.makeText(Home.this,response.getString("Message"),Toast.LENGTH_LONG).show();
                    }else {
                        Log.e("** True","false");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err",error.toString());
                if(error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(Home.this,getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(Home.this,getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(Home.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                }
            }
        });
        requestQueue.add(objectRequest);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatcher threads, so requests still queued from this
        // screen are no longer processed once it is destroyed; super.onDestroy runs afterwards.
        requestQueue.stop();
        super.onDestroy();
    }


}
