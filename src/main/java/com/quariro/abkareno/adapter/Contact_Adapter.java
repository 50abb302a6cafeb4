/*
 * Fills a ListView row for each contact with a name, number and photo, and turns a tap on a row
 * into a charge request. The charge type is read once from the "pref_type_charge" preferences when
 * the adapter is built, and it is sent to air_charge along with the number. A later change to that
 * preference is therefore not seen by this adapter. Rows are recycled through a holder kept as the
 * view's tag.
 */
package com.quariro.abkareno.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quariro.abkareno.R;
import com.quariro.abkareno.activities.AirCharge.air_charge;
import com.quariro.abkareno.model.Contact_Model;

import java.util.ArrayList;

public class Contact_Adapter extends BaseAdapter {
    private Context context;
    private ArrayList<Contact_Model> arrayList;
    int key;

    public Contact_Adapter(Context context, ArrayList<Contact_Model> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // Defaults to 0 when no charge type has been stored.
        key = context.getSharedPreferences("pref_type_charge", Context.MODE_PRIVATE).getInt("key", 0);

    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Contact_Model getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Contact_Model model = arrayList.get(position);
        final ViewHodler v;
        // A new row is inflated only when no recycled one is offered. Otherwise the holder saved
        // in the tag gives the child views without new lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_view, parent, false);
            v = new ViewHodler();
            v.contactImage = convertView.findViewById(R.id.contactImage);
            v.contactName = convertView.findViewById(R.id.contactName);
            v.layout = convertView.findViewById(R.id.relative);
            v.contactNumber = convertView.findViewById(R.id.contactNumber);
            convertView.setTag(v);
        } else {
            v = (ViewHodler) convertView.getTag();
        }
        // Set again on every bind, replacing the earlier listener, so a recycled row's tap always
        // uses the model at the current position.
        v.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(model.getContactNumber()!=null&&!model.getContactNumber().equals("")){
                    Intent intent =new Intent(context, air_charge.class);
                    // number without spaces
                    String Number="";
                    // Removes only plain spaces, e.g. "010 123 4567" becomes "0101234567". Dashes,
                    // parentheses and a leading "+" are kept.
                    for (int i=0;i<model.getContactNumber().length();i++) {
                        if (model.getContactNumber().charAt(i)!=' ')
                        {
                         Number+=model.getContactNumber().charAt(i);
                        }
                    }
                    intent.putExtra("phoneN",Number);
                    intent.putExtra("key" ,key);
                    context.startActivity(intent);

                    // Shows the number as stored, with its spaces, not the stripped copy sent in
                    // the intent.
                    Toast.makeText(context, model.getContactNumber(), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.noNum), Toast.LENGTH_LONG).show();
                }

            }
        });
        // An empty or missing name is shown as "No Name".
        if (model.getContactName() != null && !model.getContactName().equals("")) {
            v.contactName.setText(model.getContactName());
        } else {
            v.contactName.setText("No Name");
        }
        if (model.getContactNumber() != null && !model.getContactNumber().equals("")) {
            v.contactNumber.setText(model.getContactNumber());
        } else {
            v.contactNumber.setText(context.getResources().getString(R.string.noNum));
        }


        // Every branch sets an image, so a recycled row never keeps the previous contact's photo.
        if (model.getContactPhoto() == null || model.getContactPhoto().equals("")) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile2);
            v.contactImage.setImageBitmap(bitmap);
        } else {
            // decodeFile returns null when the path cannot be read or decoded, and that case falls
            // back to the default profile image.
            Bitmap bitmap = BitmapFactory.decodeFile(model.getContactPhoto());
            if (bitmap != null) {
                v.contactImage.setImageBitmap(bitmap);
            } else {
                Bitmap bitmap2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile2);
                v.contactImage.setImageBitmap(bitmap2);
            }
        }

        return convertView;
    }

    private class ViewHodler {
        TextView contactName, contactNumber;
        ImageView contactImage;
        LinearLayout layout;

    }
}
