/*
 * Hosts the shared-users screens of one subscription: a main list fragment plus detail fragments
 * for an access or an invitation, all stacked in one container, while adding a user happens in a
 * separate activity. The subscription id comes from the launching intent and is passed on to the
 * main fragment, the invitation detail and the add-user activity. Fragment callbacks drive the
 * navigation: opening a detail adds it on top and disables swipe refresh, back pops it and turns
 * refresh on again, and the main fragment reports finished loads so the spinner stops. An
 * invitation broadcast received while the activity exists shows a confirmation toast.
 */
package com.pelvovik.app.controller.sharing

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import butterknife.ButterKnife
import butterknife.OnClick
import com.pelvovik.app.R
import com.pelvovik.app.helpers.DensityHelper
import com.pelvovik.app.model.sharing.Invitation
import com.pelvovik.app.model.sharing.SharingAccess
import com.pelvovik.app.util.extension.showToast
import kotlinx.android.synthetic.main.activity_sharing.*
import org.parceler.Parcels

class SharingActivity : AppCompatActivity(), SharingFragment.SharingListener {

    companion object {
        const val EXTRA_SUBSCRIPTION_ID = "subscription_id"

        const val REQUEST_CONTACTS = 1
    }

    /**
     * Null until onCreate reads it from the intent, and it stays null when the extra is missing.
     */
    private var subscriptionId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sharing)

        ButterKnife.bind(this)

        // Hides the logo and shows a white title and a back icon; every lookup is null-checked, so
        // the layout may leave out any of these views.
        val toolbar = findViewById<View>(R.id.toolbar)
        if (toolbar != null) {
            val contentLayout = toolbar.findViewById<View>(R.id.contentLayout)
            if (contentLayout != null) {
                val logoImageView = contentLayout.findViewById<ImageView>(R.id.logo_image_view)
                logoImageView?.visibility = View.INVISIBLE

                val titleTextView = contentLayout.findViewById<TextView>(R.id.title_text_view)
                titleTextView?.text = getString(R.string.toolbar_title_shared_users)

                titleTextView?.setTextColor(Color.WHITE)
                titleTextView?.visibility = View.VISIBLE

                val imageButton = contentLayout.findViewById<ImageButton>(R.id.left_toolbar_image_button)
                imageButton?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_back))

                imageButton?.visibility = View.VISIBLE
            }
        }

        // The fullscreen layout flags set below let content draw under the status bar, so the
        // toolbar grows by the status bar height and pads its top by the same amount. For example,
        // a 56 px toolbar and a 24 px status bar give 80 px with 24 px of top padding. The cast
        // requires the toolbar's parent to be a RelativeLayout.
        val toolbarLayout = findViewById<View>(R.id.toolbar)
        if (toolbarLayout != null) {
            val layoutParams = toolbarLayout.layoutParams as RelativeLayout.LayoutParams
            val pixelHeight = layoutParams.height
            layoutParams.height = pixelHeight + DensityHelper.getStatusBarHeight(this)
            toolbarLayout.layoutParams = layoutParams
            toolbarLayout.setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }

        // finish() does not end onCreate, so when the extra is missing the rest of the setup still
        // runs and the main fragment gets a null id.
        if (intent.hasExtra(EXTRA_SUBSCRIPTION_ID)) {
            subscriptionId = intent.getStringExtra(EXTRA_SUBSCRIPTION_ID)

        } else {
            Toast.makeText(this, resources.getString(R.string.error_subscription_id), Toast.LENGTH_LONG).show()
            finish()
        }

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this,
                R.color.pelvovik_blue))
        // Every fragment is shown under the pelvovik_sharing tag, so the lookup can return a detail
        // fragment, or null. A null result also fails the cast with a ClassCastException, so a
        // refresh is ignored unless the main fragment is found.
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                try {
                    val sharingFragment = supportFragmentManager.findFragmentByTag(getString(R.string.pelvovik_sharing)) as SharingFragment
                    sharingFragment.refresh()
                } catch (e: ClassCastException) {
                    SharingActivity::class.java.name
                }
            }
        })

        // Paired with unregisterReceiver in onDestroy, so invitation toasts only appear while this
        // activity exists.
        registerReceiver(inviteUserReceiver, IntentFilter("pelvovik.intent.action.INVITATION"))

        // Display main fragment
        if (supportFragmentManager.backStackEntryCount == 0) {
            val fragment = SharingFragment.newInstance(subscriptionId)
            showFragment(fragment, getString(R.string.pelvovik_sharing), false)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the contacts request code leads on to the add-user screen.
        if (requestCode == REQUEST_CONTACTS) // open the add user screen
            openAddUser()
    }

    override fun onDestroy() {
        unregisterReceiver(inviteUserReceiver)

        super.onDestroy()
    }

    /**
     * Also bound to the toolbar back button. A count of 1 means only the main fragment is left, so
     * the activity closes instead of popping it. Otherwise the title is restored, the swipe
     * refresh that was disabled when the detail screen opened is turned back on, and the lists
     * reload, since the detail screen may have changed them. The exit animation runs in both
     * branches.
     */
    @OnClick(R.id.left_toolbar_image_button)
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            val toolbar = findViewById<View>(R.id.toolbar)
            val titleTextView = toolbar.findViewById<TextView>(R.id.title_text_view)
            titleTextView.text = getString(R.string.pelvovik_sharing)
            swipeRefreshLayout.isEnabled = true

            // Popping first removes the detail fragment, which shares the main fragment's tag, so
            // the lookup that follows finds the main fragment; the safe cast skips the refresh if
            // it does not.
            super.onBackPressed()
            (supportFragmentManager.findFragmentByTag(getString(R.string.pelvovik_sharing)) as? SharingFragment)?.refresh()
        }

        overridePendingTransition(R.anim.hold, R.anim.slide_out_right)
    }

    /**
     * The add-user screen is a separate activity, so swipe refresh stays on.
     */
    override fun onAddPersonClicked() {
        // When the contacts permission is missing, the add-user screen opens later, from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.READ_CONTACTS), REQUEST_CONTACTS)
        } else {
            // open the add user screen
            openAddUser()
        }
    }

    override fun onSharingAccessClicked(sharingAccess: SharingAccess) {
        // The list fragment stays under the detail, so pull-to-refresh is off until onBackPressed
        // enables it again.
        swipeRefreshLayout.isEnabled = false
        val sharingAccessFragment = SharingAccessFragment.newInstance(sharingAccess)
        showFragment(sharingAccessFragment, getString(R.string.pelvovik_sharing), true)
    }

    override fun onInvitationClicked(invitation: Invitation) {
        swipeRefreshLayout.isEnabled = false
        // Unlike the access detail, the invitation detail also receives the subscription id.
        val sharingInvitationFragment = SharingInvitationFragment.newInstance(invitation, subscriptionId)
        showFragment(sharingInvitationFragment, getString(R.string.pelvovik_sharing), true)
    }

    override fun onDataLoaded() {
        // Stops the spinner started by a swipe refresh once the main fragment reports that its
        // data is in.
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * The title doubles as the toolbar title, the fragment tag and the back stack name, so every
     * fragment shown through here carries the pelvovik_sharing tag.
     */
    private fun showFragment(fragment: Fragment, title: String, addToBackStack: Boolean) {

        val toolbar = findViewById<View>(R.id.toolbar)
        val titleTextView = toolbar?.findViewById<TextView>(R.id.title_text_view)
        titleTextView?.setText(title)

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (addToBackStack)
            fragmentTransaction?.addToBackStack(null)
        // The chained addToBackStack(title) runs whatever the flag says, so every fragment, the
        // main one included, becomes a back stack entry; that is why onBackPressed reads a count
        // of 1 as only the main fragment being left. add keeps earlier fragments in the container
        // beneath the new one.
        fragmentTransaction?.add(R.id.fragment_container, fragment, title)?.addToBackStack(title)?.commit()
    }

    private fun openAddUser() {
        val myIntent = Intent(this, SharingAddUserActivity::class.java)
        // SharingAddUserActivity reads the id back under the same subscription_id key.
        myIntent.putExtra(EXTRA_SUBSCRIPTION_ID, subscriptionId)
        startActivity(myIntent)

        overridePendingTransition(R.anim.slide_in_right, R.anim.abc_fade_out)
    }

    /**
     * Acts only on the invitation action carrying an invitation extra. It unwraps the
     * Parceler-wrapped Invitation and removes a fragment tagged fragment_add_user if this activity
     * holds one, with executePendingTransactions applying the removal at once. It then shows a
     * toast naming the invited email.
     */
    private val inviteUserReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("pelvovik.intent.action.INVITATION" == intent.action) {
                if (intent.hasExtra("invitation")) {
                    val invitation = Parcels.unwrap<Invitation>(intent.extras.getParcelable(
                            "invitation"))

                    getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_add_user))?.let {
                        getSupportFragmentManager().beginTransaction().remove(it).commit()
                        getSupportFragmentManager().executePendingTransactions()
                    }

                    this@SharingActivity.showToast(getString(R.string.invitation_success_msg, invitation.email))
                }
            }
        }
    }
}
