/*
 * Lists receipts in a RecyclerView with name, value, order number, agent id and a photo loaded by
 * Picasso. Each bind reads the receipt at that position and fills the holder's views. In a layout
 * without an agentName view, the agent label is hidden instead. There is no tap handling.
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

import com.quariro.abkareno.R;
import com.quariro.abkareno.model.receipts;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class adapter_receipts extends RecyclerView.Adapter<adapter_receipts.Holder> {

    Context context;
ArrayList<receipts> arr_receipts;

    public adapter_receipts(Context context, ArrayList<receipts> arr_receipts) {
        this.context = context;
        this.arr_receipts = arr_receipts;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_recipts,viewGroup,false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int i) {
        receipts receipts=arr_receipts.get(i);
        holder.name.setText(receipts.getName());
        // Appending "" gives the value's String form, so setText receives text.
        holder.value.setText(receipts.getValue()+"");
        holder.orderNo.setText(receipts.getOrderNo());
        // This tests whether the agentName view exists in the layout, not whether the receipt has
        // an agent; without it, its label is hidden.
        if (holder.agentName==null){
            holder.nameAgent.setVisibility(View.GONE);
        }else {
            // The agentName view is filled with the receipt's agent id.
            holder.agentName.setText(receipts.getAgentId());
        }

        // Picasso loads the photo in the background and sets it when it is ready. A new load into
        // the same ImageView replaces the earlier request, so a recycled row does not get the
        // previous receipt's photo late.
        Picasso.with(context).load(receipts.getPhoto()).into(holder.image);

    }

    @Override
    public int getItemCount() {
        return arr_receipts.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        TextView name,value,orderNo,agentName,nameAgent;
        ImageView image;

        public Holder(@NonNull View itemView) {
            super(itemView);
            agentName=itemView.findViewById(R.id.agentName);
            name=itemView.findViewById(R.id.receptName);
            orderNo=itemView.findViewById(R.id.orderNo);
            value=itemView.findViewById(R.id.valueReceipt);
            image=itemView.findViewById(R.id.receipt_photo);
            nameAgent=itemView.findViewById(R.id.nameAgent);
        }
    }
}
