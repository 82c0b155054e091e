package via.rider.components.passengers

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewTreeLifecycleOwner
import hannover.rider.R
import mvvm.base.BaseSheetView
import via.rider.databinding.AddRemovePassengersLayoutBinding
import via.rider.viewmodel.AddressesViewModel

/**
 * The passenger count of the pickup/dropoff sheet with its remove and add buttons, bound to the
 * [AddressesViewModel] (which sends the add/remove clicks to the state machine).
 */
class AddRemovePassengersView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseSheetView<AddRemovePassengersLayoutBinding, AddressesViewModel>(context, attrs, defStyleAttr) {

    override fun getLayoutResourceId(): Int = R.layout.add_remove_passengers_layout

    override fun bindViewModel(customViewModel: MutableLiveData<AddressesViewModel>) {
        // The binding follows the view model's LiveData (the count, the buttons) only with a lifecycle owner.
        binding.lifecycleOwner = ViewTreeLifecycleOwner.get(this) ?: (context as? LifecycleOwner)
        binding.setViewModel(customViewModel)
    }
}
