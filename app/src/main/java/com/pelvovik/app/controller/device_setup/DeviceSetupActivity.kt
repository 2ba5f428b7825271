/*
 * Runs a device setup flow as a pager of fragments with one page per DeviceSyncStep and a dot
 * indicator in the toolbar. The invite token, network names and hidden-network flag come first
 * from saved state, then from intent extras, and are written back when state is saved.
 * animatePagerTransition moves the pager on by faking a drag across its full width. The adapter
 * tracks which shown page implements OnFragmentPageSelectedListener and sends it selected and
 * unselected callbacks. The back key and the toolbar back button both open a confirmation dialog
 * before exitSetup finishes the activity.
 */
package com.pelvovik.app.controller.device_setup

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.RelativeLayout
import butterknife.ButterKnife
import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.helpers.DensityHelper
import com.pelvovik.app.util.extension.dpToPx
import com.pelvovik.app.views.OnFragmentPageSelectedListener
import com.pelvovik.app.views.PageIndicator
import com.pelvovik.app.views.ViewPager
import javax.inject.Inject

class DeviceSetupActivity : AppCompatActivity() {

    /**
     * Lazily created map from view id to view, filled by getViewById and kept for the activity's
     * lifetime.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * These three fields are internal, so other code in the module can read and set them;
     * onSaveInstanceState persists them.
     */
    internal var lanEssid: String? = null
    internal var hiddenNetwork: Boolean = false
    internal var pelvovikEssid: String? = null

    /**
     * Empty means no token; onSaveInstanceState then skips saving it.
     */
    private var inviteToken: String = ""
    /**
     * True while animatePagerTransition's animator runs, so a second call cannot start an
     * overlapping fake drag.
     */
    internal var pagerAnimating = false

    /**
     * Page currently told it is selected; set by the adapter's setPrimaryItem and cleared in
     * exitSetup.
     */
    internal var currentPageListener: OnFragmentPageSelectedListener? = null

