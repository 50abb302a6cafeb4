/*
 * Binds a list of HomeModel items into RecyclerView rows that show each item's text, and reports a
 * tap on a row's layout to a Click_Item listener by adapter position. The caller owns the list and
 * the listener. setlistner must be called before the first tap, because the click handler calls
 * click_item without a check.
 */
package com.quariro.abkareno.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quariro.abkareno.R;
import com.quariro.abkareno.model.HomeModel;

import java.util.ArrayList;

public class adapter_adminstrative_service extends RecyclerView.Adapter<adapter_adminstrative_service.ViewHolder> {
    Context context;
    ArrayList<HomeModel> arr;
    Click_Item click_item;

    public adapter_adminstrative_service(Context context, ArrayList<HomeModel> arr) {
        this.context = context;
        this.arr = arr;
    }

    /**
     * Replaces any earlier listener. Rows bound before the call still reach the new one, because
     * the field is read at tap time.
     */
    public void setlistner(Click_Item click_item) {
        this.click_item = click_item;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_adminstrative, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        viewHolder.txt.setText(arr.get(position).getText());
        viewHolder.c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time, so the listener must index the same
                // list the adapter was given.
                click_item.click(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView  txt;
        LinearLayout c;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt = itemView.findViewById(R.id.title_admin);
            c = itemView.findViewById(R.id.cardRecycle_admin);
        }
    }

    public interface Click_Item {
        void click(int pos);
    }
}
