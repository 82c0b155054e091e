/*
 * Holds the views of the action panel that the binding updates and declares the LiveData-backed
 * view model variable; ActionPanelBinding fills these fields and implements setViewModel.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.SizeAdjustingTextView;
import via.rider.viewmodel.ActionButtonsViewModel;

public abstract class ActionPanelBindingBase extends ViewDataBinding {
    @NonNull
    public final CustomButton firstButton;
    @NonNull
    public final LinearLayout firstContainer;
    @NonNull
    public final CustomButton secondButton;
    @NonNull
    public final LinearLayout secondContainer;
    @NonNull
    public final LinearLayout clickableContainer;
    @NonNull
    public final CustomTextView titleText;

    /**
     * Each view is assigned once here and never changes; callers pass them in the slot order
     * mapped by the subclass. The local field count sizes the observer table for the fields
     * handled in onFieldChange.
     */
    protected ActionPanelBindingBase(Object _bindingComponent, View _root, int _localFieldCount, CustomButton firstButton, LinearLayout firstContainer, CustomButton secondButton, LinearLayout secondContainer, LinearLayout clickableContainer, CustomTextView titleText, SizeAdjustingTextView tvOOZTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstButton = firstButton;
        this.firstContainer = firstContainer;
        this.secondButton = secondButton;
        this.secondContainer = secondContainer;
        this.clickableContainer = clickableContainer;
        this.titleText = titleText;
    }
    public abstract void setViewModel(@Nullable MutableLiveData<ActionButtonsViewModel> ViewModel);

    @Bindable
    protected MutableLiveData<ActionButtonsViewModel> viewModel;

}
