/*
 * Shows one device's settings screen: it loads the device's info and then its settings from
 * DeviceManager, shows each value on its own row, and opens a child screen for each setting. Every
 * onResume calls refreshDeviceInfo, which disables the controls and shows the pull-to-refresh
 * spinner. When the info stream completes, it binds the name and integrations and then chains
 * requestDeviceSettings; that call's success binds every setting row and re-enables the controls.
 * Child screens are started for a result keyed by a RequestCode ordinal, and onActivityResult
 * writes the returned value into the in-memory DeviceSettings and redraws that one row.
 * deviceRecord, deviceInfo and deviceSettings are the shared state: they are saved to and restored
 * from the instance bundle, and the record's subscription decides owner and read-only behaviour.
 */
package com.pelvovik.app.controller

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.ButterKnife
import butterknife.OnClick

import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.controller.dialogs.AlertDialog
import com.pelvovik.app.controller.partners.NestPartnerDeviceConfigurationActivity
import com.pelvovik.app.controller.sharing.SharingActivity
import com.pelvovik.app.helpers.DensityHelper
import com.pelvovik.app.model.device.DeviceDao
import com.pelvovik.app.model.device.DeviceInfo
import com.pelvovik.app.model.device.DeviceManager
import com.pelvovik.app.model.device.DeviceRecord
import com.pelvovik.app.model.device.DeviceSettings
import com.pelvovik.app.model.partners.nest.NestPartnerService
import com.pelvovik.app.model.session.Session
import com.pelvovik.app.model.sharing.SharingManager
import com.pelvovik.app.util.PrivilegeType
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger.SplunkBreadcrumbs
import com.pelvovik.app.util.analytics.splunk.SplunkEventLogger.SplunkEvents
import com.pelvovik.app.util.extension.defaultPrefs
import com.pelvovik.app.views.ScrollView

import javax.inject.Inject

