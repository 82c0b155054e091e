package androidx.databinding;

import binding.base.BaseViewBindingInterface;
import via.rider.adapters.map.BindingAdapters;
import via.rider.adapters.map.MapViewBindingInterface;

/**
 * The app's data-binding component, which an AGP build generates from the instance (non-static)
 * binding adapters: one getter per adapter class. BindingComponent supplies them; the generated
 * bindings call them through the component they are given.
 */
public interface DataBindingComponent {

    BaseViewBindingInterface getBaseViewBindingInterface();

    BindingAdapters getBindingAdapters();

    MapViewBindingInterface getMapViewBindingInterface();
}
