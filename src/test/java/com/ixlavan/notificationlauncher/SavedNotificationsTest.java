/*
 * Drives the launcher's screens and notification posting under Robolectric against the two sets
 * saved in setUp. Each test reads state through three paths: the RecyclerView rows of
 * MainActivity, the NotificationManager's active notifications, and DBHelper's stored items.
 * Posting, the row switch and saving in the edit screen must all agree, so tests check both the
 * database and the posted notification after acting.
 */
package com.ixlavan.notificationlauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.ixlavan.notificationlauncher.data.DBAdapter;
import com.ixlavan.notificationlauncher.data.DBHelper;
import com.ixlavan.notificationlauncher.data.DBProvider;
import com.ixlavan.notificationlauncher.models.ActionItem;
import com.ixlavan.notificationlauncher.models.NotificationItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;

import contacts.ContactsProvider;

/**
 * The main screen, the posted notifications, the row switch and the edit screen, over two saved
 * sets: the first active (Maps in slot 1, call Anna in slot 3), the second switched off (Maps in
 * slot 2).
 */
@RunWith(RobolectricTestRunner.class)
public class SavedNotificationsTest {

    /**
     * Id that addContact gives Anna. The contacts provider gives her phone and email data rows
     * this same id, so the edit test also uses it to name her email row.
     */
    private long anna;
    /**
     * Ids that Host.save returns for the two sets. A posted notification carries its set's id as
     * its notification id.
     */
    private int first;
    private int second;
    private NotificationManager notificationManager;

    @Before
    public void setUp() throws Exception {
        Host.installApp("com.example.maps", "Maps", Color.GREEN);
        ContactsProvider contacts = Host.contacts();
        anna = contacts.addContact("Anna Berg", "555-0101", "anna@example.com", null);
        // Keys are slot numbers counted from 1, so the first set fills slots 1 and 3 and leaves
        // slot 2 empty.
        HashMap<Integer, ActionItem> actionItems = new HashMap<Integer, ActionItem>();
        actionItems.put(1, Host.action(1, "Maps", "com.example.maps", 0, null));
        actionItems.put(3, Host.action(2, "Anna Berg", null, anna, "555-0101"));
        first = Host.save(actionItems);
        // The same map is reused for the second set, which holds only Maps, in slot 2.
        actionItems.clear();
        actionItems.put(2, Host.action(1, "Maps", "com.example.maps", 0, null));
        second = Host.save(actionItems);
        // The second set is switched off through the content provider, matching rows by
        // NOTIFICATION_ID. This is why its row switch reads off and why posting leaves it out.
        ContentValues values = new ContentValues();
        values.put(DBAdapter.ACTIVE, false);
        MyApplication.getApp().getContentResolver().update(DBProvider.NOTIFICATION_CONTENT_URI, values,
                DBAdapter.NOTIFICATION_ID + "=?", new String[]{String.valueOf(second)});
        notificationManager = (NotificationManager) MyApplication.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private RecyclerView startMainScreen(ActivityController<MainActivity> main) {
        main.setup();
        // Idling the main looper runs the work the activity posted during setup, so the rows exist
        // before the test counts them.
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) main.get().findViewById(R.id.recyclerView);
    }

    /**
     * One flag per row image view, in Host.ROW_VIEWS order. A flag is true where the view shows
     * the empty-slot image.
     */
    private static boolean[] placeholders(View row) {
        boolean[] placeholders = new boolean[Host.ROW_VIEWS.length];
        for (int i = 0; i < Host.ROW_VIEWS.length; i++) {
            placeholders[i] = Host.isPlaceholder((ImageView) row.findViewById(Host.ROW_VIEWS[i]));
        }
        return placeholders;
    }

    @Test
    public void mainScreenListsSetsOpensCreateAndReadsAgainOnReturn() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        RecyclerView list = startMainScreen(main);
        assertEquals(2, list.getChildCount());
        // The row fills its image views in order, so Maps and Anna take the first two views even
        // though Anna sits in slot 3.
        assertArrayEquals(new boolean[]{false, false, true, true, true, true}, placeholders(list.getChildAt(0)));
        assertTrue(((Switch) list.getChildAt(0).findViewById(R.id.activeSwitch)).isChecked());
        assertArrayEquals(new boolean[]{false, true, true, true, true, true}, placeholders(list.getChildAt(1)));
        assertFalse(((Switch) list.getChildAt(1).findViewById(R.id.activeSwitch)).isChecked());

