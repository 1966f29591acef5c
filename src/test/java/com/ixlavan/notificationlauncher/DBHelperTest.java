/*
 * Checks DBHelper's round trip without any screen. Sets saved through Host.save read back with
 * their slot positions, stored fields, rebuilt intents and icons, and an update changes only the
 * slots it is given, in only the set it names.
 */
package com.ixlavan.notificationlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import com.ixlavan.notificationlauncher.data.DBHelper;
import com.ixlavan.notificationlauncher.models.ActionItem;
import com.ixlavan.notificationlauncher.models.NotificationItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private long anna;

    @Before
    public void setUp() throws Exception {
        Host.installApp("com.example.maps", "Maps", Color.GREEN);
        Host.installApp("com.example.music", "Music", Color.RED);
        anna = Host.contacts().addContact("Anna Berg", "555-0101", null, null);
    }

    @Test
    public void savedSlotsReadBackRebuilt() {
        HashMap<Integer, ActionItem> actionItems = new HashMap<Integer, ActionItem>();
        actionItems.put(1, Host.action(1, "Maps", "com.example.maps", 0, null));
        // Slot 4 is filled while slots 2 and 3 stay empty; the read must not fill the gap.
        actionItems.put(4, Host.action(2, "Anna Berg", null, anna, "555-0101"));
        int notificationId = Host.save(actionItems);

        ArrayList<NotificationItem> saved = DBHelper.getInstance().getNotificationItems();
        assertEquals(1, saved.size());
        assertEquals(notificationId, saved.get(0).getNotificationId());
        assertTrue(saved.get(0).getActive());
        ArrayList<ActionItem> slots = saved.get(0).getActionItems();
        assertEquals(2, slots.size());
        // Slot 1 comes first, then slot 4, at list indices 0 and 1.
        assertEquals(1, slots.get(0).getPosition());
        assertEquals("Maps", slots.get(0).getLabel());
        assertEquals("com.example.maps", slots.get(0).getLaunchIntent().getPackage());
        // The app's 96 px bitmap icon from installApp, its size unchanged.
        assertEquals(96, slots.get(0).getIcon().getWidth());
        assertEquals(4, slots.get(1).getPosition());
        assertEquals(2, slots.get(1).getType());
        assertEquals("Anna Berg", slots.get(1).getLabel());
        assertEquals(Intent.ACTION_CALL, slots.get(1).getLaunchIntent().getAction());
        assertEquals("tel:555-0101", slots.get(1).getLaunchIntent().getDataString());
        // No photo: the 250 px letter tile inside the circle's 8 px margin.
        assertEquals(258, slots.get(1).getIcon().getWidth());
    }

    @Test
    public void updateWritesOnlyMappedSlotsOfItsSet() {
        HashMap<Integer, ActionItem> actionItems = new HashMap<Integer, ActionItem>();
        actionItems.put(1, Host.action(1, "Maps", "com.example.maps", 0, null));
        actionItems.put(2, Host.action(3, "Anna Berg", null, anna, "555-0101"));
        int first = Host.save(actionItems);
        // The same map is saved twice, so the two sets differ only by id.
        int second = Host.save(actionItems);
        assertNotEquals(first, second);

        HashMap<Integer, ActionItem> change = new HashMap<Integer, ActionItem>();
        change.put(2, Host.action(1, "Music", "com.example.music", 0, null));
        // Only slot 2 is in the map, so slot 1 of this set must keep Maps.
        DBHelper.updateNotification(change, second);

        ArrayList<NotificationItem> saved = DBHelper.getInstance().getNotificationItems();
        // The first set still has Anna Berg in slot 2; the test expects sets to come back in save
        // order.
        assertEquals("Anna Berg", saved.get(0).getActionItems().get(1).getLabel());
        assertEquals("Maps", saved.get(1).getActionItems().get(0).getLabel());
        assertEquals("com.example.music", saved.get(1).getActionItems().get(1).getLaunchIntent().getPackage());
        // The update leaves the set's active flag as it was.
        assertTrue(saved.get(1).getActive());
    }
}