import org.parceler.Parcels

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class DeviceSettingsActivity : AppCompatActivity () {
  /**
   * Each entry's ordinal is the request code passed to startActivityForResult, and
   * onActivityResult compares against the same ordinals. Reordering or inserting entries changes
   * the codes. That is harmless within one run, but every sender and the receiver must use this
   * enum.
   */
  enum class RequestCode {
    DeviceNameSetting,
    LedColorSetting,
    IndoorChimeSetting,
    OutdoorChimeSetting,
    MotionDetectionSetting,
    ImageQualitySetting,
    SpeakerVolumeSetting
  }

  /**
   * Set in onSaveInstanceState and reset in onResume. While true, showErrorAlert shows nothing,
   * which keeps dialog fragments from being shown after state is saved.
   */
  private var saving = false
  /**
   * Gates the LED, chime, motion, image quality and speaker volume buttons in the controlsEnabled
   * setter. It is cleared when a settings request starts and set only when one succeeds. After a
   * failed request these buttons therefore stay disabled even though the other controls are
   * re-enabled.
   */
  private var settingsLoaded = false
  private var deviceRecord: DeviceRecord? = null
    set(value) {
      field = value
    }
  private var deviceSettings: DeviceSettings? = null
    set(value) {
      field = value
    }
  private var deviceInfo: DeviceInfo? = null
    set(value) {
      field = value
    }
  /**
   * These are filled by the inject call in onCreate, so they must not be read before that line
   * runs.
   */
  @Inject lateinit var eventLogger: SplunkEventLogger
  @Inject lateinit var deviceManager: DeviceManager
  @Inject lateinit var sharingManager: SharingManager
  @Inject lateinit var session: Session
  @Inject lateinit var nestPartnerService: NestPartnerService
  @Inject lateinit var deviceDao: DeviceDao

  // Disable all settings until the settings have been retrieved from the server.
  private var controlsEnabled = true
    set(value) {
      field = value
      findViewById<Button>(R.id.deviceNameButton).isEnabled = value && this.hasPrivilege(PrivilegeType.OWNER)
      findViewById<Button>(R.id.ledButton).isEnabled =  value && this.settingsLoaded && !this.hasPrivilege(PrivilegeType.READ)
      findViewById<Button>(R.id.indoorChimeButton).isEnabled = value && this.settingsLoaded && !this.hasPrivilege(PrivilegeType.READ)
      findViewById<Button>(R.id.notificationsButton).isEnabled = value
      findViewById<Button>(R.id.informationButton).isEnabled = value
      findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = value
      findViewById<ScrollView>(R.id.scrollView).setScrollingEnabled(value)
      findViewById<Button>(R.id.outdoorChimeButton).isEnabled = value && this.settingsLoaded && !this.hasPrivilege(PrivilegeType.READ)
      findViewById<Button>(R.id.motionDetectionButton).isEnabled = value && this.settingsLoaded && !this.hasPrivilege(PrivilegeType.READ)
      findViewById<Button>(R.id.imageQualityButton).isEnabled = value && this.settingsLoaded && !this.hasPrivilege(PrivilegeType.READ)
      findViewById<Button>(R.id.speakerVolumeButton).isEnabled = value && this.settingsLoaded && !this.hasPrivilege(PrivilegeType.READ)
    }
  /**
   * Holds every request started by this screen so that onDestroy can cancel them all at once,
   * before their callbacks touch views that are gone.
   */
  private val compositeSubscription: CompositeSubscription by lazy { CompositeSubscription() }

  /**
   * Posts to the UI thread because callers may run off it. The alert is skipped while finishing or
   * after state is saved. With exitOnResult false, dismissing the dialog leaves the screen open.
   */
  private fun showErrorAlert(message: String) {
    runOnUiThread {
      if (!this.isFinishing && !this.saving) {
        val errorAlert = AlertDialog.newDismissDialog(message, getString(R.string.error))
        val exitOnResult = false
        errorAlert.setResultListener(object : AlertDialog.OnAlertDialogResultListener {
          override fun onResult(result: AlertDialog.AlertDialogResult) {
            if (exitOnResult) {
              this@DeviceSettingsActivity.finishWithTransition()
            }
          }
        })

        errorAlert.showDialog(this.fragmentManager)
      }
    }
  }

  /**
   * Refreshes only the parts that depend on the record and the partner service. deviceInfo itself
   * is read later by updateOutdoorChime, during bindDeviceSettings.
   */
  private fun bindDeviceInfo() {
    runOnUiThread {
      this.updateDeviceName()
      updateIntegrations()
    }
  }
  /**
   * Owners see the Nest button when the partner service is authenticated and the integrations text
   * otherwise. Non-owners see only an explanation naming the subscription owner.
   */
  private fun updateIntegrations() {
    if (this.hasPrivilege(PrivilegeType.OWNER)) {
      findViewById<TextView>(R.id.integrationsTextView).visibility = if (nestPartnerService.isAuthenticated) View.GONE else View.VISIBLE
      findViewById<AppCompatButton>(R.id.nestButton).visibility = if (nestPartnerService.isAuthenticated) View.VISIBLE else View.GONE
      findViewById<TextView>(R.id.integrationsExplanationTextView).visibility = View.GONE
    } else {
      findViewById<TextView>(R.id.integrationsExplanationTextView).text = String.format(getString (R.string.integration_settings_non_owner), (this.ownerName))
      findViewById<TextView>(R.id.integrationsExplanationTextView).visibility = View.VISIBLE
      findViewById<TextView>(R.id.integrationsTextView).visibility = View.GONE
      findViewById<AppCompatButton>(R.id.nestButton).visibility = View.GONE
    }
  }

  /**
   * This is the second step of the refresh chain, called from refreshDeviceInfo's onCompleted.
   * settingsLoaded is cleared first, so the setting buttons stay disabled until this request
   * succeeds. Without a subscription id it returns before any request is made.
   */
  private fun requestDeviceSettings() {
    this.settingsLoaded = false
    val deviceId = this.deviceRecord?.subscription?.uniqueIdentifier ?: return

    this.compositeSubscription.add(
      this.deviceManager.getDeviceSettings(deviceId)
              .subscribeOn(Schedulers.io())
              .unsubscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(
                      { deviceSettings: DeviceSettings ->
                        this@DeviceSettingsActivity.deviceSettings = deviceSettings
                        // This must come before the controlsEnabled assignment below, because that
                        // setter reads settingsLoaded when deciding whether the setting buttons
                        // become enabled.
                        this@DeviceSettingsActivity.settingsLoaded = true
                        this@DeviceSettingsActivity.bindDeviceSettings()
                        this@DeviceSettingsActivity.controlsEnabled = true
                        hideActivityIndicator()
                              },
                      { error: Throwable ->
                        hideActivityIndicator()
                        // Controls are re-enabled even on failure, so back navigation and
                        // pull-to-refresh work again. settingsLoaded stays false, so the setting
                        // buttons remain disabled.
                        this@DeviceSettingsActivity.controlsEnabled = true
                        this@DeviceSettingsActivity.showErrorAlert(getString(R.string.device_settings_request_error))
                        }
              )
    )
  }

  private fun hideActivityIndicator() {
    runOnUiThread {
      findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }
  }
  /**
   * Redraws every setting row from deviceSettings. Each update method tolerates a null
   * deviceSettings by falling back to off or blank text.
   */
  private fun bindDeviceSettings() {
    runOnUiThread {
      this@DeviceSettingsActivity.updateLedView()
      this@DeviceSettingsActivity.updateIndoorChime()
      this@DeviceSettingsActivity.updateOutdoorChime()
      this@DeviceSettingsActivity.updateMotionDetection()
      this@DeviceSettingsActivity.updateImageQuality()
      this@DeviceSettingsActivity.updateSpeakerVolume()
    }
  }

  /**
   * Built with a string template, so a missing record, subscription, owner or name part appears as
   * the text null in the owner's name.
   */
  private val ownerName: String
    get() = "${this.deviceRecord?.subscription?.owner?.firstName} ${this.deviceRecord?.subscription?.owner?.lastName}"

  /**
   * Returns false when there is no record or subscription, so such a user is treated as neither
   * owner nor read-only.
   */
  private fun hasPrivilege(privilege: PrivilegeType): Boolean = this.deviceRecord?.subscription?.hasAccess(privilege) ?: false

  private fun finishWithTransition() {
    this.finish()
    this.overridePendingTransition(R.anim.no_motion, R.anim.slide_down_out)
  }

  /**
   * Runs before onResume, which starts the first data load, so the views and injected fields must
   * be ready by the end of this method.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    (this.application as PelvovikApplication).applicationComponent.inject(this)

    // A recreated activity restores all three models from the bundle keys written in
    // onSaveInstanceState. A fresh launch gets only the record from the intent's device extra, and
    // info and settings stay null until the first refresh.
    if (savedInstanceState != null) {
      this.deviceRecord = Parcels.unwrap<DeviceRecord>(savedInstanceState.getParcelable<Parcelable>("device"))
      this.deviceSettings = Parcels.unwrap<DeviceSettings>(savedInstanceState.getParcelable<Parcelable>("device_settings"))
      this.deviceInfo = Parcels.unwrap<DeviceInfo>(savedInstanceState.getParcelable<Parcelable>("device_info"))
    } else {
      this.deviceRecord = Parcels.unwrap<DeviceRecord>(this.intent.getParcelableExtra<Parcelable>("device"))
    }

    this.setContentView(R.layout.activity_device_settings)
    ButterKnife.bind(this)

    val toolbar = findViewById<View>(R.id.toolbar)

    // The safe-call on the result lets the toolbar layout omit the logo view.
    val logoImageView = toolbar.findViewById<View>(R.id.contentLayout).findViewById<ImageView>(R.id.logo_image_view)
    logoImageView?.visibility = View.INVISIBLE

    val titleTextView  = toolbar.findViewById<View>(R.id.contentLayout).findViewById<TextView>(R.id.title_text_view)
    if (titleTextView != null) {
      titleTextView.setText(R.string.settings)
      titleTextView.setTextColor(Color.WHITE)
      titleTextView.visibility = View.VISIBLE
    }

    val leftToolbarImageButton = toolbar.findViewById<View>(R.id.contentLayout).findViewById<ImageButton>(R.id.left_toolbar_image_button)
    if (leftToolbarImageButton != null) {
      leftToolbarImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.button_toolbar_back))
      leftToolbarImageButton.visibility = View.VISIBLE
    }

    // Position top status bar over relative layout
    val toolbarLayoutParams = toolbar.layoutParams as RelativeLayout.LayoutParams
    // The toolbar is made taller by the status bar height and padded by the same amount at the
    // top, so its content sits below the status bar while its background extends behind it. For
    // example, with a 56 px toolbar and a 24 px status bar, the height becomes 80 px with 24 px of
    // top padding.
    toolbarLayoutParams.height += DensityHelper.getStatusBarHeight(this)
    toolbar.layoutParams = toolbarLayoutParams
    toolbar.setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0)

    // Lay the content out behind the status bar
    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      // From Lollipop on, the content is laid out behind the status bar, which is the space the
      // extra toolbar height fills.
      this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(ContextCompat.getColor(this, R.color.primaryBlue))
    // Pull-to-refresh reruns the same info-then-settings chain that onResume starts.
    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { this@DeviceSettingsActivity.refreshDeviceInfo() }

  }

  /**
   * First step of the refresh chain. Controls are disabled, which also blocks back navigation
   * through onBackPressed, and the spinner is shown until the chain ends.
   */
  private fun refreshDeviceInfo() {
    this.controlsEnabled = false

    runOnUiThread {
      findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
    }

    // Without a subscription id there is nothing to load, so the spinner and controls are restored
    // at once instead of waiting on a callback that will never come.
    val deviceId = this.deviceRecord?.subscription?.uniqueIdentifier ?: run {
      this.hideActivityIndicator()
      this.controlsEnabled = true
      return
    }

    this.compositeSubscription.add(
      this.deviceManager.getDeviceInfo(deviceId)
              .subscribeOn(Schedulers.io())
              .unsubscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(
                      object : Observer<DeviceInfo> {
                        override fun onNext(deviceInfo: DeviceInfo) {
                          this@DeviceSettingsActivity.deviceInfo = deviceInfo
                        }

                        // The settings request starts only after the info stream completes, so
                        // updateOutdoorChime sees fresh info when the settings are bound. If the
                        // stream ends without onNext, the previous deviceInfo is kept.
                        override fun onCompleted() {
                          this@DeviceSettingsActivity.bindDeviceInfo()
                          this@DeviceSettingsActivity.requestDeviceSettings()
                        }

                        // On an info failure the settings request is never made, so settingsLoaded
                        // keeps whatever value it had before.
                        override fun onError(e: Throwable) {
                          this@DeviceSettingsActivity.hideActivityIndicator()
                          this@DeviceSettingsActivity.controlsEnabled = true
                          this@DeviceSettingsActivity.showErrorAlert(getString(R.string.device_info_request_error))
                        }
                      }
              )
    )
  }

  /**
   * This runs on every resume, including a return from a child screen. The platform calls
   * onActivityResult before onResume, so a value applied locally there is soon replaced by the
   * refetched settings.
   */
  override fun onResume() {
    super.onResume()
    eventLogger.leaveBreadcrumb(SplunkBreadcrumbs.DeviceSettingsOnResume)
    // Cleared here because dialogs may be shown again once the activity is back in the foreground.
    this.saving = false

    this.refreshDeviceInfo()

    // True only for a non-owner who has READ privilege. That user gets the read-only banner and no
    // setting listeners.
    var sharingReadOnly = false

    if (this.hasPrivilege(PrivilegeType.OWNER)) {
      findViewById<Button>(R.id.sharingButton).visibility = View.VISIBLE
      findViewById<TextView>(R.id.sharingExplanationTextView).text = getString(R.string.manage_who_can_view_and_control_this_device)
    } else {
      findViewById<Button>(R.id.sharingButton).visibility = View.GONE
      findViewById<TextView>(R.id.sharingExplanationTextView).text = String.format(getString(R.string.sharing_settings_non_owner),(this.ownerName))

      if (this.hasPrivilege(PrivilegeType.READ)) {
        findViewById<TextView>(R.id.sharingSettingsReadOnlyTextView).text = String.format(getString(R.string.sharing_settings_read_only), (ownerName))
        findViewById<RelativeLayout>(R.id.sharingSettingsReadOnlyView).visibility = View.VISIBLE
        sharingReadOnly = true
      }
    }

    // Hides the banner in every other case, so a banner shown for an earlier privilege state does
    // not persist.
    if (!sharingReadOnly) {
      findViewById<RelativeLayout>(R.id.sharingSettingsReadOnlyView).visibility = View.GONE
    }

    // Only allow settings to be changed by users without read-only access
    if (!sharingReadOnly) {
      // The listeners are attached again on each resume. setOnClickListener replaces the previous
      // listener, so they do not pile up. Whether a button can be pressed is still decided by the
      // controlsEnabled setter.
      findViewById<Button>(R.id.ledButton).setOnClickListener {
        eventLogger.leaveBreadcrumb(SplunkBreadcrumbs.DeviceSettingsEditLed)
        eventLogger.logEvent(SplunkEvents.NavigationDeviceSettingsEditLEDSettings)

        // Passes the current record, the colour hex and the settings. A null deviceSettings yields
        // a null colour extra and a wrapped null settings value.
        this@DeviceSettingsActivity.startActivityForResult(
                Intent(this@DeviceSettingsActivity, LEDSettingsActivity::class.java)
                        .putExtra("device", Parcels.wrap(this@DeviceSettingsActivity.deviceRecord))
                        .putExtra("color", this@DeviceSettingsActivity.deviceSettings?.colorHex)
                        .putExtra("device_settings", Parcels.wrap(this@DeviceSettingsActivity.deviceSettings)),
                DeviceSettingsActivity.RequestCode.LedColorSetting.ordinal
        )

        this@DeviceSettingsActivity.overridePendingTransition(R.anim.slide_up_in, 2130771986)
      }

      findViewById<Button>(R.id.indoorChimeButton).setOnClickListener {
        eventLogger.leaveBreadcrumb(SplunkBreadcrumbs.DeviceSettingsEditIndoorChime)
        eventLogger.logEvent(SplunkEvents.NavigationDeviceSettingsEditIndoorChimeSettings)

        this.startActivityForResult(
                Intent(this, IndoorChimeActivity::class.java)
                        .putExtra(IndoorChimeActivity.deviceExtraKey, Parcels.wrap(this.deviceRecord))
                        .putExtra(IndoorChimeActivity.deviceSettingsExtraKey, Parcels.wrap(this.deviceSettings)),
                DeviceSettingsActivity.RequestCode.IndoorChimeSetting.ordinal
        )

        this.overridePendingTransition(R.anim.slide_up_in, 2130771986)
      }

      findViewById<Button>(R.id.outdoorChimeButton).setOnClickListener {
        eventLogger.leaveBreadcrumb(SplunkBreadcrumbs.DeviceSettingsEditOutdoorChime)
        eventLogger.logEvent(SplunkEvents.NavigationDeviceSettingsEditOutdoorChimeSettings)

        this.startActivityForResult(
                Intent(this@DeviceSettingsActivity, OutdoorChimeActivity::class.java)
                        .putExtra("device", Parcels.wrap(this@DeviceSettingsActivity.deviceRecord))
                        .putExtra("device_settings", Parcels.wrap(this@DeviceSettingsActivity.deviceSettings)),
                DeviceSettingsActivity.RequestCode.OutdoorChimeSetting.ordinal
        )

        this@DeviceSettingsActivity.overridePendingTransition(R.anim.slide_up_in, 2130771986)
      }

      findViewById<Button>(R.id.motionDetectionButton).setOnClickListener {
        eventLogger.leaveBreadcrumb(SplunkBreadcrumbs.DeviceSettingsEditMotionDetectionSettings)
        eventLogger.logEvent(SplunkEvents.NavigationDeviceSettingsEditMotionDetectionSettings)

        this.startActivityForResult(
                Intent(this, MotionDetectionActivity::class.java)
                        .putExtra(MotionDetectionActivity.DeviceExtraKey, Parcels.wrap(this.deviceRecord))
                        .putExtra(MotionDetectionActivity.DeviceSettingsExtraKey, Parcels.wrap(this.deviceSettings)),
                DeviceSettingsActivity.RequestCode.MotionDetectionSetting.ordinal
        )

        this.overridePendingTransition(R.anim.slide_up_in, 2130771986)
      }

      findViewById<Button>(R.id.imageQualityButton).setOnClickListener {
        eventLogger.leaveBreadcrumb(SplunkBreadcrumbs.DeviceSettingsEditImageQualitySettings)
        eventLogger.logEvent(SplunkEvents.NavigationDeviceSettingsEditImageQualitySettings)

        this.startActivityForResult(
                Intent(this, ImageQualityActivity::class.java)
                        .putExtra(ImageQualityActivity.deviceExtraKey, Parcels.wrap(this.deviceRecord))
                        .putExtra(ImageQualityActivity.deviceSettingsExtraKey, Parcels.wrap(this.deviceSettings)),
                DeviceSettingsActivity.RequestCode.ImageQualitySetting.ordinal
        )

        this.overridePendingTransition(R.anim.slide_up_in, 2130771986)
      }

      findViewById<Button>(R.id.speakerVolumeButton).setOnClickListener {
        eventLogger.leaveBreadcrumb(SplunkBreadcrumbs.DeviceSettingsEditSpeakerVolumeSettings)
        eventLogger.logEvent(SplunkEvents.NavigationDeviceSettingsEditSpeakerVolumeSettings)

        // This child receives no extras. Its result is read back by updateSpeakerVolume from the
        // default preferences rather than from deviceSettings.
        this.startActivityForResult(
                Intent(this, SpeakerVolumeActivity::class.java),
                DeviceSettingsActivity.RequestCode.SpeakerVolumeSetting.ordinal
        )

        this.overridePendingTransition(R.anim.slide_up_in, 2130771986)
      }
    } else {
      // Read-only users cannot change these settings.

      for (button in arrayOf(
              findViewById<Button>(R.id.ledButton),
              findViewById<Button>(R.id.indoorChimeButton),
              findViewById<Button>(R.id.outdoorChimeButton),
              findViewById<Button>(R.id.motionDetectionButton),
              findViewById<Button>(R.id.imageQualityButton),
              findViewById<Button>(R.id.speakerVolumeButton))
      ) {
        // Listeners are cleared as well as disabled, so a later controlsEnabled assignment cannot
        // make these buttons open a child screen.
        button.isEnabled = false
        button.setOnClickListener(null)
      }
    }
  }

  override fun onDestroy() {
    // Cancels any in-flight info or settings request, so its callbacks do not run against this
    // destroyed activity.
    this.compositeSubscription.unsubscribe()
    super.onDestroy()
  }

  /**
   * Each branch applies the value only when resultCode is -1 (Activity.RESULT_OK) and data is
   * present. It updates the in-memory copy and redraws that one row without any server call.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == DeviceSettingsActivity.RequestCode.DeviceNameSetting.ordinal) {
      if (resultCode == -1 && data != null) {
        this.deviceRecord?.name = data.getStringExtra(RenamePelvoVikActivity.deviceNameExtraKey)
        this.updateDeviceName()
      }
    } else if (requestCode == DeviceSettingsActivity.RequestCode.LedColorSetting.ordinal) {
      if (resultCode == -1 && data != null) {
        val color = data.getStringExtra("color")
        // The child must return led_brightness. If that extra is missing, the cast to a non-null
        // LedBrightness throws.
        val ledBrightness = data.getSerializableExtra("led_brightness") as DeviceSettings.LedBrightness
        this.deviceSettings?.setColor(color)
        this.deviceSettings?.ledBrightness = ledBrightness
        this.updateLedView()
      }
    } else if (requestCode == DeviceSettingsActivity.RequestCode.IndoorChimeSetting.ordinal) {
      if (resultCode == -1 && data != null) {
        // The current value is used as the default, so a result without this extra leaves the
        // setting unchanged. With no settings loaded, the default is false, and the assignment
        // below is skipped by the safe call.
        val isIndoorChimeEnabled = data.getBooleanExtra(IndoorChimeActivity.indoorChimeEnabledExtraKey, this.deviceSettings?.isIndoorChimeEnabled ?: false)
        this.deviceSettings?.isIndoorChimeEnabled = isIndoorChimeEnabled
        this.updateIndoorChime()
      }
    } else if (requestCode == DeviceSettingsActivity.RequestCode.OutdoorChimeSetting.ordinal) {
      if (resultCode == -1 && data != null) {
        val isOutdoorChimeEnabled = data.getBooleanExtra("outdoor_chime_enabled", this.deviceSettings?.isOutdoorChimeEnabled ?: false)
        this.deviceSettings?.isOutdoorChimeEnabled = isOutdoorChimeEnabled
        this.updateOutdoorChime()
      }
    } else if (requestCode == DeviceSettingsActivity.RequestCode.MotionDetectionSetting.ordinal) {
      if (resultCode == -1 && data != null) {
        val isMotionDetectionEnabled = data.getBooleanExtra(MotionDetectionActivity.MotionDetectionEnabledExtraKey, this.deviceSettings?.isMotionPolicyEnabled ?: false)
        this.deviceSettings?.enableMotionPolicy(isMotionDetectionEnabled)
        this.updateMotionDetection()
      }
    } else if (requestCode == DeviceSettingsActivity.RequestCode.ImageQualitySetting.ordinal) {
      if (resultCode == -1 && data != null) {
        // Falls back to the current profile's ordinal, or -1 when there is no settings object or
        // no profile. The resulting int is mapped back through getVideoProfileFromOrdinal.
        val videoProfileInt = data.getIntExtra(ImageQualityActivity.imageQualityExtraKey, this.deviceSettings?.videoProfile?.getOrdinal() ?: -1)
        this.deviceSettings?.videoProfile = DeviceSettings.VideoProfile.getVideoProfileFromOrdinal(videoProfileInt)
        this.updateImageQuality()
      }
    } else if (requestCode == DeviceSettingsActivity.RequestCode.SpeakerVolumeSetting.ordinal) {
      if (resultCode == -1) {
        // No data is read here; the row is redrawn from the stored speaker volume preference.
        this.updateSpeakerVolume();
      }
    }
  }

  override fun onBackPressed() {
    // Back is ignored while a refresh has the controls disabled, so the screen cannot be left
    // mid-load.
    if (this.controlsEnabled) {
      this.finishWithTransition()
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    // Set before the models are written, so any later showErrorAlert call is suppressed until
    // onResume clears the flag. The keys must match the ones read in onCreate.
    this.saving = true
    outState.putParcelable("device", Parcels.wrap(this.deviceRecord))
    outState.putParcelable("device_info", Parcels.wrap(this.deviceInfo))
    outState.putParcelable("device_settings", Parcels.wrap(this.deviceSettings))
    super.onSaveInstanceState(outState)
  }

  /**
   * Instead of closing a child started with this code, this stores requestCode as this screen's
   * own result and closes this screen.
   */
  override fun finishActivity(requestCode: Int) {
    this.setResult(requestCode)
    finishWithTransition()
  }

  @OnClick(R.id.left_toolbar_image_button)
  fun onLeftToolbarButtonClick() {
    // Mirrors onBackPressed: the toolbar back button does nothing while controls are disabled.
    if (this.controlsEnabled) {
      finishWithTransition()
    }
  }

  @OnClick(R.id.deviceNameButton)
  fun onDeviceNameButtonClick() {
    eventLogger.leaveBreadcrumb(SplunkBreadcrumbs.DeviceSettingsDeviceName)
    eventLogger.logEvent(SplunkEvents.NavigationDeviceSettingsEditDeviceName)

    // Only owners get an enabled name button, through the controlsEnabled setter. The new name
    // comes back through the DeviceNameSetting branch of onActivityResult.
    this.startActivityForResult(
            Intent(this, RenamePelvoVikActivity::class.java)
                    .putExtra(RenamePelvoVikActivity.deviceExtraKey, Parcels.wrap(this.deviceRecord)),
            DeviceSettingsActivity.RequestCode.DeviceNameSetting.ordinal
    )

    this.overridePendingTransition(R.anim.slide_up_in, 2130771986)
  }

  @OnClick(R.id.informationButton)
  fun onInformationButtonClick() {
    eventLogger.leaveBreadcrumb(SplunkBreadcrumbs.DeviceSettingsDeviceInformation)
    eventLogger.logEvent(SplunkEvents.NavigationDeviceSettingsViewDeviceInformation)

    // Started without a result, so nothing here reacts when that screen closes apart from the
    // refresh that onResume runs.
    this.startActivity(
            Intent(this, DeviceInfoActivity::class.java)
                    .putExtra(DeviceInfoActivity.deviceExtraKey, Parcels.wrap(this.deviceRecord))
    )

    this.overridePendingTransition(R.anim.slide_up_in, 2130771986)
  }

  @OnClick(R.id.notificationsButton)
  fun onNotificationsButtonClick() {
    eventLogger.leaveBreadcrumb(SplunkBreadcrumbs.DeviceSettingsNotifications)
    eventLogger.logEvent(SplunkEvents.NavigationDeviceSettingsEditNotificationSettings)

    this.startActivity(
            Intent(this, NotificationsActivity::class.java)
                    .putExtra(NotificationsActivity.deviceExtraKey, Parcels.wrap(deviceRecord))
                    .apply {
                      // The motion policy flag is added only when settings have loaded. Before
                      // that, the extra is absent.
                      deviceSettings?.let{
                        this.putExtra(NotificationsActivity.motionPolicyEnabledExtraKey, it.isMotionPolicyEnabled)
                      }
                    }
    )

    this.overridePendingTransition(R.anim.slide_up_in, 2130771986)
  }

  @OnClick(R.id.nestButton)
  fun onNestButtonClick() {
    eventLogger.leaveBreadcrumb(SplunkBreadcrumbs.DeviceSettingsEditNestConfigurationSettings)
    eventLogger.logEvent(SplunkEvents.NavigationDeviceSettingsEditNestConfigurationSettings)

    this.startActivity(
            Intent(this, NestPartnerDeviceConfigurationActivity::class.java)
                    .putExtra("com.pelvovik.app.controller.partners.NestPartnerDeviceConfigurationActivity.device_id_extra", deviceRecord?.uniqueIdentifier)
    )
    this.overridePendingTransition(2130771989, 2130771983)
  }

  @OnClick(R.id.sharingButton)
  fun onSharingButtonClick(view: View) {
    // Checks the clicked view's enabled state before opening the sharing screen. The button is
    // shown only to owners, by onResume.
    if (view.isEnabled) {

      startActivity(
              Intent(this, SharingActivity::class.java)
                      .putExtra("subscription_id", deviceRecord?.subscription?.uniqueIdentifier)
      )
      this.overridePendingTransition(R.anim.slide_up_in, 2130771986)
    }
  }

  private fun updateDeviceName() {
    findViewById<TextView>(R.id.deviceNameTextView).text = this.deviceRecord?.name
  }

  private fun updateLedView () {
    // Tint the LED bubble with the configured color
    val ledColorDrawable = ContextCompat.getDrawable(this, R.drawable.shape_bubble) as GradientDrawable
    // mutate gives this drawable its own state. Without it, setColor would tint every other user
    // of the same bubble resource. When there are no settings, the untinted drawable is used.
    this.deviceSettings?.let{
      ledColorDrawable.mutate()
      ledColorDrawable.setColor(it.getColor())
    }
    findViewById<View>(R.id.ledView).background = ledColorDrawable
    // The two views are shown as opposites: the colour bubble appears when LED brightness is
    // enabled, and the status text appears otherwise, including when no settings are loaded.
    findViewById<View>(R.id.ledView).visibility = if (this.deviceSettings?.isLedBrightNessEnabled ?: false) View.VISIBLE else View.GONE
    findViewById<TextView>(R.id.ledStatusTextView).visibility = if (this.deviceSettings?.isLedBrightNessEnabled ?: false) View.GONE else View.VISIBLE
  }
  private fun updateIndoorChime() {
    findViewById<TextView>(R.id.indoorChimeTextView).text = if (this.deviceSettings?.isIndoorChimeEnabled?:false) getString(R.string.on) else getString(R.string.off)
  }

  private fun updateOutdoorChime() {
    // Starts from plain on/off text. On devices whose info reports chime sound support, a sound
    // level replaces it: 0 is high, 1 is medium, 2 is low and 3 is off. For example, sound 2 shows
    // the low text even if the chime is enabled. Any other value, or a null sound, keeps the
    // on/off text.
    var outdoorChimeStatusText = if (this.deviceSettings?.isOutdoorChimeEnabled ?: false) getString(R.string.on) else getString(R.string.off)
    if (this.deviceInfo?.outdoorChimeSoundsSupported() ?: false) {
      when (this.deviceSettings?.outdoorChimeSound) {
        0 -> outdoorChimeStatusText = getString(R.string.sound_high)
        1 -> outdoorChimeStatusText = getString(R.string.sound_medium)
        2 -> outdoorChimeStatusText = getString(R.string.sound_low)
        3 -> outdoorChimeStatusText = getString(R.string.sound_off)
      }
    }
    findViewById<TextView>(R.id.outdoorChimeTextView).text = outdoorChimeStatusText
  }

  private fun updateMotionDetection() {
    findViewById<TextView>(R.id.motionDetectionTextView).text = if (this.deviceSettings?.isMotionPolicyEnabled ?: false) getString(R.string.on) else getString(R.string.off)
  }

  private fun updateImageQuality() {
    // A null or unmatched profile leaves the row blank.
    var imageQualityStatusText = ""
    when (this.deviceSettings?.videoProfile) {
      DeviceSettings.VideoProfile.VideoProfile1080p -> imageQualityStatusText = getString(R.string.image_quality_1080p)
      DeviceSettings.VideoProfile.VideoProfile720pBetter -> imageQualityStatusText = getString(R.string.image_quality_720p_better)
      DeviceSettings.VideoProfile.VideoProfile720pGood -> imageQualityStatusText = getString(R.string.image_quality_720p_good)
      DeviceSettings.VideoProfile.VideoProfile480p -> imageQualityStatusText = getString(R.string.image_quality_480p)
      else -> {}
    }
    findViewById<TextView>(R.id.imageQualityTextView).text = imageQualityStatusText
  }

  private fun updateSpeakerVolume() {
    var speakerVolumeStatusText = ""
    // Read from the default preferences rather than from deviceSettings. If the stored ordinal
    // maps to none of the three volumes, the row is left blank.
    when (DeviceSettings.SpeakerVolume.getSpeakerVolumeFromOrdinal(this.defaultPrefs.speakerVolume ) ) {
      DeviceSettings.SpeakerVolume.SpeakerVolumeLow -> speakerVolumeStatusText = getString(R.string.speaker_volume_low)
      DeviceSettings.SpeakerVolume.SpeakerVolumeMid -> speakerVolumeStatusText = getString(R.string.speaker_volume_mid)
      DeviceSettings.SpeakerVolume.SpeakerVolumeHigh -> speakerVolumeStatusText = getString(R.string.speaker_volume_high)
    }
    findViewById<TextView>(R.id.speakerVolumeTextView).text = speakerVolumeStatusText
  }
}
