/*
 * Air-time operator list: each row opens air_charge with the operator's number in "key".
 */
package com.quariro.abkareno.activities.AirCharge;

import com.quariro.abkareno.R;
import com.quariro.abkareno.activities.OperatorList;

/**
 * Air time: the operator to charge for.
 */
public class category_airCharge extends OperatorList {
    /**
     * Result names the sold operator by NAMES[typeR - 1], so this order must match the rows.
     */
    public static final int[] NAMES = {R.string.charge_vod, R.string.charge_orange, R.string.charge_etisalt, R.string.charge_we};

    public category_airCharge() {
        super(R.string.Air_charging, NAMES, air_charge.class, "key");
    }
}
