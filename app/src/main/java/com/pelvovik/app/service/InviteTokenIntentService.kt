/*
 * Fetches an invite token from TokenManager on an IO thread and reports it as a local broadcast
 * under ACTION_INVITE_TOKEN_REQUEST. On completion the token goes in EXTRA_INVITE_TOKEN, and on
 * failure the Throwable goes in EXTRA_REQUEST_ERROR. onCreate must inject tokenManager before any
 * intent is handled. onHandleIntent then blocks its worker thread until the stream ends, and
 * onDestroy cancels anything still pending.
 */
package com.pelvovik.app.service

import android.app.IntentService
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.google.gson.JsonObject
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.model.device.TokenManager
import java.io.Serializable
import java.util.concurrent.CountDownLatch
import javax.inject.Inject
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class InviteTokenIntentService : IntentService(InviteTokenIntentService::class.java.canonicalName) {

    companion object {
        private val TAG = InviteTokenIntentService::class.java.simpleName
        private val SIMPLE_NAME = InviteTokenIntentService::class.java.simpleName
        @JvmField val EXTRA_INVITE_TOKEN = "$SIMPLE_NAME.InviteTokenExtra"
        @JvmField val EXTRA_REQUEST_ERROR = "$SIMPLE_NAME.RequestErrorExtra"
        @JvmField val ACTION_INVITE_TOKEN_REQUEST = "$SIMPLE_NAME.InviteTokenRequestIntent"

        private fun sendInviteToken(service: InviteTokenIntentService, token: String) {
            val intent = Intent(ACTION_INVITE_TOKEN_REQUEST)
            intent.putExtra(EXTRA_INVITE_TOKEN, token)
            LocalBroadcastManager.getInstance(service).sendBroadcast(intent)
        }

        /**
         * Uses the same action as the success broadcast, so receivers tell the outcomes apart by
         * which extra is present.
         */
        private fun sendError(service: InviteTokenIntentService, error: Throwable?) {
            val intent = Intent(ACTION_INVITE_TOKEN_REQUEST)
            intent.putExtra(EXTRA_REQUEST_ERROR, error as Serializable?)
            LocalBroadcastManager.getInstance(service).sendBroadcast(intent)
        }
    }

    /**
     * Collects the request subscriptions so onDestroy can cancel them; it is created lazily on
     * first use.
     */
    private val compositeSubscription by lazy { CompositeSubscription() }
    @Inject lateinit var tokenManager: TokenManager

    override fun onCreate() {
        super.onCreate()
        (application as PelvovikApplication).applicationComponent.inject(this)
    }

    override fun onHandleIntent(intent: Intent?) { // Request an invite token and broadcast the result
        // Written by onNext and read by onCompleted, both on the main thread, so the last token
        // emitted is the one broadcast.
        var inviteToken = ""
        val latch = CountDownLatch(1)
        compositeSubscription.add(tokenManager.inviteToken
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe(Action0 { latch.countDown() })
                .subscribe(Action1 { jsonObject: JsonObject -> inviteToken = jsonObject["token"].asString },
                        Action1 { error: Throwable -> sendError(this@InviteTokenIntentService, error) },
                        Action0 { sendInviteToken(this@InviteTokenIntentService, inviteToken) }))
        // Blocks the worker thread until doOnUnsubscribe runs after the terminal event, so the
        // service is not stopped before the result is broadcast.
        latch.await()
    }

    override fun onDestroy() {
        compositeSubscription.unsubscribe()
        super.onDestroy()
    }
}