        // The create screen is only checked as the next started activity and is not run, so the
        // new set is saved directly below.
        main.get().findViewById(R.id.fab).performClick();
        assertEquals(CreateNotification.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        Host.save(new HashMap<Integer, ActionItem>());
        // Pausing and resuming makes the main screen read the sets again, so the list grows from 2
        // rows to 3.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void postingPutsUpEachActiveSetWithItsSlotIntents() {
        LauncherManager.postAllActiveNotifications();

        // There is only one notification because the second set was switched off in setUp.
        assertEquals(1, notificationManager.getActiveNotifications().length);
        Notification notification = notificationManager.getActiveNotifications()[0].getNotification();
        assertEquals(first, notificationManager.getActiveNotifications()[0].getId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The list is indexed by slot minus one, with null for an empty slot: slot 1 is Maps, slot
        // 2 is empty and slot 3 is a call to Anna's number.
        ArrayList<Intent> slots = Host.slotIntents(notification);
        assertEquals("com.example.maps", slots.get(0).getPackage());
        assertNull(slots.get(1));
        assertEquals(Intent.ACTION_CALL, slots.get(2).getAction());
        assertEquals("tel:555-0101", slots.get(2).getDataString());
    }

    @Test
    public void rowSwitchStoresAndCancelsOrReposts() {
        LauncherManager.postAllActiveNotifications();
        RecyclerView list = startMainScreen(Robolectric.buildActivity(MainActivity.class));
        View activeSwitch = list.getChildAt(0).findViewById(R.id.activeSwitch);

        // Turning the switch off stores ACTIVE as false and removes the notification. Turning it
        // back on stores true and posts again under the same id.
        activeSwitch.performClick();
        assertFalse(DBHelper.getInstance().getNotificationItems().get(0).getActive());
        assertEquals(0, notificationManager.getActiveNotifications().length);

        activeSwitch.performClick();
        assertTrue(DBHelper.getInstance().getNotificationItems().get(0).getActive());
        assertEquals(first, notificationManager.getActiveNotifications()[0].getId());
    }

    @Test
    public void rowOpensEditWhichReplacesOneSlotAndReposts() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        RecyclerView list = startMainScreen(main);
        list.getChildAt(0).performClick();
        Intent editIntent = shadowOf(main.get()).getNextStartedActivity();
        // The set id travels as the NOTIFICATION_ID extra; 0 is the default if the extra is
        // missing.
        assertEquals(first, editIntent.getIntExtra(DBAdapter.NOTIFICATION_ID, 0));

        EditNotification edit = Robolectric.buildActivity(EditNotification.class, editIntent).setup().get();
        assertEquals("Launch Maps", ((TextView) edit.findViewById(R.id.actionTextOne)).getText().toString());
        assertEquals("Call Anna Berg\n555-0101", ((TextView) edit.findViewById(R.id.actionTextThree)).getText().toString());
        Host.chooseAction(edit, R.id.actionThree, 3);
        // Anna's contact id serves as the email data row id because the contacts provider gives
        // both rows the contact's id.
        Host.pick(edit, ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Email.CONTENT_URI, anna));
        edit.findViewById(R.id.fab).performClick();
        assertTrue(edit.isFinishing());

        // Action items come back in slot order, so index 1 is the slot 3 item. Its type changed
        // while Maps in slot 1 stayed as it was.
        NotificationItem saved = DBHelper.getInstance().getNotificationItems().get(0);
        assertEquals("com.example.maps", saved.getActionItems().get(0).getPackageName());
        assertEquals(4, saved.getActionItems().get(1).getType());
        assertEquals(3, saved.getActionItems().get(1).getPosition());
        // Nothing was posted earlier in this test, so a notification here shows that saving posted
        // the set again.
        Intent email = Host.slotIntents(notificationManager.getActiveNotifications()[0].getNotification()).get(2);
        assertEquals("mailto:", email.getDataString());
        assertArrayEquals(new String[]{"anna@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
