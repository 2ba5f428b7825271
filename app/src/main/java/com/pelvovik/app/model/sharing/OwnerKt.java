/*
 * Holds the constant "owners", named as a table name.
 */
package com.pelvovik.app.model.sharing;

public final class OwnerKt {
    public static final String OWNER_TABLE_NAME = "owners";
}
