package via.rider.components.map

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewTreeLifecycleOwner
import hannover.rider.R
import mvvm.base.BaseSheetView
import via.rider.databinding.ActionPanelBindingBase
import via.rider.viewmodel.ActionButtonsViewModel

/**
 * The action panel under the map pin while an address is set on the map: the confirm button, the
 * out-of-zone button and the title bar, all bound to the [ActionButtonsViewModel].
 */
class IdleBottomButtonsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseSheetView<ActionPanelBindingBase, ActionButtonsViewModel>(context, attrs, defStyleAttr) {

    override fun getLayoutResourceId(): Int = R.layout.idle_bottom_buttons_layout

    override fun bindViewModel(customViewModel: MutableLiveData<ActionButtonsViewModel>) {
        // The binding follows the view model's LiveData (the buttons of each set-on-map state) only with a lifecycle owner.
        binding.lifecycleOwner = ViewTreeLifecycleOwner.get(this) ?: (context as? LifecycleOwner)
        binding.setViewModel(customViewModel)
    }
}
