/*
 * Hosts the pickup/dropoff bubble layout as a sheet view bound to an IdleAddressBubbleViewModel,
 * reporting its dimensions through DimensionResolver.
 */
package via.rider.refactoring.components

import android.content.Context
import android.util.AttributeSet

import androidx.lifecycle.MutableLiveData

import hannover.rider.R

import mvvm.base.BaseSheetView

import via.rider.databinding.PickupDropoffBinding
import via.rider.viewmodel.IdleAddressBubbleViewModel
import via.smvvm.dimensions.DimensionResolver
import via.smvvm.dimensions.DimensionValue

class PickupDropoffFloatingBubble(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    BaseSheetView<PickupDropoffBinding, IdleAddressBubbleViewModel>(context, attrs, defStyle) {

    /**
     * Supplies the two-argument constructor that XML inflation needs, with defStyle 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override val dimensions: List<DimensionValue>?
        get() = DimensionResolver.resolve(this)

    override fun bindViewModel(customViewModel: MutableLiveData<IdleAddressBubbleViewModel>) {
        binding.setViewModel(customViewModel)
    }

    override fun getLayoutResourceId() = R.layout.pickup_dropoff_floating_bubble_layout
}
