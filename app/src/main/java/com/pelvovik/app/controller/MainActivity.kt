/*
 * Hosts the app's three main sections in a pager with bottom tabs, and sends the user to the
 * authentication or permissions screens as the session changes state. The inner adapter builds
 * each section fragment. Each time it sets the primary page, it updates the tab icons, the toolbar
 * title and the refresh button, and passes selection and refresh events to that page through
 * currentPageListener. onCreate takes one of two paths. Launched with the finish extra, it goes
 * straight to authentication. Otherwise it builds the layout, registers the session listeners and
 * a local broadcast receiver, and only then calls session.validate(). Every exit path ends in
 * unregisterAndFinish, and views looked up by id are memoized in viewCache.
 */
package com.pelvovik.app.controller

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.helpers.DensityHelper
import com.pelvovik.app.model.session.Session
import com.pelvovik.app.views.OnFragmentPageSelectedListener
import com.pelvovik.app.views.ViewPager

import java.lang.ref.WeakReference
import javax.inject.Inject

/**
 * Implements the three session listener interfaces; the session receives this activity for all
 * three in onCreate, and they are set back to null in unregisterAndFinish.
 */
class MainActivity : AppCompatActivity(), Session.OnNewSessionListener, Session.OnSessionActiveListener, Session.OnSessionInactiveListener {

