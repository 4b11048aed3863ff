package com.welvalix.work.deposit;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.welvalix.work.Phone;

import org.robolectric.Robolectric;

/**
 * The phone's contacts app for a test: one contact, id 7, 赵刚 with one number. It answers the
 * picked contact's Uri (content://contacts/people/7) and the phone rows of that contact.
 */
public class Contacts extends Phone.Provider {
    static final Uri PICKED = Uri.parse("content://contacts/people/7");

    static void install() {
        Robolectric.setupContentProvider(Contacts.class, "contacts");
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if ("contacts".equals(uri.getAuthority()) && "7".equals(uri.getLastPathSegment())) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name"});
            c.addRow(new Object[]{"7", "赵刚"});
            return c;
        }
        MatrixCursor c = new MatrixCursor(new String[]{"contact_id", "data1"});
        if (uri.getPath().endsWith("/phones") && "contact_id=7".equals(selection)) c.addRow(new Object[]{"7", "13655556666"});
        return c;
    }
}
