/*
 * Declares the Room data-access contract for the device_activity table: keyed writes that replace
 * on conflict, removal and full-row update by primary key, and reads of one row, all rows, the
 * distinct group ids, or the rows of one group or one device. Callers get plain objects and lists
 * back, so every call runs synchronously on the calling thread.
 */
package com.pelvovik.app.model.device;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface DeviceActivityDao {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insert(DeviceRecordActivity deviceActivity);

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insertAll(DeviceRecordActivity... activities);

  @Delete void delete(DeviceRecordActivity deviceActivity);

  @Delete void deleteAll(DeviceRecordActivity... deviceActivities);

  @Update(onConflict = OnConflictStrategy.REPLACE) void update(DeviceRecordActivity deviceActivity);

  @Query("SELECT * FROM device_activity") List<DeviceRecordActivity> getAll();

  @Query("SELECT * FROM device_activity WHERE unique_identifier = :uniqueIdentifier")
  DeviceRecordActivity get(String uniqueIdentifier);

  /**
   * A row with a NULL group_id shows up as one null element in the list, and DISTINCT collapses
   * repeated ids to a single entry.
   */
  @Query("SELECT DISTINCT group_id FROM device_activity") List<Long> getGroups();

  @Query("SELECT * FROM device_activity WHERE group_id = :groupId")
  List<DeviceRecordActivity> findActivitiesFromGroup(long groupId);

  @Query("SELECT * FROM device_activity WHERE device_identifier = :deviceIdentifier")
  List<DeviceRecordActivity> findActivitiesForDevice(String deviceIdentifier);
}
