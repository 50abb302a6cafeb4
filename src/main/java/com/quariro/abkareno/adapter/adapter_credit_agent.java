/*
 * Shows one RecyclerView row for each credit_agent, with its center name, center number and
 * credit. The list is read on each bind, so the caller's changes appear once it notifies the
 * adapter. No tap handling is set.
 */
package com.quariro.abkareno.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quariro.abkareno.R;
import com.quariro.abkareno.model.credit_agent;

import java.util.ArrayList;

public class adapter_credit_agent extends RecyclerView.Adapter<adapter_credit_agent.Holder> {

    Context context;
    ArrayList<credit_agent> arr;

    public adapter_credit_agent(Context context, ArrayList<credit_agent> arr) {
        this.context = context;
        this.arr = arr;

    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching the row to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_credit_agent, viewGroup, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int i) {
        credit_agent object = arr.get(i);
        holder.centerName.setText(object.getCenterName());
        // Appending "" turns each value into its String form, e.g. 250 becomes "250", so setText
        // always receives text.
        holder.centerNum.setText(object.getCenterNumber() + "");
        holder.credit.setText(object.getCreadit() + "");

    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        TextView centerName, centerNum, credit;

        public Holder(@NonNull View itemView) {
            super(itemView);
            centerName = itemView.findViewById(R.id.CenterName);
            centerNum = itemView.findViewById(R.id.CenterNumber);
            credit = itemView.findViewById(R.id.creadit);
        }
    }
}
