/*
 * Lets the user fill up to six numbered slots with actions and then saves them as a launcher
 * notification. Tapping a slot opens a dialog with five kinds of action. Each choice starts an app
 * list or a contacts picker for a result. onActivityResult turns the returned row into an
 * ActionItem with a label, a launch Intent and an icon, stores it in actionItems under the slot
 * number, and shows it in that slot's image and text views. Contact icons come from the contact's
 * photo or a drawn initials placeholder, cropped to a circle. Saving passes the map to DBHelper
 * under a new notification id and then calls LauncherManager; postNotification builds a
 * notification straight from the same map, one image per filled slot.
 */
package com.ixlavan.notificationlauncher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixlavan.notificationlauncher.data.DBHelper;
import com.ixlavan.notificationlauncher.models.ActionItem;
import com.ixlavan.notificationlauncher.models.InstalledApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class CreateNotification extends AppCompatActivity {

    /**
     * Request codes, one per dialog choice in the same order: choice index i is started with code
     * i + 1, and onActivityResult switches on them.
     */
    private final static int REQUEST_APP = 1;
    private final static int REQUEST_CALL_CONTACT = 2;
    private final static int REQUEST_TEXT_CONTACT = 3;
    private final static int REQUEST_EMAIL_CONTACT = 4;
    private final static int REQUEST_VIEW_CONTACT = 5;

    /**
     * Slot (1 to 6) the user last tapped. The contact pickers return only a data Uri, so the call,
     * text, email and view branches of onActivityResult read the slot from here rather than from
     * the result.
     */
    private static int selectedPosition;

    private HashMap<Integer, InstalledApp> selectedAppsMap = new HashMap<Integer, InstalledApp>();
    /**
     * Chosen actions keyed by slot number 1 to 6. Choosing again for a slot overwrites its entry;
     * a slot never chosen has no key, and both postNotification and saving go only by the keys
     * present.
     */
    protected HashMap<Integer, ActionItem> actionItems = new HashMap<Integer, ActionItem>();

    /**
     * Views for the six slots: the layouts take taps, and each slot's image and text view show the
     * icon and label of its ActionItem.
     */
    FloatingActionButton saveBtn;
    LinearLayout actionOne;
    LinearLayout actionTwo;
    LinearLayout actionThree;
    LinearLayout actionFour;
    LinearLayout actionFive;
    LinearLayout actionSix;

    TextView actionTextOne;
    TextView actionTextTwo;
    TextView actionTextThree;
    TextView actionTextFour;
    TextView actionTextFive;
    TextView actionTextSix;

    ImageView imageOne;
    ImageView imageTwo;
    ImageView imageThree;
    ImageView imageFour;
    ImageView imageFive;
    ImageView imageSix;

    AlertDialog alertDialog;


    /**
     * Binds the views and wires each slot layout to record its number in selectedPosition before
     * opening the selection dialog, so the number is set by the time a picker result arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notification);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("New Notification");

        saveBtn = (FloatingActionButton) findViewById(R.id.fab);
        actionOne = (LinearLayout) findViewById(R.id.actionOne);
        actionTwo = (LinearLayout) findViewById(R.id.actionTwo);
        actionThree = (LinearLayout) findViewById(R.id.actionThree);
        actionFour = (LinearLayout) findViewById(R.id.actionFour);
        actionFive = (LinearLayout) findViewById(R.id.actionFive);
        actionSix = (LinearLayout) findViewById(R.id.actionSix);

        actionTextOne = (TextView) findViewById(R.id.actionTextOne);
        actionTextTwo = (TextView) findViewById(R.id.actionTextTwo);
        actionTextThree = (TextView) findViewById(R.id.actionTextThree);
        actionTextFour = (TextView) findViewById(R.id.actionTextFour);
        actionTextFive = (TextView) findViewById(R.id.actionTextFive);
        actionTextSix = (TextView) findViewById(R.id.actionTextSix);

        imageOne = (ImageView) findViewById(R.id.image);
        imageTwo = (ImageView) findViewById(R.id.image2);
        imageThree = (ImageView) findViewById(R.id.image3);
        imageFour = (ImageView) findViewById(R.id.image4);
        imageFive = (ImageView) findViewById(R.id.image5);
        imageSix = (ImageView) findViewById(R.id.image6);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving with no slot filled does nothing, so no notification is stored without at
                // least one action.
                if (actionItems.size() > 0) {
                    saveNotification();
                }
            }
        });

        actionOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = 1;
                showSelectionDialog(1);
            }
        });

        actionTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = 2;
                showSelectionDialog(2);
            }
        });

        actionThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = 3;
                showSelectionDialog(3);
            }
        });

        actionFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = 4;
                showSelectionDialog(4);
            }
        });

        actionFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = 5;
                showSelectionDialog(5);
            }
        });

        actionSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = 6;
                showSelectionDialog(6);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {

            // The action bar's up arrow closes the screen without saving; anything chosen so far
            // is dropped with the activity.
            case android.R.id.home:
                finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    /**
     * Builds an ActionItem from a picker result and shows it in its slot. Types are 1 app, 2 call,
     * 3 text, 4 email and 5 view contact, matching the labels in getActionLabel. A cancelled pick
     * (result not RESULT_OK) leaves the slot as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_APP:
                if (resultCode == RESULT_OK) {
                    // Handle an app selected
                    int position = data.getIntExtra("position", 0);
                    InstalledApp selectedApp = MyApplication.installedApps.get(data.getIntExtra("selection", 1));
                    ActionItem actionItem = new ActionItem();
                    actionItem.setType(1);
                    actionItem.setPackageName(selectedApp.getPackageName());
                    actionItem.setLabel(selectedApp.getAppLabel());
                    actionItem.setPosition(position);
                    // App icons keep their own shape: drawableToBitmap converts without cropping,
                    // and setActionItemDrawable then shows the icon stored on the item.
                    actionItem.setIcon(drawableToBitmap(selectedApp.getAppIcon()));
                    actionItem.setLaunchIntent(selectedApp.getLaunchIntent());

                    actionItems.put(position, actionItem);
                    setActionItemDrawable(actionItem);
                }
                break;
            case REQUEST_CALL_CONTACT:
                if (resultCode == RESULT_OK && data != null) {
                    String phoneNo = null;
                    // A pick from Phone.CONTENT_URI returns the Uri of one phone row, so the query
                    // yields at most that row; phoneNo stays null when the row is missing.
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null,
                            null, null);
                    if (cursor.moveToFirst()) {
                        int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        phoneNo = cursor.getString(phoneIndex);
                    }

                    cursor.close();
                    // getContactInfo gives the display name in [0], falling back to the number
                    // itself when no contact matches, and the photo Uri in [1]; only the name is
                    // used here, as the label and for the placeholder initials.
                    String[] info = getContactInfo(phoneNo);


                    Bitmap contactPhoto = retrieveContactPhoto(this, phoneNo, info[0]);
                    // getCircleBitmap recycles its input, so only the rounded bitmap may be used
                    // from here on.
                    Bitmap rounded = getCircleBitmap(contactPhoto);

                    ActionItem actionItem = new ActionItem();
                    actionItem.setType(2);
                    actionItem.setContactId(getContactId(phoneNo));
                    actionItem.setLabel(info[0]);
                    actionItem.setPosition(selectedPosition);
                    actionItem.setIcon(rounded);
                    // The call Intent is built now and stored on the item, so the notification
                    // later dials this number directly.
                    actionItem.setLaunchIntent(getCallIntent(phoneNo));
                    actionItem.setPhoneNo(phoneNo);
                    actionItems.put(selectedPosition, actionItem);

                    // Same view update as setActionItemDrawable, written out per slot; a
                    // selectedPosition outside 1 to 6 stores the item but shows nothing.
                    switch (selectedPosition) {
                        case 1:
                            imageOne.setImageBitmap(rounded);
                            actionTextOne.setText(getActionLabel(actionItem));
                            break;
                        case 2:
                            imageTwo.setImageBitmap(rounded);
                            actionTextTwo.setText(getActionLabel(actionItem));
                            break;
                        case 3:
                            imageThree.setImageBitmap(rounded);
                            actionTextThree.setText(getActionLabel(actionItem));
                            break;
                        case 4:
                            imageFour.setImageBitmap(rounded);
                            actionTextFour.setText(getActionLabel(actionItem));
                            break;
                        case 5:
                            imageFive.setImageBitmap(rounded);
                            actionTextFive.setText(getActionLabel(actionItem));
                            break;
                        case 6:
                            imageSix.setImageBitmap(rounded);
                            actionTextSix.setText(getActionLabel(actionItem));
                            break;
                    }
                }
                break;
            // Same steps as the call branch; only the type (3) and the smsto Intent differ.
            case REQUEST_TEXT_CONTACT:
                if (resultCode == RESULT_OK && data != null) {
                    String phoneNo = null;
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null,
                            null, null);
                    if (cursor.moveToFirst()) {
                        int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        phoneNo = cursor.getString(phoneIndex);
                    }

                    cursor.close();
                    String[] info = getContactInfo(phoneNo);
                    // info[1] is the contact's photo Uri from getContactInfo, logged only.
                    Log.d("Ixlavan", "Uri: " + info[1]);


                    Bitmap contactPhoto = retrieveContactPhoto(this, phoneNo, info[0]);
                    Bitmap rounded = getCircleBitmap(contactPhoto);

                    ActionItem actionItem = new ActionItem();
                    actionItem.setType(3);
                    actionItem.setContactId(getContactId(phoneNo));
                    actionItem.setLabel(info[0]);
                    actionItem.setPosition(selectedPosition);
                    actionItem.setIcon(rounded);
                    actionItem.setLaunchIntent(getTextIntent(phoneNo));
                    actionItem.setPhoneNo(phoneNo);
                    actionItems.put(selectedPosition, actionItem);

                    switch (selectedPosition) {
                        case 1:
                            imageOne.setImageBitmap(rounded);
                            actionTextOne.setText(getActionLabel(actionItem));
                            break;
                        case 2:
                            imageTwo.setImageBitmap(rounded);
                            actionTextTwo.setText(getActionLabel(actionItem));
                            break;
                        case 3:
                            imageThree.setImageBitmap(rounded);
                            actionTextThree.setText(getActionLabel(actionItem));
                            break;
                        case 4:
                            imageFour.setImageBitmap(rounded);
                            actionTextFour.setText(getActionLabel(actionItem));
                            break;
                        case 5:
                            imageFive.setImageBitmap(rounded);
                            actionTextFive.setText(getActionLabel(actionItem));
                            break;
                        case 6:
                            imageSix.setImageBitmap(rounded);
                            actionTextSix.setText(getActionLabel(actionItem));
                            break;
                    }
                }
                break;
            // The email picker lists rows from Email.CONTENT_URI; the address read here is used
            // both to find the contact and to address the email Intent.
            case REQUEST_EMAIL_CONTACT:
                if (resultCode == RESULT_OK && data != null) {
                    String email = null;
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null,
                            null, null);
                    if (cursor.moveToFirst()) {
                        int emailIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        email = cursor.getString(emailIndex);
                    }

                    cursor.close();
                    Log.d("Ixlavan", "Email: " + email);
                    // getContactInfoByEmail returns the name in [0] and the contact id as a string
                    // in [1]; the id is used for the photo lookup and stored on the item.
                    String[] info = getContactInfoByEmail(email);
                    Log.d("Ixlavan", "ContactId: " + info[1]);


                    Bitmap contactPhoto = retrieveContactPhotoFromId(info[1], info[0]);
                    Bitmap rounded = getCircleBitmap(contactPhoto);

                    ActionItem actionItem = new ActionItem();
                    actionItem.setType(4);
                    actionItem.setContactId(info[1]);
                    actionItem.setLabel(info[0]);
                    actionItem.setPosition(selectedPosition);
                    actionItem.setIcon(rounded);
                    actionItem.setLaunchIntent(getEmailIntent(email));
                    actionItem.setEmailAddress(email);
                    actionItems.put(selectedPosition, actionItem);

                    switch (selectedPosition) {
                        case 1:
                            imageOne.setImageBitmap(rounded);
                            actionTextOne.setText(getActionLabel(actionItem));
                            break;
                        case 2:
                            imageTwo.setImageBitmap(rounded);
                            actionTextTwo.setText(getActionLabel(actionItem));
                            break;
                        case 3:
                            imageThree.setImageBitmap(rounded);
                            actionTextThree.setText(getActionLabel(actionItem));
                            break;
                        case 4:
                            imageFour.setImageBitmap(rounded);
                            actionTextFour.setText(getActionLabel(actionItem));
                            break;
                        case 5:
                            imageFive.setImageBitmap(rounded);
                            actionTextFive.setText(getActionLabel(actionItem));
                            break;
                        case 6:
                            imageSix.setImageBitmap(rounded);
                            actionTextSix.setText(getActionLabel(actionItem));
                            break;
                    }
                }
                break;
            // The view picker returns a Contacts row, so the contact id and display name are read
            // straight from it with no second lookup.
            case REQUEST_VIEW_CONTACT:
                if (resultCode == RESULT_OK && data != null) {
                    String name = null;
                    String id = null;
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null,
                            null, null);
                    if (cursor.moveToFirst()) {
                        String[] columns = cursor.getColumnNames();
                        // Logs every column of the picked row with its value, for debugging only;
                        // the item uses just _ID and DISPLAY_NAME.
                        for (String col : columns) {
                            Log.d("Ixlavan", col + ": " + cursor.getString(cursor.getColumnIndex(col)));
                        }

                        id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    }

                    if (cursor != null) {
                        cursor.close();
                    }

                    Bitmap contactPhoto = retrieveContactPhotoFromId(id, name);
                    contactPhoto = getCircleBitmap(contactPhoto);

                    // Opens the contact's own page: e.g. id "42" gives the Contacts content Uri
                    // with "/42" appended, viewed with ACTION_VIEW.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri mUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
                    intent.setData(mUri);

                    ActionItem actionItem = new ActionItem();
                    actionItem.setType(5);
                    actionItem.setContactId(id);
                    actionItem.setLabel(name);
                    actionItem.setPosition(selectedPosition);
                    actionItem.setIcon(contactPhoto);
                    actionItem.setLaunchIntent(intent);
                    actionItems.put(selectedPosition, actionItem);

                    switch (selectedPosition) {
                        case 1:
                            imageOne.setImageBitmap(contactPhoto);
                            actionTextOne.setText(getActionLabel(actionItem));
                            break;
                        case 2:
                            imageTwo.setImageBitmap(contactPhoto);
                            actionTextTwo.setText(getActionLabel(actionItem));
                            break;
                        case 3:
                            imageThree.setImageBitmap(contactPhoto);
                            actionTextThree.setText(getActionLabel(actionItem));
                            break;
                        case 4:
                            imageFour.setImageBitmap(contactPhoto);
                            actionTextFour.setText(getActionLabel(actionItem));
                            break;
                        case 5:
                            imageFive.setImageBitmap(contactPhoto);
                            actionTextFive.setText(getActionLabel(actionItem));
                            break;
                        case 6:
                            imageSix.setImageBitmap(contactPhoto);
                            actionTextSix.setText(getActionLabel(actionItem));
                            break;
                    }
                }

                break;
        }

    }

    /**
     * Finds a contact id for a phone number through PhoneLookup. All matching rows are read and
     * the last one's _ID wins; null comes back for a null or empty number, a null cursor or no
     * match.
     */
    public final String getContactId(String phoneNumber) {
        String contactId = null;
        if (phoneNumber != null && phoneNumber.length() > 0) {
            ContentResolver contentResolver = getContentResolver();
            // The number is Uri-encoded because it is appended as a path segment, and characters
            // such as '+' or '#' would otherwise change the Uri.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            String[] projection = new String[]{ContactsContract.PhoneLookup._ID};

            Cursor cursor = contentResolver.query(uri, projection,
                    null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                }
                cursor.close();
            }
        }

        return contactId;
    }

    /**
     * Looks up the contact for a number the same way as getContactId (last match wins), opens that
     * contact's photo stream and decodes it. If no photo can be read, a 250 by 250 placeholder
     * with the first letters of name on the primary colour is returned, so the result is never
     * null.
     */
    public Bitmap retrieveContactPhoto(Context context, String number, String name) {
        Bitmap photo = null;
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));

        String[] projection = new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID};

        Cursor cursor =
                contentResolver.query(uri, projection, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                contactId =
                        cursor.getString(cursor.getColumnIndexOrThrow(
                                ContactsContract.PhoneLookup._ID));
            }
            cursor.close();
        }

        // openContactPhotoInputStream returns null when the contact has no photo; photo then stays
        // null and the placeholder is drawn below.
        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));
            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException | NumberFormatException e) {
            // NumberFormatException: no contact matched the number, so contactId is null.
            e.printStackTrace();
        }


        if (photo == null) {
            // The colour comes from this activity rather than from the context argument, while the
            // lookup above uses the argument's resolver.
            photo = createImage(250, 250, ContextCompat.getColor(this, R.color.colorPrimary), name);
        }
        return photo;
    }

    /**
     * Loads a photo by contact id instead of by number, for the email and view branches that
     * already hold an id; like retrieveContactPhoto it falls back to the 250 by 250 initials image
     * when no photo stream is available.
     */
    private Bitmap retrieveContactPhotoFromId(String contactId, String name) {
        Bitmap photo = null;
        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(this.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));
            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        if (photo == null) {
            photo = createImage(250, 250, ContextCompat.getColor(this, R.color.colorPrimary), name);
        }
        return photo;
    }

    /**
     * Draws a solid colour rectangle of width by height with up to two leading characters of text
     * in white, centred horizontally. text must be non-empty, since charAt(0) is read first;
     * "Anna" gives "An", and "J" gives "J".
     */
    public Bitmap createImage(int width, int height, int color, String text) {

        // Up to the first two characters of the name are drawn as the placeholder
        String initials = String.valueOf(text.charAt(0));
        if (text.length() > 1) {
            initials = initials + String.valueOf(text.charAt(1));
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(color);
        canvas.drawRect(0F, 0F, width, height, backgroundPaint);

        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        // The text size and the 40 px downward shift are fixed pixel values sized for the 250 by
        // 250 placeholders; at 250 the baseline sits at y = 165 so the 122 px letters sit near the
        // vertical centre.
        paint.setTextSize(122);
        paint.setTextScaleX(1f);

        // With CENTER alignment the x passed is the text's midpoint, and y is the baseline, not
        // the top of the letters.
        canvas.drawText(initials, width / 2, height / 2 + 40, paint);

        return bitmap;
    }

    /**
     * Scales dp by the screen's horizontal dpi over the 160 dpi baseline: at xdpi 320, 10 dp gives
     * round(10 * 2.0) = 20 px.
     */
    public int convertDpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is, not copied, so recycling the result would
     * also affect the drawable; other drawables are rendered once at their intrinsic size.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Adaptive and vector icons are drawn into a bitmap of their own size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Crops a bitmap to an oval and adds a 3 px ring. The output is 8 px wider and taller than the
     * input, e.g. 250 by 250 gives 258 by 258 with the ring centred at (129, 129) and radius 125.
     * The input is recycled at the end, so callers must use only the returned bitmap.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(
                bitmap.getWidth() + 8, bitmap.getHeight() + 8, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        // The filled oval sets the alpha mask: its colour does not reach the result, because
        // SRC_IN below keeps source pixels only where the oval has already drawn.
        canvas.drawOval(rectF, paint);

        // SRC_IN draws the photo only where the canvas already has pixels, i.e. inside the oval,
        // and leaves the rest transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The transfer mode is cleared before stroking, or the ring would also be masked by the
        // oval.
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3);
        canvas.drawCircle((w / 2) + 4, (h / 2) + 4, Math.min(w, h) / 2, paint);

        bitmap.recycle();

        return output;
    }

    /**
     * Same circular crop as getCircleBitmap but with the source drawn at (4, 4), so it sits
     * centred in the 8 px larger output, and with a 5 px ring in the given colour. The radius is
     * half the smaller side, e.g. 200 by 250 gives 100. The source bitmap is not recycled.
     */
    private Bitmap addColorBorder(Bitmap src, int colour) {
        int width = src.getWidth();
        int height = src.getHeight();

        int radius = Math.min(height / 2, width / 2);
        Bitmap output = Bitmap.createBitmap(width + 8, height + 8, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setAntiAlias(true);

        Canvas c = new Canvas(output);
        c.drawARGB(0, 0, 0, 0);
        p.setStyle(Paint.Style.FILL);

        c.drawCircle((width / 2) + 4, (height / 2) + 4, radius, p);

        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(src, 4, 4, p);
        p.setXfermode(null);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(colour);
        p.setStrokeWidth(5);
        c.drawCircle((width / 2) + 4, (height / 2) + 4, radius, p);

        return output;
    }

    private RoundedBitmapDrawable getRoundedDrawable(Drawable image) {
        // setCircular crops the drawable to a circle when it is drawn and leaves the bitmap itself
        // unchanged.
        Bitmap bitmap = drawableToBitmap(image);
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(this.getResources(), bitmap);
        roundedBitmapDrawable.setCircular(true);
        return roundedBitmapDrawable;
    }

    /**
     * Shows an item's stored icon and its label in the views of the item's slot; positions outside
     * 1 to 6 change nothing.
     */
    protected void setActionItemDrawable(ActionItem actionItem) {
        switch (actionItem.getPosition()) {
            case 1:
                imageOne.setImageBitmap(actionItem.getIcon());
                actionTextOne.setText(getActionLabel(actionItem));
                break;
            case 2:
                imageTwo.setImageBitmap(actionItem.getIcon());
                actionTextTwo.setText(getActionLabel(actionItem));
                break;
            case 3:
                imageThree.setImageBitmap(actionItem.getIcon());
                actionTextThree.setText(getActionLabel(actionItem));
                break;
            case 4:
                imageFour.setImageBitmap(actionItem.getIcon());
                actionTextFour.setText(getActionLabel(actionItem));
                break;
            case 5:
                imageFive.setImageBitmap(actionItem.getIcon());
                actionTextFive.setText(getActionLabel(actionItem));
                break;
            case 6:
                imageSix.setImageBitmap(actionItem.getIcon());
                actionTextSix.setText(getActionLabel(actionItem));
                break;
        }
    }

    /**
     * Builds the slot caption from the item type: for example a call to "Ann" at 555 gives "Call
     * Ann" with the number on a second line. Types other than 1 to 5 give null.
     */
    private String getActionLabel(ActionItem actionItem) {
        String label = null;
        switch (actionItem.getType()) {
            case 1:
                label = "Launch " + actionItem.getLabel();
                break;
            case 2:
                label = "Call " + actionItem.getLabel() + "\n" + actionItem.getPhoneNo();
                break;
            case 3:
                label = "Text " + actionItem.getLabel() + "\n" + actionItem.getPhoneNo();
                break;
            case 4:
                label = "Email " + actionItem.getLabel() + "\n" + actionItem.getEmailAddress();
                break;
            case 5:
                label = actionItem.getLabel() + "\nView contact details";
                break;
        }

        return label;
    }

    /**
     * Offers the five action kinds for a slot. The list index maps one to one onto the REQUEST_
     * codes minus one, so reordering the items means changing that mapping too. Only the app
     * choice carries the slot in the request; the contact pickers rely on selectedPosition.
     */
    private void showSelectionDialog(final int position) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Select action");
        String[] items = new String[]{"Launch app", "Call contact", "Text Contact", "Email contact", "View contact"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        Intent appIntent = new Intent(CreateNotification.this, InstalledApplications.class);
                        appIntent.putExtra("position", position);
                        startActivityForResult(appIntent, REQUEST_APP);
                        break;
                    case 1:
                        // Picking from Phone.CONTENT_URI rather than Contacts makes the picker
                        // return one phone row, so a contact with several numbers resolves to the
                        // number actually chosen.
                        Intent callIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(callIntent, REQUEST_CALL_CONTACT);
                        break;
                    case 2:
                        Intent textContact = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(textContact, REQUEST_TEXT_CONTACT);
                        break;
                    case 3:
                        Intent emailContact = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
                        startActivityForResult(emailContact, REQUEST_EMAIL_CONTACT);
                        break;
                    case 4:
                        Intent viewContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(viewContact, REQUEST_VIEW_CONTACT);
                        break;
                }
            }
        });
        // The dialog is kept in a field so onStop can dismiss it if it is still open.
        alertDialog = builder.create();
        alertDialog.show();
    }

    private Intent getCallIntent(String phoneNumber) {
        // ACTION_CALL starts the call without a dialer confirmation step, and launching it needs
        // the CALL_PHONE permission.
        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
        phoneIntent.setData(Uri.parse("tel:" + phoneNumber));
        return phoneIntent;
    }

    private Intent getTextIntent(String phoneNumber) {
        // smsto opens a messaging app with the recipient filled in rather than sending anything.
        Uri number = Uri.parse("smsto:" + phoneNumber);
        return new Intent(Intent.ACTION_SENDTO, number);
    }

    private Intent getEmailIntent(String emailAddress) {
        // The mailto Uri carries no address; the recipient travels only in EXTRA_EMAIL as a
        // one-element array.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        return emailIntent;
    }

    /**
     * Builds and shows a notification from actionItems under the given id, using a custom layout
     * with one image per slot, where slot n maps to the layout's matching image id. A filled slot
     * gets its icon and a tap action that fires its launch Intent. Posting again with the same id
     * replaces the earlier notification.
     */
    public void postNotification(int id) {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.mipmap.ic_launcher);

        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.custom_notificaiton);
        if (actionItems.containsKey(1)) {
            rv.setImageViewBitmap(R.id.image, actionItems.get(1).getIcon());
            rv.setOnClickPendingIntent(R.id.image, getPendingIntent(id, actionItems.get(1)));
        }
        if (actionItems.containsKey(2)){
            rv.setImageViewBitmap(R.id.image2, actionItems.get(2).getIcon());
            rv.setOnClickPendingIntent(R.id.image2, getPendingIntent(id, actionItems.get(2)));
        }
        if (actionItems.containsKey(3)){
            rv.setImageViewBitmap(R.id.image3, actionItems.get(3).getIcon());
            rv.setOnClickPendingIntent(R.id.image3, getPendingIntent(id, actionItems.get(3)));
        }
        if (actionItems.containsKey(4)){
            rv.setImageViewBitmap(R.id.image4, actionItems.get(4).getIcon());
            rv.setOnClickPendingIntent(R.id.image4, getPendingIntent(id, actionItems.get(4)));
        }
        if (actionItems.containsKey(5)){
            rv.setImageViewBitmap(R.id.image5, actionItems.get(5).getIcon());
            rv.setOnClickPendingIntent(R.id.image5, getPendingIntent(id, actionItems.get(5)));
        }
        if (actionItems.containsKey(6)){
            rv.setImageViewBitmap(R.id.image6, actionItems.get(6).getIcon());
            rv.setOnClickPendingIntent(R.id.image6, getPendingIntent(id, actionItems.get(6)));
        }


        builder.setContent(rv);
        // Ongoing and not auto-cancelled, so the notification stays until it is cancelled in code,
        // and minimum priority keeps it low in the shade.
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MIN);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping anywhere outside the slot images opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    private PendingIntent getPendingIntent(int id, ActionItem actionItem) {
        // Each slot of each notification gets its own request code, as in LauncherManager, so
        // intents that differ only in extras (the email slots) keep their own PendingIntent.
        return PendingIntent.getActivity(this, id * LauncherManager.SLOT_VIEWS.length + actionItem.getPosition(), actionItem.getLaunchIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Looks up a phone number's display name and photo Uri. Only the first match is read; with no
     * match the name falls back to the phone number itself and the photo Uri stays null.
     */
    private String[] getContactInfo(String phone) {
        String[] contactInfo = new String[2];
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        String[] projection = new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI};
        String contactName = phone;
        String imageUri = null;
        Cursor c = getContentResolver().query(uri, projection, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                contactName = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                imageUri = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
            }
        }

        if (c != null) {
            c.close();
        }

        contactInfo[0] = contactName;
        contactInfo[1] = imageUri;

        return contactInfo;
    }

    /**
     * Finds the contact owning an email address and returns its display name in [0] and its
     * contact id as a string in [1]. Only the first match is read; with no match the name is null
     * and the id is "0".
     */
    private String[] getContactInfoByEmail(String email) {
        String[] contactInfo = new String[2];
        Uri emailUri;
        String contactName = null;
        long contactId = 0;
        // Create uri by appending the email to CommonDataKinds.Email.CONTENT_FILTER_URI
        emailUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(email));

        ContentResolver contentResolver = getContentResolver();
        // Query the content URI
        Cursor contactLookup = contentResolver.query(emailUri, new String[] {
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                        ContactsContract.Contacts.DISPLAY_NAME },
                null, null, null);

        // The finally block closes the cursor even when reading a column throws.
        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToNext();
                contactName = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                contactId = contactLookup.getLong(contactLookup.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
            }
        } finally {
            if (contactLookup != null) {
                contactLookup.close();
            }
        }

        contactInfo[0] = contactName;
        contactInfo[1] = String.valueOf(contactId);

        return contactInfo;
    }

    /**
     * Dismissing here keeps the dialog from being left attached to a window that is going away
     * when the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
    }

    /**
     * Stores every chosen action under a fresh id from MyApplication's counter, then calls
     * LauncherManager to post notifications, and closes the screen. Inserting first means the rows
     * exist before LauncherManager is called.
     */
    protected void saveNotification() {
        int notificationId = MyApplication.getApp().getCount();
        DBHelper.getInstance().insertNotification(actionItems, notificationId);
        LauncherManager.getInstance();
        LauncherManager.postAllActiveNotifications();
        Log.d("CreateNotification", "ActionItems count: " + actionItems.size());
        finish();
    }

}
