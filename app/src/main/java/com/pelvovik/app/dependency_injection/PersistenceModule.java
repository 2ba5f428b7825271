/*
 * Sets up storage in two parts. The constructor makes a one-time, process-wide change to Realm's
 * default configuration. The static methods hand out the AppDatabase and the device,
 * device-activity and subscription DAOs that are taken from it. The DAO methods take the database
 * as an argument, so they depend on provideAppDatabase or on some other source of an AppDatabase.
 */
package com.pelvovik.app.dependency_injection;

import android.app.Application;

import com.pelvovik.app.model.AppDatabase;
import com.pelvovik.app.model.device.DeviceActivityDao;
import com.pelvovik.app.model.device.DeviceDao;
import com.pelvovik.app.model.device.SubscriptionDao;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Configures Realm and provides the app database and its DAOs.
 */
public class PersistenceModule {


    /**
     * Constructing this module has a side effect: it initializes Realm with the Application and
     * replaces the default Realm configuration.
     */
    public PersistenceModule(Application application) {
        // Realm.init must run before the configuration builder is created, because the builder
        // relies on the initialized Realm context.
        Realm.init(application);
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        // Schema version 1; the Realm is deleted when a migration would be needed
        builder.schemaVersion(1);
        builder.deleteRealmIfMigrationNeeded();

        // Installs the configuration as the default, so later default-instance lookups open the
        // Realm with this schema version and deletion policy.
        Realm.setDefaultConfiguration(builder.build());
    }

    /**
     * Delegates to the Companion's getInstance. Whether repeated calls return the same database is
     * decided there, not here.
     */
    static AppDatabase provideAppDatabase(Application application) {
        return AppDatabase.Companion.getInstance(application);
    }

    /**
     * This method and the two after it only read a DAO from the given database. They build nothing
     * new themselves.
     */
    static DeviceDao provideDeviceDao(AppDatabase database) {
        return database.deviceDao();
    }

    static DeviceActivityDao provideDeviceActivityDao(AppDatabase database) {
        return database.deviceActivityDao();
    }

    static SubscriptionDao provideSubscriptionDao(AppDatabase database) {
        return database.subscriptionDao();
    }

}
