/*
 * Plays the device's part in Robolectric: it registers apps with the package manager, sets up the
 * contacts provider, answers activities a screen started for a result, and taps a posted
 * notification's slot views. Each picker helper consumes the screen's next started-for-result
 * intent, so calls must match the screen's requests one for one and in order.
 */
package com.ixlavan.notificationlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixlavan.notificationlauncher.data.DBHelper;
import com.ixlavan.notificationlauncher.models.ActionItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.HashMap;

import contacts.ContactsProvider;

/**
 * The host's part, for the start example and the tests: installed apps, the contacts provider,
 * the system pickers handing back a picked row, and a tap on a posted notification's slot.
 */
public class Host {

    /**
     * The slot images of a main screen row.
     */
    static final int[] ROW_VIEWS = {R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6};

    /**
     * Installs a launchable app whose icon is a bitmap filled with the given colour.
     */
    public static void installApp(String packageName, String label, int color) throws Exception {
        // Registering the package, the activity and its launcher filter is what makes the app
        // appear in the picker's launcher query.
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = packageName;
        // The component needs a class name, and the package name plus ".Main" keeps it unique per
        // app.
        activityInfo.name = packageName + ".Main";
        activityInfo.applicationInfo = packageInfo.applicationInfo;
        packageManager.installPackage(packageInfo);
        packageManager.addOrUpdateActivity(activityInfo);

        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(new ComponentName(packageName, activityInfo.name), filter);
        // 96 px square, so a saved app slot's icon reads back 96 px wide.
        Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        icon.eraseColor(color);
        packageManager.setApplicationIcon(packageName,
                new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), icon));
    }

    public static ActionItem action(int type, String label, String packageName, long contactId, String phoneNo) {
        ActionItem actionItem = new ActionItem();
        actionItem.setType(type);
        actionItem.setLabel(label);
        actionItem.setPackageName(packageName);
        // String.valueOf turns 0 into "0", never null; a test that wants no contact id sets null
        // afterwards.
        actionItem.setContactId(String.valueOf(contactId));
        actionItem.setPhoneNo(phoneNo);
        return actionItem;
    }

    /**
     * Saves a set as CreateNotification does, under a new notification id, and returns the id.
     */
    public static int save(HashMap<Integer, ActionItem> actionItems) {
        // Takes the next free id first, as a new set on the create screen does.
        int notificationId = MyApplication.getApp().getCount();
        DBHelper.getInstance().insertNotification(actionItems, notificationId);
        return notificationId;
    }

    public static ContactsProvider contacts() {
        // Registers the provider under the contacts authority, so resolver queries on
        // ContactsContract URIs reach it.
        return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /**
     * Taps a slot, then the action at the given index of the "Select action" dialog.
     */
    public static void chooseAction(CreateNotification activity, int slotId, int action) {
        // The tap opens the action dialog. The list click then goes to the most recent dialog with
        // a null view, since only the index matters.
        activity.findViewById(slotId).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, action, 0);
    }

    /**
     * A system contact picker: hands the picked row's URI back to the screen that asked.
     */
    public static void pick(Activity activity, Uri picked) {
        // Takes the screen's next started-for-result intent and answers it with the picked URI as
        // data.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /**
     * Runs the app picker that the screen started and taps the app with the given label.
     */
    public static void pickApp(Activity activity, String label) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Runs the real picker with the screen's request, so the slot number in it comes back in
        // the result.
        InstalledApplications picker = Robolectric.buildActivity(InstalledApplications.class, request).setup().get();
        int index = 0;
        // The picker refilled installedApps in onCreate, so the label's index there is the row to
        // tap; an unlisted label runs past the end and throws.
        while (!MyApplication.installedApps.get(index).getAppLabel().equals(label)) {
            index++;
        }
        ((ListView) picker.findViewById(R.id.appList)).performItemClick(null, index, 0);
        // Hands the picker's own result code and intent back to the screen.
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    public static boolean isPlaceholder(ImageView image) {
        // Drawables loaded from the same resource share one ConstantState, so equal states mean
        // the image still shows the placeholder.
        return image.getDrawable().getConstantState()
                == image.getResources().getDrawable(R.drawable.ic_placeholder).getConstantState();
    }

    /**
     * The intent each slot of a posted notification starts when tapped, null for an empty slot.
     */
    public static ArrayList<Intent> slotIntents(Notification notification) {
        // Applies the notification's RemoteViews to a real view tree so their click handlers can
        // be fired.
        View view = notification.contentView.apply(RuntimeEnvironment.getApplication(),
                new FrameLayout(RuntimeEnvironment.getApplication()));
        ArrayList<Intent> intents = new ArrayList<Intent>();
        for (int slotView : LauncherManager.SLOT_VIEWS) {
            // Cleared before each tap, so the activity read next is the one this slot started.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            // performClick returns false for a view with no click listener, so an empty slot
            // records null.
            boolean tapped = view.findViewById(slotView).performClick();
            intents.add(tapped ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() : null);
        }
        return intents;
    }
}
