package com.quariro.abkareno.activities.Channels;

import com.quariro.abkareno.R;
import com.quariro.abkareno.activities.Home;
import com.quariro.abkareno.activities.Screen;

/**
 * Opened from Home: its toolbar and its title.
 */
public class ChanelCategory extends Screen {

    public ChanelCategory() {
        super(R.string.channels, Home.class);
    }
}
