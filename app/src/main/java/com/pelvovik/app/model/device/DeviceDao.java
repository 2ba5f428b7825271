/*
 * Declares the Room data-access contract for the devices table: inserts that replace a row with
 * the same key, removal and full update by primary key, and lookups of every device, one device by
 * unique_identifier, or the device tied to a subscription id. Each call runs synchronously.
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
public interface DeviceDao {
  @Insert(onConflict = OnConflictStrategy.REPLACE) void insert(DeviceRecord deviceRecord);

  @Insert(onConflict = OnConflictStrategy.REPLACE) void insertAll(DeviceRecord... deviceRecords);

  @Delete void delete(DeviceRecord deviceRecord);

  @Delete void deleteAll(DeviceRecord... deviceRecords);

  @Update(onConflict = OnConflictStrategy.REPLACE) void update(DeviceRecord deviceRecord);

  @Query("SELECT * FROM devices") List<DeviceRecord> getAll();

  @Query("SELECT * FROM devices WHERE unique_identifier = :uniqueIdentifier")
  DeviceRecord get(String uniqueIdentifier);

  /**
   * LIMIT 1 returns at most one device even if several share the subscription, and with no ORDER
   * BY the row picked among them is not fixed; no match gives null.
   */
  @Query("SELECT * FROM devices WHERE subscription_identifier = :subscriptionIdentifier LIMIT 1")
  DeviceRecord findDeviceForSubscription(String subscriptionIdentifier);
}
