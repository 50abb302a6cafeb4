/*
 * Shows the regional electricity cards and sends the chosen one to ElectricityEnquiry with a
 * localized title and a fixed service ID string as extras. onCreate applies the stored language
 * before inflating the layout, binds the views, then attaches listeners. Setup also reads a
 * privilege set from shared preferences, and hides the whole card list when the entry for service
 * 25 maps to "false". The toolbar back arrow restarts Home as a fresh task instead of finishing
 * this screen.
 */
package com.quariro.abkareno.activities.ElectricityBill;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quariro.abkareno.R;
import com.quariro.abkareno.activities.Home;
import com.quariro.abkareno.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class ElectricityCategory extends AppCompatActivity {

    Toolbar toolbar;
    LinearLayout card_north_delta,card_alext,card_behaira,card_middle_egypt,card_north_cairo,card_qana,card_south_cairo,card_south_delta,card_up_egypt;

    ScrollView scrollView;
    /**
     * Used only as temporaries inside the privilege loop in assign, holding the current entry's
     * digits and its looked-up value.
     */
    String serviceID;
    String Turn;
    progressDialog p;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       // Must come before setContentView: it changes the resources' locale and the default Locale,
       // so the inflated layout and every later getString use the stored language.
       loadLanguage();
        setContentView(R.layout.activity_electricity_category);

        // init has to run before onClick, because the listeners are attached to views that init
        // looks up; reversing them would hit null fields.
        init();
        onClick();

    }

    private void init() {
        toolbar=findViewById(R.id.toolbar_electricityBills);

        card_alext=findViewById(R.id.elect_alex);
        card_qana=findViewById(R.id.elect_qana);
        card_behaira=findViewById(R.id.elect_behira);
        card_middle_egypt=findViewById(R.id.elect_middle_egypt);
        card_north_cairo=findViewById(R.id.elect_north_cairo);
        card_north_delta=findViewById(R.id.elect_north_delta);
        card_south_cairo=findViewById(R.id.elect_south_cairo);
        card_up_egypt=findViewById(R.id.elect_up_egypt);
        card_south_delta=findViewById(R.id.elect_south_delta);

        // Bound before assign is called below, since assign may hide this view.
        scrollView=findViewById(R.id.lin_elect);
        assign();
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(ElectricityCategory.this, Home.class);
                // The back arrow starts Home rather than finishing, so it always leads to Home,
                // as the task's only screen, whatever is below this screen.
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
        });
        // Every card follows the same pattern: a "title" extra from a string resource and a
        // "serviceID" extra as a digit string, which the enquiry screen puts into its request URL.
        card_north_delta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(ElectricityCategory.this, ElectricityEnquiry.class);
                in.putExtra("title",getResources().getString(R.string.north_delta));
                in.putExtra("serviceID","262");
                startActivity(in);
            }
        });
        card_south_delta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(ElectricityCategory.this, ElectricityEnquiry.class);
                in.putExtra("title",getResources().getString(R.string.south_delta));
                in.putExtra("serviceID","266");
                startActivity(in);
            }
        });
        card_middle_egypt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(ElectricityCategory.this, ElectricityEnquiry.class);
                in.putExtra("title",getResources().getString(R.string.middle_egypt));
                in.putExtra("serviceID","261");
                startActivity(in);
            }
        });
        card_behaira.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(ElectricityCategory.this, ElectricityEnquiry.class);
                in.putExtra("title",getResources().getString(R.string.behira_elect));
                in.putExtra("serviceID","269");
                startActivity(in);
            }
        });
        card_south_cairo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(ElectricityCategory.this, ElectricityEnquiry.class);
                in.putExtra("title",getResources().getString(R.string.south_cairo_elect));
                in.putExtra("serviceID","248");
                startActivity(in);
            }
        });
        card_north_cairo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(ElectricityCategory.this, ElectricityEnquiry.class);
                in.putExtra("title",getResources().getString(R.string.north_cairo_elect));
                in.putExtra("serviceID","247");
                startActivity(in);
            }
        });
        card_up_egypt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(ElectricityCategory.this, ElectricityEnquiry.class);
                in.putExtra("title",getResources().getString(R.string.up_egypt));
                in.putExtra("serviceID","264");
                startActivity(in);
            }
        });
        card_alext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(ElectricityCategory.this, ElectricityEnquiry.class);
                in.putExtra("title",getResources().getString(R.string.alex_elect));
                in.putExtra("serviceID","268");
                startActivity(in);
            }
        });
        card_qana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(ElectricityCategory.this, ElectricityEnquiry.class);
                in.putExtra("title",getResources().getString(R.string.qana_egypt));
                in.putExtra("serviceID","260");
                startActivity(in);
            }
        });
    }

    private void assign() {
        // Only the exact code "en" gets the left arrow; every other code, including the default
        // "ar", gets the right arrow.
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }
        else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        // In this class the dialog object is used only for its getString lookup of each privilege
        // entry.
        p=new progressDialog(ElectricityCategory.this);

        // Hide the categories when privilege for service 25 is turned off
        ArrayList<String> privileges = getListFromPreference();
        for (int i=0;i<privileges.size();i++){
            // Turn is the value stored for the whole entry, while serviceID keeps only its digits;
            // for example an entry "priv25" gives "25", and an entry with no digits gives "" and
            // never matches.
            Turn=p.getString(privileges.get(i));
            serviceID=privileges.get(i).replaceAll("[^0-9]","");
            if (serviceID.equals("25")){
                // Only the exact value "false" hides the list. Any other value leaves it as it is,
                // and nothing here shows it again once it has been hidden by an earlier entry.
                if (Turn.equals("false")){
                    scrollView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void loadLanguage() {
        locale=new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config=new Configuration();
        config.locale=locale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
    }
    /**
     * Reads "key_lang" from the "lang" preferences and falls back to "ar" when nothing is stored.
     */
    private String getLangCode(){
        SharedPreferences pref=getSharedPreferences("lang",MODE_PRIVATE);
        return pref.getString("key_lang","ar");
    }

    /**
     * Copies the stored set into a new list, so callers never change the set held by
     * SharedPreferences. It returns an empty list when no set is stored. The order follows the
     * set's iteration order, which is unspecified; assign checks every entry, so the order does
     * not matter there.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences pref=getSharedPreferences("pref_privilage",MODE_PRIVATE);
        Set<String> entries = pref.getStringSet("arr_priviliage",null);
        ArrayList<String> privileges=new ArrayList<>();

        if(entries == null){
            return privileges;
        }

        return new ArrayList<>(entries);
    }
}
