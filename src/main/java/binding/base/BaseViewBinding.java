package binding.base;

import android.view.View;

import androidx.databinding.InverseBindingListener;

import mvvm.base.BaseSheetView;

/**
 * Attaches the listeners to {@link BaseSheetView}s, which call them when their view model changes;
 * other views have no view model to report.
 */
public class BaseViewBinding implements BaseViewBindingInterface {

    @Override
    public void setViewListeners(View view, InverseBindingListener listener) {
        attach(view, listener);
    }

    @Override
    public void setViewModelAttrChanged(View view, InverseBindingListener listener) {
        attach(view, listener);
    }

    @Override
    public void setViewModelChangedListener(View view, InverseBindingListener listener) {
        attach(view, listener);
    }

    private static void attach(View view, InverseBindingListener listener) {
        if (view instanceof BaseSheetView && listener != null) {
            ((BaseSheetView<?, ?>) view).addViewModelChangedListener(listener);
        }
    }
}
