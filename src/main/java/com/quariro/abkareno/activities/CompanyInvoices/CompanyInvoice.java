package com.quariro.abkareno.activities.CompanyInvoices;

import com.quariro.abkareno.R;
import com.quariro.abkareno.activities.Home;
import com.quariro.abkareno.activities.Screen;

/**
 * Opened from Home: its toolbar and its title.
 */
public class CompanyInvoice extends Screen {

    public CompanyInvoice() {
        super(R.string.companyInvoices, Home.class);
    }
}
