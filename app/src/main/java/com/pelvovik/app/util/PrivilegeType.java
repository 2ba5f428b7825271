/*
 * Pairs each privilege level with its fixed scope string.
 */
package com.pelvovik.app.util;

public enum PrivilegeType {
    OWNER("owner"),
    BASIC("device:basic"),
    READ("device:read");

    public final String scope;
    PrivilegeType(String scope) {
        this.scope = scope;
    }
}
