/*
 * Stores and loads DeviceRecord rows in the devices table through a RoomDatabase. The constructor
 * builds three statement adapters (insert-or-replace, delete and update) that bind a record's
 * fields to numbered placeholders, and each write method wraps one adapter call in a transaction.
 * The three read methods acquire a pooled query, map cursor rows to new DeviceRecord objects using
 * column indexes looked up by name, then close the cursor and release the query in finally. Rows
 * are matched by unique_identifier for get, delete and update, and by subscription_identifier for
 * findDeviceForSubscription.
 */
package com.pelvovik.app.model.device;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DeviceDao on top of the RoomDatabase passed to the constructor; all four fields are
 * set once there and never reassigned.
 */
public class DeviceDao_Impl implements DeviceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDeviceRecord;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDeviceRecord;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDeviceRecord;

  public DeviceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insert adapter. With INSERT OR REPLACE, a row that conflicts on a unique or primary key
    // constraint makes SQLite delete the old row and insert this one, so inserting a record whose
    // key already exists overwrites it instead of failing.
    this.__insertionAdapterOfDeviceRecord = new EntityInsertionAdapter<DeviceRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `devices`(`unique_identifier`,`subscription_identifier`,`name`,`avatar_url`,`created_at`,`updated_at`,`position`,`hardware_revision`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceRecord value) {
        if (value.getUniqueIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUniqueIdentifier());
        }
        if (value.getSubscriptionIdentifier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSubscriptionIdentifier());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getAvatarUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAvatarUrl());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCreatedAt());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUpdatedAt());
        }
        // position is a primitive int, so it has no null case and is always bound, as a long.
        stmt.bindLong(7, value.getPosition());
        if (value.getHardwareRevision() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getHardwareRevision());
        }
      }
    };
    // Delete adapter: removes the row whose unique_identifier equals the record's. No other field
    // is used, so a record with only its identifier set deletes just as well. A null identifier
    // binds NULL, and "= NULL" matches no row in SQL, so nothing is deleted.
    this.__deletionAdapterOfDeviceRecord = new EntityDeletionOrUpdateAdapter<DeviceRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `devices` WHERE `unique_identifier` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceRecord value) {
        if (value.getUniqueIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUniqueIdentifier());
        }
      }
    };
    // Update adapter: rewrites every column of the row found by the record's unique_identifier.
    // With OR REPLACE, if the new values collide with another row on a unique constraint, SQLite
    // deletes that other row rather than aborting.
    this.__updateAdapterOfDeviceRecord = new EntityDeletionOrUpdateAdapter<DeviceRecord>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `devices` SET `unique_identifier` = ?,`subscription_identifier` = ?,`name` = ?,`avatar_url` = ?,`created_at` = ?,`updated_at` = ?,`position` = ?,`hardware_revision` = ? WHERE `unique_identifier` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceRecord value) {
        if (value.getUniqueIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUniqueIdentifier());
        }
        if (value.getSubscriptionIdentifier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSubscriptionIdentifier());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getAvatarUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAvatarUrl());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCreatedAt());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUpdatedAt());
        }
        stmt.bindLong(7, value.getPosition());
        if (value.getHardwareRevision() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getHardwareRevision());
        }
        // Slot 9 is the WHERE key and takes the same identifier as slot 1. The row is found by its
        // current identifier and that column is rewritten to the same value, so an update never
        // changes a record's identifier.
        if (value.getUniqueIdentifier() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUniqueIdentifier());
        }
      }
    };
  }

  @Override
  public void insert(DeviceRecord device) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the write back; the exception still reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeviceRecord.insert(device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(DeviceRecord... devices) {
    // All records go through one transaction, so the batch is all-or-nothing: if the third of five
    // inserts throws, the first two are rolled back as well.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeviceRecord.insert(devices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(DeviceRecord device) {
    __db.beginTransaction();
    try {
      // handle runs the DELETE once for this record; a record with no matching row is not an
      // error.
      __deletionAdapterOfDeviceRecord.handle(device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(DeviceRecord... devices) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per record inside this single transaction, so a
      // failure part way through undoes the earlier deletes.
      __deletionAdapterOfDeviceRecord.handleMultiple(devices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(DeviceRecord device) {
    __db.beginTransaction();
    try {
      // Only an existing row is changed; a record whose identifier matches no row is not inserted.
      __updateAdapterOfDeviceRecord.handle(device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DeviceRecord> getAll() {
    final String _sql = "SELECT * FROM devices";
    // The query comes from a pool, and release in finally returns it there, so it must not be used
    // after that. The 0 is the number of bind arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are resolved by name once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if the table lacks a named column, for example after a schema
      // change that this mapping does not match.
      final int _cursorIndexOfUniqueIdentifier = _cursor.getColumnIndexOrThrow("unique_identifier");
      final int _cursorIndexOfSubscriptionIdentifier = _cursor.getColumnIndexOrThrow("subscription_identifier");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAvatarUrl = _cursor.getColumnIndexOrThrow("avatar_url");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
      final int _cursorIndexOfHardwareRevision = _cursor.getColumnIndexOrThrow("hardware_revision");
      // getCount presizes the list to the number of rows.
      final List<DeviceRecord> _result = new ArrayList<DeviceRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DeviceRecord _item;
        _item = new DeviceRecord();
        final String _tmpUniqueIdentifier;
        _tmpUniqueIdentifier = _cursor.getString(_cursorIndexOfUniqueIdentifier);
        _item.setUniqueIdentifier(_tmpUniqueIdentifier);
        final String _tmpSubscriptionIdentifier;
        _tmpSubscriptionIdentifier = _cursor.getString(_cursorIndexOfSubscriptionIdentifier);
        _item.setSubscriptionIdentifier(_tmpSubscriptionIdentifier);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpAvatarUrl;
        _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        _item.setAvatarUrl(_tmpAvatarUrl);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item.setUpdatedAt(_tmpUpdatedAt);
        final int _tmpPosition;
        // position was written with bindLong and is read back with getInt to match the int setter.
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _item.setPosition(_tmpPosition);
        final String _tmpHardwareRevision;
        _tmpHardwareRevision = _cursor.getString(_cursorIndexOfHardwareRevision);
        _item.setHardwareRevision(_tmpHardwareRevision);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DeviceRecord get(String id) {
    final String _sql = "SELECT * FROM devices WHERE unique_identifier = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUniqueIdentifier = _cursor.getColumnIndexOrThrow("unique_identifier");
      final int _cursorIndexOfSubscriptionIdentifier = _cursor.getColumnIndexOrThrow("subscription_identifier");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAvatarUrl = _cursor.getColumnIndexOrThrow("avatar_url");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
      final int _cursorIndexOfHardwareRevision = _cursor.getColumnIndexOrThrow("hardware_revision");
      final DeviceRecord _result;
      // moveToFirst is false on an empty result, which selects the null branch; any rows after the
      // first are ignored.
      if(_cursor.moveToFirst()) {
        _result = new DeviceRecord();
        final String _tmpUniqueIdentifier;
        _tmpUniqueIdentifier = _cursor.getString(_cursorIndexOfUniqueIdentifier);
        _result.setUniqueIdentifier(_tmpUniqueIdentifier);
        final String _tmpSubscriptionIdentifier;
        _tmpSubscriptionIdentifier = _cursor.getString(_cursorIndexOfSubscriptionIdentifier);
        _result.setSubscriptionIdentifier(_tmpSubscriptionIdentifier);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpAvatarUrl;
        _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        _result.setAvatarUrl(_tmpAvatarUrl);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        _result.setCreatedAt(_tmpCreatedAt);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        _result.setUpdatedAt(_tmpUpdatedAt);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _result.setPosition(_tmpPosition);
        final String _tmpHardwareRevision;
        _tmpHardwareRevision = _cursor.getString(_cursorIndexOfHardwareRevision);
        _result.setHardwareRevision(_tmpHardwareRevision);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DeviceRecord findDeviceForSubscription(String subscription) {
    final String _sql = "SELECT * FROM devices WHERE subscription_identifier = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (subscription == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subscription);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUniqueIdentifier = _cursor.getColumnIndexOrThrow("unique_identifier");
      final int _cursorIndexOfSubscriptionIdentifier = _cursor.getColumnIndexOrThrow("subscription_identifier");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAvatarUrl = _cursor.getColumnIndexOrThrow("avatar_url");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
      final int _cursorIndexOfHardwareRevision = _cursor.getColumnIndexOrThrow("hardware_revision");
      final DeviceRecord _result;
      if(_cursor.moveToFirst()) {
        _result = new DeviceRecord();
        final String _tmpUniqueIdentifier;
        _tmpUniqueIdentifier = _cursor.getString(_cursorIndexOfUniqueIdentifier);
        _result.setUniqueIdentifier(_tmpUniqueIdentifier);
        final String _tmpSubscriptionIdentifier;
        _tmpSubscriptionIdentifier = _cursor.getString(_cursorIndexOfSubscriptionIdentifier);
        _result.setSubscriptionIdentifier(_tmpSubscriptionIdentifier);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpAvatarUrl;
        _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        _result.setAvatarUrl(_tmpAvatarUrl);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        _result.setCreatedAt(_tmpCreatedAt);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        _result.setUpdatedAt(_tmpUpdatedAt);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _result.setPosition(_tmpPosition);
        final String _tmpHardwareRevision;
        _tmpHardwareRevision = _cursor.getString(_cursorIndexOfHardwareRevision);
        _result.setHardwareRevision(_tmpHardwareRevision);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, on both the return path and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }
}
