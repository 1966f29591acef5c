/*
 * Drives the create screen as a user would, under Robolectric, with an installed app and a
 * contacts provider. Each test picks an action for a slot, answers the picker, saves, then checks
 * the stored slot, its rebuilt intent and icon, and what was posted. Native graphics mode makes
 * the bitmaps real, so pixel colours and sizes can be checked.
 */
package com.ixlavan.notificationlauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import java.util.HashMap;

import contacts.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateNotificationTest {

    private CreateNotification create;
    /**
     * Contact row ids from the provider, used to build picked URIs and compared with the stored
     * contact id.
     */
    private long anna;
    private long ben;

    @Before
    public void setUp() throws Exception {
        Host.installApp("com.example.maps", "Maps", Color.GREEN);
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        ContactsProvider contacts = Host.contacts();
        // Ben has no photo and Anna has a 64 px one, so the tests can tell the photo path from the
        // letter tile.
        ben = contacts.addContact("Ben Ode", "555-0102", "ben@example.com", null);
        anna = contacts.addContact("Anna Berg", "555-0101", "anna@example.com", png.toByteArray());
        // setup takes the activity through create, start and resume, so its views exist before
        // each test taps them.
        create = Robolectric.buildActivity(CreateNotification.class).setup().get();
    }

    /**
     * Picks the contact row for slot 3, checks what the slot shows, saves and reads the set back.
     */
    private ActionItem pickContactAndSave(int action, Uri contentUri, String label) {
        // Slot 3, whose label and image are R.id.actionTextThree and R.id.image3.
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
        // Exactly one set with one slot, so this helper only fits tests that fill a single slot.
        assertEquals(1, saved.size());
        assertEquals(1, saved.get(0).getActionItems().size());
        return saved.get(0).getActionItems().get(0);
    }

    @Test
    public void launchAppIsPickedSavedAndPosted() {
        // Action index 0 launches an app, so it starts the app picker rather than a contact
        // picker.
        Host.chooseAction(create, R.id.actionOne, 0);
        Host.pickApp(create, "Maps");
        assertEquals("Launch Maps", ((TextView) create.findViewById(R.id.actionTextOne)).getText().toString());
        assertFalse(Host.isPlaceholder((ImageView) create.findViewById(R.id.image)));

        ActionItem saved = save();
        assertEquals(1, saved.getPosition());
        // The rebuilt launch intent is tied to the package, so a tap on the slot opens that app.
        assertEquals("com.example.maps", saved.getLaunchIntent().getPackage());
        NotificationManager notificationManager =
                (NotificationManager) create.getSystemService(Context.NOTIFICATION_SERVICE);
        // Saving also posted the set, so one notification is active.
        assertEquals(1, notificationManager.getActiveNotifications().length);
    }

    @Test
    public void callContact() {
        // Dialog index 1 is call; the label shows the contact's name and number on two lines.
        ActionItem saved = pickContactAndSave(1, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                "Call Anna Berg\n555-0101");
        assertEquals(Intent.ACTION_CALL, saved.getLaunchIntent().getAction());
        assertEquals("tel:555-0101", saved.getLaunchIntent().getDataString());
        // The stored contact id is the picked URI's row id, as text.
        assertEquals(String.valueOf(anna), saved.getContactId());
        // The red ring around the 64 px photo: centre (36, 36), radius 32.
        assertEquals(Color.RED, saved.getIcon().getPixel(68, 36));
    }

    @Test
    public void textContact() {
        ActionItem saved = pickContactAndSave(2, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                "Text Anna Berg\n555-0101");
        // Text uses SENDTO with an smsto URI rather than the call intent's tel URI.
        assertEquals(Intent.ACTION_SENDTO, saved.getLaunchIntent().getAction());
        assertEquals("smsto:555-0101", saved.getLaunchIntent().getDataString());
    }

    @Test
    public void emailContact() {
        ActionItem saved = pickContactAndSave(3, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                "Email Anna Berg\nanna@example.com");
        // The address goes into the EXTRA_EMAIL array, not the data URI, so two email slots differ
        // only in extras.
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
    public void appWithDrawnIconIsPickedAndRebuilt() {
        // A drawable that is not a bitmap, so saving must draw it into a bitmap of its own size:
        // 108 px in, 108 px out.
        GradientDrawable icon = new GradientDrawable();
        icon.setColor(Color.BLUE);
        icon.setSize(108, 108);
        shadowOf(create.getPackageManager()).setApplicationIcon("com.example.maps", icon);
        Host.chooseAction(create, R.id.actionOne, 0);
        Host.pickApp(create, "Maps");
        assertEquals(108, save().getIcon().getWidth());
    }

    @Test
    public void numberWithNoContactGetsLetterTile() {
        // No contact has this number, so the tile is drawn from the given text, 250 px wide.
        assertEquals(250, create.retrieveContactPhoto(create, "555-0199", "555-0199").getWidth());
        ActionItem call = Host.action(2, "555-0199", null, 0, "555-0199");
        // A null contact id sends the rebuild down the no-contact path; Host.action alone would
        // store "0".
        call.setContactId(null);
        HashMap<Integer, ActionItem> actionItems = new HashMap<Integer, ActionItem>();
        actionItems.put(1, call);
        Host.save(actionItems);
        // On read the 250 px tile gains the circle's 8 px margin: 250 + 8 = 258.
        assertEquals(258, DBHelper.getInstance().getNotificationItems().get(0).getActionItems().get(0).getIcon().getWidth());
    }

    @Test
    public void postedEmailSlotsKeepTheirOwnAddresses() {
        Host.chooseAction(create, R.id.actionOne, 3);
        Host.pick(create, ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Email.CONTENT_URI, anna));
        Host.chooseAction(create, R.id.actionTwo, 3);
        Host.pick(create, ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Email.CONTENT_URI, ben));
        // Posts under id 1 straight from the screen's slots, without saving.
        create.postNotification(1);

        Notification notification = shadowOf((NotificationManager) create.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        ArrayList<Intent> intents = Host.slotIntents(notification);
        // Each slot kept its own address. If both shared one PendingIntent, which ignores extras
        // when matching, the second update would have replaced the first's address.
        assertArrayEquals(new String[]{"anna@example.com"}, intents.get(0).getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"ben@example.com"}, intents.get(1).getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void emptySaveStoresNothingAndUpCloses() {
        create.findViewById(R.id.fab).performClick();
        // With no slot filled, the save button does nothing: the screen stays open and no set is
        // stored.
        assertFalse(create.isFinishing());
        assertTrue(DBHelper.getInstance().getNotificationItems().isEmpty());

        // Up closes the screen even though nothing was saved.
        create.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(create.isFinishing());
    }
}
