package com.quariro.abkareno.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quariro.abkareno.R;
import com.quariro.abkareno.activities.AirCharge.category_airCharge;
import com.quariro.abkareno.activities.ChargeCards.category_chargeCard;

/**
 * Shown after a sale: keyR "1" air time, "2" a charge card; typeR the operator (1 to 4).
 * Says what was done and leads back to that operator list.
 */
public class Result extends Screen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean card = "2".equals(getIntent().getStringExtra("keyR"));
        final Class<?> list = card ? category_chargeCard.class : category_airCharge.class;
        open(R.layout.activity_result, R.id.toolbar_result, list);
        int[] names = card ? category_chargeCard.NAMES : category_airCharge.NAMES;
        String what = getString(names[getIntent().getIntExtra("typeR", 0) - 1]);
        ((TextView) findViewById(R.id.result_text)).setText(getString(R.string.operation_done, what));
        findViewById(R.id.btn_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startClear(list);
            }
        });
    }
}
