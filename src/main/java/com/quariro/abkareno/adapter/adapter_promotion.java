/*
 * Shows promotions in a RecyclerView, one card for each Promotion, labelled with its key. A tapped
 * card sends its value and key to a clickPromotion listener. The listener is set through
 * setListener after construction and must be set before the first tap, because the click handler
 * calls it without a check.
 */
package com.quariro.abkareno.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quariro.abkareno.R;
import com.quariro.abkareno.model.Promotion;

import java.util.ArrayList;

public class adapter_promotion extends RecyclerView.Adapter<adapter_promotion.ViewHolder> {
    clickPromotion clickPromotion;
ArrayList<Promotion> promotionArrayList;
    Context context;

    public adapter_promotion(ArrayList<Promotion> promotionArrayList, Context context) {
        this.context = context;
        this.promotionArrayList = promotionArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_promotion, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
// Only the key is shown. The value stays hidden until a tap passes it on.
holder.textView_promotion.setText(promotionArrayList.get(position).getKey());

holder.cardView_promotion.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // The value comes first and the key second, so a promotion with key K and value V calls
        // clikPromo(V, K).
        clickPromotion.clikPromo(promotionArrayList.get(position).getValue(),promotionArrayList.get(position).getKey());
    }
});



    }

    @Override
    public int getItemCount() {
        return promotionArrayList.size();
    }
    public void setListener (clickPromotion listener) {
      // Replaces any earlier listener. The field is read at tap time, so cards that are already
      // bound use the new one.
      clickPromotion  = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView_promotion;
        CardView cardView_promotion;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textView_promotion = itemView.findViewById(R.id.textPromotion);
            cardView_promotion = itemView.findViewById(R.id.cardPromotion);
        }

    }
    public interface clickPromotion {
        void clikPromo(String value, String key);

    }
}
