/*
 * Charge-card operator list: each row opens charge_cards with the operator's number, 1 to 4, in
 * "key_card".
 */
package com.quariro.abkareno.activities.ChargeCards;

import com.quariro.abkareno.R;
import com.quariro.abkareno.activities.OperatorList;

/**
 * Charge cards: the operator whose cards are sold.
 */
public class category_chargeCard extends OperatorList {
    /**
     * Also read by Result, which shows NAMES[typeR - 1] after a card sale.
     */
    public static final int[] NAMES = {R.string.card_vod, R.string.card_orange, R.string.card_etislat, R.string.card_we};

    public category_chargeCard() {
        super(R.string.Shipping_Cards, NAMES, charge_cards.class, "key_card");
    }
}
