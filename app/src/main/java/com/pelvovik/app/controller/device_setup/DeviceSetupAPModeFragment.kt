/*
 * Shows one onboarding page for access-point mode: a list of instruction rows built from a string
 * array, and a looping video drawn on a TextureView. Layout happens in two phases. onViewCreated
 * adds the rows and registers a global layout listener, then onGlobalLayout resizes the video once
 * the rows have a height. The player is built in onStart when the texture surface becomes
 * available and is released in onStop. The pager's selection callbacks start it, or pause and
 * rewind it. The page never reports itself as valid, and its next button asks DeviceSetupActivity
 * to move the pager on.
 */
package com.pelvovik.app.controller.device_setup

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.ButterKnife
import butterknife.OnClick
import com.pelvovik.app.R
import com.pelvovik.app.util.extension.getColorCompat
import com.pelvovik.app.views.OnFragmentPageSelectedListener

class DeviceSetupAPModeFragment : Fragment(), ViewTreeObserver.OnGlobalLayoutListener,
    OnFragmentPageSelectedListener {

    override fun isPageValid() = false

    /**
     * Null while no player exists. onStart builds a player only when this is null, and onStop sets
     * it back to null.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * onGlobalLayout assigns this on every pass it handles, even when the value is 0. Once it is
     * non-null, a recreated view does not register the listener again.
     */
    private var adviceLayoutHeight: Int? = null

    override fun onPageRefresh() {

    }

    /**
     * The view is inflated without attaching because the fragment manager adds it. If inflater is
     * null, the cast to ViewGroup throws.
     */
    override fun onCreateView(inflater: LayoutInflater?, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater?.inflate(R.layout.fragment_device_setup_ap_mode, viewGroup, false) as ViewGroup
        ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val instructions = resources.getStringArray(R.array.ap_mode_instructions)

        // Adds one row per string array entry, appended in array order. The row is inflated with
        // no parent, so the layout params on its root in XML are not applied and addView uses
        // default params.
        for (i in instructions.indices) {
            val layoutInflater: LayoutInflater =
                activity.layoutInflater
            layoutInflater.inflate(R.layout.layout_instruction_item, null).also {
                it.findViewById<TextView>(R.id.instruction_text).let { textView ->
                    textView.text = instructions[i]
                    textView.setTextColor(activity.getColorCompat(R.color.instruction_text_color))
                    view.findViewById<LinearLayout>(R.id.adviceLayout).addView(it)
                }
            }
        }

        if (adviceLayoutHeight == null) {
            view.findViewById<LinearLayout>(R.id.adviceLayout).also {
                it.viewTreeObserver.addOnGlobalLayoutListener(this)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // The listener only runs when the texture becomes available. The player itself is created
        // inside the callback, not here.
        if (mediaPlayer == null) {
            view.findViewById<TextureView>(R.id.videoView)
                .surfaceTextureListener = object :
                TextureView.SurfaceTextureListener {

                override fun onSurfaceTextureAvailable(
                    surfaceTexture: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {

                    val surface = Surface(surfaceTexture)

                    try {
                        // The raw resource is passed as a descriptor with its offset and length
                        // because it sits inside the package file. use() closes the descriptor
                        // once setup returns.
                        activity.resources.openRawResourceFd(R.raw.pelvovik_onboard_final)
                            .use { assetFileDescriptor ->
                                MediaPlayer().also {
                                    it.setDataSource(
                                        assetFileDescriptor.fileDescriptor,
                                        assetFileDescriptor.startOffset,
                                        assetFileDescriptor.length
                                    )
                                    it.setSurface(surface)
                                    it.isLooping = true
                                    // prepareAsync returns at once, and StartOnPreparedListener
                                    // starts playback when preparation finishes, whether or not
                                    // the page is selected.
                                    it.setOnPreparedListener(StartOnPreparedListener)
                                    it.prepareAsync()

                                    // The player is stored only after every call above succeeds.
                                    // If any call throws, the field stays null and the error is
                                    // logged.
                                    mediaPlayer = it
                                }
                            }
                    } catch (exception: Exception) {
                        Log.e(
                            DeviceSetupAPModeFragment::class.java.simpleName,
                            "${activity.javaClass.simpleName}: ${exception.message}",
                            exception
                        )
                    } finally {
                        surface.release()
                    }
                }

                override fun onSurfaceTextureSizeChanged(
                    surfaceTexture: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {
                }

                override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
                    return false
                }

                override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {}
            }
        }
    }


    override fun onStop() {
        // Stops, then releases the player. The chain is skipped when there is no player. Setting
        // the field to null lets the next onStart() build a new player.
        mediaPlayer?.also { mediaPlayer -> mediaPlayer.stop() }?.also { mediaPlayer -> mediaPlayer.release() }
        mediaPlayer = null
        super.onStop()
    }

    /**
     * The cast requires the host activity to be DeviceSetupActivity.
     */
    @OnClick(R.id.nextButton)
    fun advanceToNextStep() {
        (activity as DeviceSetupActivity).animatePagerTransition()
    }

    // Once the advice layout has a height, size the video to a 16:9 frame of the video layout's height.
    override fun onGlobalLayout() {
        // Until the advice layout has a non-zero height, the listener stays registered, and it
        // removes itself after the first resize. For example, a 360 px video layout gives a width
        // of 360 × 16 / 9 = 640 px.
        adviceLayoutHeight = view.findViewById<LinearLayout>(R.id.adviceLayout).height

        if (adviceLayoutHeight != null && adviceLayoutHeight != 0) {
            view.findViewById<TextureView>(R.id.videoView).also { videoView ->
                (videoView.layoutParams as LinearLayout.LayoutParams).also {
                    it.height = view.findViewById<LinearLayout>(R.id.videoLayout).height
                    it.width =
                        (view.findViewById<LinearLayout>(R.id.videoLayout).height * 16f / 9f).toInt()

                    videoView.layoutParams = it
                }
            }

            view.findViewById<LinearLayout>(R.id.adviceLayout)
                .viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    /**
     * Does nothing if no player exists yet.
     */
    override fun onPageSelected() {
        mediaPlayer?.also { it.start() }
    }

    /**
     * The player is paused and moved to 100 ms, so the next selection plays from near the start.
     */
    override fun onPageUnselected() {
        mediaPlayer?.pause()
        mediaPlayer?.seekTo(100)
    }
}
