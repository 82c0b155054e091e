package via.rider.components.support

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.MutableLiveData
import hannover.rider.R
import mvvm.base.BaseSheetView
import via.rider.databinding.TripSupportBinding
import via.rider.frontend.entity.support.TripSupport
import via.rider.viewmodel.PinViewModel

/**
 * The "Get help" button on the map: shown as its view model says; during a ride it carries the
 * ride's trip support (a tap hands it to the listener) and a dot when there is news about it.
 */
class TripSupportButtonNew @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseSheetView<TripSupportBinding, PinViewModel>(context, attrs, defStyleAttr) {

    /** Receives the trip support of the tapped button. */
    fun interface TripSupportClickListener {
        fun onClick(tripSupport: TripSupport?)
    }

    private var tripSupport: TripSupport? = null
    private var tripSupportListener: TripSupportClickListener? = null

    override fun getLayoutResourceId(): Int = R.layout.trip_support_button_layout

    override fun bindViewModel(customViewModel: MutableLiveData<PinViewModel>) {
        binding.setViewModel(customViewModel)
        // The host's click listener (the map's in-ride support) stays; the view model's tap is the fallback.
        if (!hasOnClickListeners()) setOnClickListener { view -> viewModel.onTripSupportClick(view) }
    }

    override fun onViewModelChanged(viewModel: PinViewModel?) {
        if (viewModel != null) {
            visibility = viewModel.tripSupportVisibility
        }
    }

    /**
     * The ride's trip support: the button shows while there is one and a tap hands it to the listener (besides the
     * button's click listener, which its host keeps).
     */
    fun setTripSupport(tripSupport: TripSupport?, listener: TripSupportClickListener) {
        this.tripSupport = tripSupport
        visibility = if (tripSupport != null) View.VISIBLE else View.GONE
        tripSupportListener = listener
    }

    override fun performClick(): Boolean {
        tripSupportListener?.onClick(tripSupport)
        return super.performClick()
    }

    fun setNotificationDotVisible(visible: Boolean) {
        findViewById<View>(R.id.tvTripSupportNotificationDot).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** The icon's state for the analytics logs: hidden, with a notification dot, or plain. */
    fun getIconStateForMParticle(): String {
        return when {
            visibility != View.VISIBLE -> "hidden"
            findViewById<View>(R.id.tvTripSupportNotificationDot).visibility == View.VISIBLE -> "notification"
            else -> "default"
        }
    }

    /** The button's height when shown (0 when hidden), optionally without its bottom padding. */
    fun measureHeight(excludeBottomPadding: Boolean): Int {
        return if (visibility == View.VISIBLE) {
            measure(0, 0)
            measuredHeight - if (excludeBottomPadding) paddingBottom else 0
        } else 0
    }

    /**
     * Places the button marginBottom above the parent's bottom (alignParentBottom) or above the
     * bottom buttons; the parent must be a RelativeLayout.
     */
    fun setBottomOffset(marginBottom: Int, alignParentBottom: Boolean) {
        val params = layoutParams as? RelativeLayout.LayoutParams ?: return
        if (alignParentBottom) {
            params.removeRule(RelativeLayout.ABOVE)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        } else {
            params.addRule(RelativeLayout.ABOVE, R.id.bottomButtonsView)
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }
        params.bottomMargin = marginBottom
        layoutParams = params
    }
}
