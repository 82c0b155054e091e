/*
 * Animates a map pin marker that rises while the map moves and settles back when it stops. The
 * view also places itself in its RelativeLayout parent from dimension updates. onViewModelChanged
 * reads isMapMoving and picks liftoff or landing. Each animation cancels the other's AnimatorSet
 * and is stored, so later updates can check whether it is still running. Liftoff and landing move
 * the bottom margin of binding.markerImage, while onDimensionsChange changes the view's own top
 * and bottom margins.
 */
package via.rider.refactoring.components

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout

import androidx.annotation.IntRange
import androidx.lifecycle.MutableLiveData

import hannover.rider.R

import mvvm.base.BaseSheetView

import via.rider.databinding.FloatingBubbleBindingBase
import via.rider.infra.logging.ViaLogger
import via.rider.viewmodel.IdleAddressBubbleViewModel
import via.smvvm.dimensions.DimensionResolver
import via.smvvm.dimensions.DimensionType
import via.smvvm.dimensions.DimensionValue

class FloatingPinView(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) :
    BaseSheetView<FloatingBubbleBindingBase, IdleAddressBubbleViewModel>(context, attrs, defStyle, defStyleRes) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    /**
     * Resting bottom margin of the marker in pixels, used both as the end value of landing and as
     * the threshold for landed.
     */
    private val defaultBottomMargin = context.resources.getDimensionPixelSize(R.dimen.marker_pin_bottom_default_margin)
    /**
     * Kept so the opposite animation can cancel it and onViewModelChanged can test isRunning; null
     * until the first landing starts.
     */
    private var landingAnimator: AnimatorSet? = null
    private var liftoffAnimator: AnimatorSet? = null

    /**
     * When the marker's params carry no margins this falls back to defaultBottomMargin, so such a
     * marker always counts as landed.
     */
    private val currentMarkerBottomMargin: Int
        get() {
            val layoutParams = binding.markerImage.layoutParams
            return if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.bottomMargin
            } else defaultBottomMargin
        }

    override val dimensions: List<DimensionValue>?
        get() = DimensionResolver.resolve(this)

    /**
     * Casts on every read, so the view must sit in a RelativeLayout or a ClassCastException is
     * thrown.
     */
    private val floatingPinLayoutParams: RelativeLayout.LayoutParams
        get() {
            return this.layoutParams as RelativeLayout.LayoutParams
        }

    /**
     * During liftoff this turns false as soon as the marker margin rises above the default.
     */
    private val landed: Boolean
        get() = currentMarkerBottomMargin <= defaultBottomMargin

    override fun bindViewModel(customViewModel: MutableLiveData<IdleAddressBubbleViewModel>) {
        binding.viewModel = customViewModel
    }

    override fun getLayoutResourceId() = R.layout.layout_floating_pin_view

    /**
     * Plays two steps in sequence: a drop from the flying margin to 0 over 250 ms, accelerating,
     * then a rise to the default margin over 70 ms, decelerating. The drop starts at the flying
     * height, not at the current margin.
     */
    private fun animateLand() {
        if (liftoffAnimator != null) {
            liftoffAnimator!!.cancel()
        }

        val animatorSet = AnimatorSet()
        animatorSet.playSequentially(createMovementAnimator(resources.getDimensionPixelSize(R.dimen.marker_pin_bottom_flying_margin),
                0,
                250,
                AccelerateInterpolator()),
            createMovementAnimator(0,
                resources.getDimensionPixelSize(R.dimen.marker_pin_bottom_default_margin),
                70,
                DecelerateInterpolator()))
        animatorSet.start()
        landingAnimator = animatorSet
    }

    /**
     * Raises the marker from the default to the flying margin over 300 ms, after cancelling any
     * landing so both sets do not drive the margin together.
     */
    private fun animateLiftoff() {
        if (landingAnimator != null) {
            landingAnimator!!.cancel()
        }

        val animatorSet = AnimatorSet()
        animatorSet.play(createMovementAnimator(resources.getDimensionPixelSize(R.dimen.marker_pin_bottom_default_margin),
            resources.getDimensionPixelSize(R.dimen.marker_pin_bottom_flying_margin),
            300,
            AccelerateInterpolator()))
        animatorSet.start()
        liftoffAnimator = animatorSet
    }

    /**
     * Moves the view's own bottom margin, not the marker's, from its current value to `to` over
     * 200 ms. It starts the animator itself and returns it already running.
     */
    private fun animateMarginBottomMovement(@IntRange(from = 0) to: Int): Animator {
        val animator = ValueAnimator.ofInt(floatingPinLayoutParams.bottomMargin, to)

        animator.duration = 200
        animator.addUpdateListener { animation ->
            val layoutParams = floatingPinLayoutParams as ViewGroup.MarginLayoutParams
            // animatedValue is an Int boxed as Any, and parsing its string form gives that Int
            // back.
            layoutParams.bottomMargin = Integer.parseInt(animation.animatedValue.toString())
            setLayoutParams(layoutParams)
            logger.debug("animateMarginBottomMovement bottomMargin: ${layoutParams.bottomMargin}")
        }

        animator.start()
        return animator
    }

    /**
     * Builds the animator but does not start it, because the caller groups it in an AnimatorSet
     * that starts it.
     */
    private fun createMovementAnimator(@IntRange(from = 0) from: Int, @IntRange(from = 0) to: Int, animDuration: Long, animInterpolator: TimeInterpolator): Animator {
        val animator = ValueAnimator.ofInt(from, to)
        animator.duration = animDuration
        animator.interpolator = animInterpolator
        animator.addUpdateListener { animation ->
            val layoutParams = binding.markerImage.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.bottomMargin = Integer.parseInt(animation.animatedValue.toString())
            binding.markerImage.layoutParams = layoutParams
            logger.debug("animateMovement bottomMargin: ${layoutParams.bottomMargin}")
        }
        return animator
    }

    /**
     * Returns true if at least one margin changed; null entries, unchanged values and other types
     * are skipped, and an empty call returns false. Example: a bottom margin of 0 changed to 120
     * is set at once, while 120 changed to 200 animates.
     */
    fun onDimensionsChange(vararg dimensions: DimensionValue?): Boolean {
        var updated = false

        if (dimensions.isNotEmpty()) {
            for (dim in dimensions) {
                // Read again for each entry, so an entry sees margins that earlier entries in the
                // same call set directly.
                val oldBottomMargin = floatingPinLayoutParams.bottomMargin

                if (dim == null) {
                    continue
                }

                when (dim.type) {
                    DimensionType.BOTTOM -> {
                        if (oldBottomMargin == dim.value) {
                            continue
                        }
                        // A bottom margin above zero animates toward the new value; from zero the
                        // view jumps straight to it.
                        if (oldBottomMargin > 0) {
                            animateMarginBottomMovement(dim.value)
                        } else {
                            setMargins(floatingPinLayoutParams.topMargin, dim.value)
                        }
                        logger.debug("onDimensionsChange bottomMargin: $oldBottomMargin")
                    }

                    DimensionType.TOP -> {
                        if (floatingPinLayoutParams.topMargin == dim.value) {
                            continue
                        }
                        setMargins(dim.value, oldBottomMargin)
                        logger.debug("onDimensionsChange topMargin: ${floatingPinLayoutParams.topMargin}")
                    }

                    else -> continue
                }

                updated = true
            }

            return updated
        }

        return false
    }

    /**
     * Left and right margins are always reset to 0, and requestLayout makes the parent apply the
     * new margins.
     */
    private fun setMargins(@IntRange(from = 0) topMargin: Int, @IntRange(from = 0) bottomMargin: Int) {
        floatingPinLayoutParams.setMargins(0, topMargin, 0, bottomMargin)
        requestLayout()
    }

    override fun onViewModelChanged(viewModel: IdleAddressBubbleViewModel?) {
        super.onViewModelChanged(viewModel)

        // Lift the pin while the map moves and land it once the map stops
        if (viewModel?.isMapMoving == true) {
            // Lift only when the pin is landed or mid-landing, and never while a liftoff is
            // running, so repeated moving updates do not restart it.
            if ((landed || (landingAnimator != null && landingAnimator!!.isRunning)) &&
                (liftoffAnimator == null || liftoffAnimator!!.isRunning == false)) {
                logger.debug("animateLiftoff: currentMarkerBottomMargin = $currentMarkerBottomMargin")
                animateLiftoff()
                return
            }
        }
        if (viewModel == null || viewModel.isMapMoving == false) {
            // Land only when the pin is raised or mid-liftoff, and not while a landing runs; a
            // null view model is handled as a stopped map.
            if ((!landed || (liftoffAnimator != null && liftoffAnimator!!.isRunning)) &&
                (landingAnimator == null || landingAnimator!!.isRunning == false)) {
                logger.debug("animateLand: currentMarkerBottomMargin = $currentMarkerBottomMargin")
                animateLand()
            }
        }
    }

    companion object {
        private val logger = ViaLogger.getLogger(FloatingPinView::class.java)
    }
}
