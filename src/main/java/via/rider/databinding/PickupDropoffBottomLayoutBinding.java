/*
 * Declares every view of the pickup/dropoff bottom sheet as a public final field, plus the two
 * LiveData variables the sheet is bound to, and leaves the binding work to a subclass. The
 * subclass hands the views to the protected constructor, which stores each in its field once. The
 * setters for the two variables are abstract, while the getters return whatever the protected
 * fields hold, null until a setter assigns them.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.map.OriginConfirmButtonView;
import via.rider.components.passengers.AddRemovePassengersView;
import via.rider.viewmodel.ActionButtonsViewModel;
import via.rider.viewmodel.AddressesViewModel;

/**
 * Holds the views of the pickup/dropoff bottom sheet layout and its two LiveData variables:
 * viewModel (AddressesViewModel) and destinationViewModel (ActionButtonsViewModel, the state of the
 * origin confirm button). {@link RideBottomSheetBinding} binds them.
 */
public abstract class PickupDropoffBottomLayoutBinding extends ViewDataBinding {
    /**
     * Each view field below is final and set once by the constructor from what the subclass
     * passes, so these references never change for the life of the binding.
     */
    @NonNull
    public final AddRemovePassengersView addRemovePassengersView;
    @NonNull
    public final CustomTextView favoriteSuggestionName;
    @NonNull
    public final ImageView sheetView;
    @NonNull
    public final AppCompatImageView ivBottomSheetStateArrow;
    @NonNull
    public final FrameLayout ivBottomSheetStateArrowButton;
    @NonNull
    public final ImageView pickupView;
    @NonNull
    public final ImageView dropoffView;
    @NonNull
    public final ImageView ivDestinationDescriptionIcon;
    @NonNull
    public final ImageView ivOriginDescriptionIcon;
    @NonNull
    public final ImageView ivSearchDestinationInput;
    @NonNull
    public final ImageView ivSearchOriginInput;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final ImageView ivSwapAddresses;
    @NonNull
    public final LinearLayout llCollapsedTop;
    /**
     * Typed as plain View, like tvBottomLineDivider below, so only View methods are reachable
     * without a cast.
     */
    @NonNull
    public final View llCollapsedTopSpace;
    @NonNull
    public final LinearLayout llExpandedTop;
    @NonNull
    public final LinearLayout llPickupDropoffMain;
    @NonNull
    public final LinearLayout llSetOnMap;
    @NonNull
    public final OriginConfirmButtonView originConfirmButton;
    @NonNull
    public final Space originOOZSpace;
    @NonNull
    public final FrameLayout pbProgressBarAddresses;
    @NonNull
    public final FrameLayout rlAddress;
    @NonNull
    public final RelativeLayout rlDescribeDestination;
    @NonNull
    public final RelativeLayout rlDescribeOrigin;
    @NonNull
    public final RelativeLayout rlDestination;
    @NonNull
    public final RelativeLayout rlOrigin;
    @NonNull
    public final RelativeLayout rlReadOnlyDestinationAddress;
    @NonNull
    public final RelativeLayout rlReadOnlyOriginAddress;
    @NonNull
    public final RelativeLayout rlTop;
    @NonNull
    public final RecyclerView rvAddressSuggestions;
    @NonNull
    public final View tvBottomLineDivider;
    /**
     * etDestinationAddress and etOriginAddress are the only CustomEditText fields; every other
     * text field here is a CustomTextView.
     */
    @NonNull
    public final CustomEditText etDestinationAddress;
    @NonNull
    public final CustomTextView originText;
    @NonNull
    public final CustomTextView titleView;
    @NonNull
    public final CustomTextView tvHeaderOOZNote;
    @NonNull
    public final CustomTextView tvHeaderTitle;
    @NonNull
    public final CustomTextView tvHeaderTitleName;
    @NonNull
    public final CustomTextView tvHeaderTitleSuffix;
    @NonNull
    public final CustomTextView tvMapDestinationTitle;
    @NonNull
    public final CustomEditText etOriginAddress;
    @NonNull
    public final CustomTextView currentLocationView;
    @NonNull
    public final CustomTextView pickupTitleView;
    @NonNull
    public final CustomTextView tvTitle;
    @NonNull
    public final CustomTextView readOnlyDestinationView;
    @NonNull
    public final CustomTextView currentLocationSubtitleView;

    /**
     * Protected and non-final, so a subclass can assign them; these are what getViewModel and
     * getDestinationViewModel return.
     */
    @Bindable
    protected MutableLiveData<AddressesViewModel> viewModel;
    @Bindable
    protected MutableLiveData<ActionButtonsViewModel> destinationViewModel;

