/*
 * Answers contact queries from contacts kept in a list. Unlike the platform contacts provider, it
 * ignores selection, selectionArgs and sortOrder. It also gives a phone or email data row the
 * contact's own id as _id, not a separate data row id.
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;

/**
 * Stand-in for Android's contacts provider (authority com.android.contacts), which Robolectric does
 * not have. It holds the contacts its caller adds and answers only the queries the app makes: a
 * picked phone or email data row, a picked contact row, phone lookup by number, email lookup by
 * address and a contact's photo. Each contact has at most one phone and one email data row, and both
 * rows take the contact's id as their _id. Register it with Robolectric.setupContentProvider.
 */
public class ContactsProvider extends ContentProvider {

    private static final int CONTACT = 1;
    private static final int PHOTO = 2;
    private static final int PHONE = 3;
    private static final int EMAIL = 4;
    private static final int PHONE_LOOKUP = 5;
    private static final int EMAIL_LOOKUP = 6;

    private static final String[] COLUMNS = {ContactsContract.Contacts._ID, ContactsContract.Data.CONTACT_ID,
            ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI, ContactsContract.Data.DATA1};

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final ArrayList<Object[]> contacts = new ArrayList<Object[]>();

    @Override
    public boolean onCreate() {
        uriMatcher.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
        uriMatcher.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
        uriMatcher.addURI(ContactsContract.AUTHORITY, "data/phones/#", PHONE);
        uriMatcher.addURI(ContactsContract.AUTHORITY, "data/emails/#", EMAIL);
        uriMatcher.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        uriMatcher.addURI(ContactsContract.AUTHORITY, "data/emails/filter/*", EMAIL_LOOKUP);
        return true;
    }

    /**
     * Adds a contact; phone, email and photo (encoded image bytes) may be null. Returns its id.
     */
    public long addContact(String name, String phone, String email, byte[] photo) {
        long id = contacts.size() + 1;
        contacts.add(new Object[]{id, name, phone, email, photo});
        return id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String key = match == PHOTO ? uri.getPathSegments().get(1) : uri.getLastPathSegment();
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] contact : contacts) {
            String phone = (String) contact[2];
            String email = (String) contact[3];
            byte[] photo = (byte[]) contact[4];
            boolean sameId = contact[0].toString().equals(key);
            boolean found;
            switch (match) {
                case PHOTO:
                    found = sameId && photo != null;
                    break;
                case PHONE:
                    found = sameId && phone != null;
                    break;
                case EMAIL:
                    found = sameId && email != null;
                    break;
                case PHONE_LOOKUP:
                    found = phone != null && PhoneNumberUtils.compare(phone, key);
                    break;
                case EMAIL_LOOKUP:
                    found = key.equalsIgnoreCase(email);
                    break;
                default:
                    found = sameId;
            }
            if (!found) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                if (column.equals(ContactsContract.Contacts._ID) || column.equals(ContactsContract.Data.CONTACT_ID)) {
                    row[i] = contact[0];
                } else if (column.equals(ContactsContract.Contacts.DISPLAY_NAME)) {
                    row[i] = contact[1];
                } else if (column.equals(ContactsContract.Contacts.PHOTO_URI) && photo != null) {
                    row[i] = "content://" + ContactsContract.AUTHORITY + "/contacts/" + contact[0] + "/photo";
                } else if (column.equals(ContactsContract.Data.DATA1)) {
                    row[i] = match == EMAIL || match == EMAIL_LOOKUP ? email : phone;
                } else if (column.equals(ContactsContract.CommonDataKinds.Photo.PHOTO)) {
                    row[i] = photo;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting throws in this stub, unlike the platform provider, which accepts inserts.
        // Updates and deletes below likewise throw, where the platform provider carries them out.
        throw new UnsupportedOperationException("Contacts are added with addContact");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app never updates contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app never deletes contacts");
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, whereas the platform provider returns a MIME type for each of
        // its URIs.
        return null;
    }
}
