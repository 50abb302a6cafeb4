/*
 * Lists report entries in a RecyclerView, each row showing amount, note and time, with a detail
 * block of balances and commission that opens and closes when the note is tapped. A reprint button
 * appears only for certain transaction types. It passes the entry's reseller credit id to an
 * Interface_print listener, which the caller must set through setlistner before any tap. Each bind
 * resets the row's state, so recycled rows start collapsed.
 */
package com.quariro.abkareno.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quariro.abkareno.R;
import com.quariro.abkareno.model.New_Report;

import java.util.ArrayList;

public class adapter_newReports extends RecyclerView.Adapter<adapter_newReports.viewHolder> {

    ArrayList<New_Report> arrayList;
    Context context;
    Interface_print interface_p;

    public adapter_newReports(ArrayList<New_Report> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
    }

    public void setlistner(Interface_print interface_p) {
        this.interface_p = interface_p;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_new_report, parent, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final viewHolder holder, final int position) {

        // A one-element array lets the listener change the flag. At 0 the next tap shows lin_data,
        // and at 1 it hides it. The flag starts at 0 on every bind, with lin_data hidden to match.
        final int[] index = {0};
        holder.lin_data.setVisibility(View.GONE);
        holder.amount.setText(arrayList.get(position).getAmount());
        holder.note.setText(arrayList.get(position).getNotes());
        holder.date.setText(arrayList.get(position).getTime());
        holder.before.setText(arrayList.get(position).getNetBefore());
        holder.after.setText(arrayList.get(position).getNetAfter());
        holder.commission.setText(arrayList.get(position).getCommission());

        // Read once at bind time, so the reprint tap sends this row's id even if the list changes
        // before the tap.
        final String id = arrayList.get(position).getResellerCreditId();
        holder.note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only 0 and 1 ever occur, so the two branches just flip between them.
                if (index[0] == 1) {
                    holder.lin_data.setVisibility(View.GONE);
                    index[0] = 0;
                } else if (index[0] == 0) {
                    index[0] = 1;
                    holder.lin_data.setVisibility(View.VISIBLE);
                }
            }
        });
        holder.reprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // There is no null check, so a tap before setlistner has been called fails here.
                interface_p.click_item(id);
            }
        });


        // Each type is compared exactly except the Etisalat one, which matches any type containing
        // that text, e.g. "EtisalatPaymentRecordCash" also shows the button. A null type throws
        // here.
        if ( arrayList.get(position).getType().equals("KhadamatyPaymentRecord") ||
                arrayList.get(position).getType().equals("FinancialTransactions") ||
                arrayList.get(position).getType().equals("NewLandLine") ||
                arrayList.get(position).getType().equals("OrangeMoneyPokets") ||
                arrayList.get(position).getType().equals("BankEgypt") ||
                arrayList.get(position).getType().equals("DistriputerPaymentRecord") ||
                arrayList.get(position).getType().equals("MomkenPaymentRecord") ||
                arrayList.get(position).getType().equals("BillsCompany") ||
                arrayList.get(position).getType().equals("MomkenPaymentRecord") ||
                arrayList.get(position).getType().equals("Card") ||
                arrayList.get(position).getType().contains("EtisalatPaymentRecord")) {
            holder.reprint.setVisibility(View.VISIBLE);
        }else {
            // The else must set GONE explicitly, because a recycled holder may still show the
            // button from an earlier row.
            holder.reprint.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class viewHolder extends RecyclerView.ViewHolder {
        TextView note, date, amount, commission, before, after;
        LinearLayout lin_data;
        Button reprint;

        public viewHolder(@NonNull View itemView) {
            super(itemView);

            date = itemView.findViewById(R.id.date_new_report);
            note = itemView.findViewById(R.id.notes_new_report);
            after = itemView.findViewById(R.id.after_new_report);
            before = itemView.findViewById(R.id.balance_before_new_report);
            amount = itemView.findViewById(R.id.amount_new_report);
            commission = itemView.findViewById(R.id.commison_new_report);
            lin_data = itemView.findViewById(R.id.lin_data);
            reprint = itemView.findViewById(R.id.but_reprint);
        }
    }

    public interface Interface_print {
        void click_item(String id);
    }
}