    /**
     * Internal classes.
     */
    private inner class AppMainSectionsPagerAdapter internal constructor(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        /**
         * Maps pager positions 0, 1 and 2 to a new fragment each; any other position throws.
         */
        override fun getItem(position: Int): Fragment {

            when (position) {
                0 ->
                    return MyDevicesFragment()
                1 ->
                    return DevicesActivityFragment()
                2 ->
                    return AccountFragment()
                else -> throw NullPointerException()
            }
        }

        /**
         * Must agree with the positions getItem accepts and with the three tabs whose icons are
         * set below and in showUnselectedTabIcons.
         */
        override fun getCount(): Int {
            return 3
        }

        /**
         * ViewPager can call this repeatedly for the same page, so listener callbacks fire only
         * when the primary item object actually changes, while the icons and toolbar are reapplied
         * on every call.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
            super.setPrimaryItem(container, position, item)

            when {
                item is OnFragmentPageSelectedListener ->
                    if(item !== currentPageListener) {
                        currentPageListener?.onPageUnselected()
                        currentPageListener = item
                        currentPageListener?.onPageSelected()
                    }
                else -> {
                    // A primary item that is not a listener clears the field, so onBackPressed and
                    // the refresh button treat it as having no page.
                    currentPageListener?.onPageUnselected()
                    currentPageListener = null
                }
            }

            // Disable all tabs:
            val tabLayout = findCachedView(R.id.tabLayout) as TabLayout

            // Resets all icons first so that only the branch below marks one tab as selected; for
            // position 1, tabs 0 and 2 keep their active icons and tab 1 gets
            // activity_selected_tab.
            showUnselectedTabIcons(tabLayout)

            val toolbar = findCachedView(R.id.toolbar)
            val rightButton = toolbar.findViewById<ImageButton>(R.id.right_toolbar_image_button)
            // Hidden by default; only position 1 shows it again, so pages 0 and 2 never show the
            // refresh button.
            rightButton.visibility = View.GONE

            when(position) {
                0 -> {
                    tabLayout.getTabAt(0)?.setIcon(R.drawable.devices_selected_tab)
                    val title = toolbar.findViewById<TextView>(R.id.title_text_view)
                    title.text = getString(R.string.app_name)
                }
                1 -> {
                    tabLayout.getTabAt(1)?.setIcon(R.drawable.activity_selected_tab)
                    val title = toolbar.findViewById<TextView>(R.id.title_text_view)
                    title.text = getString(R.string.devices_activity_fragment_title)
                    
                    toolbar.findViewById<ImageButton>(R.id.right_toolbar_image_button)
                            .setImageDrawable(ContextCompat.getDrawable(this@MainActivity, R.drawable.refresh_selectable_item_background))
                    toolbar.findViewById<ImageButton>(R.id.right_toolbar_image_button)
                            .visibility = View.VISIBLE
                    // The click handler reads currentPageListener at click time, so it refreshes
                    // whichever page is primary then and does nothing if the field is null.
                    toolbar.findViewById<ImageButton>(R.id.right_toolbar_image_button)
                            .setOnClickListener(object: View.OnClickListener {
                                override fun onClick(view: View) {
                                    currentPageListener?.onPageRefresh()
                                }
                            })
                }
                2 -> {
                    tabLayout.getTabAt(2)?.setIcon(R.drawable.account_selected_tab)
                    val title = toolbar.findViewById<TextView>(R.id.title_text_view)
                    title.text = getString(R.string.account_fragment_title)
                }
            }

            findCachedView(R.id.toolbar).requestLayout()
        }
    }

    /**
     * Inject.
     */
    @Inject lateinit var session: Session

    /**
     * Written only by the adapter's setPrimaryItem; read by onBackPressed and the refresh button.
     */
    var currentPageListener: OnFragmentPageSelectedListener? = null

    /**
     * Registered only on onCreate's normal path, for Session.SESSION_STATE_INTENT broadcasts.
     */
    private val sessionReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {

            intent?.let {
                val toState: Session.State = it.getSerializableExtra(Session.SESSION_TO_STATE_EXTRA) as Session.State
                val error = it.getSerializableExtra(Session.SESSION_STATE_ERROR_EXTRA) as Exception?

                if(toState == Session.State.End) {
                    // Only an End transition without an error restarts; End with an error, or any
                    // other state, is ignored here.
                    if(error == null) {
                        // Restart the Application:
                        restart(this@MainActivity)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as PelvovikApplication).applicationComponent.inject(this)

        // This extra is set only by restart(). In that case no layout is inflated, no session
        // listeners are set and validate() is not called.
        if(intent.getBooleanExtra(finishActivityExtra, false)) {
            // Clear this activity and go to Authentication:
            openAuthentication()
            this@MainActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
        }else {
            setContentView(R.layout.activity_main)

            // Setup Toolbar:
            val toolbar = findCachedView(R.id.toolbar) as Toolbar
            setSupportActionBar(toolbar)

            val titleLayout = toolbar.findViewById<LinearLayout>(R.id.logoLayout)
            titleLayout.visibility = View.GONE

            val titleText = toolbar.findViewById<TextView>(R.id.title_text_view)
            titleText.visibility = View.VISIBLE

            val      rightParams = toolbar.findViewById<LinearLayout>(R.id.titleLayout)
            // Removing CENTER_HORIZONTAL from titleLayout's RelativeLayout params lets the title
            // sit at its default horizontal position instead of the centre.
            val      slp = rightParams.layoutParams as RelativeLayout.LayoutParams
            slp.removeRule(RelativeLayout.CENTER_HORIZONTAL)

            if (Build.VERSION.SDK_INT >= 19) {
                // Status bar offset:
                val params = toolbar.layoutParams as LinearLayout.LayoutParams
                val toolbarHeight = params.height
                // The height grows by exactly the top padding added below, so the toolbar's
                // content area keeps its size; for example, a 168px toolbar with a 72px status bar
                // becomes 240px tall with 72px of top padding.
                params.height = toolbarHeight + DensityHelper.getStatusBarHeight(this)
                toolbar.layoutParams = params
                toolbar.setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0)
            }

            if (Build.VERSION.SDK_INT >= 21) {
                // Lay the content out behind the status bar:
                val decor = window.decorView
                decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }

            // Create the adapter that will return a fragment for each of the three
            // primary sections of the app.
            val sectionsPagerAdapter = AppMainSectionsPagerAdapter(supportFragmentManager)

            // Set up the ViewPager with the sections adapter.
            val mViewPager = findCachedView(R.id.viewPager) as com.pelvovik.app.views.ViewPager
            mViewPager.adapter = sectionsPagerAdapter
            mViewPager.setPagingEnabled(false)
            // With three pages, a limit of 2 keeps every other page within range of the current
            // one, so once created, no section fragment is destroyed when switching tabs.
            mViewPager.offscreenPageLimit = 2
            mViewPager.addOnPageChangeListener(object : android.support.v4.view.ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })

            // Setup bottom tabs:
            val tabLayout = findCachedView(R.id.tabLayout) as TabLayout
            // Creates one tab per adapter page, three in all, and wires tab clicks to the pager;
            // the tabs have no text because the adapter does not override getPageTitle.
            tabLayout.setupWithViewPager(mViewPager)
            // The tabs get their icons before the first layout: the pager sets them from inside its
            // own measure, too late to size an icon that was not there before.
            showUnselectedTabIcons(tabLayout)

            // Setup Session listeners:
            session.setOnNewSessionListener(WeakReference<Session.OnNewSessionListener>(this))
            // Each listener is passed wrapped in a WeakReference; unregisterAndFinish replaces all
            // three with null.
            session.setOnSessionActiveListener(WeakReference<Session.OnSessionActiveListener>(this))
            session.setOnSessionInactiveListener(WeakReference<Session.OnSessionInactiveListener>(this))

            // Register as a receiver:
            LocalBroadcastManager.getInstance(this).registerReceiver(sessionReceiver, IntentFilter(Session.SESSION_STATE_INTENT))

            // Validate Session:
            session.validate()
        }
    }

    override fun onBackPressed() {
        // Back finishes the activity only when no page listener is set or the page reports it is
        // not valid; otherwise the press is consumed with no action, since super is not called.
        if (currentPageListener == null || !currentPageListener!!.isPageValid) {
            unregisterAndFinish()
        }
    }

    override fun onDestroy() {
        // Unregister receiver:
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionReceiver)
        super.onDestroy()
    }

