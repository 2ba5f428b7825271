/*
 * Shows a full-screen list where the user picks activity filters, either by device or by event
 * kind, and hands the picks back to the caller. The chosen filters live in selectedFilters. That
 * list is read from saved state or the launching intent on create, changed by toggleFilter and the
 * clear button, and saved when the activity state is saved. It is wrapped into the result intent
 * only when the done button is tapped. The inner adapter maps positions to rows by arithmetic on
 * the device count: a devices header, one row per device, an events header, three fixed event rows
 * and a clear button.
 */
package com.pelvovik.app.controller

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.pelvovik.app.R
import com.pelvovik.app.application.PelvovikApplication
import com.pelvovik.app.helpers.DensityHelper
import com.pelvovik.app.model.device.ActivityFilter
import com.pelvovik.app.model.device.DeviceDao
import com.pelvovik.app.model.device.DeviceRecord
import com.pelvovik.app.views.HorizontalItemDecoration
import com.pelvovik.app.views.ItemDecorationAdapter
import com.pelvovik.app.views.SkyLinearLayoutManager

import org.parceler.Parcels

/**
 * The inner adapter reads the activity's state directly, so rows always reflect the current
 * selectedFilters list.
 */
class FiltersActivity : AppCompatActivity() {
    /**
     * The ordinals serve as the int view types, so getItemViewType and onCreateViewHolder must
     * agree on them.
     */
    private enum class ItemViewType {
        HEADER,
        CELL,
        BUTTON
    }

    companion object {
        val className = FiltersActivity::class.java.canonicalName
        private val simpleName = FiltersActivity::class.java.simpleName

        /**
         * The same key is used for the incoming intent extra, the saved instance state entry and
         * the result extra, so callers read the result back under this name.
         */
        @JvmField
        val filtersListExtra = className + ".FiltersListExtra"
    }

    /**
     * Set by the dependency injection call in onCreate; reading it before that call throws.
     */
    lateinit var deviceDao: DeviceDao

    /**
     * Holds the picked filters; a row shows as checked when an entry with that row's identifier is
     * in here.
     */
    var selectedFilters: ArrayList<ActivityFilter> = ArrayList()
    /**
     * Positions 1 to its size in the list map to its indices 0 to size minus one.
     */
    private var deviceRecords: ArrayList<DeviceRecord> = ArrayList()

