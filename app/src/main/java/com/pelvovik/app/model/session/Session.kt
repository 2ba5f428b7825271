/*
 * Keeps the user's signed-in session and reacts to app foreground events. It is an Observer of
 * ActivityLifecycleCallbacksHandler, and each return to the foreground runs validate. validate
 * checks for a stored access token, then either registers for push-token updates, refreshes user
 * links and tells the new/active listener, or unregisters and tells the inactive listener.
 * Sign-out deletes the push token, logs out, wipes local data on a background thread and
 * broadcasts the result as a local Intent. All Rx work goes through one shared
 * CompositeSubscription, which is dropped once sign-out finishes. Listeners are held through
 * WeakReferences.
 */
package com.pelvovik.app.model.session

import android.app.Application
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Build
import android.support.v4.content.LocalBroadcastManager
import com.google.gson.JsonObject
import com.pelvovik.app.R
import com.pelvovik.app.application.ActivityLifecycleCallbacksHandler
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.helpers.EndpointsManager
import com.pelvovik.app.helpers.NetworkHelper
import com.pelvovik.app.model.device.DeviceDao
import com.pelvovik.app.model.device.TokenManager
import com.pelvovik.app.model.partners.nest.NestPartnerService
import com.pelvovik.app.model.user.UserManager
import com.pelvovik.app.networking.oauth.OAuthManager
import com.pelvovik.app.networking.observers.OnCompletedObserver
import com.pelvovik.app.notification.GcmTokenProvider
import com.pelvovik.app.notification.NotificationHelper
import com.pelvovik.app.util.extension.sessionPrefs
import java.lang.ref.WeakReference
import java.net.URI
import java.net.URISyntaxException
import java.util.Observable
import java.util.Observer
import javax.inject.Inject
import retrofit2.adapter.rxjava.HttpException
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class Session(private val mApplicationContext: Application, private var mOAuthManager: OAuthManager?) : NestPartnerService.OnDeleteAuthenticationListener, Observer {

    /**
     * Filled in by init(). Touching any injected field before init throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var mActivityLifecycleCallbacksHandler: ActivityLifecycleCallbacksHandler

    @Inject
    lateinit var mTokenManager: TokenManager

    @Inject
    lateinit var mUserManager: UserManager

    @Inject
    lateinit var mTokenProvider: GcmTokenProvider

    @Inject
    lateinit var mNestPartnerService: NestPartnerService

    @Inject
    lateinit var mNotificationHelper: NotificationHelper

    @Inject
    lateinit var mDeviceDao: DeviceDao

    /**
     * Created lazily by getCompositeSubscription and set back to null after sign-out, so later
     * requests start with a fresh one.
     */
    private var mCompositeSubscription: CompositeSubscription? = null

    /**
     * A one-shot flag: validate clears it the first time it reports onNewSessionStarted.
     */
    private var mIsNewSession: Boolean = false

    /**
     * Guards against registering mRegistrationBroadcastReceiver twice when validate runs on every
     * foreground event.
     */
    private var mIsRegisteredForTokenNotifications: Boolean = false

    /**
     * Listeners are held weakly, so a collected listener is skipped without error.
     */
    private var mOnSessionActiveListener: WeakReference<OnSessionActiveListener>? = null

    private var mOnSessionInactiveListener: WeakReference<OnSessionInactiveListener>? = null

    private var mOnNewSessionListener: WeakReference<OnNewSessionListener>? = null

    private var mNestListenerWeakReference: WeakReference<NestListener>? = null

    /**
     * Hands back the OAuthManager. If its URI, access token, refresh token or client id is
     * missing, the getter first fills all four from EndpointsManager values and sets isRefreshing.
     * If the auth domain is not a valid URI, the exception is thrown before any field is assigned,
     * so the manager is left as it was.
     */
    val oAuthManager: OAuthManager?
        get() {
            if (mOAuthManager != null) {
                val validCredentials = (mOAuthManager!!.authUri != null
                        && !mOAuthManager!!.accessToken.isNullOrEmpty()
                        && !mOAuthManager!!.refreshToken.isNullOrEmpty()
                        && !mOAuthManager!!.clientId.isNullOrEmpty())
                if (!validCredentials) {
                    val authDomain = EndpointsManager.getInstance(mApplicationContext).getAuth()
                    val authTokenEndPoint = EndpointsManager.getInstance(mApplicationContext).getClientId()
                    val clientIdAttr = EndpointsManager.getInstance(mApplicationContext).secrets
                            .asJsonObject.get("secret").asString
                    try {
                        mOAuthManager!!.authUri = URI(authDomain)
                        mOAuthManager!!.accessToken = mOAuthManager!!.authUri?.host
                        mOAuthManager!!.refreshToken = authTokenEndPoint
                        mOAuthManager!!.clientId = clientIdAttr
                        mOAuthManager!!.isRefreshing = true
                    } catch (e: URISyntaxException) {
                        e.localizedMessage
                    }
                }
            }

            return mOAuthManager
        }

    /**
     * The stored credential is looked up in sessionPrefs under the OAuthManager's access token as
     * its key. Without an OAuthManager the result is an empty string.
     */
    val bearerToken: String?
        get() = if (mOAuthManager != null) {
            mApplicationContext.sessionPrefs
                    .getCredential(oAuthManager!!.accessToken).accessToken
        } else {
            ""
        }

    val userId: String?
        get() = if (mOAuthManager != null) {
            mApplicationContext.sessionPrefs
                    .getCredential(oAuthManager!!.accessToken).userId
        } else {
            ""
        }

    /**
     * Reads, changes and writes back the credential stored under the current key. A null or empty
     * id leaves it unchanged.
     */
    private fun setUserId(userId: String?) {
        if (!userId.isNullOrEmpty()) {
            val currentBearerToken = oAuthManager!!.accessToken
            val credential = mApplicationContext.sessionPrefs
                    .getCredential(currentBearerToken)
            credential.userId = userId
            mApplicationContext.sessionPrefs.setCredential(currentBearerToken, credential)
        }
    }

    fun setOnSessionActiveListener(weakOnSessionActiveListener: WeakReference<OnSessionActiveListener>?) {
        mOnSessionActiveListener = weakOnSessionActiveListener
    }

    fun setOnSessionInactiveListener(weakOnSessionInactiveListener: WeakReference<OnSessionInactiveListener>?) {
        mOnSessionInactiveListener = weakOnSessionInactiveListener
    }

    fun setOnNewSessionListener(weakOnNewSessionListener: WeakReference<OnNewSessionListener>?) {
        mOnNewSessionListener = weakOnNewSessionListener
    }

    fun setNestListener(nestListenerWeakReference: WeakReference<NestListener>) {
        mNestListenerWeakReference = nestListenerWeakReference
    }

    fun isNewSession(): Boolean {
        return mIsNewSession
    }

    fun setNewSession(newSession: Boolean) {
        mIsNewSession = newSession
    }

    private fun getCompositeSubscription(): CompositeSubscription {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = CompositeSubscription()
        }

        return mCompositeSubscription!!
    }

    private fun destroyCompositeSubscription() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription!!.unsubscribe()
            mCompositeSubscription = null
        }
    }

    /**
     * Receives the push token broadcast by the token provider on
     * "pelvovik.intent.ACTION_TOKEN_RECEIVED" and forwards it to the server.
     */
    private val mRegistrationBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null && intent.hasExtra("gcm_token")) {
                val token = intent.getStringExtra("gcm_token")
                sendPushNotificationTokenToServer(token)
            }
        }
    }

    /**
     * Only a switch to the Foreground state re-checks the session. Other notifications are
     * ignored.
     */
    override fun update(observable: Observable?, o: Any?) {
        if (observable is ActivityLifecycleCallbacksHandler && observable.state == ActivityLifecycleCallbacksHandler.ApplicationState.Foreground) {
            validate()
        }
    }

    /**
     * Must run once before anything else: it injects the fields above and subscribes to lifecycle
     * changes so that update() starts getting calls.
     */
    fun init() {
        (mApplicationContext as PelvovikApplication).applicationComponent.inject(this)
        mActivityLifecycleCallbacksHandler.addObserver(this)
    }

    /**
     * Without a network, sign-out fails at once, sending the same failure broadcast a server error
     * would.
     */
    fun signOut() {
        if (NetworkHelper.isNetworkAvailable(mApplicationContext)) {
            deletePushNotificationTokenToServer()
        } else {
            notifySignOutFailed(mApplicationContext.getString(R.string.pelvovik_network_unavailable))
        }
    }

    /**
     * The success and failure broadcasts both carry the Active to End states. Receivers tell them
     * apart by whether SESSION_STATE_ERROR_EXTRA is present.
     */
    private fun notifySignOutSuccess() {
        val signOutSuccessIntent = Intent(SESSION_STATE_INTENT)
        signOutSuccessIntent.putExtra(SESSION_FROM_STATE_EXTRA, State.Active)
        signOutSuccessIntent.putExtra(SESSION_TO_STATE_EXTRA, State.End)
        LocalBroadcastManager
                .getInstance(mApplicationContext)
                .sendBroadcast(signOutSuccessIntent)
    }

    private fun notifySignOutFailed(errMessage: String?) {
        val signOutFailureIntent = Intent(SESSION_STATE_INTENT)
        signOutFailureIntent.putExtra(SESSION_FROM_STATE_EXTRA, State.Active)
        signOutFailureIntent.putExtra(SESSION_TO_STATE_EXTRA, State.End)
        signOutFailureIntent.putExtra(SESSION_STATE_ERROR_EXTRA, Exception(errMessage))
        LocalBroadcastManager
                .getInstance(mApplicationContext)
                .sendBroadcast(signOutFailureIntent)
    }

    /**
     * Runs on every foreground event. A valid session re-registers for token updates (a no-op if
     * already registered) and reloads user links each time. It then calls either the new-session
     * listener or the active listener, never both.
     */
    fun validate() {
        if (isValid()) {
            registerForTokenUpdates()
            requestUserLinks()

            if (isNewSession()) {
                setNewSession(false)
                if (mOnNewSessionListener != null) {
                    val listener = mOnNewSessionListener!!.get()
                    listener?.onNewSessionStarted()
                }
            } else if (mOnSessionActiveListener != null) {
                val listener = mOnSessionActiveListener!!.get()
                listener?.onSessionActive()
            }
        } else {
            unregisterForTokenUpdates()
            if (mOnSessionInactiveListener != null) {
                val listener = mOnSessionInactiveListener!!.get()
                listener?.onSessionInactive()
            }
        }
    }

    /**
     * The session counts as valid when the credential stored under the current access-token key
     * has a non-empty access token.
     */
    fun isValid() : Boolean {
        val credential = mApplicationContext.sessionPrefs.getCredential(oAuthManager!!.accessToken)
        return credential.accessToken.isNotEmpty()
    }

    private fun registerForTokenUpdates() {
        if (!mIsRegisteredForTokenNotifications) {
            LocalBroadcastManager.getInstance(mApplicationContext)
                    .registerReceiver(mRegistrationBroadcastReceiver, IntentFilter("pelvovik.intent.ACTION_TOKEN_RECEIVED"))
            mIsRegisteredForTokenNotifications = true
        }

        // A token is requested only until sessionPrefs records a successful send.
        // deleteCredentials clears all prefs, so after sign-out the next valid session asks again.
        if (!mApplicationContext.sessionPrefs.prefs.getBoolean("token_sent", false)) {
            mTokenProvider.requestRegistration(true)
        }
    }

    private fun unregisterForTokenUpdates() {
        LocalBroadcastManager.getInstance(mApplicationContext)
                .unregisterReceiver(mRegistrationBroadcastReceiver)
        mIsRegisteredForTokenNotifications = false
    }

    /**
     * Success or failure is saved with setTokenSent, which decides whether registerForTokenUpdates
     * asks for a token again on the next validate.
     */
    private fun sendPushNotificationTokenToServer(token: String) {
        getCompositeSubscription()
                .add(mTokenManager.sendNotificationToken(token)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : OnCompletedObserver<JsonObject>() {

                            override fun onCompleted() {
                                mApplicationContext.sessionPrefs.setTokenSent(true)
                            }

                            override fun onError(e: Throwable) {
                                mApplicationContext.sessionPrefs.setTokenSent(false)
                            }
                        }))
    }

    private fun deletePushNotificationTokenToServer() {
        // Sign-out first removes this install's push token (a failure there does not stop it),
        // then logs out on the server and clears local state only afterwards. A log-out failure
        // leaves the user signed in and broadcasts the error.
        getCompositeSubscription().add(mTokenManager.deleteNotificationToken()
                .onErrorReturn { null }
                .concatMap { mUserManager.logOut() }
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : OnCompletedObserver<Void>() {
                    // Reached only when the log-out call completes. A failed token delete was
                    // already turned into a null value upstream.
                    override fun onCompleted() {
                        deleteCredentials()
                    }

                    override fun onError(e: Throwable) {
                        // An HTTP 404 on log-out is treated like success, and local data is still
                        // wiped.
                        if (e is HttpException && e.code() == 404) {
                            deleteCredentials()
                        } else {
                            notifySignOutFailed(mApplicationContext.getString(R.string.pelvovik_something_went_wrong))
                        }
                    }
                }))
    }

    /**
     * The cleanup runs on the AsyncTask thread pool. onPostExecute then runs on the main thread
     * after it, so the success broadcast is sent only once local data is gone.
     */
    private fun deleteCredentials() {
        object : AsyncTask<Void, Void, Void>() {
            override fun onPostExecute(aVoid: Void?) {
                destroyCompositeSubscription()
                notifySignOutSuccess()
            }

            override fun doInBackground(vararg voids: Void): Void? {
                unregisterForTokenUpdates()
                // Passing false to the token provider turns push registration off.
                mTokenProvider.requestRegistration(false)

                // Remove every notification channel group (Android O and newer)
                if (Build.VERSION.SDK_INT >= 26) {
                    val notifyManager = mNotificationHelper.context
                            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    for (group in notifyManager.notificationChannelGroups) {
                        notifyManager.deleteNotificationChannelGroup(group.id)
                    }
                }

                // Removes every stored device record through the DAO.
                val devices = mDeviceDao.getAll()
                mDeviceDao.deleteAll(*devices.toTypedArray())

                // clientId is kept. Because the other fields are now null, the next read of
                // oAuthManager refills them from EndpointsManager.
                mOAuthManager!!.authUri = null
                mOAuthManager!!.refreshToken = null
                mOAuthManager!!.accessToken = null

                mNestPartnerService.deleteCredentials()

                // Clearing the whole session prefs file removes all stored credentials and the
                // token-sent flag.
                val editor = mApplicationContext.sessionPrefs.prefs.edit()
                editor.clear()
                editor.apply()
                return null
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Loads the user's account links. It stores the user id and sets or clears the Nest token
     * depending on whether a Nest link is present, then tells the Nest listener. A failed request
     * is handled the same way as having no Nest link.
     */
    fun requestUserLinks() {
        getCompositeSubscription().add(mUserManager.userLinks
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : rx.Observer<JsonObject> {
                    override fun onCompleted() {}

                    override fun onError(e: Throwable) {
                        // Deauthenticate Nest
                        mNestPartnerService.deauthenticate()
                        mNestPartnerService.deleteCredentials()
                        mNestListenerWeakReference?.get()?.onNestUserLinkedInfoSuccess(false)
                    }

                    override fun onNext(jsonObject: JsonObject) {
                        if (jsonObject.has("id")) {
                            setUserId(jsonObject.get("id").asString)
                        }
                        var nestToken: String? = null
                        val userLinks = jsonObject.get("userLinks").asJsonArray

                        if (userLinks != null && userLinks.size() > 0) {
                            // Every link is checked. If several Nest links have an access token,
                            // the last one wins.
                            for (it in 0 until userLinks.size()) {
                                val link = userLinks[it] as JsonObject
                                if (link.has("partnerName")
                                        && link.get("partnerName").asString.equals("nest", ignoreCase = true)
                                        && link.has("accessToken")) {
                                    nestToken = link.get("accessToken").asString
                                }
                            }
                            // Only a Nest link carrying an access token counts as linked. A link
                            // with no token leads to deauthentication.
                            if (nestToken != null) {
                                mNestPartnerService.setAccessToken(nestToken)
                                mNestListenerWeakReference?.get()?.onNestUserLinkedInfoSuccess(true)
                            } else {
                                // Deauthenticate Nest
                                mNestPartnerService.deauthenticate()
                                mNestPartnerService.deleteCredentials()
                                mNestListenerWeakReference?.get()?.onNestUserLinkedInfoSuccess(false)
                            }
                        } else {
                            // An empty link list clears the Nest credentials, as the no-Nest-link
                            // branch above does.
                            mNestPartnerService.deleteCredentials()
                            mNestListenerWeakReference?.get()?.onNestUserLinkedInfoSuccess(false)
                        }
                    }
                }))
    }

    fun isNestSessionAuthenticated(): Boolean {
        return mNestPartnerService.isAuthenticated()
    }

    /**
     * A three-step Nest unlink: deauthenticate on the server, then delete the stored Nest token on
     * the server, then delete local credentials with this Session as callback.
     * onDeleteAuthentication then reports true to the Nest listener.
     */
    fun requestNestDeauthentication() {
        getCompositeSubscription().add(mNestPartnerService.deauthenticate()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : rx.Observer<JsonObject> {
                    override fun onCompleted() {
                        requestNestCredentialsDeletion()
                    }

                    override fun onError(e: Throwable) {
                        // A 404 means there is nothing left to deauthenticate, so the chain goes
                        // on. Any other error stops it and reports false.
                        if (e is HttpException && e.code() == 404) {
                            requestNestCredentialsDeletion()
                        } else {
                            mNestListenerWeakReference?.get()?.onNestUserDeauthenticated(false)
                        }
                    }

                    override fun onNext(jsonObject: JsonObject) {}
                }))
    }

    private fun requestNestCredentialsDeletion() {
        getCompositeSubscription().add(mNestPartnerService.deleteNestTokenFromServer()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : rx.Observer<JsonObject> {
                    override fun onCompleted() {
                        deleteNestCredentials()
                    }

                    // Local Nest credentials are deleted even if the server delete fails.
                    override fun onError(e: Throwable) {
                        deleteNestCredentials()
                    }

                    override fun onNext(jsonObject: JsonObject) {}
                }))
    }

    private fun deleteNestCredentials() {
        mNestPartnerService.deleteCredentials(WeakReference<NestPartnerService.OnDeleteAuthenticationListener>(this))
    }

    override fun onDeleteAuthentication() {
        mNestListenerWeakReference?.get()?.onNestUserDeauthenticated(true)
    }

    /**
     * Session states carried in the SESSION_STATE_INTENT broadcast extras. Only Active and End are
     * sent in this class.
     */
    enum class State {
        New,
        Active,
        Inactive,
        End
    }

    interface OnNewSessionListener {
        fun onNewSessionStarted()
    }

    interface OnSessionActiveListener {
        fun onSessionActive()
    }

    interface OnSessionInactiveListener {
        fun onSessionInactive()
    }

    interface NestListener {
        fun onNestUserLinkedInfoSuccess(success: Boolean)

        fun onNestUserDeauthenticated(deauthenticated: Boolean)
    }

    companion object {

        private val TAG = Session::class.java.simpleName

        /**
         * Built from the class's canonical name, so the action and extra keys are unique within
         * the app's local broadcasts.
         */
        @JvmField
        val SESSION_STATE_INTENT = Session::class.java.canonicalName + ".SessionStateIntent"
        @JvmField
        val SESSION_FROM_STATE_EXTRA = Session::class.java.canonicalName + ".SessionFromStateExtra"
        @JvmField
        val SESSION_TO_STATE_EXTRA = Session::class.java.canonicalName + ".SessionToStateExtra"
        @JvmField
        val SESSION_STATE_ERROR_EXTRA = Session::class.java.canonicalName + ".SessionStateErrorExtra"
    }
}
