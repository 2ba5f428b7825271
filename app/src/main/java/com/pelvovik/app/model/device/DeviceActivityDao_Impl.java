/*
 * Implements the device_activity data-access interface on a RoomDatabase by turning each call into
 * SQL and mapping DeviceRecordActivity fields to and from eleven columns. Writes go through three
 * adapters built once in the constructor; each pairs a fixed statement with a bind method that
 * fills placeholders in a fixed column order. Every write runs inside its own transaction, so a
 * multi-row call keeps all of its rows or none. Reads take a pooled RoomSQLiteQuery, bind any
 * argument, walk the cursor and copy each column into a new object, then close the cursor and
 * release the query in a finally block.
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

public class DeviceActivityDao_Impl implements DeviceActivityDao {
  /**
   * Shared by every method here: all transactions and all cursors come from this database.
   */
  private final RoomDatabase __db;

  /**
   * Builds an INSERT OR REPLACE statement: on a key clash SQLite deletes the old row and inserts
   * the new one, so a second insert with the same unique_identifier overwrites the first.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDeviceRecordActivity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDeviceRecordActivity;

  /**
   * Rewrites every column of the row whose key matches the object's own unique_identifier.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDeviceRecordActivity;

  public DeviceActivityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceRecordActivity = new EntityInsertionAdapter<DeviceRecordActivity>(__db) {
      @Override
      public String createQuery() {
        // Placeholder positions 1 to 11 follow this column list exactly; adding or reordering a
        // column means changing both this string and the bind indexes below, or values land in the
        // wrong columns.
        return "INSERT OR REPLACE INTO `device_activity`(`unique_identifier`,`call_identifier`,`device_identifier`,`event`,`created_at`,`updated_at`,`thumbnail_url`,`image_url`,`video_url`,`was_answered`,`group_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceRecordActivity value) {
        // Strings can be null here, and bindString does not accept null, so each nullable string
        // field is bound as SQL NULL instead.
        if (value.getUniqueIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUniqueIdentifier());
        }
        if (value.getCallIdentifier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCallIdentifier());
        }
        if (value.getDeviceIdentifier() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceIdentifier());
        }
        if (value.getEvent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEvent());
        }
        // Both timestamps are primitive longs, so they have no null path and are always bound as
        // numbers.
        stmt.bindLong(5, value.getCreatedAtTimestamp());
        stmt.bindLong(6, value.getUpdatedAtTimestamp());
        if (value.getThumbnailUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getThumbnailUrl());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImageUrl());
        }
        if (value.getVideoUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVideoUrl());
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false.
        _tmp = value.getWasAnswered() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        // The group id is a boxed Long: null becomes SQL NULL, and any other value is unboxed and
        // bound as an integer.
        if (value.getGroupId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getGroupId());
        }
      }
    };
    this.__deletionAdapterOfDeviceRecordActivity = new EntityDeletionOrUpdateAdapter<DeviceRecordActivity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `device_activity` WHERE `unique_identifier` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceRecordActivity value) {
        // Only the key is bound; a null key binds NULL, and because NULL = NULL is never true in
        // SQL, that call deletes no row.
        if (value.getUniqueIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUniqueIdentifier());
        }
      }
    };
    this.__updateAdapterOfDeviceRecordActivity = new EntityDeletionOrUpdateAdapter<DeviceRecordActivity>(__db) {
      @Override
      public String createQuery() {
        // Twelve placeholders: positions 1 to 11 set the columns and position 12 is the key in the
        // WHERE clause.
        return "UPDATE OR REPLACE `device_activity` SET `unique_identifier` = ?,`call_identifier` = ?,`device_identifier` = ?,`event` = ?,`created_at` = ?,`updated_at` = ?,`thumbnail_url` = ?,`image_url` = ?,`video_url` = ?,`was_answered` = ?,`group_id` = ? WHERE `unique_identifier` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceRecordActivity value) {
        if (value.getUniqueIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUniqueIdentifier());
        }
        if (value.getCallIdentifier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCallIdentifier());
        }
        if (value.getDeviceIdentifier() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceIdentifier());
        }
        if (value.getEvent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEvent());
        }
        stmt.bindLong(5, value.getCreatedAtTimestamp());
        stmt.bindLong(6, value.getUpdatedAtTimestamp());
        if (value.getThumbnailUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getThumbnailUrl());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImageUrl());
        }
        if (value.getVideoUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVideoUrl());
        }
        final int _tmp;
        _tmp = value.getWasAnswered() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        if (value.getGroupId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getGroupId());
        }
        // The WHERE key repeats the value bound at position 1, so the row keeps its key; for an
        // object with id "a", both position 1 and position 12 get "a".
        if (value.getUniqueIdentifier() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getUniqueIdentifier());
        }
      }
    };
  }

  @Override
  public void insert(DeviceRecordActivity deviceActivity) {
    // Begins a transaction so the insert either commits whole or is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeviceRecordActivity.insert(deviceActivity);
      // Marks success only after the insert returns; if it throws, this line is skipped and
      // endTransaction in the finally block rolls the change back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(DeviceRecordActivity... activities) {
    __db.beginTransaction();
    try {
      // The whole array goes through one statement inside one transaction, so if the third of five
      // rows fails, none of the five is kept; an empty array inserts nothing and still commits.
      __insertionAdapterOfDeviceRecordActivity.insert(activities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(DeviceRecordActivity deviceActivity) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, but it is dropped here, so deleting a row that
      // is not in the table raises no error.
      __deletionAdapterOfDeviceRecordActivity.handle(deviceActivity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(DeviceRecordActivity... deviceActivities) {
    __db.beginTransaction();
    try {
      // Each element is deleted by its key inside the same transaction, so a failure partway rolls
      // back the earlier deletions too.
      __deletionAdapterOfDeviceRecordActivity.handleMultiple(deviceActivities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(DeviceRecordActivity deviceActivity) {
    __db.beginTransaction();
    try {
      // An update whose key matches no row changes nothing and does not insert one; insert is the
      // call that adds rows.
      __updateAdapterOfDeviceRecordActivity.handle(deviceActivity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DeviceRecordActivity> getAll() {
    final String _sql = "SELECT * FROM device_activity";
    // Takes a query object from Room's pool with zero arguments; it must be released in the
    // finally block and not used after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // if the table lacks a column, so a schema change shows up here at once and not as wrong
      // data later.
      final int _cursorIndexOfUniqueIdentifier = _cursor.getColumnIndexOrThrow("unique_identifier");
      final int _cursorIndexOfCallIdentifier = _cursor.getColumnIndexOrThrow("call_identifier");
      final int _cursorIndexOfDeviceIdentifier = _cursor.getColumnIndexOrThrow("device_identifier");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfCreatedAtTimestamp = _cursor.getColumnIndexOrThrow("created_at");
      final int _cursorIndexOfUpdatedAtTimestamp = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnail_url");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfVideoUrl = _cursor.getColumnIndexOrThrow("video_url");
      final int _cursorIndexOfWasAnswered = _cursor.getColumnIndexOrThrow("was_answered");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      // The list is pre-sized to the row count, and an empty table yields an empty list, never
      // null.
      final List<DeviceRecordActivity> _result = new ArrayList<DeviceRecordActivity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DeviceRecordActivity _item;
        _item = new DeviceRecordActivity();
        final String _tmpUniqueIdentifier;
        _tmpUniqueIdentifier = _cursor.getString(_cursorIndexOfUniqueIdentifier);
        _item.setUniqueIdentifier(_tmpUniqueIdentifier);
        final String _tmpCallIdentifier;
        _tmpCallIdentifier = _cursor.getString(_cursorIndexOfCallIdentifier);
        _item.setCallIdentifier(_tmpCallIdentifier);
        final String _tmpDeviceIdentifier;
        _tmpDeviceIdentifier = _cursor.getString(_cursorIndexOfDeviceIdentifier);
        _item.setDeviceIdentifier(_tmpDeviceIdentifier);
        final String _tmpEvent;
        _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
        _item.setEvent(_tmpEvent);
        final long _tmpCreatedAtTimestamp;
        _tmpCreatedAtTimestamp = _cursor.getLong(_cursorIndexOfCreatedAtTimestamp);
        _item.setCreatedAtTimestamp(_tmpCreatedAtTimestamp);
        final long _tmpUpdatedAtTimestamp;
        _tmpUpdatedAtTimestamp = _cursor.getLong(_cursorIndexOfUpdatedAtTimestamp);
        _item.setUpdatedAtTimestamp(_tmpUpdatedAtTimestamp);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        _item.setThumbnailUrl(_tmpThumbnailUrl);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpVideoUrl;
        _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _item.setVideoUrl(_tmpVideoUrl);
        final boolean _tmpWasAnswered;
        final int _tmp;
        // Any nonzero stored value reads back as true: 1 gives true and 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfWasAnswered);
        _tmpWasAnswered = _tmp != 0;
        _item.setWasAnswered(_tmpWasAnswered);
        final Long _tmpGroupId;
        // Checking isNull first keeps a NULL group distinct from a stored 0, which getLong alone
        // would not tell apart.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.setGroupId(_tmpGroupId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, and both run even if reading
      // a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DeviceRecordActivity get(String uniqueIdentifier) {
    // Returns the row with the given key, or null when no row matches.
    final String _sql = "SELECT * FROM device_activity WHERE unique_identifier = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and because "= NULL" never matches in SQL, get(null) returns
    // null.
    if (uniqueIdentifier == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uniqueIdentifier);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUniqueIdentifier = _cursor.getColumnIndexOrThrow("unique_identifier");
      final int _cursorIndexOfCallIdentifier = _cursor.getColumnIndexOrThrow("call_identifier");
      final int _cursorIndexOfDeviceIdentifier = _cursor.getColumnIndexOrThrow("device_identifier");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfCreatedAtTimestamp = _cursor.getColumnIndexOrThrow("created_at");
      final int _cursorIndexOfUpdatedAtTimestamp = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnail_url");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfVideoUrl = _cursor.getColumnIndexOrThrow("video_url");
      final int _cursorIndexOfWasAnswered = _cursor.getColumnIndexOrThrow("was_answered");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final DeviceRecordActivity _result;
      // Only the first row is read; moveToFirst returns false on an empty result, and in that case
      // the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new DeviceRecordActivity();
        final String _tmpUniqueIdentifier;
        _tmpUniqueIdentifier = _cursor.getString(_cursorIndexOfUniqueIdentifier);
        _result.setUniqueIdentifier(_tmpUniqueIdentifier);
        final String _tmpCallIdentifier;
        _tmpCallIdentifier = _cursor.getString(_cursorIndexOfCallIdentifier);
        _result.setCallIdentifier(_tmpCallIdentifier);
        final String _tmpDeviceIdentifier;
        _tmpDeviceIdentifier = _cursor.getString(_cursorIndexOfDeviceIdentifier);
        _result.setDeviceIdentifier(_tmpDeviceIdentifier);
        final String _tmpEvent;
        _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
        _result.setEvent(_tmpEvent);
        final long _tmpCreatedAtTimestamp;
        _tmpCreatedAtTimestamp = _cursor.getLong(_cursorIndexOfCreatedAtTimestamp);
        _result.setCreatedAtTimestamp(_tmpCreatedAtTimestamp);
        final long _tmpUpdatedAtTimestamp;
        _tmpUpdatedAtTimestamp = _cursor.getLong(_cursorIndexOfUpdatedAtTimestamp);
        _result.setUpdatedAtTimestamp(_tmpUpdatedAtTimestamp);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        _result.setThumbnailUrl(_tmpThumbnailUrl);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _result.setImageUrl(_tmpImageUrl);
        final String _tmpVideoUrl;
        _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _result.setVideoUrl(_tmpVideoUrl);
        final boolean _tmpWasAnswered;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfWasAnswered);
        _tmpWasAnswered = _tmp != 0;
        _result.setWasAnswered(_tmpWasAnswered);
        final Long _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _result.setGroupId(_tmpGroupId);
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
  public List<Long> getGroups() {
    // With no ORDER BY the order is up to SQLite; for rows with group ids 7, 7, NULL and 9 the
    // list holds 7, null and 9 once each.
    final String _sql = "SELECT DISTINCT group_id FROM device_activity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // The result has a single column, so it is read at index 0 with no name lookup.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DeviceRecordActivity> findActivitiesFromGroup(long groupId) {
    final String _sql = "SELECT * FROM device_activity WHERE group_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The parameter is a primitive long, so this method cannot select rows whose group_id is NULL;
    // those rows come back only from getAll or findActivitiesForDevice.
    _statement.bindLong(_argIndex, groupId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUniqueIdentifier = _cursor.getColumnIndexOrThrow("unique_identifier");
      final int _cursorIndexOfCallIdentifier = _cursor.getColumnIndexOrThrow("call_identifier");
      final int _cursorIndexOfDeviceIdentifier = _cursor.getColumnIndexOrThrow("device_identifier");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfCreatedAtTimestamp = _cursor.getColumnIndexOrThrow("created_at");
      final int _cursorIndexOfUpdatedAtTimestamp = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnail_url");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfVideoUrl = _cursor.getColumnIndexOrThrow("video_url");
      final int _cursorIndexOfWasAnswered = _cursor.getColumnIndexOrThrow("was_answered");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final List<DeviceRecordActivity> _result = new ArrayList<DeviceRecordActivity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DeviceRecordActivity _item;
        _item = new DeviceRecordActivity();
        final String _tmpUniqueIdentifier;
        _tmpUniqueIdentifier = _cursor.getString(_cursorIndexOfUniqueIdentifier);
        _item.setUniqueIdentifier(_tmpUniqueIdentifier);
        final String _tmpCallIdentifier;
        _tmpCallIdentifier = _cursor.getString(_cursorIndexOfCallIdentifier);
        _item.setCallIdentifier(_tmpCallIdentifier);
        final String _tmpDeviceIdentifier;
        _tmpDeviceIdentifier = _cursor.getString(_cursorIndexOfDeviceIdentifier);
        _item.setDeviceIdentifier(_tmpDeviceIdentifier);
        final String _tmpEvent;
        _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
        _item.setEvent(_tmpEvent);
        final long _tmpCreatedAtTimestamp;
        _tmpCreatedAtTimestamp = _cursor.getLong(_cursorIndexOfCreatedAtTimestamp);
        _item.setCreatedAtTimestamp(_tmpCreatedAtTimestamp);
        final long _tmpUpdatedAtTimestamp;
        _tmpUpdatedAtTimestamp = _cursor.getLong(_cursorIndexOfUpdatedAtTimestamp);
        _item.setUpdatedAtTimestamp(_tmpUpdatedAtTimestamp);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        _item.setThumbnailUrl(_tmpThumbnailUrl);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpVideoUrl;
        _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _item.setVideoUrl(_tmpVideoUrl);
        final boolean _tmpWasAnswered;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfWasAnswered);
        _tmpWasAnswered = _tmp != 0;
        _item.setWasAnswered(_tmpWasAnswered);
        final Long _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.setGroupId(_tmpGroupId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DeviceRecordActivity> findActivitiesForDevice(String deviceIdentifier) {
    final String _sql = "SELECT * FROM device_activity WHERE device_identifier = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null device id binds NULL, which matches no row, so the method returns an empty list.
    if (deviceIdentifier == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceIdentifier);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUniqueIdentifier = _cursor.getColumnIndexOrThrow("unique_identifier");
      final int _cursorIndexOfCallIdentifier = _cursor.getColumnIndexOrThrow("call_identifier");
      final int _cursorIndexOfDeviceIdentifier = _cursor.getColumnIndexOrThrow("device_identifier");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfCreatedAtTimestamp = _cursor.getColumnIndexOrThrow("created_at");
      final int _cursorIndexOfUpdatedAtTimestamp = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnail_url");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfVideoUrl = _cursor.getColumnIndexOrThrow("video_url");
      final int _cursorIndexOfWasAnswered = _cursor.getColumnIndexOrThrow("was_answered");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final List<DeviceRecordActivity> _result = new ArrayList<DeviceRecordActivity>(_cursor.getCount());
      // Every matching row becomes a new object; no match returns an empty list, never null.
      while(_cursor.moveToNext()) {
        final DeviceRecordActivity _item;
        _item = new DeviceRecordActivity();
        final String _tmpUniqueIdentifier;
        _tmpUniqueIdentifier = _cursor.getString(_cursorIndexOfUniqueIdentifier);
        _item.setUniqueIdentifier(_tmpUniqueIdentifier);
        final String _tmpCallIdentifier;
        _tmpCallIdentifier = _cursor.getString(_cursorIndexOfCallIdentifier);
        _item.setCallIdentifier(_tmpCallIdentifier);
        final String _tmpDeviceIdentifier;
        _tmpDeviceIdentifier = _cursor.getString(_cursorIndexOfDeviceIdentifier);
        _item.setDeviceIdentifier(_tmpDeviceIdentifier);
        final String _tmpEvent;
        _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
        _item.setEvent(_tmpEvent);
        final long _tmpCreatedAtTimestamp;
        _tmpCreatedAtTimestamp = _cursor.getLong(_cursorIndexOfCreatedAtTimestamp);
        _item.setCreatedAtTimestamp(_tmpCreatedAtTimestamp);
        final long _tmpUpdatedAtTimestamp;
        _tmpUpdatedAtTimestamp = _cursor.getLong(_cursorIndexOfUpdatedAtTimestamp);
        _item.setUpdatedAtTimestamp(_tmpUpdatedAtTimestamp);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        _item.setThumbnailUrl(_tmpThumbnailUrl);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpVideoUrl;
        _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _item.setVideoUrl(_tmpVideoUrl);
        final boolean _tmpWasAnswered;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfWasAnswered);
        _tmpWasAnswered = _tmp != 0;
        _item.setWasAnswered(_tmpWasAnswered);
        final Long _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.setGroupId(_tmpGroupId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
