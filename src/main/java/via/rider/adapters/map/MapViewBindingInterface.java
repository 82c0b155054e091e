/*
 * Declares the two adapters for two-way binding of bookingMarkersViewModel: a setter for the
 * value, and an AttrChanged adapter that hands the map view the listener it uses to report changes
 * back to data binding.
 */
package via.rider.adapters.map;

import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingListener;
import androidx.lifecycle.MutableLiveData;

import via.rider.refactoring.components.CustomMapView;
import via.rider.viewmodel.ProposalMapViewModel;

public interface MapViewBindingInterface {

    @BindingAdapter("bookingMarkersViewModel")
    void setBookingMarkersViewModel(CustomMapView customMapView, MutableLiveData<ProposalMapViewModel> model);

    @BindingAdapter("bookingMarkersViewModelAttrChanged")
    void setBookingMarkersListeners(CustomMapView customMapView, InverseBindingListener inverseBindingListener);
}
