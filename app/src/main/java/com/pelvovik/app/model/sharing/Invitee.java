/*
 * Holds the email address and acl for a new sharing invite; SharingManager.inviteContact sends
 * them as two separate values.
 */
package com.pelvovik.app.model.sharing;

public class Invitee {

    String mEmailAddress;
    String mAcl;

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.mEmailAddress = emailAddress;
    }

    public String getAcl() {
        return mAcl;
    }

    public void setAcl(String acl) {
        this.mAcl = acl;
    }
}