    /**
     * A tab that does not exist is skipped by the safe call rather than failing.
     */
    private fun showUnselectedTabIcons(tabLayout: TabLayout) {
        tabLayout.getTabAt(0)?.setIcon(R.drawable.devices_active_tab)
        tabLayout.getTabAt(1)?.setIcon(R.drawable.activity_active_tab)
        tabLayout.getTabAt(2)?.setIcon(R.drawable.account_active_tab)
    }

    /**
     * Shared by onBackPressed, openAuthentication and restart; clearing the session listeners
     * first stops the session from calling back into an activity that is finishing.
     */
    private fun unregisterAndFinish() {
        // Remove listeners:
        session.setOnNewSessionListener(null)
        session.setOnSessionActiveListener(null)
        session.setOnSessionInactiveListener(null)

        // Unregister receiver:
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionReceiver)

        // Finish activity:
        this@MainActivity.finish()
    }

    private fun openAuthentication() {
        // Clear this activity and go to Authentication:
        val intent = Intent(this, AuthenticationActivity::class.java)
        // If AuthenticationActivity is already in the task, the activities above it are cleared
        // and it is brought to the front instead of being stacked again.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)

        unregisterAndFinish()
    }

    /**
     * Session Listener
     */
    override fun onNewSessionStarted() {
        // Determine if we need to present the permissions fragment:
        when {
            // Any one of the three permissions missing opens PermissionsActivity; when all are
            // granted, the when has no other branch and nothing happens.
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED -> {
                    // Start the Permissions Activity:
                    val intent = Intent(this, PermissionsActivity::class.java)
                    startActivity(intent)

                    // Animate:
                    this@MainActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
            }
        }
    }

    override fun onSessionActive() {
        // Do nothing
    }

    override fun onSessionInactive() {
        // An inactive session sends the user to authentication and finishes this activity.
        openAuthentication()
    }

    /**
     * Helpers
     * */
    private val viewCache = hashMapOf<Int, View>()
    /**
     * The first call for an id runs findViewById and stores the result; later calls return the
     * stored View. The cache holds only while the content view set in onCreate stays in place.
     */
    fun findCachedView(i: Int): View {
        return viewCache.getOrPut(i, {
            findViewById(i)
        });
    }

    companion object {
        private val tag = MainActivity::class.java.canonicalName
        /**
         * The key becomes the class's canonical name followed by ".FinishActivityExtra", which
         * keeps it specific to this activity.
         */
        private val finishActivityExtra = this.tag + ".FinishActivityExtra"
        /**
         * The new instance sees the finish extra and takes onCreate's authentication branch, while
         * the calling instance unregisters and finishes.
         */
        fun restart(activity: MainActivity) {
            // Restart this activity with the finish flag, which leads to Authentication:
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra(finishActivityExtra, true)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            activity.startActivity(intent)
            activity.unregisterAndFinish()
        }
    }
}