    /**
     * Arguments are positional and many share a type, such as the CustomTextView, ImageView and
     * RelativeLayout ones, so a subclass that swaps two of the same type still compiles but puts
     * each view in the other's field.
     */
    protected PickupDropoffBottomLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AddRemovePassengersView addRemovePassengersView,
            CustomTextView favoriteSuggestionName,
            ImageView sheetView,
            AppCompatImageView ivBottomSheetStateArrow,
            FrameLayout ivBottomSheetStateArrowButton,
            ImageView pickupView,
            ImageView dropoffView,
            ImageView ivDestinationDescriptionIcon,
            ImageView ivOriginDescriptionIcon,
            ImageView ivSearchDestinationInput,
            ImageView ivSearchOriginInput,
            ImageView iconView,
            ImageView ivSwapAddresses,
            LinearLayout llCollapsedTop,
            View llCollapsedTopSpace,
            LinearLayout llExpandedTop,
            LinearLayout llPickupDropoffMain,
            LinearLayout llSetOnMap,
            OriginConfirmButtonView originConfirmButton,
            Space originOOZSpace,
            FrameLayout pbProgressBarAddresses,
            FrameLayout rlAddress,
            RelativeLayout rlDescribeDestination,
            RelativeLayout rlDescribeOrigin,
            RelativeLayout rlDestination,
            RelativeLayout rlOrigin,
            RelativeLayout rlReadOnlyDestinationAddress,
            RelativeLayout rlReadOnlyOriginAddress,
            RelativeLayout rlTop,
            RecyclerView rvAddressSuggestions,
            View tvBottomLineDivider,
            CustomEditText etDestinationAddress,
            CustomTextView originText,
            CustomTextView titleView,
            CustomTextView tvHeaderOOZNote,
            CustomTextView tvHeaderTitle,
            CustomTextView tvHeaderTitleName,
            CustomTextView tvHeaderTitleSuffix,
            CustomTextView tvMapDestinationTitle,
            CustomEditText etOriginAddress,
            CustomTextView currentLocationView,
            CustomTextView pickupTitleView,
            CustomTextView tvTitle,
            CustomTextView readOnlyDestinationView,
            CustomTextView currentLocationSubtitleView) {
        // _localFieldCount sets how many local observer slots ViewDataBinding keeps; the view
        // fields are assigned only after the base constructor returns, so nothing it runs can see
        // them.
        super(_bindingComponent, _root, _localFieldCount);
        this.addRemovePassengersView = addRemovePassengersView;
        this.favoriteSuggestionName = favoriteSuggestionName;
        this.sheetView = sheetView;
        this.ivBottomSheetStateArrow = ivBottomSheetStateArrow;
        this.ivBottomSheetStateArrowButton = ivBottomSheetStateArrowButton;
        this.pickupView = pickupView;
        this.dropoffView = dropoffView;
        this.ivDestinationDescriptionIcon = ivDestinationDescriptionIcon;
        this.ivOriginDescriptionIcon = ivOriginDescriptionIcon;
        this.ivSearchDestinationInput = ivSearchDestinationInput;
        this.ivSearchOriginInput = ivSearchOriginInput;
        this.iconView = iconView;
        this.ivSwapAddresses = ivSwapAddresses;
        this.llCollapsedTop = llCollapsedTop;
        this.llCollapsedTopSpace = llCollapsedTopSpace;
        this.llExpandedTop = llExpandedTop;
        this.llPickupDropoffMain = llPickupDropoffMain;
        this.llSetOnMap = llSetOnMap;
        this.originConfirmButton = originConfirmButton;
        this.originOOZSpace = originOOZSpace;
        this.pbProgressBarAddresses = pbProgressBarAddresses;
        this.rlAddress = rlAddress;
        this.rlDescribeDestination = rlDescribeDestination;
        this.rlDescribeOrigin = rlDescribeOrigin;
        this.rlDestination = rlDestination;
        this.rlOrigin = rlOrigin;
        this.rlReadOnlyDestinationAddress = rlReadOnlyDestinationAddress;
        this.rlReadOnlyOriginAddress = rlReadOnlyOriginAddress;
        this.rlTop = rlTop;
        this.rvAddressSuggestions = rvAddressSuggestions;
        this.tvBottomLineDivider = tvBottomLineDivider;
        this.etDestinationAddress = etDestinationAddress;
        this.originText = originText;
        this.titleView = titleView;
        this.tvHeaderOOZNote = tvHeaderOOZNote;
        this.tvHeaderTitle = tvHeaderTitle;
        this.tvHeaderTitleName = tvHeaderTitleName;
        this.tvHeaderTitleSuffix = tvHeaderTitleSuffix;
        this.tvMapDestinationTitle = tvMapDestinationTitle;
        this.etOriginAddress = etOriginAddress;
        this.currentLocationView = currentLocationView;
        this.pickupTitleView = pickupTitleView;
        this.tvTitle = tvTitle;
        this.readOnlyDestinationView = readOnlyDestinationView;
        this.currentLocationSubtitleView = currentLocationSubtitleView;
    }

    /**
     * Abstract: the concrete binding decides how this LiveData is observed and rebound; the base
     * only keeps the field and the getter.
     */
    public abstract void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModel);

    @Nullable
    public MutableLiveData<AddressesViewModel> getViewModel() {
        // Returns the field as stored, null until a setter has assigned it.
        return viewModel;
    }

    /**
     * Same contract as setViewModel, for the ActionButtonsViewModel LiveData.
     */
    public abstract void setDestinationViewModel(@Nullable MutableLiveData<ActionButtonsViewModel> destinationViewModel);

    @Nullable
    public MutableLiveData<ActionButtonsViewModel> getDestinationViewModel() {
        // Returns the field as stored, null until set.
        return destinationViewModel;
    }
}
