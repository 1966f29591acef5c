package com.ixlavan.notificationlauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlavan.notificationlauncher.data.DBHelper;
import com.ixlavan.notificationlauncher.models.ActionItem;
import com.ixlavan.notificationlauncher.models.NotificationItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import contacts.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateNotificationTest {

    private CreateNotification create;
    private long anna;

    @Before
    public void setUp() throws Exception {
        Host.installApp("com.example.maps", "Maps", Color.GREEN);
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        ContactsProvider contacts = Host.contacts();
        contacts.addContact("Ben Ode", "555-0102", null, null);
        anna = contacts.addContact("Anna Berg", "555-0101", "anna@example.com", png.toByteArray());
        create = Robolectric.buildActivity(CreateNotification.class).setup().get();
    }

    /**
     * Picks the contact row for slot 3, checks what the slot shows, saves and reads the set back.
     */
    private ActionItem pickContactAndSave(int action, Uri contentUri, String label) {
        Host.chooseAction(create, R.id.actionThree, action);
        Host.pick(create, ContentUris.withAppendedId(contentUri, anna));
        assertEquals(label, ((TextView) create.findViewById(R.id.actionTextThree)).getText().toString());
        assertFalse(Host.isPlaceholder((ImageView) create.findViewById(R.id.image3)));
        return save();
    }

    private ActionItem save() {
        create.findViewById(R.id.fab).performClick();
        assertTrue(create.isFinishing());
        ArrayList<NotificationItem> saved = DBHelper.getInstance().getNotificationItems();
        assertEquals(1, saved.size());
        assertEquals(1, saved.get(0).getActionItems().size());
        return saved.get(0).getActionItems().get(0);
    }

    @Test
    public void launchAppIsPickedSavedAndPosted() {
        Host.chooseAction(create, R.id.actionOne, 0);
        Host.pickApp(create, "Maps");
        assertEquals("Launch Maps", ((TextView) create.findViewById(R.id.actionTextOne)).getText().toString());
        assertFalse(Host.isPlaceholder((ImageView) create.findViewById(R.id.image)));

        ActionItem saved = save();
        assertEquals(1, saved.getPosition());
        assertEquals("com.example.maps", saved.getLaunchIntent().getPackage());
        NotificationManager notificationManager =
                (NotificationManager) create.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, notificationManager.getActiveNotifications().length);
    }

    @Test
    public void callContact() {
        ActionItem saved = pickContactAndSave(1, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                "Call Anna Berg\n555-0101");
        assertEquals(Intent.ACTION_CALL, saved.getLaunchIntent().getAction());
        assertEquals("tel:555-0101", saved.getLaunchIntent().getDataString());
        assertEquals(String.valueOf(anna), saved.getContactId());
    }

    @Test
    public void textContact() {
        ActionItem saved = pickContactAndSave(2, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                "Text Anna Berg\n555-0101");
        assertEquals(Intent.ACTION_SENDTO, saved.getLaunchIntent().getAction());
        assertEquals("smsto:555-0101", saved.getLaunchIntent().getDataString());
    }

    @Test
    public void emailContact() {
        ActionItem saved = pickContactAndSave(3, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                "Email Anna Berg\nanna@example.com");
        assertEquals("mailto:", saved.getLaunchIntent().getDataString());
        assertArrayEquals(new String[]{"anna@example.com"},
                saved.getLaunchIntent().getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void viewContactUsesItsPhoto() {
        ActionItem saved = pickContactAndSave(4, ContactsContract.Contacts.CONTENT_URI,
                "Anna Berg\nView contact details");
        assertEquals(Intent.ACTION_VIEW, saved.getLaunchIntent().getAction());
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, anna),
                saved.getLaunchIntent().getData());
        // The 64 px photo, with the circle's 8 px margin, rather than the 250 px letter tile.
        assertEquals(72, saved.getIcon().getWidth());
    }

    @Test
    public void emptySaveStoresNothingAndUpCloses() {
        create.findViewById(R.id.fab).performClick();
        assertFalse(create.isFinishing());
        assertTrue(DBHelper.getInstance().getNotificationItems().isEmpty());

        create.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(create.isFinishing());
    }
}
