/*
 * Supplies data binding with the objects its instance-method adapters need. Each getter builds a
 * new object on every call, and the map interface is backed by BookingMarkersBinding.
 */
package via.rider.adapters.map;

import androidx.databinding.DataBindingComponent;

import binding.base.BaseViewBinding;
import binding.base.BaseViewBindingInterface;

public class BindingComponent implements DataBindingComponent {

    @Override
    public BaseViewBindingInterface getBaseViewBindingInterface() {
        return new BaseViewBinding();
    }

    @Override
    public BindingAdapters getBindingAdapters() {
        return new BindingAdapters();
    }

    @Override
    public MapViewBindingInterface getMapViewBindingInterface() {
        return new BookingMarkersBinding();
    }
}
