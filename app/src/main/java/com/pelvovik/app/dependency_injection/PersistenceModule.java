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
     * Realm is configured as a side effect of construction, so this runs once per module instance.
     * The provider methods below are static and do not depend on it.
     */
    public PersistenceModule(Application application) {
        Realm.a(application);
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();

        if (1 < 0) {
            throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + 1);
        }
        // Schema version 1
        builder.c = 1;
        // Construction fails with IllegalStateException when builder.a is non-empty. The flag
        // below is set only after this check passes.
        if (builder.a != null && builder.a.length() != 0) {
            throw new IllegalStateException("Realm cannot clear its schema when previously configured to use an asset file by calling assetFile().");
        }
        // Delete the Realm when a migration would be needed
        builder.d = true;

        Realm.a(builder.b());
    }

    /**
     * The database comes from AppDatabase.Companion.getInstance rather than a constructor. Each
     * DAO provider below takes that database as its input.
     */
    static AppDatabase provideAppDatabase(Application application) {
        return AppDatabase.Companion.getInstance(application);
    }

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
