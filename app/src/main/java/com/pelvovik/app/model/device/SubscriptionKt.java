/*
 * Holds the database table name under which subscription rows are stored.
 */
package com.pelvovik.app.model.device;

public final class SubscriptionKt {
    public static final String SUBSCRIPTION_TABLE_NAME = "subscriptions";
}
