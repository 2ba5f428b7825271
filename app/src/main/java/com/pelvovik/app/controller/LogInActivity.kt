/*
 * Runs the email-and-password sign-in screen, which also serves as a password-reset form. onCreate
 * injects dependencies, fits the toolbar under the status bar, and registers a local receiver that
 * keeps gcmToken current. onStart waits for the first non-zero layout before fading the content
 * in. The forgot-password link and the back key animate between sign-in mode and reset mode, and
 * whether button_sign_in is enabled records which mode is showing. signIn and requestPasswordReset
 * check the fields and the network, lock the inputs, and subscribe to a background request whose
 * callbacks run on the main thread, ending in MainActivity or an alert dialog; onDestroy cancels
 * every subscription at once.
 */
package com.pelvovik.app.controller

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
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
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.pelvovik.app.model.session.Session
import com.pelvovik.app.model.user.UserManager
import com.pelvovik.app.networking.oauth.OAuthCredential
import com.pelvovik.app.notification.GcmTokenProvider
import com.pelvovik.app.service.ResourceService
import com.pelvovik.app.service.PelvovikServiceFactory
import com.pelvovik.app.util.PopupType
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger
import com.pelvovik.app.util.extension.dpToPx
import com.pelvovik.app.util.extension.sessionPrefs
import com.pelvovik.app.views.KeyboardListenerEditText
import kotlinx.android.synthetic.main.activity_log_in.*
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import javax.inject.Inject

/**
 * Implements OnGlobalLayoutListener itself, so onStart can register the activity on layout_content
 * and onGlobalLayout can remove it once the entrance animation starts.
 */
