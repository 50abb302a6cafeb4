package com.quariro.abkareno.activities;

import com.quariro.abkareno.R;

/**
 * Opened from Home: its toolbar and its title.
 */
public class Mobile_bills extends Screen {

    public Mobile_bills() {
        super(R.string.mobile_bills, Home.class);
    }
}
