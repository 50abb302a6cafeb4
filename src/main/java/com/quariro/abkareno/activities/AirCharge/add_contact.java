/*
 * Reads every phone number in the device's contacts, sorted by display name, and copies each
 * thumbnail into the cache. The result is shown in a list whose adapter starts the air-time sale.
 * The operator number arrives as the extra "key" and is saved before the list is built, so the
 * adapter can read it.
 */
package com.quariro.abkareno.activities.AirCharge;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.quariro.abkareno.R;
import com.quariro.abkareno.activities.Screen;
import com.quariro.abkareno.adapter.Contact_Adapter;
import com.quariro.abkareno.model.Contact_Model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The phone's contacts; a tapped one opens air_charge for the operator it came from (extra "key",
 * kept in "pref_type_charge" for Contact_Adapter) with the contact's number.
 */
public class add_contact extends Screen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        open(R.layout.activity_add_contact, R.id.toolbar_contacts, null);
        // Defaults to 0 when the screen is opened without an operator.
        int key = getIntent().getIntExtra("key", 0);
        getSharedPreferences("pref_type_charge", MODE_PRIVATE).edit().putInt("key", key).apply();
        ArrayList<Contact_Model> contacts = new ArrayList<>();
        // Columns are read by position: 0 is the name, 1 the number and 2 the thumbnail URI.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        // A null cursor leaves the list empty instead of failing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // contacts.size() before the add is this contact's index, so the first photo goes
                // to "contact0", the second to "contact1", and so on; a later opening overwrites
                // the same files.
                contacts.add(new Contact_Model(text(cursor, 0), text(cursor, 1), photo(cursor.getString(2), contacts.size())));
            }
            cursor.close();
        }
        ListView list = findViewById(R.id.list_contacts);
        list.setAdapter(new Contact_Adapter(this, contacts));
    }

    private static String text(Cursor cursor, int column) {
        String text = cursor.getString(column);
        // Null columns become empty strings, so the model always gets text.
        return text == null ? "" : text;
    }

    /** Contact_Adapter decodes the photo from a file, so the thumbnail is copied to one */
    private String photo(String uri, int n) {
        // Having no thumbnail, or any failure while copying, yields "", which the adapter receives
        // in place of a path.
        if (uri == null) return "";
        File file = new File(getCacheDir(), "contact" + n);
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(uri)); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB blocks until read reports the end of the stream; try-with-resources
            // closes both streams either way.
            for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
            return file.getPath();
        } catch (Exception e) {
            return "";
        }
    }
}
