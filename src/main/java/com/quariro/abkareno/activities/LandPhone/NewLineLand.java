package com.quariro.abkareno.activities.LandPhone;

import com.quariro.abkareno.R;
import com.quariro.abkareno.activities.Screen;

/**
 * Opened from CategoryLandPhone: its toolbar and its title.
 */
public class NewLineLand extends Screen {

    public NewLineLand() {
        super(R.string.new_land_line, CategoryLandPhone.class);
    }
}
