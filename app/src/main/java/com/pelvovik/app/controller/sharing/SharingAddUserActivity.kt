/*
 * Hosts the add-user fragment for the subscription id passed in the intent and adds that fragment
 * only on first creation. Leaving the screen with back plays a slide-out-bottom exit.
 */
package com.pelvovik.app.controller.sharing

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import butterknife.ButterKnife
import com.pelvovik.app.R

/**
 * This activity hosts the fragment for adding a shared user
 */
class SharingAddUserActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sharing_add_user)

        ButterKnife.bind(this)

        // The literal key matches SharingActivity.EXTRA_SUBSCRIPTION_ID; a missing extra gives
        // null.
        val subscriptionId = intent.getStringExtra("subscription_id")
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.layout_contacts_fragment,
                    SharingAddUserFragment.newInstance(subscriptionId),
                    "SharingAddUserFragment")
            fragmentTransaction.commit()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_bottom)
    }
}
