/*
 * A RelativeLayout that inflates a layout holding a Switch and exposes that switch's checked
 * state. It also offers helpers to change its own visibility and to measure its height. The switch
 * reference is fixed once, in the constructor, after inflation.
 */
package via.rider.components.ticket

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.Switch
import hannover.rider.R

class TicketToggleButton : RelativeLayout {
    private val switchButton: Switch

    /**
     * Both shorter constructors chain to the four-argument one, with 0 for defStyleAttr and
     * defStyleRes, so inflation happens in one place.
     */
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
            context, attrs, defStyleAttr, defStyleRes) {
        inflate(getContext(), R.layout.ticket_button_layout, this)
        // ticket_button_layout must contain a Switch with id switchBtn for this lookup to find it.
        switchButton = findViewById(R.id.switchBtn)
    }

    /**
     * The new value is applied in every case, and the return says whether it differed. For
     * example, VISIBLE to GONE returns true, while GONE to GONE returns false.
     */
    fun updateVisibility(newVisibility: Int): Boolean {
        val visibilityChanged = visibility != newVisibility
        this.visibility = newVisibility
        return visibilityChanged
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, which gives the natural height. For example, a
     * measured height of 120 with paddingBottom 16 yields 104 when excludeBottomPadding is true. A
     * view that is not VISIBLE returns 0 without being measured.
     */
    fun measureVisibleHeight(excludeBottomPadding: Boolean): Int {
        return if (visibility == View.VISIBLE) {
            measure(0, 0)
            measuredHeight - if (excludeBottomPadding) paddingBottom else 0
        } else 0
    }

    fun isSwitchChecked(): Boolean {
        return switchButton.isChecked
    }

    fun setChecked(checked: Boolean) {
        switchButton.isChecked = checked
    }
}
