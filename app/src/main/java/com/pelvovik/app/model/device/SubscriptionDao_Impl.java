/*
 * Persists Subscription rows in the `subscriptions` table of a Room database and reads them back,
 * covering only the four string columns unique_identifier, user_identifier, device_identifier and
 * acl. The constructor builds three statement adapters (insert, delete, update) on the same
 * database. Each write method wraps one adapter call in a transaction that is marked successful
 * only after the call returns, so an exception rolls it back. Each read method takes a pooled
 * RoomSQLiteQuery, runs it, copies each row's columns onto a new Subscription, and closes the
 * cursor and releases the query in a finally block.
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

@SuppressWarnings(value = "unchecked")
public class SubscriptionDao_Impl implements SubscriptionDao {
  /**
   * Database that every adapter and query runs against; the write methods also begin and end their
   * transactions on it.
   */
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so a row that breaks a unique constraint on an existing row replaces
   * that row instead of making the insert fail.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSubscription;

  /**
   * Deletes by unique_identifier alone; the other fields of the object passed in play no part in
   * the match.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSubscription;

  /**
   * Rewrites all four columns of the row found by the object's own unique_identifier, which is
   * bound both as a new value and as the WHERE key.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSubscription;

  public SubscriptionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSubscription = new EntityInsertionAdapter<Subscription>(__db) {
      @Override
      public String createQuery() {
        // The order of the column list fixes the placeholder indices 1 to 4 that bind() fills
        // below.
        return "INSERT OR REPLACE INTO `subscriptions`(`unique_identifier`,`user_identifier`,`device_identifier`,`acl`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Subscription value) {
        // A null field is bound as SQL NULL through bindNull rather than passed to bindString.
        if (value.getUniqueIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUniqueIdentifier());
        }
        if (value.getUserIdentifier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserIdentifier());
        }
        if (value.getDeviceIdentifier() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceIdentifier());
        }
        if (value.getAcl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAcl());
        }
      }
    };
    this.__deletionAdapterOfSubscription = new EntityDeletionOrUpdateAdapter<Subscription>(__db) {
      @Override
      public String createQuery() {
        // With a null id the `= ?` test compares against NULL, which is never true in SQL, so no
        // row is deleted.
        return "DELETE FROM `subscriptions` WHERE `unique_identifier` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Subscription value) {
        if (value.getUniqueIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUniqueIdentifier());
        }
      }
    };
    this.__updateAdapterOfSubscription = new EntityDeletionOrUpdateAdapter<Subscription>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that if the new values collide with a unique constraint on another row,
        // that row is removed instead of the update failing.
        return "UPDATE OR REPLACE `subscriptions` SET `unique_identifier` = ?,`user_identifier` = ?,`device_identifier` = ?,`acl` = ? WHERE `unique_identifier` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Subscription value) {
        if (value.getUniqueIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUniqueIdentifier());
        }
        if (value.getUserIdentifier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserIdentifier());
        }
        if (value.getDeviceIdentifier() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceIdentifier());
        }
        if (value.getAcl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAcl());
        }
        // Index 5 is the WHERE key. Because it reads the same getter as index 1, the row is found
        // by the object's current id, and an update never changes a row's unique_identifier.
        if (value.getUniqueIdentifier() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUniqueIdentifier());
        }
      }
    };
  }

  @Override
  public void insert(final Subscription subscription) {
    // setTransactionSuccessful is reached only if the insert does not throw; endTransaction in
    // finally then commits, or rolls back if it was never marked.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSubscription.insert(subscription);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final Subscription... subscriptions) {
    __db.beginTransaction();
    try {
      // All rows go in within one transaction, so a failure partway through also undoes the rows
      // inserted before it.
      __insertionAdapterOfSubscription.insert(subscriptions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Subscription subscription) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfSubscription.handle(subscription);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final Subscription... subscriptions) {
    __db.beginTransaction();
    try {
      // Each element is deleted in the same transaction, so the batch is removed entirely or not
      // at all.
      __deletionAdapterOfSubscription.handleMultiple(subscriptions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Subscription subscription) {
    __db.beginTransaction();
    try {
      // If no row has this unique_identifier, the update touches zero rows and still commits
      // without error.
      __updateAdapterOfSubscription.handle(subscription);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Subscription> getAll() {
    final String _sql = "SELECT * FROM subscriptions";
    // The query comes from a shared pool with zero bind arguments. It must be released in finally
    // so it goes back to the pool even when reading fails.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop, and a missing column throws
      // here rather than giving wrong data.
      final int _cursorIndexOfUniqueIdentifier = _cursor.getColumnIndexOrThrow("unique_identifier");
      final int _cursorIndexOfUserIdentifier = _cursor.getColumnIndexOrThrow("user_identifier");
      final int _cursorIndexOfDeviceIdentifier = _cursor.getColumnIndexOrThrow("device_identifier");
      final int _cursorIndexOfAcl = _cursor.getColumnIndexOrThrow("acl");
      // The list is sized from the row count up front; an empty table gives an empty list, never
      // null.
      final List<Subscription> _result = new ArrayList<Subscription>(_cursor.getCount());
      // A fresh cursor sits before the first row, so moveToNext visits each row exactly once.
      while(_cursor.moveToNext()) {
        final Subscription _item;
        _item = new Subscription();
        final String _tmpUniqueIdentifier;
        // getString returns null for a NULL column, so stored nulls come back as null fields.
        _tmpUniqueIdentifier = _cursor.getString(_cursorIndexOfUniqueIdentifier);
        _item.setUniqueIdentifier(_tmpUniqueIdentifier);
        final String _tmpUserIdentifier;
        _tmpUserIdentifier = _cursor.getString(_cursorIndexOfUserIdentifier);
        _item.setUserIdentifier(_tmpUserIdentifier);
        final String _tmpDeviceIdentifier;
        _tmpDeviceIdentifier = _cursor.getString(_cursorIndexOfDeviceIdentifier);
        _item.setDeviceIdentifier(_tmpDeviceIdentifier);
        final String _tmpAcl;
        _tmpAcl = _cursor.getString(_cursorIndexOfAcl);
        _item.setAcl(_tmpAcl);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Subscription get(final String uniqueIdentifier) {
    final String _sql = "SELECT * FROM subscriptions WHERE unique_identifier = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and `= NULL` matches nothing, so get(null) returns null.
    if (uniqueIdentifier == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uniqueIdentifier);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUniqueIdentifier = _cursor.getColumnIndexOrThrow("unique_identifier");
      final int _cursorIndexOfUserIdentifier = _cursor.getColumnIndexOrThrow("user_identifier");
      final int _cursorIndexOfDeviceIdentifier = _cursor.getColumnIndexOrThrow("device_identifier");
      final int _cursorIndexOfAcl = _cursor.getColumnIndexOrThrow("acl");
      final Subscription _result;
      // Only the first row is read; any further matching rows are ignored.
      if(_cursor.moveToFirst()) {
        _result = new Subscription();
        final String _tmpUniqueIdentifier;
        _tmpUniqueIdentifier = _cursor.getString(_cursorIndexOfUniqueIdentifier);
        _result.setUniqueIdentifier(_tmpUniqueIdentifier);
        final String _tmpUserIdentifier;
        _tmpUserIdentifier = _cursor.getString(_cursorIndexOfUserIdentifier);
        _result.setUserIdentifier(_tmpUserIdentifier);
        final String _tmpDeviceIdentifier;
        _tmpDeviceIdentifier = _cursor.getString(_cursorIndexOfDeviceIdentifier);
        _result.setDeviceIdentifier(_tmpDeviceIdentifier);
        final String _tmpAcl;
        _tmpAcl = _cursor.getString(_cursorIndexOfAcl);
        _result.setAcl(_tmpAcl);
      } else {
        // No matching row gives null rather than an exception, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before its query is released back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Subscription findSubscriptionForDevice(final String deviceIdentifier) {
    // LIMIT 1 with no ORDER BY means that when a device has several subscriptions, which one is
    // returned is not fixed.
    final String _sql = "SELECT * FROM subscriptions WHERE device_identifier = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceIdentifier == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceIdentifier);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUniqueIdentifier = _cursor.getColumnIndexOrThrow("unique_identifier");
      final int _cursorIndexOfUserIdentifier = _cursor.getColumnIndexOrThrow("user_identifier");
      final int _cursorIndexOfDeviceIdentifier = _cursor.getColumnIndexOrThrow("device_identifier");
      final int _cursorIndexOfAcl = _cursor.getColumnIndexOrThrow("acl");
      final Subscription _result;
      if(_cursor.moveToFirst()) {
        _result = new Subscription();
        final String _tmpUniqueIdentifier;
        _tmpUniqueIdentifier = _cursor.getString(_cursorIndexOfUniqueIdentifier);
        _result.setUniqueIdentifier(_tmpUniqueIdentifier);
        final String _tmpUserIdentifier;
        _tmpUserIdentifier = _cursor.getString(_cursorIndexOfUserIdentifier);
        _result.setUserIdentifier(_tmpUserIdentifier);
        final String _tmpDeviceIdentifier;
        _tmpDeviceIdentifier = _cursor.getString(_cursorIndexOfDeviceIdentifier);
        _result.setDeviceIdentifier(_tmpDeviceIdentifier);
        final String _tmpAcl;
        _tmpAcl = _cursor.getString(_cursorIndexOfAcl);
        _result.setAcl(_tmpAcl);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
