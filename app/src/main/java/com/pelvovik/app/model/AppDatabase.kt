/*
 * Defines the Room database over device records, their activity, owners and subscriptions, and
 * hands out one shared instance per process. getInstance reads the volatile field and then checks
 * it again inside the lock before building, so threads calling it together for the first time all
 * get the same object.
 */
package com.pelvovik.app.model

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context

import com.pelvovik.app.model.device.DeviceActivityDao
import com.pelvovik.app.model.device.DeviceDao
import com.pelvovik.app.model.device.DeviceRecord
import com.pelvovik.app.model.device.DeviceRecordActivity
import com.pelvovik.app.model.device.Subscription
import com.pelvovik.app.model.device.SubscriptionDao
import com.pelvovik.app.model.sharing.Owner

@Database(entities = [DeviceRecord::class, DeviceRecordActivity::class, Owner::class, Subscription::class], version = 9)
abstract class AppDatabase : RoomDatabase() {
    abstract fun deviceDao(): DeviceDao

    abstract fun subscriptionDao(): SubscriptionDao

    abstract fun deviceActivityDao(): DeviceActivityDao

    companion object {
        @Volatile private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: build(context).also { INSTANCE = it }
            }
        }

        private fun build(context: Context): AppDatabase {
            // The application context keeps the singleton from holding on to an activity. Queries
            // may run on the main thread, and a version bump with no migration drops and recreates
            // the tables, so stored rows are lost.
            return Room.databaseBuilder(context.applicationContext,
                    AppDatabase::class.java, "pelvovik.db")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build()
        }
    }
}
