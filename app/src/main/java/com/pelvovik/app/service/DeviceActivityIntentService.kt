/*
 * Fetches a user's device activity records off the main thread, stores them in the local database
 * and reports the result by local broadcast. onHandleIntent reads the filter list from the intent
 * and turns device and event filters into comma-joined id strings for the request. The success
 * handler parses the response and replaces the activities field, and broadcastActivities sends
 * that list once the stream completes. broadcastError is sent instead if the stream fails.
 */
package com.pelvovik.app.service

import android.app.IntentService
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.model.AppDatabase
import com.pelvovik.app.model.device.ActivityFilter
import com.pelvovik.app.model.device.DeviceActivityDao
import com.pelvovik.app.model.device.DeviceDao
import com.pelvovik.app.model.device.DeviceManager
import com.pelvovik.app.model.device.DeviceRecordActivity
import com.pelvovik.app.model.device.DeviceRecordActivityDeserializer
import com.pelvovik.app.model.session.Session

import com.google.gson.GsonBuilder

import org.parceler.Parcels

import java.util.concurrent.CountDownLatch
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

import javax.inject.Inject

class DeviceActivityIntentService : IntentService(DeviceActivityIntentService::class.java.canonicalName) {

	@Inject lateinit var deviceManager: DeviceManager
	@Inject lateinit var appDatabase: AppDatabase
	@Inject lateinit var deviceDao: DeviceDao
	@Inject lateinit var deviceActivityDao: DeviceActivityDao
	@Inject lateinit var session: Session

	companion object {
		private val logTag = DeviceActivityIntentService::class.java.simpleName
		private val tag = DeviceActivityIntentService::class.java.simpleName

		@JvmField val deviceActivityExtra = "$tag.DeviceActivityExtra"
		@JvmField val requestErrorExtra = "$tag.RequestErrorExtra"
		@JvmField val deviceActivityIntent = "$tag.DeviceActivityIntent"
		@JvmField val filtersListExtra = "$tag.FiltersListExtra"
	}

	// *** INSTANCE VARIABLES ***
	private val compositeSubscription: CompositeSubscription by lazy { CompositeSubscription() }

	private var activities: ArrayList<DeviceRecordActivity> = ArrayList()

	private var filters: ArrayList<ActivityFilter> = ArrayList<ActivityFilter>()

	// *** LIFECYCLE HANDLERS ***
	override fun onCreate() {
		super.onCreate()
		(application as PelvovikApplication).applicationComponent.inject(this)
	}

	override fun onHandleIntent(intent: Intent?) {
		// Replaces the filters from the previous intent; getEventFilterIds reads this field, so it
		// must be set before the request is built.
		filters = Parcels.unwrap<ArrayList<ActivityFilter>>(intent?.getParcelableExtra(filtersListExtra))
		// The service is stopped once onHandleIntent returns, so the worker thread waits on this
		// latch until doAfterTerminate releases it on success or error.
		val done = CountDownLatch(1)
		compositeSubscription.add(
				deviceManager.getDeviceActivity(
						session.userId!!,
						if (filters.isNotEmpty())
							filters.filter { it.type == ActivityFilter.FilterType.DEVICE }
								.let { if (it.isNotEmpty()) it.joinToString(",") { it.uniqueIdentifier } else "" }
						else "",
						getEventFilterIds()
				)
						.subscribeOn(Schedulers.io())
						.unsubscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.doAfterTerminate { done.countDown() }
						.subscribe(
								{ response ->
									val array = response.get("data").asJsonArray
									// The custom deserializer is registered for the element type,
									// so each entry of the "data" array goes through it.
									val gson = GsonBuilder()
											.registerTypeAdapter(
													DeviceRecordActivity::class.java,
													DeviceRecordActivityDeserializer()
											).create()
									val activityArray = gson.fromJson(array, Array<DeviceRecordActivity>::class.java)
									// For example, a "data" array of three objects yields three
									// records, which are kept for the completion broadcast and
									// inserted below.
									activities = ArrayList(listOf(*activityArray))

									// Running all inserts in one transaction keeps a failing batch
									// from being partly stored.
									appDatabase.runInTransaction {
										deviceActivityDao.insertAll(*activities.toTypedArray())
									}
								},
								{ broadcastError(it) },
								{ broadcastActivities() }
						)
		)
		done.await()
	}

	private fun broadcastError(e: Throwable) {
		val intent = Intent(deviceActivityIntent)
		intent.putExtra(requestErrorExtra, e)
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
	}

	/**
	 * Runs on completion, after onNext has stored the parsed records in activities.
	 */
	private fun broadcastActivities() {
		val intent = Intent(deviceActivityIntent)
		intent.putExtra(deviceActivityExtra, Parcels.wrap(activities))
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
	}

	/**
	 * With DEVICE filter "d1" and EVENT filters "e1" and "e2" this returns "e1,e2"; with no EVENT
	 * filters it returns an empty string.
	 */
	private fun getEventFilterIds(): String {
		if (filters.isNotEmpty())
			filters.filter { it.type == ActivityFilter.FilterType.EVENT }
				.let { if (it.isNotEmpty()) return it.joinToString(",") { it.uniqueIdentifier } }
		return ""
	}
}
