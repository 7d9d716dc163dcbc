/*
 * Adds one contact in two steps. It first inserts an empty raw contact to get its id, then adds
 * two data rows tied to that id: the display name and a work phone number.
 */
package com.fenlanor.openui.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Writes a contact to the phone's address book (needs WRITE_CONTACTS).
 */
public class ContactUtils {

    public static void addContact(Context context, String name, String phone) {
        // A null uri means the raw contact was not created, so no data rows are written.
        Uri rawUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        if (rawUri == null) {
            return;
        }
        // The returned uri ends in the new row id, which both data rows must carry.
        long rawId = Long.parseLong(rawUri.getLastPathSegment());

        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        // The same values object is cleared and refilled, so no name column is carried into the
        // phone row.
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }
}
