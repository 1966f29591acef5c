/*
 * Converts between in-memory notification sets and rows of the notification table, reached through
 * the content resolver at DBProvider.NOTIFICATION_CONTENT_URI. Writing keeps only the plain fields
 * of each action slot, serialised with Gson as a DBItem into one of six JSON columns. Reading
 * reverses that and rebuilds what was not stored, the launch intent and the icon, from the slot's
 * type. Type 1 is an app, 2 a call, 3 a text, 4 an email and 5 a contact view. App slots use the
 * app's icon; every other type gets a round contact photo or an initials image.
 */
package com.ixlavan.notificationlauncher.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.ixlavan.notificationlauncher.MyApplication;
import com.ixlavan.notificationlauncher.R;
import com.ixlavan.notificationlauncher.models.ActionItem;
import com.ixlavan.notificationlauncher.models.DBItem;
import com.ixlavan.notificationlauncher.models.NotificationItem;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper {

    /**
     * An eager singleton. Besides this instance, the class holds only the static package manager
     * below.
     */
    private static DBHelper ourInstance = new DBHelper();

    /**
     * Read once when the class loads, so the application object from MyApplication.getApp must
     * already exist the first time DBHelper is used.
     */
    private static PackageManager packageManager = MyApplication.getApp().getPackageManager();

    public static DBHelper getInstance() {
        return ourInstance;
    }

    private DBHelper() {
    }

    /**
     * Inserts a new active row whose sort order equals the notification id, so lists read later
     * come out in id order. Map keys 1 to 6 select ACTION_ONE to ACTION_SIX, and any other key is
     * ignored. A missing key leaves that column null, which reads back as an empty slot.
     */
    public void insertNotification(HashMap<Integer, ActionItem> actionItems, int notificationId) {
        DBItem dbItem;
        Gson gson = new Gson();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DBAdapter.NOTIFICATION_ID, notificationId);
        contentValues.put(DBAdapter.NOTIFICATION_ORDER, notificationId);
        contentValues.put(DBAdapter.ACTIVE, true);

        // Only the plain fields go into the DBItem. getActionItem rebuilds the intent and the icon
        // when the row is read.
        if (actionItems.containsKey(1)) {
            dbItem = new DBItem();
            dbItem.setType(actionItems.get(1).getType());
            dbItem.setPackageName(actionItems.get(1).getPackageName());
            dbItem.setLabel(actionItems.get(1).getLabel());
            dbItem.setContactId(actionItems.get(1).getContactId());
            dbItem.setPhoneNo(actionItems.get(1).getPhoneNo());
            dbItem.setEmailAddress(actionItems.get(1).getEmailAddress());
            String jsonString = gson.toJson(dbItem, DBItem.class);
            contentValues.put(DBAdapter.ACTION_ONE, jsonString);
        }

        if (actionItems.containsKey(2)) {
            dbItem = new DBItem();
            dbItem.setType(actionItems.get(2).getType());
            dbItem.setPackageName(actionItems.get(2).getPackageName());
            dbItem.setLabel(actionItems.get(2).getLabel());
            dbItem.setContactId(actionItems.get(2).getContactId());
            dbItem.setPhoneNo(actionItems.get(2).getPhoneNo());
            dbItem.setEmailAddress(actionItems.get(2).getEmailAddress());
            String jsonString = gson.toJson(dbItem, DBItem.class);
            contentValues.put(DBAdapter.ACTION_TWO, jsonString);
        }

        if (actionItems.containsKey(3)) {
            dbItem = new DBItem();
            dbItem.setType(actionItems.get(3).getType());
            dbItem.setPackageName(actionItems.get(3).getPackageName());
            dbItem.setLabel(actionItems.get(3).getLabel());
            dbItem.setContactId(actionItems.get(3).getContactId());
            dbItem.setPhoneNo(actionItems.get(3).getPhoneNo());
            dbItem.setEmailAddress(actionItems.get(3).getEmailAddress());
            String jsonString = gson.toJson(dbItem, DBItem.class);
            contentValues.put(DBAdapter.ACTION_THREE, jsonString);
        }

        if (actionItems.containsKey(4)) {
            dbItem = new DBItem();
            dbItem.setType(actionItems.get(4).getType());
            dbItem.setPackageName(actionItems.get(4).getPackageName());
            dbItem.setLabel(actionItems.get(4).getLabel());
            dbItem.setContactId(actionItems.get(4).getContactId());
            dbItem.setPhoneNo(actionItems.get(4).getPhoneNo());
            dbItem.setEmailAddress(actionItems.get(4).getEmailAddress());
            String jsonString = gson.toJson(dbItem, DBItem.class);
            contentValues.put(DBAdapter.ACTION_FOUR, jsonString);
        }

        if (actionItems.containsKey(5)) {
            dbItem = new DBItem();
            dbItem.setType(actionItems.get(5).getType());
            dbItem.setPackageName(actionItems.get(5).getPackageName());
            dbItem.setLabel(actionItems.get(5).getLabel());
            dbItem.setContactId(actionItems.get(5).getContactId());
            dbItem.setPhoneNo(actionItems.get(5).getPhoneNo());
            dbItem.setEmailAddress(actionItems.get(5).getEmailAddress());
            String jsonString = gson.toJson(dbItem, DBItem.class);
            contentValues.put(DBAdapter.ACTION_FIVE, jsonString);
        }

        if (actionItems.containsKey(6)) {
            dbItem = new DBItem();
            dbItem.setType(actionItems.get(6).getType());
            dbItem.setPackageName(actionItems.get(6).getPackageName());
            dbItem.setLabel(actionItems.get(6).getLabel());
            dbItem.setContactId(actionItems.get(6).getContactId());
            dbItem.setPhoneNo(actionItems.get(6).getPhoneNo());
            dbItem.setEmailAddress(actionItems.get(6).getEmailAddress());
            String jsonString = gson.toJson(dbItem, DBItem.class);
            contentValues.put(DBAdapter.ACTION_SIX, jsonString);
        }

        MyApplication.getApp().getContentResolver().insert(
                DBProvider.NOTIFICATION_CONTENT_URI, contentValues);
    }

    /**
     * Rewrites action columns on every row with this notification id. Only keys present in the map
     * are written, so a slot left out keeps the JSON it already held and does not become null. The
     * active flag and the order are never touched.
     */
    public static void updateNotification(HashMap<Integer, ActionItem> actionItems, int notificationId) {
        DBItem dbItem;
        Gson gson = new Gson();
        ContentValues contentValues = new ContentValues();
        if (actionItems.containsKey(1)) {
            dbItem = new DBItem();
            dbItem.setType(actionItems.get(1).getType());
            dbItem.setPackageName(actionItems.get(1).getPackageName());
            dbItem.setLabel(actionItems.get(1).getLabel());
            dbItem.setContactId(actionItems.get(1).getContactId());
            dbItem.setPhoneNo(actionItems.get(1).getPhoneNo());
            dbItem.setEmailAddress(actionItems.get(1).getEmailAddress());
            String jsonString = gson.toJson(dbItem, DBItem.class);
            contentValues.put(DBAdapter.ACTION_ONE, jsonString);
        }

        if (actionItems.containsKey(2)) {
            dbItem = new DBItem();
            dbItem.setType(actionItems.get(2).getType());
            dbItem.setPackageName(actionItems.get(2).getPackageName());
            dbItem.setLabel(actionItems.get(2).getLabel());
            dbItem.setContactId(actionItems.get(2).getContactId());
            dbItem.setPhoneNo(actionItems.get(2).getPhoneNo());
            dbItem.setEmailAddress(actionItems.get(2).getEmailAddress());
            String jsonString = gson.toJson(dbItem, DBItem.class);
            contentValues.put(DBAdapter.ACTION_TWO, jsonString);
        }

        if (actionItems.containsKey(3)) {
            dbItem = new DBItem();
            dbItem.setType(actionItems.get(3).getType());
            dbItem.setPackageName(actionItems.get(3).getPackageName());
            dbItem.setLabel(actionItems.get(3).getLabel());
            dbItem.setContactId(actionItems.get(3).getContactId());
            dbItem.setPhoneNo(actionItems.get(3).getPhoneNo());
            dbItem.setEmailAddress(actionItems.get(3).getEmailAddress());
            String jsonString = gson.toJson(dbItem, DBItem.class);
            contentValues.put(DBAdapter.ACTION_THREE, jsonString);
        }

        if (actionItems.containsKey(4)) {
            dbItem = new DBItem();
            dbItem.setType(actionItems.get(4).getType());
            dbItem.setPackageName(actionItems.get(4).getPackageName());
            dbItem.setLabel(actionItems.get(4).getLabel());
            dbItem.setContactId(actionItems.get(4).getContactId());
            dbItem.setPhoneNo(actionItems.get(4).getPhoneNo());
            dbItem.setEmailAddress(actionItems.get(4).getEmailAddress());
            String jsonString = gson.toJson(dbItem, DBItem.class);
            contentValues.put(DBAdapter.ACTION_FOUR, jsonString);
        }

        if (actionItems.containsKey(5)) {
            dbItem = new DBItem();
            dbItem.setType(actionItems.get(5).getType());
            dbItem.setPackageName(actionItems.get(5).getPackageName());
            dbItem.setLabel(actionItems.get(5).getLabel());
            dbItem.setContactId(actionItems.get(5).getContactId());
            dbItem.setPhoneNo(actionItems.get(5).getPhoneNo());
            dbItem.setEmailAddress(actionItems.get(5).getEmailAddress());
            String jsonString = gson.toJson(dbItem, DBItem.class);
            contentValues.put(DBAdapter.ACTION_FIVE, jsonString);
        }

        if (actionItems.containsKey(6)) {
            dbItem = new DBItem();
            dbItem.setType(actionItems.get(6).getType());
            dbItem.setPackageName(actionItems.get(6).getPackageName());
            dbItem.setLabel(actionItems.get(6).getLabel());
            dbItem.setContactId(actionItems.get(6).getContactId());
            dbItem.setPhoneNo(actionItems.get(6).getPhoneNo());
            dbItem.setEmailAddress(actionItems.get(6).getEmailAddress());
            String jsonString = gson.toJson(dbItem, DBItem.class);
            contentValues.put(DBAdapter.ACTION_SIX, jsonString);
        }

        // The int id is concatenated straight into the selection, so no selection arguments are
        // passed.
        MyApplication.getApp().getContentResolver().update(
                DBProvider.NOTIFICATION_CONTENT_URI,
                contentValues,
                DBAdapter.NOTIFICATION_ID + "=" + notificationId,
                null);
    }

    /**
     * Reads every saved set in sort order. Each filled slot is rebuilt by getActionItem and keeps
     * its slot number as its position; empty slots are left out.
     */
    public ArrayList<NotificationItem> getNotificationItems() {
        String[] actionColumns = {DBAdapter.ACTION_ONE, DBAdapter.ACTION_TWO, DBAdapter.ACTION_THREE,
                DBAdapter.ACTION_FOUR, DBAdapter.ACTION_FIVE, DBAdapter.ACTION_SIX};
        ArrayList<NotificationItem> notificationItems = new ArrayList<NotificationItem>();
        Gson gson = new Gson();
        // Sorting by NOTIFICATION_ORDER is ascending. Because insertNotification sets the order to
        // the notification id, the sets come back in id order.
        Cursor cursor = MyApplication.getApp().getContentResolver().query(
                DBProvider.NOTIFICATION_CONTENT_URI, null, null, null, DBAdapter.NOTIFICATION_ORDER);
        while (cursor.moveToNext()) {
            ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
            for (int i = 0; i < actionColumns.length; i++) {
                // A null column is a slot that was never written. It is skipped, and later slots
                // keep their own numbers.
                String jsonString = cursor.getString(cursor.getColumnIndex(actionColumns[i]));
                if (jsonString != null) {
                    ActionItem actionItem = getActionItem(gson.fromJson(jsonString, DBItem.class));
                    // Example: if only action_two and action_five hold JSON, the list gets two
                    // items with positions 2 and 5, at list indexes 0 and 1.
                    actionItem.setPosition(i + 1);
                    actionItems.add(actionItem);
                }
            }
            // The active column is read as an int, and only 1 counts as true.
            notificationItems.add(new NotificationItem(
                    cursor.getInt(cursor.getColumnIndex(DBAdapter.NOTIFICATION_ID)),
                    cursor.getInt(cursor.getColumnIndex(DBAdapter.ACTIVE)) == 1,
                    actionItems));
        }
        cursor.close();
        return notificationItems;
    }

    /**
     * The stored fields are copied before the intent and the icon are built, because
     * getLaunchIntent and getIcon read them from this new ActionItem.
     */
    public ActionItem getActionItem(DBItem dbItem){
        ActionItem actionItem = new ActionItem();
        actionItem.setType(dbItem.getType());
        actionItem.setPackageName(dbItem.getPackageName());
        actionItem.setLabel(dbItem.getLabel());
        actionItem.setPhoneNo(dbItem.getPhoneNo());
        actionItem.setEmailAddress(dbItem.getEmailAddress());
        actionItem.setContactId(dbItem.getContactId());
        actionItem.setLaunchIntent(getLaunchIntent(actionItem));
        actionItem.setIcon(getIcon(actionItem));
        return actionItem;
    }

    /**
     * An unknown type falls through and returns null. For type 1 the package manager also returns
     * null when the package has no launchable activity, so callers can get a null intent either
     * way.
     */
    private Intent getLaunchIntent(ActionItem actionItem) {
        Intent intent = null;
        switch (actionItem.getType()) {
            case 1:
                intent = packageManager.getLaunchIntentForPackage(actionItem.getPackageName());
                break;
            case 2:
                intent = getCallIntent(actionItem.getPhoneNo());
                break;
            case 3:
                intent = getTextIntent(actionItem.getPhoneNo());
                break;
            case 4:
                intent = getEmailIntent(actionItem.getEmailAddress());
                break;
            case 5:
                intent = getViewContactIntent(actionItem.getContactId());
                break;
        }
        return intent;
    }

    /**
     * Type 1 uses the installed app's icon. If the package is no longer installed, the exception
     * is logged and the icon stays null. Every other type, unknown ones included, gets a circular
     * contact photo.
     */
    private Bitmap getIcon(ActionItem actionItem){
        Bitmap icon = null;
        switch (actionItem.getType()) {
            case 1:
                try {
                    icon = drawableToBitmap(packageManager.getApplicationIcon(actionItem.getPackageName()));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                icon = getCircleBitmap(retrieveContactPhotoFromId(actionItem.getContactId(), actionItem.getLabel()));
        }
        return icon;
    }

    /**
     * A BitmapDrawable already wraps a bitmap, which is returned directly. Any other drawable is
     * painted at its intrinsic size onto a new ARGB_8888 canvas.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }
        // Adaptive and vector icons are drawn into a bitmap of their own size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The id string is parsed as a long to build the contact URI, and the platform gives a null
     * stream when the contact has no photo. If no photo can be read, a 250 by 250 image is used
     * instead, showing the label's initials on the theme's primary colour.
     */
    private Bitmap retrieveContactPhotoFromId(String id, String label) {
        Bitmap photo = null;
        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(MyApplication.getApp().getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,new Long(id)));
            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }

        } catch (IOException | NumberFormatException e) {
            // NumberFormatException: a call or text slot whose number matched no contact has no id.
            e.printStackTrace();
        }

        if(photo == null){
            photo = createImage(250, 250, ContextCompat.getColor(MyApplication.getApp(), R.color.colorPrimary), label);
        }
        return photo;
    }

    /**
     * Draws the first one or two characters of the label in white on a solid background. The label
     * needs at least one character, because charAt(0) throws on an empty string. Example: the
     * label Anna on a 250 by 250 image gives An, centred at x 125 with its baseline at y 165, and
     * the label J gives just J. The text size of 122 and the offset of 40 are fixed and do not
     * scale with width or height.
     */
    public Bitmap createImage(int width, int height, int color, String label) {
        String textString = String.valueOf(label.charAt(0));
        if (label.length() > 1) {
            textString = textString + String.valueOf(label.charAt(1));
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(0F, 0F, width, height, paint);
        Paint textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(122);
        textPaint.setTextScaleX(1);
        canvas.drawText(textString, width/2, height/2 + 40, textPaint);
        return bitmap;
    }

    /**
     * Crops the input to an oval and adds a red ring. The oval is painted first, and SRC_IN then
     * keeps source pixels only where the oval is opaque, so the corners turn transparent. The
     * output is 8 pixels wider and taller than the input: a 250 by 250 image gives 258 by 258,
     * with a ring radius of 125 and a stroke of 3. The input is recycled, so the caller must not
     * use it afterwards.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth() + 8, bitmap.getHeight() + 8, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);


        // Clearing the transfer mode makes the ring draw normally over the cropped image.
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3);
        canvas.drawCircle(w / 2 + 4, h / 2 + 4, Math.min(w, h) / 2, paint);


        bitmap.recycle();
        return output;
    }


    /**
     * ACTION_CALL places the call directly instead of opening the dialer, and it needs the
     * CALL_PHONE permission.
     */
    private Intent getCallIntent(String phoneNumber){
        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
        phoneIntent.setData(Uri.parse("tel:" + phoneNumber));
        return phoneIntent;
    }

    /**
     * The smsto scheme opens a messaging app with this number already set as the recipient.
     */
    private Intent getTextIntent(String phoneNumber){
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        return new Intent(Intent.ACTION_SENDTO, uri);
    }

    /**
     * mailto data with no address limits the matching apps to email clients. The recipient is
     * passed in a one-element EXTRA_EMAIL array.
     */
    private Intent getEmailIntent(String emailAddress){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
        return emailIntent;
    }

    /**
     * The contact id is added as a path segment to the contacts content URI, which points the view
     * at that one contact.
     */
    private Intent getViewContactIntent(String contactId){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri mUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
        intent.setData(mUri);
        return intent;
    }
}
