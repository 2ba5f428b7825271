/*
 * Runs a three-page sign-up form (email, password, name) inside a view pager whose swipe paging is
 * turned off, so a page changes only when the current page passes validation and slideToPage fakes
 * a drag. Each validate step sets the status icons and, on failure, builds a bulleted message
 * shown in a popup under the form. The last step sends the four fields plus any token received by
 * the local broadcast receiver through userManager.signUp on an IO thread and handles the result
 * on the main thread. A 409 reply records the email in invalidEmails and sends the user back two
 * pages. The animating flag, the single popupWindow and invalidEmails are shared by these paths.
 */
package com.pelvovik.app.controller

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.PagerAdapter
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnFocusChange

import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.helpers.DensityHelper
import com.pelvovik.app.helpers.NetworkHelper
import com.pelvovik.app.model.extensions.isAnEmailAddress
import com.pelvovik.app.model.extensions.isPasswordValid
import com.pelvovik.app.model.user.UserManager
import com.pelvovik.app.networking.observers.OnCompletedObserver
import com.pelvovik.app.notification.GcmTokenProvider
import com.pelvovik.app.util.PopupType
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger
import com.pelvovik.app.util.analytics.splunk.TransactionType
import com.pelvovik.app.util.extension.dpToPx
import com.pelvovik.app.util.extension.sessionPrefs
import com.pelvovik.app.views.KeyboardListenerEditText

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_signup.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

import retrofit2.adapter.rxjava.HttpException

class SignUpActivity : AppCompatActivity(), ViewTreeObserver.OnGlobalLayoutListener {

    //Dependencies
    @Inject lateinit var userManager: UserManager
    /**
     * Used only after a successful sign-up, to request token registration again with true.
     */
    @Inject lateinit var tokenProvider: GcmTokenProvider
    @Inject lateinit var splunkEventLogger: SplunkEventLogger

    //Private Fields
    private var toolbar: Toolbar? = null

    /**
     * Stays null until the first global layout pass. It then holds the measured content height,
     * which may be 0 if the layout has not sized the view yet. onStart registers the layout
     * listener only while it is still null.
     */
    private var contentHeight: Int? = null

    /**
     * True while a slideToPage animation runs. slideToPage returns at once while it is set, so
     * taps and back presses cannot stack drags.
     */
    private var animating = false

    /**
     * Holds emails the server rejected with HTTP 409 during this activity's life. isEmailValid
     * fails for any email in the list, and nothing removes entries from it.
     */
    private val invalidEmails: ArrayList<String> = ArrayList()

    /**
     * The popup on screen, if any. showPopup dismisses it before showing a new one, so at most one
     * popup is shown at a time.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Set by gcmTokenReceiver and passed as is to signUp. It stays null if no broadcast arrived
     * first.
     */
    private var gcmToken: String? = null

    //Subscriptions
    private val compositeSubscription: CompositeSubscription by lazy { CompositeSubscription() }

    //Text watcher for input fields
    private val textWatcher: TextWatcher by lazy {
        // One watcher instance is attached to all six input fields. Typing in any of them hides
        // every status icon, so stale valid or invalid marks disappear until the next validation.
        object : TextWatcher {
            override fun beforeTextChanged(cs: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) {
                // Hide status images when user begins typing.
                mEmailStatusImageView?.visibility = View.GONE
                mEmailConfirmationStatusImageView?.visibility = View.GONE
                mPasswordStatusImageView?.visibility = View.GONE
                mPasswordConfirmationStatusImageView?.visibility = View.GONE
                mFirstNameStatusImageView?.visibility = View.GONE
                mLastNameStatusImageView?.visibility = View.GONE
            }
            override fun afterTextChanged(editable: Editable?) { }
        }
    }

