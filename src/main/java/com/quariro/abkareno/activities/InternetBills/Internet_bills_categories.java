package com.quariro.abkareno.activities.InternetBills;

import com.quariro.abkareno.R;
import com.quariro.abkareno.activities.Home;
import com.quariro.abkareno.activities.Screen;

/**
 * Opened from Home: its toolbar and its title.
 */
public class Internet_bills_categories extends Screen {

    public Internet_bills_categories() {
        super(R.string.internet_bills, Home.class);
    }
}
