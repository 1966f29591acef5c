/*
 * The set is saved by pressing the create screen's button rather than through Host.save, and the
 * main screen picks it up when it resumes. The create screen gets choice 0 plus the Maps app for
 * slot 1, and choice 1 plus Anna's phone row for slot 2. NATIVE graphics mode is what lets the
 * window be drawn into a bitmap with real pixels.
 */
package com.ixlavan.notificationlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import contacts.ContactsProvider;

/**
 * The start (not a test; the plain test run leaves it out): the host installs two apps and two
 * contacts, starts MainActivity as the launcher would, and a user saves one set through the
 * create screen. It prints the main screen and the posted notifications and writes
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host.installApp("com.example.maps", "Maps", Color.rgb(0x43, 0xA0, 0x47));
        Host.installApp("com.example.music", "Music", Color.rgb(0xE5, 0x39, 0x35));
        ContactsProvider contacts = Host.contacts();
        long anna = contacts.addContact("Anna Berg", "555-0101", "anna@example.com", null);
        contacts.addContact("Ben Ode", "555-0102", "ben@example.com", null);

        // setup takes the activity through create, start and resume, as a launch would.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.fab).performClick();
        // The create screen is built from the intent MainActivity started, so it receives whatever
        // extras the button put there.
        CreateNotification create = Robolectric.buildActivity(CreateNotification.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        Host.chooseAction(create, R.id.actionOne, 0);
        Host.pickApp(create, "Maps");
        Host.chooseAction(create, R.id.actionTwo, 1);
        // Anna's contact id doubles as her phone data row id because the contacts provider gives
        // both rows the contact's id.
        Host.pick(create, ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, anna));
        create.findViewById(R.id.fab).performClick();
        // Pausing and resuming makes the main screen read the saved sets again. Idling then lets
        // posted work finish before the rows are read.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + main.get().getSupportActionBar().getTitle());
        RecyclerView list = (RecyclerView) main.get().findViewById(R.id.recyclerView);
        for (int row = 0; row < list.getChildCount(); row++) {
            View rowView = list.getChildAt(row);
            StringBuilder line = new StringBuilder("Row " + (row + 1) + ":");
            // There are six slots, one per Host.ROW_VIEWS entry. A filled slot is reported by its
            // icon's intrinsic width.
            for (int slot = 0; slot < 6; slot++) {
                ImageView image = (ImageView) rowView.findViewById(Host.ROW_VIEWS[slot]);
                line.append(Host.isPlaceholder(image) ? " [placeholder]"
                        : " [" + image.getDrawable().getIntrinsicWidth() + "px icon]");
            }
            line.append(((Switch) rowView.findViewById(R.id.activeSwitch)).isChecked() ? " switch on" : " switch off");
            System.out.println(line);
        }
        NotificationManager notificationManager =
                (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : notificationManager.getActiveNotifications()) {
            // Each posted notification is printed with its slot intents, where null marks an empty
            // slot.
            System.out.println("Notification " + posted.getId() + ": " + Host.slotIntents(posted.getNotification()));
        }

        View screen = main.get().getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/main-screen.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture of the screen: " + file.getAbsolutePath());
    }
}