    lateinit var filtersAdapter: FiltersAdapter
    private lateinit var recyclerViewLayoutManager: SkyLinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as PelvovikApplication).applicationComponent.inject(this)

        // Copied into a new list once, so the row count and positions stay fixed while this screen
        // is open.
        deviceRecords = ArrayList(deviceDao.all)

        //----- Get the filters from the saved instance state or intent. -----
        selectedFilters = Parcels.unwrap<ArrayList<ActivityFilter>>(savedInstanceState?.getParcelable<Parcelable>(filtersListExtra))
                ?: Parcels.unwrap(intent.getParcelableExtra<Parcelable>(filtersListExtra))

        //----- Inflate the view and bind it. -----
        setContentView(R.layout.activity_filters)
        // Must follow setContentView so the @OnClick handlers for the two toolbar buttons can find
        // their views.
        butterknife.ButterKnife.bind(this)

        //----- Setup the recyclerView. -----
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)

        filtersAdapter = FiltersAdapter()
        recyclerView.adapter = filtersAdapter

        recyclerViewLayoutManager = SkyLinearLayoutManager(this)
        recyclerView.layoutManager = recyclerViewLayoutManager

        // The adapter is passed as the ItemDecorationAdapter, so its shouldDecorate method chooses
        // the rows that get the divider.
        recyclerView.addItemDecoration(HorizontalItemDecoration(ContextCompat.getDrawable(this, R.color.light_gray_color), filtersAdapter))

        //----- Setup the toolbar. -----
        val toolbar = findViewById<View>(R.id.toolbar)
        val contentLayout = toolbar.findViewById<View>(R.id.contentLayout)

        contentLayout.findViewById<ImageView>(R.id.logo_image_view).visibility = View.INVISIBLE

        contentLayout.findViewById<TextView>(R.id.title_text_view).apply {
            setText(R.string.filters_title)
            setTextColor(Color.WHITE)
            visibility = View.VISIBLE
        }

        contentLayout.findViewById<ImageButton>(R.id.left_toolbar_image_button).apply {
            setImageDrawable(ContextCompat.getDrawable(this@FiltersActivity, R.drawable.ic_toolbar_close))
            visibility = View.VISIBLE
        }

        contentLayout.findViewById<ImageButton>(R.id.right_toolbar_image_button).apply {
            setImageDrawable(ContextCompat.getDrawable(this@FiltersActivity, R.drawable.ic_toolbar_done))
            visibility = View.VISIBLE
        }

        // On KitKat and later the toolbar grows by the status bar height and gets the same amount
        // of top padding, so its content sits below the status bar. For example, a 56 px toolbar
        // with a 24 px status bar becomes 80 px tall with 24 px of top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val layoutParams = toolbar.layoutParams as RelativeLayout.LayoutParams
            val height = layoutParams.height
            layoutParams.height = height + DensityHelper.getStatusBarHeight(this)
            toolbar.layoutParams = layoutParams
            toolbar.setPadding(0, DensityHelper.getStatusBarHeight(this), 0, 0)
        }

        //----- Draw the layout behind the status bar. -----
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            val decorView = window.decorView
            // Lets the layout run under the status bar, which is why the toolbar was given extra
            // height above.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    /**
     * super.onBackPressed finishes the activity. The extra call then goes through finishActivity
     * so the back key sets no result and plays the same exit animation as the close button.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        finishActivity(Activity.RESULT_CANCELED)
    }

    // Finishes this activity; with RESULT_OK the selected filters are returned as the result.
    override fun finishActivity(resultCode: Int) {
        // Only the done button passes RESULT_OK. The cancel paths set no result here, so the
        // caller gets the platform default of RESULT_CANCELED.
        if (resultCode == Activity.RESULT_OK) {
            val intent = Intent()
            intent.putExtra(filtersListExtra, Parcels.wrap(selectedFilters))
            setResult(Activity.RESULT_OK, intent)
        }

        finish()

        // Applies the exit animation given by these two resource ids; it must follow finish to
        // replace the default transition.
        overridePendingTransition(2130771982, 2130771984)
    }

    /**
     * Saves the current picks under the key onCreate checks first, so a recreated activity
     * restores them before falling back to the launching intent.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        outState?.apply {
            putParcelable(filtersListExtra, Parcels.wrap(selectedFilters))
        }

        super.onSaveInstanceState(outState)
    }

    //----- Button click listeners. -----
    @butterknife.OnClick(R.id.left_toolbar_image_button)
    fun onLeftToolbarButtonClicked() {
        // The close button discards changes, since no result is set.
        finishActivity(Activity.RESULT_CANCELED)
    }

    @butterknife.OnClick(R.id.right_toolbar_image_button)
    fun onRightToolbarButtonClicked() {
        // The done button returns the current selectedFilters to the caller.
        finishActivity(Activity.RESULT_OK)
    }

    //----- Recycler view adapter. -----
    inner class FiltersAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemDecorationAdapter {
        //----- Items decoration adapter method. -----
        override fun shouldDecorate(itemView: View?, recyclerView: RecyclerView?): Boolean {
            // getChildAdapterPosition gives the row index. Without a RecyclerView the position is
            // null, which matches neither case below, so the result is false.
            val position = if (recyclerView != null) recyclerView.getChildAdapterPosition(itemView) else null

            // Decorates the last device row and the last event row. With 3 devices the item count
            // is 9, so rows 3 and 7 are decorated. With no devices, row 0 (the devices header) is
            // decorated instead.
            return if (position == deviceRecords.size || position == itemCount - 2) true else false
        }

        //----- View holder objects. -----
        inner class SettingsHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val headerText: TextView = itemView.findViewById(R.id.textView)
        }

        inner class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val itemLayout: ViewGroup = itemView.findViewById<RelativeLayout>(R.id.itemLayout)
            val titleText: TextView = itemView.findViewById(R.id.textView)
            val radioButton: RadioButton = itemView.findViewById<AppCompatRadioButton>(R.id.radioButton)
        }

        inner class ButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val button: Button = itemView.findViewById(R.id.button)
        }

        //----- Recycler view override methods. -----
        override fun getItemViewType(position: Int): Int {
            // Positions follow from the device count n: 0 and n + 1 are headers, itemCount - 1 is
            // the clear button, and all others are filter cells. With n = 3 that gives headers at
            // 0 and 4 and the button at 8.
            return when (position) {
                0, deviceRecords.size + 1 -> {
                    ItemViewType.HEADER.ordinal
                }

                itemCount - 1 -> {
                    ItemViewType.BUTTON.ordinal
                }

                else -> {
                    ItemViewType.CELL.ordinal
                }
            }
        }

        /**
         * Any view type other than header or button gets a filter row, so device rows and event
         * rows share one layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == ItemViewType.HEADER.ordinal) {
                SettingsHeaderViewHolder(LayoutInflater.from(this@FiltersActivity).inflate(R.layout.settings_header_row_layout, parent, false))
            }
            else if (viewType == ItemViewType.BUTTON.ordinal) {
                ButtonViewHolder(LayoutInflater.from(this@FiltersActivity).inflate(R.layout.settings_button_row_layout, parent, false))
            }
            else {
                FilterViewHolder(LayoutInflater.from(this@FiltersActivity).inflate(R.layout.settings_filter_row_layout, parent, false))
            }
        }

        /**
         * The casts rely on getItemViewType having produced a matching holder for the same
         * position, so any change to the row order here must be matched there.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            when (position) {
                0 -> {
                    val headerHolder = holder as SettingsHeaderViewHolder
                    headerHolder.headerText.text = getString(R.string.filter_devices_header)
                }

                // Covers positions outside the device range: the events header, the three fixed
                // event rows and the clear button. With no devices the range 1..0 is empty, so
                // every position after 0 lands here.
                !in 1..deviceRecords.size -> {
                    when (position) {
                        deviceRecords.size + 1 -> {
                            val headerHolder = holder as SettingsHeaderViewHolder
                            headerHolder.headerText.text = getString(R.string.filter_events_header)
                        }

                        // The three event rows are counted back from the end; with 3 devices and 9
                        // items they are positions 5, 6 and 7. Each bind sets the click listener
                        // again, replacing the one left from the row's previous position.
                        itemCount - 4 -> {
                            val filterHolder = holder as FilterViewHolder

                            //----- Set the title and radio button state. -----
                            filterHolder.titleText.text = getString(R.string.filter_motion)
                            filterHolder.radioButton.isChecked = hasFilter("device:sensor:motion")

                            filterHolder.itemLayout.setOnClickListener { toggleFilter(filterHolder, ActivityFilter(ActivityFilter.FilterType.EVENT, "device:sensor:motion")) }
                        }

                        itemCount - 3 -> {
                            val filterHolder = holder as FilterViewHolder

                            //----- Set the title and radio button state. -----
                            filterHolder.titleText.text = getString(R.string.filter_button_press)
                            filterHolder.radioButton.isChecked = hasFilter("device:sensor:button")

                            filterHolder.itemLayout.setOnClickListener { toggleFilter(filterHolder, ActivityFilter(ActivityFilter.FilterType.EVENT, "device:sensor:button")) }
                        }

                        itemCount - 2 -> {
                            val filterHolder = holder as FilterViewHolder

                            //----- Set the title and radio button state. -----
                            filterHolder.titleText.text = getString(R.string.filter_live_view)
                            filterHolder.radioButton.isChecked = hasFilter("application:on-demand")

                            filterHolder.itemLayout.setOnClickListener { toggleFilter(filterHolder, ActivityFilter(ActivityFilter.FilterType.EVENT, "application:on-demand")) }
                        }

                        itemCount - 1 -> {
                            val buttonHolder = holder as ButtonViewHolder

                            //----- Set the button title. -----
                            buttonHolder.button.text = getString(R.string.clear_filters)

                            //----- Set the click listener. -----
                            buttonHolder.button.setOnClickListener {
                                // Empties the picks and rebinds every row, so each radio button is
                                // reset through hasFilter rather than unchecked one by one.
                                selectedFilters.clear()
                                filtersAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }

                else -> {
                    // Device rows start at position 1, so position minus one indexes
                    // deviceRecords; the listener captures this row's record.
                    val filterHolder = holder as FilterViewHolder
                    val deviceRecord = deviceRecords[position - 1]

                    //----- Set the title and radio button state. -----
                    filterHolder.titleText.text = deviceRecord.name
                    filterHolder.radioButton.isChecked = hasFilter(deviceRecord.uniqueIdentifier)

                    filterHolder.itemLayout.setOnClickListener { toggleFilter(filterHolder, ActivityFilter(ActivityFilter.FilterType.DEVICE, deviceRecord.uniqueIdentifier)) }
                }
            }
        }

        override fun getItemCount(): Int {
            // One row per device plus six fixed rows: two headers, three event filters and the
            // clear button.
            return deviceRecords.size + 6
        }
    }

    /**
     * Flips the row's radio button and keeps selectedFilters in step with it. The new state is
     * read from the button, so it relies on onBindViewHolder having set the button from hasFilter.
     */
    fun toggleFilter(filterView: FiltersAdapter.FilterViewHolder, filter: ActivityFilter) {
        val checked = !filterView.radioButton.isChecked

        filterView.radioButton.isChecked = checked

        if (checked) {
            selectedFilters.add(filter)
        } else {
            // Removal goes by ActivityFilter equality, since each click builds a new filter object
            // rather than reusing the stored one.
            selectedFilters.remove(filter)
        }
    }

    /**
     * Matches on the identifier alone and ignores the filter type, so a device and an event
     * sharing one identifier would both show as checked.
     */
    fun hasFilter(identifier: String) = selectedFilters.any { it.uniqueIdentifier == identifier }
}
