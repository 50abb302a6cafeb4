/*
 * Shows a land-phone category screen with two entries, a bill entry and a new-line entry, each
 * opening its own activity, plus a toolbar arrow back to Home. onCreate applies the stored
 * language before inflating the layout, then init binds the views and hides entries switched off
 * in the stored privileges, and then onClick wires the taps. init must run before onClick because
 * the listeners are set on the views that init finds. The language code from the "lang"
 * preferences sets both the locale and the direction of the navigation arrow.
 */
package com.quariro.abkareno.activities.LandPhone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.quariro.abkareno.R;
import com.quariro.abkareno.activities.Home;
import com.quariro.abkareno.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class CategoryLandPhone extends AppCompatActivity {

    LinearLayout line_landPhone, lin_newLine;
    Toolbar toolbar;
    progressDialog dialog;
    String Turn;
Locale locale;
    String serviceID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView so the layout is inflated with the resources of the
        // chosen locale.
        loadLanguage();
        setContentView(R.layout.activity_category_land_phone);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_cat_landPhone);
        lin_newLine = findViewById(R.id.newLine);
        line_landPhone = findViewById(R.id.LandPhoneBill);
        // Any code other than "en", including the default "ar", gets the right arrow.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        dialog =new progressDialog(CategoryLandPhone.this);

        // hide the services that are switched off in the stored privileges
        ArrayList<String> list = getListFromPreference();
        for (int i=0;i<list.size();i++) {

            Turn = dialog.getString(list.get(i));
            // Keeps only the digits of the privilege entry, e.g. "srv_78" becomes "78". The match
            // is exact, so "a12" gives "12" and matches neither branch.
            serviceID = list.get(i).replaceAll("[^0-9]", "");
            // A view is only ever hidden here and never shown again. If two entries reduce to the
            // same digits, any one with Turn "false" hides the view, so the set's iteration order
            // does not matter.
            if (  serviceID.equals("1") &&Turn.equals("false") ){
                    line_landPhone.setVisibility(View.GONE);
                }
            else if ( serviceID.equals("78")&&Turn.equals("false") ){
                lin_newLine.setVisibility(View.GONE);
                }
            }

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CategoryLandPhone.this, Home.class);
                // CLEAR_TASK together with NEW_TASK empties the current task, so Home starts as
                // its root and Back does not return here.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        line_landPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CategoryLandPhone.this, Land_phone_bill.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        lin_newLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CategoryLandPhone.this, NewLineLand.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

    }
    private void loadLanguage() {
        locale = new Locale(getLangCode());

        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences languageCode = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String getCode = languageCode.getString("key_lang", "ar");//// default pref
        return getCode;
    }


    public ArrayList<String> getListFromPreference() {

        SharedPreferences sp = getSharedPreferences("pref_privilage", Context.MODE_PRIVATE);
        // A missing set gives null, which becomes an empty list, so init hides nothing.
        Set<String> stringSet = sp.getStringSet("arr_priviliage", null);
        ArrayList<String> arr = new ArrayList<>();
        if (stringSet != null) {
            arr = new ArrayList<>(stringSet);
        }
        return arr;
    }
}
