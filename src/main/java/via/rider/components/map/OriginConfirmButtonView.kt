package via.rider.components.map

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.MutableLiveData
import hannover.rider.R
import mvvm.base.BaseSheetView
import via.rider.databinding.OriginConfirmButtonLayoutBinding
import via.rider.viewmodel.ActionButtonsViewModel

/**
 * The confirm button of the pickup/dropoff sheet: it confirms the place of the pin through the
 * [ActionButtonsViewModel]'s primary action.
 */
class OriginConfirmButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseSheetView<OriginConfirmButtonLayoutBinding, ActionButtonsViewModel>(context, attrs, defStyleAttr) {

    override fun getLayoutResourceId(): Int = R.layout.origin_confirm_button_layout

    override fun bindViewModel(customViewModel: MutableLiveData<ActionButtonsViewModel>) {
        binding.setViewModel(customViewModel)
    }
}
