package com.quariro.abkareno.model;

/**
 * A phone contact: name, number and the path of its photo ("" when it has none).
 */
public class Contact_Model {
    private final String contactName;
    private final String contactNumber;
    private final String contactPhoto;

    public Contact_Model(String contactName, String contactNumber, String contactPhoto) {
        this.contactName = contactName;
        this.contactNumber = contactNumber;
        this.contactPhoto = contactPhoto;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getContactPhoto() {
        return contactPhoto;
    }
}
