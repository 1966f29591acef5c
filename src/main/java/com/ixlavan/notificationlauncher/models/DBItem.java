/*
 * Plain data holder for the fields serialized per slot. Which fields are filled depends on the
 * type code: the tests set packageName for an app slot, and contactId with phoneNo for call and
 * text slots.
 */
package com.ixlavan.notificationlauncher.models;

/**
 * The stored fields of one action slot, which DBHelper keeps in an action column as Gson JSON.
 * Type codes: 1 app, 2 call, 3 text, 4 email, 5 view contact.
 */
public class DBItem {

    private int type;
    private String packageName;
    private String label;
    /**
     * Kept as text; the tests set it with String.valueOf, or null for no contact.
     */
    private String contactId;
    private String phoneNo;
    private String emailAddress;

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
}
