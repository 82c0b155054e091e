package binding.base;

import android.view.View;

import androidx.databinding.InverseBindingListener;

/**
 * Binding adapters of the state-machine views: they attach the write-back listener of a two-way
 * bound view model to the view.
 */
public interface BaseViewBindingInterface {

    void setViewListeners(View view, InverseBindingListener listener);

    void setViewModelAttrChanged(View view, InverseBindingListener listener);

    void setViewModelChangedListener(View view, InverseBindingListener listener);
}
