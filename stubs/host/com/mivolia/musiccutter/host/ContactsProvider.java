/*
 * Stands in for Android's contacts provider (authority "com.android.contacts", ContactsContract),
 * which Robolectric does not have: contacts, their phone numbers, phone lookup by number, the
 * update of a contact's custom ringtone through its lookup URI and the deletion of contacts. Kept
 * in an in-memory SQLite database.
 */
package com.mivolia.musiccutter.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.UUID;

public class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1;
    private static final int CONTACTS_LOOKUP_ID = 2;
    private static final int PHONES = 3;
    private static final int PHONE_LOOKUP = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*/#", CONTACTS_LOOKUP_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteDatabase db;

    /**
     * A phone row keeps the digits of its number for the lookup by number.
     */
    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, "
                + "lookup TEXT, custom_ringtone TEXT)");
        db.execSQL("CREATE TABLE phones (contact_id INTEGER, data1 TEXT, photo_thumb_uri TEXT, digits TEXT)");
        return true;
    }

    /**
     * Enters a contact with its phone numbers and returns the contact's id.
     */
    public long addContact(String name, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        contact.put(ContactsContract.Contacts.LOOKUP_KEY, UUID.randomUUID().toString());
        long id = db.insert("contacts", null, contact);
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            phone.put("digits", digits(number));
            db.insert("phones", null, phone);
        }
        return id;
    }

    /**
     * A phone lookup gives the contacts that have a number with the same digits.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONE_LOOKUP:
                return db.query("contacts JOIN phones ON contact_id = _id", projection,
                        DatabaseUtils.concatenateWhere(selection, "digits = ?"),
                        DatabaseUtils.appendSelectionArgs(selectionArgs,
                                new String[] {digits(uri.getLastPathSegment())}),
                        null, null, sortOrder);
            default:
                return null;
        }
    }

    /**
     * Updates the contact that a lookup URI (contacts/lookup/<key>/<id>) names by its key.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != CONTACTS_LOOKUP_ID) return 0;
        return db.update("contacts", values, DatabaseUtils.concatenateWhere(selection, "lookup = ?"),
                DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getPathSegments().get(2)}));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Deletes contacts; a phone lookup no longer finds their numbers.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return MATCHER.match(uri) == CONTACTS ? db.delete("contacts", selection, selectionArgs) : 0;
    }

    private static String digits(String number) {
        return number.replaceAll("[^0-9]", "");
    }
}
