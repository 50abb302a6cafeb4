package com.quariro.abkareno.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.quariro.abkareno.R;

/**
 * The screens' wait dialog, the printer-error dialog, and the reading of a stored privilege entry.
 */
public class progressDialog {
    private final Context context;
    private ProgressDialog dialog;

    public progressDialog(Context context) {
        this.context = context;
    }

    public void ShowProgressDialog(boolean cancelable) {
        HideProgressDialog();
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(context.getString(R.string.please_wait));
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void HideProgressDialog() {
        if (dialog != null && dialog.isShowing() && !((Activity) context).isFinishing()) {
            dialog.dismiss();
        }
    }

    /** tells that the receipt could not be printed */
    public void Diaolg_erro(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.printer_error))
                .setPositiveButton(context.getString(R.string.done), null)
                .show();
    }

    /** a privilege entry is stored as ServiceId followed by TurnOn ("25false"): this gives "false" */
    public String getString(String entry) {
        return entry.replaceAll("[0-9]", "");
    }
}