class LogInActivity : AppCompatActivity(), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * The four injected fields are filled by the application component at the very start of
     * onCreate, before super.onCreate, so they are set before any later step of creation or any
     * callback.
     */
    @Inject
    lateinit var splunkEventLogger: SplunkEventLogger

    @Inject
    lateinit var userManager: UserManager

    @Inject
    lateinit var session: Session

    @Inject
    lateinit var tokenProvider: GcmTokenProvider

    /**
     * Cast from the synthetic toolbar_actionbar in onCreate; it stays null until then.
     */
    private var toolbar: Toolbar? = null

    /**
     * Holds the height of layout_content as read in onGlobalLayout. onStart registers the layout
     * listener only while this is still null, so a later restart of the same instance does not
     * replay the entrance animation.
     */
    private var keyboardHeight: Int? = null

    /**
     * isEmailValid treats any address in this list as invalid, even when it is well-formed.
     */
    private var rejectedEmails = arrayListOf<String>()
    /**
     * The popup most recently shown by showPopup. Each new popup dismisses the one held here, and
     * onDestroy dismisses the last so it does not outlive the activity.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * The last token delivered by tokenReceiver. It is null until a broadcast arrives and is
     * passed to userManager.signIn exactly as it stands.
     */
    private var gcmToken: String? = null
    private var stateSaved = false

    /**
     * Both network requests are added here, so the single unsubscribe in onDestroy stops their
     * callbacks from touching the views of a destroyed activity.
     */
    private val compositeSubscription by lazy { CompositeSubscription() }

    /**
     * A missing or empty token extra sets the token-sent flag to false. The receiver stays
     * registered from onCreate to onDestroy, so it also updates the value while the screen is
     * stopped.
     */
    private val tokenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            gcmToken = intent?.getStringExtra("gcm_token")
            sessionPrefs.setTokenSent(!this@LogInActivity.gcmToken.isNullOrEmpty())
        }
    }

    /**
     * Shared by both fields. Any edit hides both validation icons, so the marks from the last
     * attempt disappear as soon as the user types. Only onTextChanged does any work.
     */
    private val textWatcher by lazy {
        object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                image_email_status?.visibility = View.GONE
                image_password_status?.visibility = View.GONE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as PelvovikApplication).applicationComponent.inject(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_log_in)
        // Binds the @OnClick and @OnFocusChange methods below. It must follow setContentView
        // because it looks the views up by id.
        ButterKnife.bind(this)

        toolbar = toolbar_actionbar as Toolbar

        // hide toolbar for fade in
        toolbar?.alpha = 0f

        // The left toolbar button gets the arrow drawable and becomes visible, while the logo is
        // hidden but keeps its space. The button's click goes through onLeftToolBarButtonClick.
        toolbar?.findViewById<ImageButton>(R.id.left_toolbar_image_button)?.setImageDrawable(ContextCompat.getDrawable(
                this@LogInActivity, R.drawable.keg_arrow_left))
        toolbar?.findViewById<ImageButton>(R.id.left_toolbar_image_button)?.visibility = View.VISIBLE
        toolbar?.findViewById<ImageView>(R.id.logo_image_view)?.visibility = View.INVISIBLE
        // The toolbar grows by the status bar height and is padded down by the same amount, so its
        // content sits just below the status bar. For example, a 56 px toolbar under a 24 px
        // status bar becomes 80 px tall with 24 px of top padding.
        val params = toolbar?.layoutParams as LinearLayout.LayoutParams
        params.height = params.height + DensityHelper.getStatusBarHeight(this@LogInActivity)
        toolbar?.layoutParams = params
        toolbar?.setPadding(0, DensityHelper.getStatusBarHeight(this@LogInActivity), 0, 0)

        // From Lollipop on, these flags let the layout extend under the status bar, which the
        // extra toolbar height above makes room for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        // Done on the email keyboard sends a reset request; onForgotPasswordClick gives the email
        // field the Done action in reset mode. Returning true only for Done leaves any other
        // action, such as Next, to the default handling.
        edit_email?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    requestPasswordReset()
                }
                return EditorInfo.IME_ACTION_DONE == actionId
            }
        })

        // Done on the password keyboard submits the sign-in, the same as tapping the button.
        edit_password?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if(EditorInfo.IME_ACTION_DONE == actionId) {
                    signIn()
                }
                return EditorInfo.IME_ACTION_DONE == actionId
            }
        })

        edit_email?.addTextChangedListener(textWatcher)
        edit_password?.addTextChangedListener(textWatcher)

        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app with
        // this action reach tokenReceiver.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(
                tokenReceiver,
                IntentFilter("pelvovik.intent.ACTION_TOKEN_RECEIVED"))

        // The content starts fully transparent, and onGlobalLayout fades it in once it has a
        // height.
        layout_content?.alpha = 0f
        activity_indicator?.setForegroundColor(Color.WHITE)

        ViewCompat.setElevation(activity_indicator, dpToPx(4).toFloat())
    }

    override fun onStart() {
        super.onStart()
        // Cleared on every start, so showAlertDialog can show dialogs again after the screen
        // returns.
        stateSaved = false

        if (keyboardHeight == null) {
            layout_content?.viewTreeObserver?.addOnGlobalLayoutListener(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // showAlertDialog checks this flag: an answer that arrives while the screen is away shows
        // no dialog, and the lines after it still run.
        stateSaved = true
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        popupWindow?.dismiss()
        compositeSubscription.unsubscribe()
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(tokenReceiver)
        super.onDestroy()
    }

    /**
     * Back has two meanings here. In sign-in mode, where button_sign_in is enabled, it leaves for
     * AuthenticationActivity. In reset mode it reverses the onForgotPasswordClick animation and
     * restores the sign-in controls.
     */
    override fun onBackPressed() {
        if (button_sign_in?.isEnabled == true) {
            goToAuthentication()
        } else {
            // The reset button is made visible before the fade so that its 1-to-0 fade can be
            // seen; onAnimationEnd hides it again.
            button_password_reset?.visibility = View.VISIBLE
            hideKeyboard()

            val animatorSet = AnimatorSet()
            animatorSet.duration = 400
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(button_sign_in, View.ALPHA, 0f, 1f),
                    ObjectAnimator.ofFloat(button_password_reset, View.ALPHA, 1f, 0f),
                    ObjectAnimator.ofFloat(edit_password, View.ALPHA, 0f, 1f),
                    ObjectAnimator.ofFloat(button_password_visible, View.ALPHA, 0f, 1f),
                    ObjectAnimator.ofFloat(text_forgot_password, View.ALPHA, 0f, 1f)
            )
            // The mode only switches when the animation ends. During the 400 ms fade
            // button_sign_in is still disabled, so a second back press runs this branch again
            // rather than leaving the screen.
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    button_sign_in?.isEnabled = true
                    text_forgot_password?.isClickable = true
                    button_password_reset?.isEnabled = false
                    // Gone, so the faded-out reset button no longer takes the taps meant for sign-in.
                    button_password_reset?.visibility = View.GONE
                    // Gives the email keyboard its Next action again and points it at the password
                    // field, undoing the Done action set for reset mode.
                    edit_email?.imeOptions = EditorInfo.IME_ACTION_NEXT
                    edit_email?.nextFocusDownId = R.id.edit_password
                    edit_email?.showKeyboard()
                }

                override fun onAnimationStart(animation: Animator?) {}
                override fun onAnimationCancel(animation: Animator?) {}
                override fun onAnimationRepeat(animation: Animator?) {}
            })
            animatorSet.start()
        }
    }

    /**
     * Only the home item navigates, but every item, handled or not, is reported as consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> goToAuthentication()
        }
        return true
    }

    @OnClick(R.id.left_toolbar_image_button)
    internal fun onLeftToolBarButtonClick() {
        goToAuthentication()
    }

    /**
     * Switches to reset mode. It fades out the sign-in button, the password field, the visibility
     * toggle and the link itself while fading in the reset button. When the fade ends, sign-in and
     * the link are disabled, reset is enabled, and Done on the email keyboard sends the reset.
     */
    @OnClick(R.id.text_forgot_password)
    internal fun onForgotPasswordClick() {
        edit_email?.showKeyboard()
        button_password_reset?.visibility = View.VISIBLE
        hideKeyboard()

        val animatorSet = AnimatorSet()
        animatorSet.duration = 400
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(button_sign_in, View.ALPHA, 1f, 0f),
                ObjectAnimator.ofFloat(button_password_reset, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(edit_password, View.ALPHA, 1f, 0f),
                ObjectAnimator.ofFloat(button_password_visible, View.ALPHA, 1f, 0f),
                ObjectAnimator.ofFloat(text_forgot_password, View.ALPHA, 1f, 0f)
        )
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                button_sign_in?.isEnabled = false
                text_forgot_password?.isClickable = false
                button_password_reset?.isEnabled = true
                edit_email?.imeOptions = EditorInfo.IME_ACTION_DONE
                // -1 clears the next-focus target, so the email field no longer leads to the
                // faded-out password field.
                edit_email?.nextFocusDownId = -1
                edit_email?.showKeyboard()
            }

            override fun onAnimationStart(animation: Animator?) {}
            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationRepeat(animation: Animator?) {}
        })
        animatorSet.start()
    }

    @OnClick(R.id.text_sign_up)
    internal fun onSignUpClick() {
        val intent = Intent(this, SignUpActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left)
    }

    /**
     * Bound to both fields. Any gain or loss of focus hides both icons, and the field that now has
     * focus gets its cursor moved to the end of its text; 10 characters puts the cursor at 10.
     */
    @OnFocusChange(R.id.edit_email, R.id.edit_password)
    internal fun onFocusChanged(editText: EditText, hasFocus: Boolean) {
        image_email_status?.visibility = View.GONE
        image_password_status?.visibility = View.GONE
        if (editText.hasFocus()) {
            val textLength = editText.text.length
            editText.setSelection(textLength)
        }
    }

    @OnClick(R.id.button_password_visible)
    internal fun togglePasswordVisibility() {
        // A non-null transformation method means the password is masked. Clearing it and switching
        // to the visible-password input type shows the text, and the else branch restores the
        // masking. The button's drawable is swapped to match each state.
        if (edit_password?.transformationMethod != null) {
            edit_password?.transformationMethod = null
            edit_password?.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
            button_password_visible?.setImageDrawable(ContextCompat.getDrawable(this@LogInActivity, R.drawable.keg_hide_password))
        } else {
            edit_password?.transformationMethod = PasswordTransformationMethod()
            edit_password?.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            button_password_visible?.setImageDrawable(ContextCompat.getDrawable(this@LogInActivity, R.drawable.keg_show_password))
        }

        // Focus returns to the password field with the cursor at the end of its text, or at 0 when
        // it is empty.
        edit_password?.requestFocus()
        edit_password?.setSelection(edit_password?.text?.length ?: 0)
    }

    @OnClick(R.id.button_sign_in)
    internal fun onSignInClick() {
        signIn()
    }

    @OnClick(R.id.button_password_reset)
    internal fun onResetPasswordClick() {
        requestPasswordReset()
    }

    /**
     * Shows a one-button dialog through the fragment manager and runs dismissAction, if there is
     * one, when it is dismissed; the default type is Error. When stateSaved is set, no dialog is
     * shown, and callers carry on with their next lines either way.
     */
    private fun showAlertDialog(message: String,
                                type: AlertDialog.AlertDialogType = AlertDialog.AlertDialogType.Error,
                                dismissAction: (() -> Unit)? = null) {
        if (stateSaved) return
        val alertDialog = AlertDialog.newTypedDismissDialog(message, getString(R.string.ok), type)

        alertDialog.setDismissListener(object : AlertDialog.OnAlertDialogDismissListener {
            override fun onDismiss() {
                dismissAction?.invoke()
            }
        })
        alertDialog.showDialog(fragmentManager)
    }

    /**
     * Builds a popup from popup_custom whose background and icon depend on type; any other type
     * gets no background and leaves the icon unset. The popup is as wide as anchorView and drops
     * down from its lower-left corner. A transparent background plus outside-touchable lets a tap
     * outside close it, and because the popup is not focusable, the keyboard and typing stay with
     * the fields.
     */
    private fun showPopup(anchorView: View, type: PopupType, description: String?) {
        val inflater = layoutInflater
        val customView = inflater.inflate(R.layout.popup_custom, null)
        val mRootLayout = customView.findViewById<RelativeLayout>(R.id.mRootLayout)
        val mImageView = customView.findViewById<ImageView>(R.id.mImageView)
        val mMessageTextView = customView.findViewById<TextView>(R.id.mMessageTextView)

        var drawable: Drawable? = null
        when (type) {
            PopupType.INFO -> {
                drawable = ContextCompat.getDrawable(this, R.drawable.popup_drawable_info)
                mImageView.setBackgroundResource(R.drawable.popup_image_info)
            }
            PopupType.ERROR -> {
                drawable = ContextCompat.getDrawable(this, R.drawable.popup_drawable_error)
                mImageView.setBackgroundResource(R.drawable.popup_image_error)
            }
            else -> drawable = null
        }
        mRootLayout.background = drawable
        mMessageTextView.text = description
        // The previous popup is closed first, so this method leaves at most one of them on screen.
        this.popupWindow?.dismiss()
        val popupWindow = PopupWindow(customView, anchorView.width, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = false
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.showAsDropDown(anchorView, 0, 0)

        this.popupWindow = popupWindow

    }

    /**
     * Acts only when the focused view is a KeyboardListenerEditText. With any other focused view,
     * or none, nothing happens.
     */
    private fun hideKeyboard() {
        (currentFocus as? KeyboardListenerEditText)?.hideKeyboard()
    }

    /**
     * Locks or unlocks the form while a request runs. The buttons become unclickable rather than
     * disabled, so their enabled state still records sign-in or reset mode for onBackPressed, and
     * their text turns transparent while locked.
     */
    private fun setInputsEnabled(enabled: Boolean) {
        edit_email?.isFocusable = enabled
        edit_email?.isFocusableInTouchMode = enabled
        edit_password?.isFocusable = enabled
        edit_password?.isFocusableInTouchMode = enabled
        button_sign_in?.isClickable = enabled
        if (enabled) {
            button_sign_in?.setTextColor(Color.WHITE)
        } else {
            button_sign_in?.setTextColor(Color.TRANSPARENT)
        }
        text_forgot_password?.isClickable = enabled
        text_sign_up?.isClickable = enabled
        button_password_reset?.isClickable = enabled
        if (enabled) {
            button_password_reset?.setTextColor(Color.WHITE)
        } else {
            button_password_reset?.setTextColor(Color.TRANSPARENT)
        }
    }

    private fun dismissEmailKeyboard() {
        edit_email?.showKeyboard()
    }

    /**
     * finish takes this screen off the back stack, so pressing back in MainActivity does not
     * return to the login form.
     */
    private fun openMainActivity() {
        val intent = Intent(this@LogInActivity, MainActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out)
        finish()
    }

    private fun showActivityIndicator() {
        activity_indicator?.startAnimation()
        activity_indicator?.visibility = View.VISIBLE
    }

    private fun hideActivityIndicator() {
        activity_indicator?.stopAnimation()
        activity_indicator?.visibility = View.GONE
    }

    private fun enableInputs() {
        setInputsEnabled(true)
    }

    /**
     * Runs on every layout pass until layout_content reports a non-zero height. It then removes
     * itself first, so later layouts such as the keyboard opening do not restart the entrance. In
     * the entrance, the content slides up 75 dp into place while the content and toolbar fade in
     * over 400 ms, after a 250 ms delay.
     */
    override fun onGlobalLayout() {
        keyboardHeight = layout_content?.height
        if (keyboardHeight != null && keyboardHeight != 0) {
            layout_content?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(layout_content, View.TRANSLATION_Y, dpToPx(75).toFloat(), 0f),
                    ObjectAnimator.ofFloat(layout_content, View.ALPHA, 0f, 1f),
                    ObjectAnimator.ofFloat(toolbar_actionbar, View.ALPHA, 0f, 1f)
            )
            animatorSet.interpolator = AccelerateDecelerateInterpolator()
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {}
                override fun onAnimationEnd(animation: Animator?) {
                    // When the entrance ends, dismissEmailKeyboard calls showKeyboard on the email
                    // field.
                    dismissEmailKeyboard()
                }

                override fun onAnimationCancel(animation: Animator?) {}
                override fun onAnimationRepeat(animation: Animator?) {}

            })
            animatorSet.duration = 400L
            animatorSet.startDelay = 250L
            animatorSet.start()
        }
    }

    /**
     * Shows the valid or invalid drawable and makes the icon visible. textWatcher and
     * onFocusChanged hide it again.
     */
    private fun setStatusIcon(view: ImageView?, isValid: Boolean) {
        val drawable = if (isValid) {
            R.drawable.keg_valid
        } else {
            R.drawable.keg_invalid
        }
        view?.setImageDrawable(ContextCompat.getDrawable(this, drawable))
        view?.visibility = View.VISIBLE
    }

    /**
     * Marks both fields, then either starts the request or builds an error popup. The network is
     * checked before the inputs are locked, so an offline attempt leaves the form usable. On
     * success, onNext stores the session and opens MainActivity; on error, the inputs come back
     * along with an error message.
     */
    private fun signIn() {

        setStatusIcon(image_email_status, isEmailValid())
        setStatusIcon(image_password_status, isPasswordFilled())

        if (isEmailValid() && isPasswordFilled()) {
            hideKeyboard()
            val email = edit_email?.text.toString()
            val password = edit_password?.text.toString()

            if (!NetworkHelper.isNetworkAvailable(this)) {
                hideKeyboard()
                val errorMessage = getString(R.string.no_internet_connection_error)
                showAlertDialog(errorMessage)
            } else {
                setInputsEnabled(false)
                showActivityIndicator()
                // The request runs on the io scheduler and its callbacks come back on the main
                // thread, because they touch views.
                compositeSubscription.add(userManager.signIn(email, password, gcmToken)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<OAuthCredential> {
                            // Inputs stay locked here, since onNext has already opened
                            // MainActivity and finished this screen.
                            override fun onCompleted() {
                                button_sign_in?.setTextColor(Color.WHITE)
                                hideActivityIndicator()
                            }

                            // Every failure, whatever its cause, shows the username/password
                            // mismatch message.
                            override fun onError(e: Throwable) {
                                val errorMessage = getString(R.string.username_password_mismatch_error)
                                showAlertDialog(errorMessage)
                                button_sign_in?.setTextColor(Color.WHITE)
                                hideActivityIndicator()
                                enableInputs()
                            }

                            override fun onNext(credential: OAuthCredential) {
                                sessionPrefs.setAccountEmail(email)
                                val credentialKey = this@LogInActivity.session.oAuthManager?.accessToken
                                // The credential is stored only when oAuthManager already holds
                                // its key. The email and the new-session flag are set either way.
                                if (credentialKey != null) {
                                    sessionPrefs.setCredential(credentialKey, credential)
                                }
                                this@LogInActivity.session.setNewSession(true)
                                tokenProvider.requestRegistration(true)
                                openMainActivity()
                            }
                        }))
            }
        } else {

            // Worked cases: both fields blank gives one bullet using plural form 2. A blank email
            // with a filled password gives one bullet using form 1. A malformed email with a blank
            // password gives two bullets. A well-formed email found in rejectedEmails gets the
            // invalid-email line, and trim strips the trailing space and newline.
            val emailAddress = edit_email?.text.toString()
            val password = edit_password?.text.toString()

            var message = ""

            if (emailAddress.isBlank() && password.isBlank()) {
                message = "• ${resources.getQuantityString(R.plurals.error_details_sign_in, 2)}"

            } else {
                if (emailAddress.isBlank()) {
                    message += "• ${resources.getQuantityString(R.plurals.error_details_sign_in, 1)} \n"
                } else if (!isEmailValid()) {
                    message += "• ${getString(R.string.error_login_email_invalid)} \n"
                }

                if (password.isBlank()) {
                    message += "• ${resources.getQuantityString(R.plurals.error_details_sign_in, 1)}"
                }
            }

            // The popup is anchored under the password field in both modes.
            showPopup(edit_password, PopupType.ERROR, message.trim())
        }
    }

    /**
     * Follows the same path as signIn but checks only the email. A request that fails shows the
     * same information dialog that a successful one does.
     */
    private fun requestPasswordReset() {


        setStatusIcon(image_email_status, isEmailValid())

        if (isEmailValid()) {
            hideKeyboard()
            val emailAddress = edit_email?.text.toString()

            if (!NetworkHelper.isNetworkAvailable(this)) {
                hideKeyboard()
                val errorMessage = getString(R.string.no_internet_connection_error)
                showAlertDialog(errorMessage)
            } else {
                setInputsEnabled(false)
                showActivityIndicator()

                // A service instance is created for each request through the factory. The response
                // body is ignored, and only which callback fires matters.
                compositeSubscription.add(PelvovikServiceFactory.createService<ResourceService>(this, ResourceService::class.java)
                        .requestReset(emailAddress)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<Any> {
                            // The event is logged and the form unlocked only when the request
                            // completes; the dialog itself comes from onNext.
                            override fun onCompleted() {
                                splunkEventLogger.logEvent(SplunkEventLogger.SplunkEvents.UserRequestedPassword)
                                enableInputs()
                                hideActivityIndicator()
                            }

                            // a failed request shows the same message as a successful one
                            override fun onError(e: Throwable) {
                                val errorMessage = getString(R.string.password_reset_email_sent)
                                showAlertDialog(errorMessage, AlertDialog.AlertDialogType.Info)
                                hideActivityIndicator()
                                enableInputs()
                            }

                            override fun onNext(response: Any) {
                                val successMessage = getString(R.string.password_reset_email_sent)
                                showAlertDialog(successMessage, AlertDialog.AlertDialogType.Info)
                            }
                        }))
            }
        } else {

            // Only the email line can appear here: a blank field gives the plural form 1 line, and
            // a malformed address gives the invalid-email line.
            var message = ""

            val emailAddress = edit_email?.text.toString()

            if (emailAddress.isBlank()) {
                message += "• ${resources.getQuantityString(R.plurals.error_details_sign_in, 1)} \n"
            } else if (!isEmailValid()) {
                message += "• ${getString(R.string.error_login_email_invalid)} \n"
            }

            // Anchored to edit_password even in reset mode. There the field is transparent but
            // still laid out, so the popup appears in the same place as it does for sign-in.
            showPopup(edit_password, PopupType.ERROR, message.trim())
        }
    }

    /**
     * Reads the field fresh on each call, so every check in signIn and requestPasswordReset uses
     * the current text. An address passes only if isAnEmailAddress accepts it and it is not in
     * rejectedEmails.
     */
    private fun isEmailValid(): Boolean {
        val emailAddress = edit_email?.text.toString()
        return emailAddress.isAnEmailAddress() && !rejectedEmails.contains(emailAddress)
    }

    /**
     * A password made only of whitespace counts as not filled.
     */
    private fun isPasswordFilled(): Boolean {
        return !edit_password?.text.toString().isBlank()
    }

    /**
     * Shared by the back key in sign-in mode, the toolbar button and the home item. Finishing
     * means this screen is not left under AuthenticationActivity.
     */
    private fun goToAuthentication() {
        hideKeyboard()
        val intent = Intent(this@LogInActivity, AuthenticationActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left)
        finish()
    }
}
