/*
 * Declares persistence operations for Subscription records: listing all, lookup by subscription id
 * or by device id, and single or bulk insert, update and delete.
 */
package com.pelvovik.app.model.device;

import java.util.List;

public interface SubscriptionDao {

    List<Subscription> getAll();

    Subscription get(final String subscriptionId);

    Subscription findSubscriptionForDevice(String deviceId);

    void insertAll(Subscription... subscriptions);

    void insert(Subscription subscription);

    void update(Subscription subscription);

    void delete(Subscription subscription);

    void deleteAll(Subscription... subscriptions);

}
