/*
 * Shows four operator rows whose title, names and target screen come from the subclass's
 * constructor. A tap starts that screen with the operator's position as an int extra. The names
 * array needs at least four entries, one per row, in the order of the row ids: Vodafone, Orange,
 * Etisalat, WE.
 */
package com.quariro.abkareno.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quariro.abkareno.R;

/**
 * The four mobile operators, each opening the sale screen with its number (1 to 4) in the extra key.
 */
public class OperatorList extends Screen {
    private final int title;
    private final int[] names;
    private final Class<?> sale;
    /**
     * Name of the extra the sale screen reads, such as "key" or "key_card".
     */
    private final String key;

    protected OperatorList(int title, int[] names, Class<?> sale, String key) {
        this.title = title;
        this.names = names;
        this.sale = sale;
        this.key = key;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        open(R.layout.activity_operators, R.id.toolbar_operators, Home.class);
        ((TextView) findViewById(R.id.title_operators)).setText(title);
        int[] rows = {R.id.operator_vodafone, R.id.operator_orange, R.id.operator_etisalat, R.id.operator_we};
        int[] texts = {R.id.text_vodafone, R.id.text_orange, R.id.text_etisalat, R.id.text_we};
        for (int i = 0; i < rows.length; i++) {
            // Copied into a final local for each row, so each listener keeps its own number: the
            // first row sends 1 and the fourth sends 4.
            final int operator = i + 1;
            ((TextView) findViewById(texts[i])).setText(names[i]);
            findViewById(rows[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OperatorList.this, sale);
                    intent.putExtra(key, operator);
                    startActivity(intent);
                }
            });
        }
    }
}
