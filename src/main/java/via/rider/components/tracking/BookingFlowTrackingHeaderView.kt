/*
 * Renders the booking-flow header: a title, an optional "n of total" tracker line, a back arrow
 * and an animated progress bar. Every tracker-related method reads the shared BookingFlowTracker
 * instance, so its steps and current step must be set before showStep or updateBackButton give
 * meaningful results. showStep and resetHeader both go through updateTrackingHeader, which toggles
 * the tracker text, shifts the top margin and then animates the bar.
 */
package via.rider.components.tracking

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import hannover.rider.R
import via.rider.ViaRiderApplication
import via.rider.ViewIds
import via.rider.components.CustomTextView
import via.rider.repository.RiderConfigurationRepository

class BookingFlowTrackingHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    /**
     * Inflates the layout into this view itself, so the findViewById lookups below search that
     * inflated hierarchy.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.flow_tracking_header, this, true)
    }

    /**
     * Updates tracking text and progress.
     */
    private fun updateTrackingHeader(progressText: String?, animateTo: Int) {
        val container = findViewById<RelativeLayout>(ViewIds.rlRoot)
        val params = container.layoutParams as ViewGroup.MarginLayoutParams

        // A null or empty label hides the tracker line and applies the smaller top margin;
        // resetHeader and flows with at most one step take this branch.
        if (progressText.isNullOrEmpty()) {
            findViewById<CustomTextView>(ViewIds.tvTracker).visibility = View.GONE
            params.setMargins(
                params.leftMargin,
                resources.getDimensionPixelOffset(R.dimen.tracking_header_margin_top),
                params.rightMargin,
                params.bottomMargin
            )
        } else {
            findViewById<CustomTextView>(ViewIds.tvTracker).apply {
                visibility = View.VISIBLE
                text = progressText
            }
            params.setMargins(
                params.leftMargin,
                resources.getDimensionPixelOffset(R.dimen.tracking_header_margin_top_with_tracker),
                params.rightMargin,
                params.bottomMargin
            )
        }

        // Assigning the params back makes the view request a new layout; changing the margins
        // alone would not re-layout.
        findViewById<RelativeLayout>(ViewIds.rlRoot).layoutParams = params
        setProgressAnimate(animateTo)
    }

    /**
     * Returns the minimum number of steps required for tracker display.
     */
    private val minNumOfSteps: Int
        get() = RiderConfigurationRepository.getInstance(ViaRiderApplication.getInstance())
            .appConfigurationMap?.minNumOfStepsToShowTrackingNumber ?: 2

    /**
     * Animates progress change.
     */
    private fun setProgressAnimate(progressTo: Int) {
        // Animates from the bar's current progress, so a call made mid-animation continues from
        // wherever the bar is.
        ObjectAnimator.ofInt(
            findViewById<ProgressBar>(ViewIds.progressBar),
            "progress",
            findViewById<ProgressBar>(ViewIds.progressBar).progress, progressTo
        ).apply {
            duration = 500
            interpolator = DecelerateInterpolator()
            start()
        }
    }

    /**
     * Whether the tracker should be visible.
     */
    fun shouldShowTracker(): Boolean {
        // With no configured minimum, minNumOfSteps falls back to 2, so a three-step flow shows
        // the tracker and a one-step flow does not.
        return BookingFlowTracker.getOrCreate().getStepCount() >= minNumOfSteps
    }

    /**
     * Resets header UI.
     */
    fun resetHeader() {
        // A hidden label and a full bar match what showStep produces for a single-step flow.
        updateTrackingHeader(null, 100)
    }

    /**
     * Sets up the back button.
     */
    fun updateBackButton(
        listener: OnClickListener,
        step: String,
        forceShowBackButton: Boolean = false
    ) {
        // indexOfStep is null when no steps are set and -1 for an unknown step; both, like index 0
        // for the first step, hide the button unless forced.
        val index = BookingFlowTracker.getOrCreate().indexOfStep(step)
        val showBack: Boolean
        val onClick: OnClickListener?

        if ((index != null && index > 0) || forceShowBackButton) {
            showBack = true
            onClick = listener
        } else {
            showBack = false
            onClick = null
        }

        findViewById<ImageView>(ViewIds.ivBack).apply {
            // Clearing the listener while hidden keeps a handler from an earlier step from
            // lingering.
            setOnClickListener(onClick)
            visibility = if (showBack) View.VISIBLE else View.GONE
        }
    }


   fun showStep(step: String) {
        val flow = BookingFlowTracker.getOrCreate()
        // For example, the second of four steps gives the label "2 of 4" and progress 50.
        updateTrackingHeader(flow.getStepLabel(step), flow.getProgressPercent())
   }

    /** Sets the title text. */
    fun setTitleText(text: String) {
        findViewById<CustomTextView>(ViewIds.tvTitle).text = text
    }
}
