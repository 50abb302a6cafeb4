package com.quariro.abkareno.activities.LandPhone;

import com.quariro.abkareno.R;
import com.quariro.abkareno.activities.Screen;

/**
 * Opened from CategoryLandPhone: its toolbar and its title.
 */
public class Land_phone_bill extends Screen {

    public Land_phone_bill() {
        super(R.string.land_Phone_Bill, CategoryLandPhone.class);
    }
}
