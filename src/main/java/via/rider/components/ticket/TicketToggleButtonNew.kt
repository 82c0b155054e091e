/*
 * A bottom-sheet card view bound through data binding to a BottomSheetViewModel. It shows a switch
 * and reports its own size to the sheet as a BOTTOM dimension. Visibility can be copied from the
 * view model, and the reported height comes from an unspecified measure pass. The card can be
 * repositioned either above the view with id bottomButtonsView or against the parent's bottom
 * edge, each time with a given bottom margin. The checked state is read and written directly on
 * the bound switch.
 */
package via.rider.components.ticket

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.MutableLiveData
import hannover.rider.R
import mvvm.base.BaseSheetView
import via.rider.databinding.SwitchCardBindingBase
import via.rider.infra.logging.ViaLogger
import via.rider.viewmodel.BottomSheetViewModel
import via.smvvm.dimensions.DimensionType
import via.smvvm.dimensions.DimensionValue

class TicketToggleButtonNew : BaseSheetView<SwitchCardBindingBase, BottomSheetViewModel> {

    companion object {
        @JvmField
        val logger = ViaLogger.getLogger(TicketToggleButtonNew::class.java)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr)

    override fun getLayoutResourceId(): Int {
        return R.layout.ticket_button_new_layout
    }

    /**
     * When visible, measureVisibleHeight runs first and performs the measure, so the measuredWidth
     * read after it reflects that same pass. Any other visibility reports a zero height and width.
     */
    override val dimensions: List<DimensionValue>
        get() {
        return if (visibility == View.VISIBLE) {
            listOf(DimensionValue(TicketToggleButtonNew::class.java, DimensionType.BOTTOM, measureVisibleHeight(true), measuredWidth))
        } else listOf(DimensionValue(TicketToggleButtonNew::class.java, DimensionType.BOTTOM, 0,0))
    }

    /**
     * The binding gets the LiveData itself rather than a single view-model snapshot.
     */
    override fun bindViewModel(customViewModel: MutableLiveData<BottomSheetViewModel>) {
        binding.setViewModel(customViewModel)
    }

    /**
     * If viewModelLiveData is null, this returns false and leaves the visibility unchanged.
     * Otherwise it copies viewModel.visibility and returns whether that value differed from the
     * current one.
     */
    fun updateVisibilityFromViewModel(): Boolean {
        val visibilityChanged = viewModelLiveData?.let {
            val newVisibility = viewModel.visibility
            val visibilityChanged = visibility != newVisibility
            visibility = newVisibility
            visibilityChanged
        } ?: false
        return visibilityChanged
    }

    /**
     * Uses the same unspecified measure pass and optional bottom-padding subtraction as
     * TicketToggleButton.
     */
    fun measureVisibleHeight(excludeBottomPadding: Boolean): Int {
        return if (visibility == View.VISIBLE) {
            measure(0, 0)
            measuredHeight - if (excludeBottomPadding) paddingBottom else 0
        } else 0
    }

    fun isSwitchChecked(): Boolean {
        return binding.switchBtn.isChecked
    }

    fun updateBottomMargin(marginBottom: Int, removeLayoutAboveRule: Boolean) {
        // The cast requires the parent to supply RelativeLayout params; any other params type
        // throws ClassCastException.
        val params = layoutParams as RelativeLayout.LayoutParams
        // Exactly one vertical anchor is kept: true pins the card to the parent's bottom, and
        // false stacks it above bottomButtonsView. The other rule is removed each time so the two
        // never conflict.
        if (removeLayoutAboveRule) {
            params.removeRule(RelativeLayout.ABOVE)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        } else {
            params.addRule(RelativeLayout.ABOVE, R.id.bottomButtonsView)
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }
        params.bottomMargin = marginBottom
        layoutParams = params
        requestLayout()
    }

    fun setChecked(checked: Boolean) {
        binding.switchBtn.isChecked = checked
    }
}
