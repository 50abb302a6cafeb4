/*
 * Fills RecyclerView rows, each a cut-corner view with an icon and a title from a HomeModel, and
 * reports a tap to a Click_Item listener by position. The caller supplies the list and must call
 * setlistner before the first tap, because the handler calls it without a check. getItemId returns
 * the position, so an item's id changes when items move.
 */
package com.quariro.abkareno.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.florent37.shapeofview.shapes.CutCornerView;
import com.quariro.abkareno.R;
import com.quariro.abkareno.model.HomeModel;

import java.util.ArrayList;

public class adapter_recycle_home extends RecyclerView.Adapter<adapter_recycle_home.ViewHolder> {
    Context context;
    ArrayList<HomeModel> arr;
    Click_Item click_item;
    int width;

    public adapter_recycle_home(Context context, ArrayList<HomeModel> arr, int width) {
        this.context = context;
        this.arr = arr;
        this.width = width;
    }


    public void setlistner(Click_Item click_item) {
        this.click_item = click_item;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_home, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        viewHolder.txt.setText(arr.get(position).getText());
         // getDrawable must return a drawable resource id, because setImageResource looks it up in
         // the app's resources.
         viewHolder.img.setImageResource(arr.get(position).getDrawable());

        // The listener sits on the cut-corner view, so taps outside it in the row are not
        // reported.
        viewHolder.c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is fixed at bind time, so the listener should index the list as it
                // was then.
                click_item.click(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView txt;
        CutCornerView c;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.ivPic);
            txt = itemView.findViewById(R.id.tvTitle);
            c = itemView.findViewById(R.id.cardRecycle);
        }
    }

    public interface Click_Item {
        void click(int pos);
    }
}
