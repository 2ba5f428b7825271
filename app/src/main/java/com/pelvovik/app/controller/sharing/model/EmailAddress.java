/*
 * Wraps one address string that toString returns unchanged, so the object displays as the plain
 * address.
 */
package com.pelvovik.app.controller.sharing.model;

public class EmailAddress {

    private String address;

    //region initialization code

    public EmailAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return address;
    }

    //endregion

}
