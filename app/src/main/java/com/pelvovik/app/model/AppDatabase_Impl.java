/*
 * Concrete Room database for AppDatabase: it defines four tables, checks their shape after a
 * migration, wipes them on request and hands out one lazily built instance per DAO.
 * createOpenHelper wires a RoomOpenHelper delegate, whose callbacks create, drop, open and
 * validate the schema, into the configured SQLite open helper factory. onOpen stores the
 * connection in mDatabase, turns foreign keys on and starts invalidation tracking for the same
 * four table names that clearAllTables empties. The DAO getters share this object as their lock.
 */
package com.pelvovik.app.model;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.pelvovik.app.model.device.DeviceActivityDao;
import com.pelvovik.app.model.device.DeviceActivityDao_Impl;
import com.pelvovik.app.model.device.DeviceDao;
import com.pelvovik.app.model.device.DeviceDao_Impl;
import com.pelvovik.app.model.device.SubscriptionDao;
import com.pelvovik.app.model.device.SubscriptionDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class AppDatabase_Impl extends AppDatabase {
  // Each DAO cache is volatile so the unlocked read in its getter only sees a fully built object;
  // it stays null until the first call.
  private volatile DeviceDao _deviceDao;

  private volatile DeviceActivityDao _deviceActivityDao;

  private volatile SubscriptionDao _subscriptionDao;

  // Returns a helper from the configuration's factory whose callback is the delegate below, so
  // table creation and validation run when the database file is opened, not during this call.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 9, as declared on AppDatabase. The identity hash passed at the end must equal the one written into
    // room_master_table below. Any change to a table definition must change both strings together,
    // or opening the database is rejected.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
      // Every statement uses IF NOT EXISTS, so rerunning it on a database that already has a table
      // leaves that table and its rows as they are.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // devices and subscriptions reference each other, so with immediate checks neither row
        // could be inserted first; DEFERRABLE INITIALLY DEFERRED postpones the check to commit,
        // letting both rows go in within one transaction.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `devices` (`unique_identifier` TEXT NOT NULL, `subscription_identifier` TEXT NOT NULL, `name` TEXT NOT NULL, `avatar_url` TEXT, `created_at` TEXT, `updated_at` TEXT, `position` INTEGER NOT NULL, `hardware_revision` TEXT, PRIMARY KEY(`unique_identifier`), FOREIGN KEY(`subscription_identifier`) REFERENCES `subscriptions`(`unique_identifier`) ON UPDATE NO ACTION ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED)");
        // Deleting a device cascades to its activity rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device_activity` (`unique_identifier` TEXT NOT NULL, `call_identifier` TEXT NOT NULL, `device_identifier` TEXT NOT NULL, `event` TEXT, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `thumbnail_url` TEXT, `image_url` TEXT, `video_url` TEXT, `was_answered` INTEGER NOT NULL, `group_id` INTEGER, PRIMARY KEY(`unique_identifier`), FOREIGN KEY(`device_identifier`) REFERENCES `devices`(`unique_identifier`) ON UPDATE NO ACTION ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED)");
        // owners has no foreign keys, so deletes in other tables never reach it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `owners` (`id` TEXT NOT NULL, `first_name` TEXT, `last_name` TEXT, `resource_id` TEXT, `created_at` TEXT, `updated_at` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `subscriptions` (`unique_identifier` TEXT NOT NULL, `user_identifier` TEXT NOT NULL, `device_identifier` TEXT NOT NULL, `acl` TEXT NOT NULL, PRIMARY KEY(`unique_identifier`), FOREIGN KEY(`device_identifier`) REFERENCES `devices`(`unique_identifier`) ON UPDATE NO ACTION ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with INSERT OR REPLACE keeps exactly one row in room_master_table
        // however often this runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"dae54f361469c9f045c6cda588a41240\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is not dropped here; its row is replaced when createAllTables runs
        // again.
        _db.execSQL("DROP TABLE IF EXISTS `devices`");
        _db.execSQL("DROP TABLE IF EXISTS `device_activity`");
        _db.execSQL("DROP TABLE IF EXISTS `owners`");
        _db.execSQL("DROP TABLE IF EXISTS `subscriptions`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks registered on the database builder and is null when none
        // were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // SQLite leaves foreign key enforcement off on each new connection, so without this the
        // CASCADE and REFERENCES clauses above would not be applied.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection for the four tables named in
        // createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsDevices = new HashMap<String, TableInfo.Column>(8);
        _columnsDevices.put("unique_identifier", new TableInfo.Column("unique_identifier", "TEXT", true, 1));
        _columnsDevices.put("subscription_identifier", new TableInfo.Column("subscription_identifier", "TEXT", true, 0));
        _columnsDevices.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsDevices.put("avatar_url", new TableInfo.Column("avatar_url", "TEXT", false, 0));
        _columnsDevices.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0));
        _columnsDevices.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0));
        _columnsDevices.put("position", new TableInfo.Column("position", "INTEGER", true, 0));
        _columnsDevices.put("hardware_revision", new TableInfo.Column("hardware_revision", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevices = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are referenced table, ON DELETE action, ON UPDATE action, local
        // columns and referenced columns, matching ON DELETE CASCADE ON UPDATE NO ACTION in the
        // CREATE statement.
        _foreignKeysDevices.add(new TableInfo.ForeignKey("subscriptions", "CASCADE", "NO ACTION", Arrays.asList("subscription_identifier"), Arrays.asList("unique_identifier")));
        final HashSet<TableInfo.Index> _indicesDevices = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDevices = new TableInfo("devices", _columnsDevices, _foreignKeysDevices, _indicesDevices);
        final TableInfo _existingDevices = TableInfo.read(_db, "devices");
        // Any difference in columns, types, nullability, primary key order or foreign keys throws,
        // and the message shows both shapes, for example after a migration that left position
        // nullable.
        if (! _infoDevices.equals(_existingDevices)) {
          throw new IllegalStateException("Migration didn't properly handle devices(com.pelvovik.app.model.device.DeviceRecord).\n"
                  + " Expected:\n" + _infoDevices + "\n"
                  + " Found:\n" + _existingDevices);
        }
        final HashMap<String, TableInfo.Column> _columnsDeviceActivity = new HashMap<String, TableInfo.Column>(11);
        _columnsDeviceActivity.put("unique_identifier", new TableInfo.Column("unique_identifier", "TEXT", true, 1));
        _columnsDeviceActivity.put("call_identifier", new TableInfo.Column("call_identifier", "TEXT", true, 0));
        _columnsDeviceActivity.put("device_identifier", new TableInfo.Column("device_identifier", "TEXT", true, 0));
        _columnsDeviceActivity.put("event", new TableInfo.Column("event", "TEXT", false, 0));
        // created_at and updated_at are INTEGER NOT NULL here, unlike the nullable TEXT timestamps
        // of devices and owners.
        _columnsDeviceActivity.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0));
        _columnsDeviceActivity.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0));
        _columnsDeviceActivity.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0));
        _columnsDeviceActivity.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0));
        _columnsDeviceActivity.put("video_url", new TableInfo.Column("video_url", "TEXT", false, 0));
        _columnsDeviceActivity.put("was_answered", new TableInfo.Column("was_answered", "INTEGER", true, 0));
        // group_id is the only nullable INTEGER column in the schema.
        _columnsDeviceActivity.put("group_id", new TableInfo.Column("group_id", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceActivity = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysDeviceActivity.add(new TableInfo.ForeignKey("devices", "CASCADE", "NO ACTION", Arrays.asList("device_identifier"), Arrays.asList("unique_identifier")));
        final HashSet<TableInfo.Index> _indicesDeviceActivity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceActivity = new TableInfo("device_activity", _columnsDeviceActivity, _foreignKeysDeviceActivity, _indicesDeviceActivity);
        final TableInfo _existingDeviceActivity = TableInfo.read(_db, "device_activity");
        if (! _infoDeviceActivity.equals(_existingDeviceActivity)) {
          throw new IllegalStateException("Migration didn't properly handle device_activity(com.pelvovik.app.model.device.DeviceRecordActivity).\n"
                  + " Expected:\n" + _infoDeviceActivity + "\n"
                  + " Found:\n" + _existingDeviceActivity);
        }
        final HashMap<String, TableInfo.Column> _columnsOwners = new HashMap<String, TableInfo.Column>(6);
        _columnsOwners.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsOwners.put("first_name", new TableInfo.Column("first_name", "TEXT", false, 0));
        _columnsOwners.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0));
        _columnsOwners.put("resource_id", new TableInfo.Column("resource_id", "TEXT", false, 0));
        _columnsOwners.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0));
        _columnsOwners.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0));
        // owners expects no foreign keys, so a migration that adds one fails the check below.
        final HashSet<TableInfo.ForeignKey> _foreignKeysOwners = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOwners = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOwners = new TableInfo("owners", _columnsOwners, _foreignKeysOwners, _indicesOwners);
        final TableInfo _existingOwners = TableInfo.read(_db, "owners");
        if (! _infoOwners.equals(_existingOwners)) {
          throw new IllegalStateException("Migration didn't properly handle owners(com.pelvovik.app.model.sharing.Owner).\n"
                  + " Expected:\n" + _infoOwners + "\n"
                  + " Found:\n" + _existingOwners);
        }
        final HashMap<String, TableInfo.Column> _columnsSubscriptions = new HashMap<String, TableInfo.Column>(4);
        _columnsSubscriptions.put("unique_identifier", new TableInfo.Column("unique_identifier", "TEXT", true, 1));
        _columnsSubscriptions.put("user_identifier", new TableInfo.Column("user_identifier", "TEXT", true, 0));
        _columnsSubscriptions.put("device_identifier", new TableInfo.Column("device_identifier", "TEXT", true, 0));
        _columnsSubscriptions.put("acl", new TableInfo.Column("acl", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSubscriptions = new HashSet<TableInfo.ForeignKey>(1);
        // Only the link to devices is listed for subscriptions; the reverse link is checked under
        // devices.
        _foreignKeysSubscriptions.add(new TableInfo.ForeignKey("devices", "CASCADE", "NO ACTION", Arrays.asList("device_identifier"), Arrays.asList("unique_identifier")));
        final HashSet<TableInfo.Index> _indicesSubscriptions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSubscriptions = new TableInfo("subscriptions", _columnsSubscriptions, _foreignKeysSubscriptions, _indicesSubscriptions);
        final TableInfo _existingSubscriptions = TableInfo.read(_db, "subscriptions");
        if (! _infoSubscriptions.equals(_existingSubscriptions)) {
          throw new IllegalStateException("Migration didn't properly handle subscriptions(com.pelvovik.app.model.device.Subscription).\n"
                  + " Expected:\n" + _infoSubscriptions + "\n"
                  + " Found:\n" + _existingSubscriptions);
        }
      }
    }, "dae54f361469c9f045c6cda588a41240");
        // The helper uses the configured name; a null name gives an in-memory database.
        final SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        builder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = builder.build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread unless the builder allowed them, since the deletes,
    // checkpoint and VACUUM below block on disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // On API levels below Lollipop enforcement is switched off around the deletes; from Lollipop
    // on it is only deferred to commit.
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      // Must run before beginTransaction because SQLite ignores changes to foreign_keys inside a
      // transaction.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Deferral lasts until this transaction ends, so the deletes below may run in any order
        // and constraints are checked only once every table is empty.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `devices`");
      _db.execSQL("DELETE FROM `device_activity`");
      _db.execSQL("DELETE FROM `owners`");
      _db.execSQL("DELETE FROM `subscriptions`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even if a delete throws, rolling everything back when
      // setTransactionSuccessful was not reached.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        // Restores enforcement on pre-Lollipop devices after the transaction, whether or not it
        // committed.
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full checkpoint copies the write-ahead log into the main file; the returned cursor must
      // be closed to release it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped while a caller's enclosing transaction
      // is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the CREATE statements for change notifications to reach observers of
    // those tables.
    return new InvalidationTracker(this, "devices","device_activity","owners","subscriptions");
  }

  // Double-checked creation: the fast path reads the volatile field without locking, and the lock
  // on this database makes concurrent first calls share one DeviceDao_Impl. The other DAO getters
  // follow the same pattern.
  @Override
  public DeviceDao deviceDao() {
    if (_deviceDao != null) {
      return _deviceDao;
    } else {
      synchronized(this) {
        if(_deviceDao == null) {
          _deviceDao = new DeviceDao_Impl(this);
        }
        return _deviceDao;
      }
    }
  }

  @Override
  public DeviceActivityDao deviceActivityDao() {
    if (_deviceActivityDao != null) {
      return _deviceActivityDao;
    } else {
      synchronized(this) {
        if(_deviceActivityDao == null) {
          _deviceActivityDao = new DeviceActivityDao_Impl(this);
        }
        return _deviceActivityDao;
      }
    }
  }

  @Override
  public SubscriptionDao subscriptionDao() {
    if (_subscriptionDao != null) {
      return _subscriptionDao;
    } else {
      synchronized(this) {
        if(_subscriptionDao == null) {
          _subscriptionDao = new SubscriptionDao_Impl(this);
        }
        return _subscriptionDao;
      }
    }
  }
}
