/*
 * Implements the map binding adapters by passing the booking markers view model LiveData and the
 * inverse-binding change listener straight to CustomMapView. There are no null checks, so the
 * bound view must not be null.
 */
package via.rider.adapters.map;

import androidx.databinding.InverseBindingListener;
import androidx.lifecycle.MutableLiveData;

import via.rider.refactoring.components.CustomMapView;
import via.rider.viewmodel.ProposalMapViewModel;

public class BookingMarkersBinding implements MapViewBindingInterface {

    @Override
    public void setBookingMarkersViewModel(CustomMapView customMapView, MutableLiveData<ProposalMapViewModel> model) {
        customMapView.setBookingMarkersViewModel(model);
    }

    @Override
    public void setBookingMarkersListeners(CustomMapView customMapView, InverseBindingListener inverseBindingListener) {
        customMapView.setListeners(inverseBindingListener);
    }
}
