package com.quariro.abkareno.activities.FinancialTransaction;

import com.quariro.abkareno.R;
import com.quariro.abkareno.activities.Home;
import com.quariro.abkareno.activities.Screen;

/**
 * Opened from Home: its toolbar and its title.
 */
public class Financial_transactions_category extends Screen {

    public Financial_transactions_category() {
        super(R.string.Financial_transactions, Home.class);
    }
}
