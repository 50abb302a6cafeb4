package com.quariro.abkareno.activities;

import com.quariro.abkareno.R;

/**
 * Opened from Home: its toolbar and its title.
 */
public class AddSupscription extends Screen {

    public AddSupscription() {
        super(R.string.add_subscription, Home.class);
    }
}
