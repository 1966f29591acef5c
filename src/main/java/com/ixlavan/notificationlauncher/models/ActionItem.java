package com.ixlavan.notificationlauncher.models;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * One action in a numbered slot (1 to 6). Type codes: 1 app, 2 call, 3 text, 4 email, 5 view
 * contact. The icon and launch intent are never stored; DBHelper rebuilds them on every read.
 */
public class ActionItem {

    private int type;
    private String packageName;
    private String label;
    private String contactId;
    private String phoneNo;
    private String emailAddress;
    private int position;
    private Bitmap icon;
    private Intent launchIntent;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Intent getLaunchIntent() {
        return launchIntent;
    }

    public void setLaunchIntent(Intent launchIntent) {
        this.launchIntent = launchIntent;
    }
}