    //Broadcast receivers
    private val gcmTokenReceiver = object : BroadcastReceiver() {
        // Stores the token extra, which may be null, and records in session prefs whether a
        // non-empty token was received.
        override fun onReceive(context: Context, intent: Intent?) {
            gcmToken = intent?.getStringExtra("gcm_token")

            val prefs = sessionPrefs
            prefs.setTokenSent(!gcmToken.isNullOrEmpty())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)

        (application as PelvovikApplication).applicationComponent.inject(this)

        val contentView = R.layout.activity_signup
        setContentView(contentView)

        ButterKnife.bind(this)

        // The toolbar starts fully transparent and fades in with the content in onGlobalLayout.
        toolbar = toolbarContainer as Toolbar

        toolbar?.alpha = 0f

        toolbar?.findViewById<ImageButton>(R.id.left_toolbar_image_button)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp))

        toolbar?.findViewById<ImageButton>(R.id.left_toolbar_image_button)?.visibility = View.VISIBLE

        toolbar?.findViewById<ImageView>(R.id.logo_image_view)?.visibility = View.INVISIBLE

        // Toolbar begins v. offset by status bar height.
        val params = toolbar?.layoutParams as RelativeLayout.LayoutParams
        // The toolbar grows by the status bar height and gets the same top padding, so its
        // background reaches under the status bar while its buttons stay below it. For example, a
        // 168 px toolbar with a 72 px status bar becomes 240 px tall with 72 px top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val originalHeight = params.height

            params.height = originalHeight + DensityHelper.getStatusBarHeight(this)

            toolbar?.layoutParams = params

            toolbar?.setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0)
        }

        // Draw the layout behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These flags let the content extend under the status bar, which the enlarged toolbar
            // above covers.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        // Customize the page indicator.
        mPageIndicator.radius = dpToPx(4)
        mPageIndicator.setCurrentPageColor(ContextCompat.getColor(this, R.color.colorAccent))
        mPageIndicator.setPageColor(ContextCompat.getColor(this, R.color.white))
        mPageIndicator.setFillPreviousPages(true)
        // Three dots, matching the adapter's count of 3. Previous pages stay filled, so the
        // indicator shows progress.
        mPageIndicator.numberOfPages = 3

        /*
        *
        * Text field customizations
        *
        * */
        mEmailConfirmationEditText.setOnEditorActionListener { _, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_NEXT) {
                validateEmailStep()
            }

            // The listener returns true only for the expected action, which consumes it. Any other
            // action returns false and keeps default handling. The same pattern repeats for the
            // other two listeners.
            actionId == EditorInfo.IME_ACTION_NEXT
        }

        mPasswordConfirmationEditText.setOnEditorActionListener { _, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_NEXT) {
                validatePasswordStep()
            }

            actionId == EditorInfo.IME_ACTION_NEXT
        }

        mLastNameEditText.setOnEditorActionListener { _, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                validateNameAndSignUp()
                mLastNameEditText.hideKeyboard()
            }

            actionId == EditorInfo.IME_ACTION_DONE
        }

        // A second watcher only for the password field. When the focused field becomes blank, for
        // example after the user deletes every character, the password rule popup appears again.
        mPasswordEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) { }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun onTextChanged(cs: CharSequence, start: Int, before: Int, count: Int) {
                if (mPasswordEditText.hasFocus() && cs.isBlank()) {
                    showPopup(mPasswordEditText, offset = dpToPx(12).toInt(), type = PopupType.INFO, content = getString(R.string.password_rule))
                }
            }
        })

        // Shares the lazy textWatcher, so the status icons of all fields are hidden on any edit.
        mEmailEditText.addTextChangedListener(textWatcher)
        mEmailConfirmationEditText.addTextChangedListener(textWatcher)
        mPasswordEditText.addTextChangedListener(textWatcher)
        mPasswordConfirmationEditText.addTextChangedListener(textWatcher)
        mFirstNameEditText.addTextChangedListener(textWatcher)
        mLastNameEditText.addTextChangedListener(textWatcher)

        /*
        *
        * Set up view pager
        *
        * */
        mViewPager.setPagingEnabled(false)
        // A limit of 2 keeps all three pages attached at once. Combined with paging turned off,
        // only slideToPage moves between them.
        mViewPager.offscreenPageLimit = 2
        // This adapter does not inflate pages. instantiateItem returns the three page layouts
        // already in the activity layout, looked up by id, and isViewFromObject matches them by
        // identity.
        mViewPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return 3
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val id = when(position) {
                    0 ->  R.id.mEmailPageLayout
                    1 -> R.id.mPasswordPageLayout
                    2 -> R.id.mNamePageLayout
                    else -> {
                        0
                    }
                }
                return findViewById<View>(id)
            }

            override fun isViewFromObject(view: View, `object`: Any) = view === `object`
        }

        mViewPager.addOnPageChangeListener(object : android.support.v4.view.ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) { }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

            override fun onPageSelected(position: Int) {
                // Keeps the indicator dot in step with the page the fake drag settles on.
                if(position < mViewPager.adapter.count) {
                    mPageIndicator.currentPage = position
                }
            }
        })

        // Register for GCM token broadcasts
        LocalBroadcastManager.getInstance(applicationContext)
                .registerReceiver(gcmTokenReceiver,
                        IntentFilter("pelvovik.intent.ACTION_TOKEN_RECEIVED"))

        /*
        *
        * Setup initial anim.
        *
        * */
        mContentLayout?.alpha = 0f

        // The activity indicator stays hidden until sign-up starts. The content starts transparent
        // so the show animation can fade it in.
        mActivityIndicator?.foregroundColor = Color.WHITE
    }

    override fun onStart() {
        super.onStart()
        // Once the height is known, returning to the activity does not replay the intro animation.
        if (contentHeight == null) {
            mContentLayout?.viewTreeObserver?.addOnGlobalLayoutListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Drops the sign-up subscription so its callbacks cannot run against a destroyed activity.
        compositeSubscription.unsubscribe()

        // Closes any open popup, since the window it is anchored to is going away.
        popupWindow?.dismiss()

        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(applicationContext)
                .unregisterReceiver(gcmTokenReceiver)
    }

    override fun onBackPressed() {
        // On the first page, back leaves the flow through goToAuthentication, which also finishes
        // the activity. On later pages it closes the popup and slides back one page instead of
        // leaving.
        if (mViewPager != null && mViewPager.currentItem == 0) {
            goToAuthentication()
            super.onBackPressed()
        }else{
            popupWindow?.dismiss()
            slideToPage(-1)
        }
    }

    /**
     * Shows an error-typed dialog. The optional callback runs when the dialog is dismissed, which
     * lets the 409 path navigate only after the user has read the message.
     */
    private fun showAlertDialog(message: String, cb: (() -> Unit)?) {
        val dialogTitle = getString(R.string.alert_dialog_title_value)
        val dialog = AlertDialog.newTypedDismissDialog(message, dialogTitle, AlertDialog.AlertDialogType.Error)
        dialog.setDismissListener(object : AlertDialog.OnAlertDialogDismissListener {
            override fun onDismiss() {
                cb?.invoke()
            }
        })
        dialog.showDialog(fragmentManager)
    }

    /**
     * Builds a popup as wide as the anchor and places it below the anchor, shifted down by offset
     * pixels. ERROR and INFO set their own background, icon and (for INFO) text color. WARNING
     * leaves the background null.
     */
    private fun showPopup(anchorView: View, offset: Int, type: PopupType, content: String) {
        val inflater = layoutInflater
        val popupView = inflater.inflate(R.layout.popup_view_generic, null)

        var resourceDrawable: Drawable? = null

        when (type) {
            PopupType.ERROR -> {
                resourceDrawable = ContextCompat.getDrawable(this, R.drawable.popup_view_bg_error)
                popupView.findViewById<ImageView>(R.id.mImageView).setBackgroundResource(R.drawable.popup_error_red_bg_white_icon_48)
            }
            PopupType.INFO -> {
                resourceDrawable = ContextCompat.getDrawable(this, R.drawable.popup_view_bg_info)
                popupView.findViewById<ImageView>(R.id.mImageView).setBackgroundResource(R.drawable.popup_info_blue_bg_white_icon_48)
                popupView.findViewById<TextView>(R.id.mMessageTextView).setTextColor(ContextCompat.getColor(this, R.color.infoTextColor))
            }
            PopupType.WARNING -> {  }
        }

        val mRootLayout = popupView.findViewById<RelativeLayout>(R.id.mRootLayout)
        mRootLayout.background = resourceDrawable
        val mMessageTextView = popupView.findViewById<TextView>(R.id.mMessageTextView)
        mMessageTextView.text = content
        // Closes the previous popup first, so repeated validations replace the message rather than
        // stack popups.
        this.popupWindow?.dismiss()
        val popupWindow = PopupWindow(popupView, anchorView.width, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.isOutsideTouchable = true
        // Not focusable, so the edit text under the popup keeps focus and the keyboard stays
        // usable while the popup shows.
        popupWindow.isFocusable = false
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        popupWindow.showAsDropDown(anchorView, 0, offset)

        this.popupWindow = popupWindow
    }

    /**
     * Only a KeyboardListenerEditText can hide its own keyboard. Any other focused view leaves the
     * keyboard as it is.
     */
    private fun hideKeyboard() {
        val currentFocus = currentFocus
        if (currentFocus is KeyboardListenerEditText) {
            currentFocus.hideKeyboard()
        }
    }

    /*
        *
        * Measure content height
        *
        * */
    override fun onGlobalLayout() {
        //Check if global layout has been laid out.
        contentHeight = mContentLayout?.height

        // A height of 0 means layout has not sized the view yet, so the listener stays registered
        // and the next pass tries again. The first nonzero height removes the listener, so the
        // intro animation plays once.
        if ((contentHeight != null) && (contentHeight != 0)) {
            //Remove the observer.
            mContentLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

            // Simultaneously slide up & fade in the
            // content & toolbar.
            val set = AnimatorSet()
            // Content slides up from 75 dp below its place while it and the toolbar fade from 0 to
            // 1, starting 250 ms after this point and lasting 400 ms.
            set.playTogether(
                    ObjectAnimator.ofFloat(mContentLayout, View.TRANSLATION_Y, dpToPx(75), 0f),
                    ObjectAnimator.ofFloat(mContentLayout, View.ALPHA, 0f, 1f),
                    ObjectAnimator.ofFloat(toolbar, View.ALPHA, 0f, 1f))

            set.interpolator = AccelerateDecelerateInterpolator()
            set.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator?) { }
                override fun onAnimationEnd(p0: Animator?) {
                    onShowAnimationEnd()
                }
                override fun onAnimationCancel(p0: Animator?) { }
                override fun onAnimationStart(p0: Animator?) { }
            })

            set.duration = 400
            set.startDelay = 250

            set.start()
        }
    }

    /**
     * Focuses the first field once the form is visible.
     */
    private fun onShowAnimationEnd() {
        mEmailEditText?.showKeyboard()
    }

    /**
     * Valid means a well-formed address that the server has not already rejected with 409 in this
     * session.
     */
    private fun isEmailValid(): Boolean {
        var isEmailValid = false
        val email = mEmailEditText?.text.toString()

        if (email.isAnEmailAddress()) {
            isEmailValid = !invalidEmails.contains(email)
        }

        return isEmailValid
    }

    /**
     * Confirmation passes only if the email itself is valid and both texts are exactly equal, so a
     * mismatch is reported only when the first field is acceptable.
     */
    private fun isEmailConfirmed(): Boolean {
        val email = mEmailEditText?.text.toString()
        val confirmationEmail = mEmailConfirmationEditText?.text.toString()
        return (isEmailValid() && confirmationEmail == email)
    }

    private fun isPasswordValid(): Boolean {
        val password = mPasswordEditText?.text.toString()
        return password.isPasswordValid()
    }

    private fun isPasswordConfirmed(): Boolean {
        val password = mPasswordEditText?.text.toString()
        val confirmationPassword = mPasswordConfirmationEditText?.text.toString()
        return (isPasswordValid() && confirmationPassword == password)
    }

    private fun isFirstNameFilled(): Boolean {
        return (mFirstNameEditText?.text?.isNotBlank() ?: false)
    }

    private fun isLastNameFilled(): Boolean {
        return (mLastNameEditText?.text?.isNotBlank() ?: false)
    }

    /**
     * Opens the authentication screen and finishes this one, so the sign-up form is not kept in
     * the back stack.
     */
    private fun goToAuthentication() {
        hideKeyboard()
        startActivity(Intent(this, AuthenticationActivity::class.java))
        overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit)
        finish()
    }

    @OnClick(R.id.mTopButton)
    internal fun signIn() {
        startActivity(Intent(this, LogInActivity::class.java))
        overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit)
        finish()
    }

    /**
     * The advance button runs the validation for the current page. Only the last page's validation
     * sends a request.
     */
    @OnClick(R.id.mAdvanceButton)
    internal fun onAdvanceButtonClick() {
        when(mViewPager.currentItem) {
            0 -> validateEmailStep()
            1 -> validatePasswordStep()
            2 -> validateNameAndSignUp()
        }
    }

    @OnClick(R.id.left_toolbar_image_button)
    internal fun onLeftToolBarButtonClick() {
        goToAuthentication()
    }

    /**
     * Sets both icons, then either advances one page or builds the error text. Both fields blank
     * gives a single bullet from the plural with quantity 2. Otherwise each field adds at most one
     * bullet. For example, a valid email with a different confirmation gives one bullet with the
     * mismatch text.
     */
    private fun validateEmailStep() {
        setStatusIcon(mEmailStatusImageView, isEmailValid())
        setStatusIcon(mEmailConfirmationStatusImageView, isEmailConfirmed())

        if (isEmailValid() && isEmailConfirmed()) {
            slideToPage(1)
        }else {
            var message = ""

            val email = mEmailEditText.text.toString()
            val confirmationEmail = mEmailConfirmationEditText.text.toString()

            // Checking the shared-empty case first yields one combined "required" message instead
            // of two identical bullets.
            if (email.isNullOrBlank() && confirmationEmail.isNullOrBlank()) {
                // No email or empty email
                message = "\u2022 " + resources.getQuantityString(R.plurals.field_required, 2)
            }else {
                if (email.isNullOrBlank()) {
                    // No email
                    message += "\u2022 " + resources.getQuantityString(R.plurals.field_required, 1) + " \n"
                }else if(invalidEmails.contains(email)) {
                    message += "\u2022 " + getString(R.string.account_with_email_exists) + " \n"
                }else if(!isEmailValid()) {
                    // Invalid email
                    message += "\u2022 " + getString(R.string.sign_up_error_invalid_email) + " \n"
                }

                // A mismatch is reported only when the email is valid. With an invalid email, only
                // the email bullet appears.
                if (confirmationEmail.isNullOrBlank()) {
                    // No confirmation email
                    message += "\u2022 " + resources.getQuantityString(R.plurals.field_required, 1) + " \n"
                }else if (!isEmailConfirmed() && isEmailValid()) {
                    // Confirmation email doesn't match.
                    message += "\u2022 " + getString(R.string.password_confirmation_match_error) + " \n"
                }
            }

            // Removes the trailing space and newline left by the last bullet.
            message = message.trim()

            showPopup(mFormLayout, 0, PopupType.ERROR, message)
        }
    }

    /**
     * Follows the same message rules as validateEmailStep. A delta of 1 moves from the password
     * page to the name page.
     */
    private fun validatePasswordStep() {
        setStatusIcon(mPasswordStatusImageView, isPasswordValid())
        setStatusIcon(mPasswordConfirmationStatusImageView, isPasswordConfirmed())

        if (isPasswordValid() && isPasswordConfirmed()) {
            slideToPage(1)
        }else {
            var message = ""

            val password = mPasswordEditText.text.toString()
            val confirmationPassword = mPasswordConfirmationEditText.text.toString()

            if (password.isNullOrBlank() && confirmationPassword.isNullOrBlank()) {
                // No password or empty password
                message = "\u2022 " + resources.getQuantityString(R.plurals.field_required, 2)
            }else {
                if (password.isNullOrBlank()) {
                    // No password
                    message += "\u2022 " + resources.getQuantityString(R.plurals.field_required, 1) + " \n"
                }else if(!isPasswordValid()) {
                    // Invalid password
                    message += "\u2022 " + getString(R.string.password_invalid_error) + " \n"
                }

                if (confirmationPassword.isNullOrBlank()) {
                    // No confirmation password
                    message += "\u2022 " + resources.getQuantityString(R.plurals.field_required, 1) + " \n"
                }else if (!isPasswordConfirmed() && isPasswordValid()) {
                    // Confirmation password doesn't match.
                    message += "\u2022 " + getString(R.string.password_confirmation_match_error) + " \n"
                }
            }
            message = message.trim()
            showPopup(mFormLayout, 0, PopupType.ERROR, message)
        }
    }

    /**
     * Name fields only need non-blank text. When both pass, the four field values are sent.
     * Otherwise one bullet is built from the plural, with quantity 1 when one name is filled and 2
     * when neither is.
     */
    private fun validateNameAndSignUp() {
        setStatusIcon(mFirstNameStatusImageView, isFirstNameFilled())
        setStatusIcon(mLastNameStatusImageView, isLastNameFilled())

        if (isFirstNameFilled() && isLastNameFilled()) {
            hideKeyboard()

            // Making the button text transparent leaves the button in place while the activity
            // indicator shows over it. Every result path restores white text.
            mAdvanceButton?.setTextColor(Color.TRANSPARENT)

            mActivityIndicator?.startAnimation()
            mActivityIndicator?.visibility = View.VISIBLE

            val email = mEmailEditText?.text.toString()
            val password = mPasswordEditText?.text.toString()
            val firstName = mFirstNameEditText?.text.toString()
            val lastName = mLastNameEditText?.text.toString()

            // With no network the request is skipped and the UI is put back at once.
            if (NetworkHelper.isNetworkAvailable(this)) {
                val transactionId = splunkEventLogger.startTransaction(TransactionType.ACCOUNT_SIGNUP)

                // Runs the sign-up on the IO scheduler and delivers onError or onCompleted on the
                // main thread, where the views are touched. The subscription is kept so onDestroy
                // can cancel it.
                compositeSubscription.add(userManager.signUp(email, password, firstName, lastName, gcmToken)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : OnCompletedObserver<Void>() {
                            override fun onError(e: Throwable) {
                                splunkEventLogger.cancelTransaction(transactionId, "Network call failed")
                                // A 409 marks this email as taken. After the dialog closes, the
                                // user goes back to the email page, and validateEmailStep then
                                // fails there with the account-exists bullet because isEmailValid
                                // now rejects the email.
                                if (e is HttpException && e.code() == 409) {
                                    invalidEmails.add(email)

                                    val dialogMessage = getString(R.string.account_with_email_exists)

                                    // The callback runs only on dismiss, so the slide back starts
                                    // after the dialog is gone.
                                    showAlertDialog(dialogMessage, {
                                        navigateBackTwoPages()
                                        validateEmailStep()
                                    })
                                }else {
                                    val dialogMessage = getString(R.string.register_failed_error)

                                    showAlertDialog(dialogMessage, null)
                                }

                                // Restores the button and hides the indicator for both error
                                // branches, so the user can retry.
                                mAdvanceButton?.setTextColor(Color.WHITE)

                                hideActivityIndicator()
                            }

                            // On success the logger transaction closes, token registration is
                            // requested again, and the main screen replaces this one.
                            override fun onCompleted() {
                                splunkEventLogger.stopTransaction(transactionId)

                                tokenProvider.requestRegistration(true)

                                goToMainActivity()

                                mAdvanceButton?.setTextColor(Color.WHITE)

                                hideActivityIndicator()
                            }
                        }))
            }else {
                hideKeyboard()
                // Restore the button, since no request is made.
                mAdvanceButton?.setTextColor(Color.WHITE)
                hideActivityIndicator()
                val dialogMessage = getString(R.string.no_internet_connection_error)
                showAlertDialog(dialogMessage, null)
            }
        }else {
            // Reaching this branch means at least one name is blank, so one filled name leaves
            // exactly one required field. For example, first name "A" with a blank last name gives
            // quantity 1.
            val errorCount = if (isFirstNameFilled() || isLastNameFilled()) 1 else 2
            val message  = "\u2022 " + resources.getQuantityString(R.plurals.field_required, errorCount)
            showPopup(mFormLayout, 0, PopupType.ERROR, message)
        }
    }

    private fun goToMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit)
        finish()
    }

    /**
     * The email page is two pages before the name page, where the 409 reply arrives.
     */
    private fun navigateBackTwoPages() {
        slideToPage(-2)
    }
    private fun hideActivityIndicator() {
        mActivityIndicator?.stopAnimation()
        mActivityIndicator?.visibility = View.GONE
    }

    @OnFocusChange(R.id.mEmailEditText,
                   R.id.mEmailConfirmationEditText,
                   R.id.mPasswordEditText,
                   R.id.mPasswordConfirmationEditText,
                   R.id.mFirstNameEditText,
                   R.id.mLastNameEditText)
    /**
     * Runs for both gaining and losing focus. Touching either password field shows that field's
     * visibility toggle and hides the other one. The rule popup appears only when the password
     * field gains focus while its current text fails the rule.
     */
    internal fun onFocusChanged(v: EditText, hasFocus: Boolean) {
        when(v) {
            mPasswordEditText -> {
                mPasswordVisibilityImageButton?.visibility = View.VISIBLE
                mPasswordConfirmationVisibilityImageButton?.visibility = View.GONE

                if (hasFocus && !isPasswordValid()) {
                    showPopup(mPasswordEditText, offset = dpToPx(14).toInt(), type = PopupType.INFO, content = getString(R.string.password_rule))
                }

            }
            mPasswordConfirmationEditText -> {
                mPasswordVisibilityImageButton?.visibility = View.GONE
                mPasswordConfirmationVisibilityImageButton?.visibility = View.VISIBLE
            }
        }

        // Any focus change clears all status icons, like typing does.
        mEmailStatusImageView?.visibility = View.GONE
        mEmailConfirmationStatusImageView?.visibility = View.GONE
        mPasswordStatusImageView?.visibility = View.GONE
        mPasswordConfirmationStatusImageView?.visibility = View.GONE
        mFirstNameStatusImageView?.visibility = View.GONE
        mLastNameStatusImageView?.visibility = View.GONE

        // Puts the cursor at the end of the text when the field has just gained focus.
        if (v.hasFocus()) {
            v.setSelection(v.text.length)
        }
    }

    @OnClick(R.id.mPasswordVisibilityImageButton,
             R.id.mPasswordConfirmationVisibilityImageButton)
    /**
     * The clicked button picks which field's state decides the toggle, but both fields are always
     * switched together, so they show or hide as a pair.
     */
    internal fun togglePasswordVisibility(iv: ImageButton) {
        val text = if (iv == mPasswordVisibilityImageButton) mPasswordEditText else mPasswordConfirmationEditText

        // A non-null transformation means the text is masked. Removing it and using the
        // visible-password input type shows the text. The else branch restores masking.
        if (text.transformationMethod != null) {
            mPasswordEditText.transformationMethod = null
            mPasswordConfirmationEditText.transformationMethod = null

            mPasswordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            mPasswordConfirmationEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD

            mPasswordVisibilityImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_visibility_off_grey_24dp))
            mPasswordConfirmationVisibilityImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_visibility_off_grey_24dp))
        }else {
            mPasswordEditText.transformationMethod = PasswordTransformationMethod()
            mPasswordConfirmationEditText.transformationMethod = PasswordTransformationMethod()

            mPasswordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            mPasswordConfirmationEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

            mPasswordVisibilityImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_visibility_grey_24dp))
            mPasswordConfirmationVisibilityImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_visibility_grey_24dp))
        }

        // Returns focus to the field whose toggle was tapped and puts the cursor at the end of its
        // text.
        text.requestFocus()
        text.setSelection(text.text.length)
    }

    /**
     * Null views are skipped. Otherwise the view shows the valid or invalid drawable and becomes
     * visible.
     */
    private fun setStatusIcon(v: ImageView?, valid: Boolean) {
        val resource = if (valid) R.drawable.valid_status_icon else R.drawable.invalid_status_icon
        v?.setImageDrawable(ContextCompat.getDrawable(this, resource))
        v?.visibility = View.VISIBLE
    }

    /**
     * Moves pageDelta pages (negative means back) by faking a drag. A value animator runs from 0
     * to the pager width, and each frame drags by pageDelta times the step. For example, a width
     * of 1080 and a delta of -2 drags 2160 px to the right in total over 600 ms.
     */
    private fun slideToPage(pageDelta: Int) {
        // Calls made while a slide runs are ignored, not queued.
        if (animating) return

        val values: IntArray = IntArray(2)
        values[0] = 0
        values[1] = mViewPager.width

        val animator = ValueAnimator.ofInt(*values)

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                animating = true

                val newPage = mViewPager.currentItem + pageDelta

                // The target page is computed when the animation starts. The button reads the
                // sign-up text on the last page (index 2) and the continue text on any other page.
                if (newPage == (mViewPager.adapter.count - 1)) {
                    mAdvanceButton.setText(R.string.sign_up_verb)
                }else {
                    mAdvanceButton.setText(R.string.continue_verb)
                }
            }

            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                animating = false

                mViewPager.endFakeDrag()
            }
            override fun onAnimationCancel(animation: Animator?) {
                animating = false

                mViewPager.endFakeDrag()
            }
        })

        animator.interpolator = AccelerateDecelerateInterpolator()

        // lastValue lives in this listener object, so each slide starts counting from 0.
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            private var lastValue = 0

            override fun onAnimationUpdate(animation: ValueAnimator?) {
                val value = animation?.animatedValue as Int
                // Frames can skip values, so only the difference from the previous frame is
                // dragged. This way the total always adds up to the full width.
                val delta = value - lastValue

                lastValue = value

                val pageCount = mViewPager.adapter.count
                val newPage = mViewPager.currentItem + pageDelta

                // Targets below 0 or above the page count are not dragged. The start and end
                // listeners still run.
                if ((newPage < 0) || (pageCount < newPage)) return

                // Negative offsets move toward later pages. A positive pageDelta therefore drags
                // left, and a negative one drags right.
                mViewPager.fakeDragBy(- (pageDelta * delta).toFloat())
            }
        })

        animator.duration = 600

        // The fake drag must begin before the animator's first update calls fakeDragBy. It is
        // ended in onAnimationEnd or onAnimationCancel.
        mViewPager.beginFakeDrag()

        animator.start()
    }

    companion object {
        private val TAG: String = SignUpActivity::class.java.simpleName
    }
}
