/*
 * Shows the donation slides in a pager under a toolbar whose back arrow opens Home with the task
 * cleared.
 */
package com.quariro.abkareno.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.quariro.abkareno.R;
import com.quariro.abkareno.adapter.ViewPagerAdapter;

/**
 * The donation slides.
 */
public class Donations extends Screen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // open applies the saved language before the layout is set.
        open(R.layout.activity_donations, R.id.toolbar_donations, Home.class);
        ViewPager pager = findViewById(R.id.viewPager_donations);
        pager.setAdapter(new ViewPagerAdapter(this));
    }
}
