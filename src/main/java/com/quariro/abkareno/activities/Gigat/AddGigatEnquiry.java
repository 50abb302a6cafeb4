package com.quariro.abkareno.activities.Gigat;

import com.quariro.abkareno.R;
import com.quariro.abkareno.activities.Home;
import com.quariro.abkareno.activities.Screen;

/**
 * Opened from Home: its toolbar and its title.
 */
public class AddGigatEnquiry extends Screen {

    public AddGigatEnquiry() {
        super(R.string.add_gigat, Home.class);
    }
}
