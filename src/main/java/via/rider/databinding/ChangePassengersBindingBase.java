/*
 * Holds the change-passengers sheet's views as public final fields, together with the LiveData of
 * the addresses view model. How that holder is observed and pushed into the views is left to a
 * subclass. The subclass passes its views and its count of observed slots in through the
 * constructor, and it implements setViewModel.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.airbnb.lottie.LottieAnimationView;

import via.rider.components.SizeAdjustingTextView;
import via.rider.viewmodel.AddressesViewModel;

/**
 * Binding of the change-passengers sheet: its header, the list of passenger types, the loading
 * animation and the footer, with the addresses view model held as LiveData.
 * {@link ChangePassengersSheetBinding} binds them.
 */
public abstract class ChangePassengersBindingBase extends ViewDataBinding {

    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final FrameLayout flDraggingArrowButton;
    @NonNull
    public final View footer;
    @NonNull
    public final LottieAnimationView lavLottieLoadingProgress;
    @NonNull
    public final LinearLayout llChangePassengersList;
    @NonNull
    public final LinearLayout llChangePlusOneTypesCollapsedTop;
    @NonNull
    public final NestedScrollView svMain;
    @NonNull
    public final SizeAdjustingTextView tvHeaderSubtitle;

    /**
     * Bindable and protected so that the subclass's setViewModel can store the holder here.
     * getViewModel returns it, and it stays null until a holder is stored.
     */
    @Bindable
    protected MutableLiveData<AddressesViewModel> viewModel;

    protected ChangePassengersBindingBase(Object bindingComponent, View root, int localFieldCount,
                                          RelativeLayout rootLayout, FrameLayout flDraggingArrowButton, View footer,
                                          LottieAnimationView lavLottieLoadingProgress, LinearLayout llChangePassengersList,
                                          LinearLayout llChangePlusOneTypesCollapsedTop, NestedScrollView svMain,
                                          SizeAdjustingTextView tvHeaderSubtitle) {
        // localFieldCount is the number of observed slots that ViewDataBinding makes room for,
        // used by the subclass's own registrations.
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.flDraggingArrowButton = flDraggingArrowButton;
        this.footer = footer;
        this.lavLottieLoadingProgress = lavLottieLoadingProgress;
        this.llChangePassengersList = llChangePassengersList;
        this.llChangePlusOneTypesCollapsedTop = llChangePlusOneTypesCollapsedTop;
        this.svMain = svMain;
        this.tvHeaderSubtitle = tvHeaderSubtitle;
    }

    /**
     * The only way a view model comes in; this base class stores nothing by itself.
     */
    public abstract void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModel);

    @Nullable
    public MutableLiveData<AddressesViewModel> getViewModel() {
        return viewModel;
    }
}