    @Inject
    lateinit var inputMethodManager: InputMethodManager

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as PelvovikApplication).applicationComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_setup)
        ButterKnife.bind(this)

        // Saved state wins, then the intent extra, then an empty string.
        inviteToken = savedInstanceState?.getString(INVITE_TOKEN) ?: intent.getStringExtra(INVITE_TOKEN) ?: ""
        lanEssid = savedInstanceState?.getString(LAN_ESSID) ?: intent.getStringExtra(LAN_ESSID)
        // On recreation the bundle always wins, because getBoolean returns false rather than null
        // for a missing key; onSaveInstanceState always writes this key.
        hiddenNetwork = savedInstanceState?.getBoolean(HIDDEN_NETWORK) ?: intent.getBooleanExtra(HIDDEN_NETWORK, false)
        pelvovikEssid = savedInstanceState?.getString(PELVOVIK_ESSID) ?: intent.getStringExtra(PELVOVIK_ESSID)

        this.setSupportActionBar(getViewById(R.id.toolbar) as Toolbar)
        getViewById(R.id.toolbar).findViewById<ImageButton>(R.id.left_toolbar_image_button)?.let {
            it.setImageDrawable(ContextCompat.getDrawable(this@DeviceSetupActivity, R.drawable.backicon))
            it.visibility = View.VISIBLE
            it.setOnClickListener { showExitDialog() }
        }

        getViewById(R.id.toolbar).findViewById<ImageButton>(R.id.right_toolbar_image_button)?.let {
            it.setImageDrawable(ContextCompat.getDrawable(this@DeviceSetupActivity, R.drawable.ic_message_icon_normal))
            it.visibility = View.GONE
        }

        (getViewById(R.id.toolbar).layoutParams as RelativeLayout.LayoutParams).apply {
            // The toolbar grows by the status bar height, and its top padding grows by the same
            // amount, so its background sits under the status bar while its content stays below
            // it.
            height += DensityHelper.getStatusBarHeight(this@DeviceSetupActivity)
            getViewById(R.id.toolbar).layoutParams = this
        }

        getViewById(R.id.toolbar).setPadding(0, DensityHelper.getStatusBarHeight(this@DeviceSetupActivity), 0, 0)

        // Make toolbar area part of view for transparent status bar
        if (Build.VERSION.SDK_INT >= 21) {
            val decorView = window.decorView
            // On API 21+ the layout extends behind the status bar, which the extra toolbar height
            // above accounts for.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        // Swiping is turned off, so pages change only through code such as animatePagerTransition;
        // offscreenPageLimit 1 keeps one neighbouring page alive on each side.
        val adapter = DeviceSetupPagerAdapter(supportFragmentManager)
        (getViewById(R.id.viewPager) as ViewPager).adapter = adapter
        (getViewById(R.id.viewPager) as ViewPager).setPagingEnabled(false)
        (getViewById(R.id.viewPager) as ViewPager).offscreenPageLimit = 1
        (getViewById(R.id.viewPager) as ViewPager).addOnPageChangeListener(object : android.support.v4.view.ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // no-op
            }

            override fun onPageSelected(position: Int) {
                // The indicator has 7 − 1 = 6 dots (positions 0–5), so the last step,
                // CONFIRM_REGISTRATION at position 6, leaves the indicator on its final dot.
                if (position < 6) {
                    getViewById(R.id.toolbar).findViewById<PageIndicator>(R.id.pageIndicator).setCurrentPage(position)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // no-op
            }
        })

        getViewById(R.id.toolbar).findViewById<PageIndicator>(R.id.pageIndicator)?.apply {
            visibility = View.VISIBLE
            setRadius(this@DeviceSetupActivity.dpToPx(4))
            setCurrentPageColor(ContextCompat.getColor(this@DeviceSetupActivity, R.color.white))
            setPageColor(ContextCompat.getColor(this@DeviceSetupActivity, R.color.darkgray2))
            setFillPreviousPages(true)
            setNumberOfPages(DeviceSyncStep.values().size - 1)
        }
    }

    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Only non-empty strings are saved; a missing key on restore falls back to the intent extra in
     * onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)

        if (inviteToken.isNotEmpty()) {
            outState?.putString(INVITE_TOKEN, inviteToken)
        }
        if (!lanEssid.isNullOrEmpty()) {
            outState?.putString(LAN_ESSID, lanEssid)
        }
        if (!pelvovikEssid.isNullOrEmpty()) {
            outState?.putString(PELVOVIK_ESSID, pelvovikEssid)
        }
        outState?.putBoolean(HIDDEN_NETWORK, hiddenNetwork)
    }

    fun exitSetup() {
        // Hides the keyboard and sends the current page its unselected callback before finishing;
        // the slide-out animation replaces the default exit transition.
        inputMethodManager.hideSoftInputFromWindow(getViewById(R.id.toolbar).windowToken, 0)
        currentPageListener?.onPageUnselected()
        currentPageListener = null
        finish()
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }

    fun animatePagerTransition() {
        // Calls made while an animation is running are ignored.
        if (!pagerAnimating) {
            // The animator counts from 0 to the pager width. Each update fakes a drag by the
            // negative step since the last value, so the drags add up to one full width and move
            // the pager one page on. For example, values 0, 120, 300 give drags of −120 and −180.
            ValueAnimator.ofInt(0, (getViewById(R.id.viewPager) as ViewPager).width)?.let {
                val animateLeft = true
                it.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        pagerAnimating = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // endFakeDrag on end or cancel lets the pager settle on a page and leave
                        // the drag state.
                        pagerAnimating = false
                        (getViewById(R.id.viewPager) as ViewPager).endFakeDrag()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        pagerAnimating = false
                        (getViewById(R.id.viewPager) as ViewPager).endFakeDrag()
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                        // no-op
                    }
                })

                it.interpolator = AccelerateDecelerateInterpolator()
                it.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    var lastAnimatedValue = 0

                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        val currentAnimatedValue = animation.animatedValue as Int
                        val offset = currentAnimatedValue - lastAnimatedValue
                        lastAnimatedValue = currentAnimatedValue

                        (getViewById(R.id.viewPager) as ViewPager).fakeDragBy(-offset * (if (animateLeft) 1 else -1).toFloat())
                    }
                })
                it.duration = 500L

                (getViewById(R.id.viewPager) as ViewPager).beginFakeDrag()
                it.start()
            }
        }
    }

    private fun showExitDialog() {
        // Only an Accept result leaves setup; any other result keeps the flow open.
        AlertDialog.newTypedDecisionDialog(getString(R.string.device_setup_exit_alert_title),
                getString(R.string.device_setup_exit_alert_body),
                getString(R.string.alert_dialog_exit_button),
                AlertDialog.AlertDialogType.Warning).apply {
            setResultListener {
                when (it) {
                    AlertDialog.AlertDialogResult.Accept -> {
                        exitSetup()
                    }

                    else -> {
                        // no-op
                    }
                }
            }
            // Uses the framework fragmentManager rather than supportFragmentManager.
            showDialog(this@DeviceSetupActivity.fragmentManager)
        }
    }

    /**
     * Declaration order sets page order, because the adapter maps a position to a step by ordinal;
     * the seven steps give seven pages.
     */
    enum class DeviceSyncStep {
        INTRO,
        AP_MODE,
        ENABLE_AIRPLANE_MODE,
        SELECT_PELVOVIK_NETWORK,
        PROVISION_PELVOVIK,
        NETWORK_PASSWORD,
        CONFIRM_REGISTRATION
    }

    /**
     * Looks up a view once and then serves it from the cache. An id missing from the layout stores
     * null, so it is searched for again on each call and the !! throws.
     */
    fun getViewById(id: Int): View {
        if (viewCache == null) viewCache = HashMap()
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!!.put(id, view)
        }

        return view!!
    }

    /**
     * Adapter for the pager
     */
    private inner class DeviceSetupPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * Each page creation hides the right toolbar button and clears its click handler.
         */
        override fun getItem(position: Int): Fragment? {
            var fragment: Fragment? = null
            getViewById(R.id.toolbar).findViewById<ImageButton>(R.id.right_toolbar_image_button)?.let {
                it.visibility = View.GONE
                it.setOnClickListener(null)
            }

            // Maps the position to the step with the same ordinal; a position outside 0–6 yields
            // no step and a null fragment.
            val step = DeviceSyncStep.values().find { it.ordinal == position }

            step?.let {
                when (it) {
                    DeviceSyncStep.INTRO -> {
                        fragment = DeviceSetupIntroFragment()
                    }

                    DeviceSyncStep.AP_MODE -> {
                        fragment = DeviceSetupAPModeFragment()
                    }

                    DeviceSyncStep.ENABLE_AIRPLANE_MODE -> {
                        fragment = DeviceSetupAirplaneModeFragment()
                    }

                    DeviceSyncStep.SELECT_PELVOVIK_NETWORK -> {
                        // Only the network-selection and confirmation steps receive the invite
                        // token.
                        fragment = DeviceSetupPelvoVikNetworkFragmentKt.newInstance(inviteToken)
                    }

                    DeviceSyncStep.PROVISION_PELVOVIK -> {
                        fragment = DeviceSetupProvisionPelvoVikFragment()
                    }

                    DeviceSyncStep.NETWORK_PASSWORD -> {
                        fragment = DeviceSetupProcessNetworkPasswordFragment()
                    }

                    DeviceSyncStep.CONFIRM_REGISTRATION -> {
                        fragment = DeviceSetupConfirmDeviceRegistrationFragmentKt.newInstance(inviteToken)
                    }
                }
            }

            return fragment
        }

        override fun getCount(): Int {
            return DeviceSyncStep.values().size
        }

        /**
         * The pager calls this repeatedly for the same page, so the inequality check makes each
         * change of page fire exactly one unselected callback and one selected callback. The old
         * page is unselected before the new one is selected. A page that does not implement the
         * listener clears the current listener.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
            super.setPrimaryItem(container, position, item)
            if (item is OnFragmentPageSelectedListener) {
                if (item != currentPageListener) {
                    currentPageListener?.onPageUnselected()
                    currentPageListener = item
                    currentPageListener?.onPageSelected()
                }
            } else {
                currentPageListener?.onPageUnselected()
                currentPageListener = null
            }
        }
    }

    companion object {
        internal const val LAN_ESSID = "lan_essid"
        internal const val PELVOVIK_ESSID = "pelvovik_essid"
        internal const val HIDDEN_NETWORK = "hidden_network"
        internal const val INVITE_TOKEN = "invite_token"
    }
}
