/*
 * Holds the card and switch views found by SwitchCardBinding and declares setViewModel for the
 * bottom sheet LiveData, so callers can use the binding through this type.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.viewmodel.BottomSheetViewModel;

public abstract class SwitchCardBindingBase extends ViewDataBinding {
    @NonNull
    public final CardView cardView;
    @NonNull
    public final Switch switchBtn;

    /**
     * Both views are assigned once and stay fixed for the binding's life.
     */
    protected SwitchCardBindingBase(Object _bindingComponent, View _root, int _localFieldCount, CardView cardView, Switch switchBtn) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardView = cardView;
        this.switchBtn = switchBtn;
    }
    public abstract void setViewModel(@Nullable MutableLiveData<BottomSheetViewModel> ViewModel);

}
