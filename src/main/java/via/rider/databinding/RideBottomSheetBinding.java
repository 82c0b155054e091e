/*
 * Connects the address bottom sheet's views to two LiveData sources. An AddressesViewModel drives
 * text, visibility, backgrounds, focus, suggestions and clicks, and an ActionButtonsViewModel is
 * handed on to originConfirmButton. Setters and observer callbacks set bits in mDirtyFlags under
 * this object's lock and request a rebind. executeBindings then takes and clears those bits and
 * rewrites only the view groups whose masks match. Four observer slots are used: 0 and 2 watch the
 * two LiveData objects, and 3 and 1 watch the values they hold. Cached listener objects are
 * re-aimed at the current AddressesViewModel on each address pass.
 */
package via.rider.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import hannover.rider.R;
import binding.base.BaseViewBindingInterface;
import via.rider.adapters.map.BindingAdapters;
import via.rider.model.SerializableSuggestion;
import via.rider.viewmodel.ActionButtonsViewModel;
import via.rider.viewmodel.AddressesViewModel;

public class RideBottomSheetBinding extends PickupDropoffBottomLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids here fill bindings slots 23 to 44. Slots 0 to 22 hold views that mapBindings finds by
     * their binding tags, which is why only those views have their tags cleared in the
     * constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.rlTop, 23);
        sViewsWithIds.put(R.id.llCollapsedTop, 24);
        sViewsWithIds.put(R.id.ivBottomSheetStateArrowButton, 25);
        sViewsWithIds.put(R.id.ivBottomSheetStateArrow, 26);
        sViewsWithIds.put(R.id.tvHeaderTitle, 27);
        sViewsWithIds.put(R.id.tvHeaderTitleName, 28);
        sViewsWithIds.put(R.id.tvHeaderTitleSuffix, 29);
        sViewsWithIds.put(R.id.tvHeaderOOZNote, 30);
        sViewsWithIds.put(R.id.llCollapsedTopSpace, 31);
        sViewsWithIds.put(R.id.llExpandedTop, 32);
        sViewsWithIds.put(R.id.rlOrigin, 33);
        sViewsWithIds.put(R.id.ivSearchOriginInput, 34);
        sViewsWithIds.put(R.id.ivSearchDestinationInput, 35);
        sViewsWithIds.put(R.id.ivOriginDescriptionIcon, 36);
        sViewsWithIds.put(R.id.rlDestination, 37);
        sViewsWithIds.put(R.id.tvMapDestinationTitle, 38);
        sViewsWithIds.put(R.id.ivDestinationDescriptionIcon, 39);
        sViewsWithIds.put(R.id.favorite_suggestion_name, 40);
        sViewsWithIds.put(R.id.rlAddress, 41);
        sViewsWithIds.put(R.id.pbProgressBarAddresses, 42);
        sViewsWithIds.put(R.id.originOOZSpace, 43);
        sViewsWithIds.put(R.id.tvBottomLineDivider, 44);
    }
    /**
     * Each of these ten listener objects is created on the first pass that has a non-null
     * AddressesViewModel and then reused. Later passes only re-point it with setValue.
     */
    private SheetClickListener sheetClickListener;
    private PickupClickListener pickupClickListener;
    private DropoffClickListener dropoffClickListener;
    private SearchClickListener searchClickListener;
    private DestinationTextListener destinationTextListener;
    private OriginTextListener originTextListener;
    private ClearClickListener clearClickListener;
    private AddressClickListener addressClickListener;
    private FavoriteClickListener favoriteClickListener;
    private ArrowClickListener arrowClickListener;
    /**
     * Two-way write-back: when addRemovePassengersView reports a new view model, it is pushed into the
     * viewModel LiveData. With no viewModel set, the change is dropped.
     */
    private InverseBindingListener originBindingListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // The LiveData is read from the child view when the callback fires, so the write-back
            // uses whatever LiveData that view holds at that moment.
            LiveData value = addRemovePassengersView.getViewModelLiveData();
            MutableLiveData<via.rider.viewmodel.AddressesViewModel> viewModelRef =
                            viewModel;
            boolean viewModelJavaLangObjectNull = false;
            if ((viewModelRef) != (null)) {
                viewModelJavaLangObjectNull = true;
            }
            if (viewModelJavaLangObjectNull) {
                // The cast throws ClassCastException if addRemovePassengersView's LiveData holds anything
                // other than an AddressesViewModel.
                viewModelRef.setValue(((via.rider.viewmodel.AddressesViewModel) (value.getValue())));
            }
        }
    };
    /**
     * Same write-back as originBindingListener, from originConfirmButton into destinationViewModel.
     */
    private InverseBindingListener destinationBindingListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            LiveData value = originConfirmButton.getViewModelLiveData();
            MutableLiveData<via.rider.viewmodel.ActionButtonsViewModel> viewModelRef = destinationViewModel;
            boolean viewModelJavaLangObjectNull = false;
            if ((viewModelRef) != (null)) {
                viewModelJavaLangObjectNull = true;
            }
            if (viewModelJavaLangObjectNull) {
                // As with originBindingListener, the cast requires the button's LiveData to hold
                // an ActionButtonsViewModel or null.
                viewModelRef.setValue(((via.rider.viewmodel.ActionButtonsViewModel) (value.getValue())));
            }
        }
    };

    // 0x1 viewModel, 0x2 destination value, 0x4 destinationViewModel, 0x8 viewModel value, 0x10 all
    private long mDirtyFlags = -1L;

    public RideBottomSheetBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 45 is the size of the bindings array, indices 0 to 44, which covers the highest slot in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 45, sIncludes, sViewsWithIds));
    }
    private RideBottomSheetBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of observable slots that onFieldChange dispatches, 0 to 3. Each bindings
        // index is cast to the type of the view stored in that slot, so the layout and these casts
        // must agree.
        super(bindingComponent, root, 4
            , (via.rider.components.passengers.AddRemovePassengersView) bindings[22]
            , (via.rider.components.CustomTextView) bindings[40]
            , (android.widget.ImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[26]
            , (android.widget.FrameLayout) bindings[25]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[39]
            , (android.widget.ImageView) bindings[36]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.ImageView) bindings[34]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[24]
            , (android.view.View) bindings[31]
            , (android.widget.LinearLayout) bindings[32]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[19]
            , (via.rider.components.map.OriginConfirmButtonView) bindings[18]
            , (android.widget.Space) bindings[43]
            , (android.widget.FrameLayout) bindings[42]
            , (android.widget.FrameLayout) bindings[41]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[37]
            , (android.widget.RelativeLayout) bindings[33]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[23]
            , (androidx.recyclerview.widget.RecyclerView) bindings[21]
            , (android.view.View) bindings[44]
            , (via.rider.components.CustomEditText) bindings[16]
            , (via.rider.components.CustomTextView) bindings[15]
            , (via.rider.components.CustomTextView) bindings[3]
            , (via.rider.components.CustomTextView) bindings[30]
            , (via.rider.components.CustomTextView) bindings[27]
            , (via.rider.components.CustomTextView) bindings[28]
            , (via.rider.components.CustomTextView) bindings[29]
            , (via.rider.components.CustomTextView) bindings[38]
            , (via.rider.components.CustomEditText) bindings[12]
            , (via.rider.components.CustomTextView) bindings[11]
            , (via.rider.components.CustomTextView) bindings[10]
            , (via.rider.components.CustomTextView) bindings[1]
            , (via.rider.components.CustomTextView) bindings[8]
            , (via.rider.components.CustomTextView) bindings[6]
            );
        // Throws right away when no binding component was supplied, rather than at the first full
        // bind, which calls mBindingComponent.getBaseViewBindingInterface().
        ensureBindingComponentIsNotNull(BaseViewBindingInterface.class);
        // Clears the binding tags that mapBindings used to locate these views.
        this.addRemovePassengersView.setTag(null);
        this.sheetView.setTag(null);
        this.pickupView.setTag(null);
        this.dropoffView.setTag(null);
        this.iconView.setTag(null);
        this.ivSwapAddresses.setTag(null);
        this.llPickupDropoffMain.setTag(null);
        this.llSetOnMap.setTag(null);
        this.originConfirmButton.setTag(null);
        this.rlDescribeDestination.setTag(null);
        this.rlDescribeOrigin.setTag(null);
        this.rlReadOnlyDestinationAddress.setTag(null);
        this.rlReadOnlyOriginAddress.setTag(null);
        this.rvAddressSuggestions.setTag(null);
        this.etDestinationAddress.setTag(null);
        this.originText.setTag(null);
        this.titleView.setTag(null);
        this.etOriginAddress.setTag(null);
        this.currentLocationView.setTag(null);
        this.pickupTitleView.setTag(null);
        this.tvTitle.setTag(null);
        this.readOnlyDestinationView.setTag(null);
        this.currentLocationSubtitleView.setTag(null);
        // Stores this binding on the root view so it can later be retrieved from that view.
        setRootTag(root);
        // Schedules the first full bind; until it runs, every view keeps the values it was
        // inflated with.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assignment replaces the bits rather than ORing them in. 0x10 alone is
                // enough, because it is part of every mask executeBindings tests: 0x19, 0x16,
                // 0x11, 0x10 and 0x14.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit counts, including those set by observer callbacks that have not been bound
            // yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids 1 and 5 are the same ids the two setters pass to notifyPropertyChanged. An unknown
        // id changes nothing and returns false.
        boolean variableSet = true;
        if (1 == variableId) {
            setViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel>) variable);
        }
        else if (5 == variableId) {
            setDestinationViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ActionButtonsViewModel>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel> ViewModel) {
        // Moves slot 0's observer from the previous LiveData to this one, and null just removes
        // it. New values then reach onViewModelLiveDataChanged, but LiveData is only observed once
        // a lifecycle owner is set on the binding.
        updateLiveDataRegistration(0, (androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel>) ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x1 triggers both the 0x19 address pass and the 0x11 hand-off to
            // addRemovePassengersView.
            mDirtyFlags |= 0x1L;
        }
        // Id 1 matches setVariable's id for this variable, so anyone observing the binding's
        // properties sees the change.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setDestinationViewModel(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ActionButtonsViewModel> DestinationViewModel) {
        // Slot 2 watches this LiveData. Slot 1 will watch the value it holds once executeBindings
        // runs the 0x16 block.
        updateLiveDataRegistration(2, (androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ActionButtonsViewModel>) DestinationViewModel);
        this.destinationViewModel = DestinationViewModel;
        synchronized(this) {
            // 0x4 reaches both the 0x16 registration block and the 0x14 hand-off to
            // originConfirmButton.
            mDirtyFlags |= 0x4L;
        }
        // Id 5 matches setVariable's id for this variable.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the viewModel LiveData, 1 is the ActionButtonsViewModel value, 2 is the
        // destinationViewModel LiveData and 3 is the AddressesViewModel value. Returning true
        // makes the base class schedule a rebind, and false ignores the event.
        switch (localFieldId) {
            case 0 :
                return onViewModelLiveDataChanged((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel>) object, fieldId);
            case 1 :
                return onDestinationViewModelChanged((via.rider.viewmodel.ActionButtonsViewModel) object, fieldId);
            case 2 :
                return onDestinationLiveDataChanged((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ActionButtonsViewModel>) object, fieldId);
            case 3 :
                return onViewModelChanged((via.rider.viewmodel.AddressesViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onViewModelLiveDataChanged(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel> ViewModelLiveData, int fieldId) {
        // LiveData observers report with field id 0, so any new value sets 0x1 and reruns the
        // address pass.
        switch (fieldId) {
            case 0 :
            {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onViewModelChanged(via.rider.viewmodel.AddressesViewModel ViewModel, int fieldId) {
        // Field id 0 means all properties changed. A notification for a single property has
        // another id, falls through and returns false, so only whole-object change notifications
        // refresh the views.
        switch (fieldId) {
            case 0 :
            {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * A new value in destinationViewModel sets 0x4, which re-registers slot 1 and hands the
     * LiveData to originConfirmButton again.
     */
    private boolean onDestinationLiveDataChanged(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.ActionButtonsViewModel> DestinationLiveData, int fieldId) {
        switch (fieldId) {
            case 0 :
            {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Sets 0x2, which only reaches the 0x16 re-registration block. originConfirmButton is rebound
     * only on 0x4 or 0x10.
     */
    private boolean onDestinationViewModelChanged(via.rider.viewmodel.ActionButtonsViewModel DestinationViewModel, int fieldId) {
        switch (fieldId) {
            case 0 :
            {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The bits are read and reset in one locked step. A change that arrives while the views
        // are being written sets new bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each field is read once, so the whole pass works with the same LiveData objects even if
        // a setter replaces them meanwhile.
        MutableLiveData<AddressesViewModel> viewModelLiveData = viewModel;
        MutableLiveData<ActionButtonsViewModel> destinationLiveData = destinationViewModel;
        // These defaults are what the views receive when the LiveData or its value is null:
        // visibility 0 (View.VISIBLE), null text, lists and listeners, and false flags.
        int currentLocationVisibility = 0;
        int originInputVisibility = 0;
        String originTextValue = null;
        String pickupTitle = null;
        int originTextVisibility = 0;
        String originInputText = null;
        int destinationInputVisibility = 0;
        boolean dropoffSelected = false;
        int dropoffVisibility = 0;
        List<SerializableSuggestion> suggestions = null;
        boolean originInputFocused = false;
        SheetClickListener sheetListener = null;
        PickupClickListener pickupListener = null;
        DropoffClickListener dropoffListener = null;
        boolean pickupSelected = false;
        SearchClickListener searchListener = null;
        DestinationTextListener destinationTextWatcher = null;
        boolean dropoffMode = false;
        OriginTextListener originTextWatcher = null;
        ClearClickListener clearListener = null;
        AddressClickListener addressListener = null;
        boolean favoriteClickable = false;
        String pickupName = null;
        boolean destinationInputFocused = false;
        int iconResource = 0;
        String destinationInputText = null;
        FavoriteClickListener favoriteListener = null;
        int pickupVisibility = 0;
        int arrowVisibility = 0;
        String currentLocationText = null;
        String readOnlyDestinationText = null;
        ArrowClickListener arrowListener = null;
        boolean clearClickable = false;
        Drawable favoriteBackground = null;
        Drawable clearBackground = null;
        Drawable searchBackground = null;

        // 0x19 is 0x1 (the viewModel LiveData was swapped or its value replaced), plus 0x8 (the
        // held AddressesViewModel notified a change), plus 0x10 (full bind).
        if ((dirtyFlags & 0x19L) != 0) {
            // read viewModel.getValue()
            AddressesViewModel value = null;
            if (viewModelLiveData != null) {
                value = viewModelLiveData.getValue();
            }
            // Moves slot 3's observer to the value held now, so notifications from a replaced
            // AddressesViewModel stop arriving; a null value just unregisters it.
            updateRegistration(3, value);
            if (value != null) {
                currentLocationVisibility = value.getOriginAddressVisibility();
                originInputVisibility = value.getOriginInputAddressVisibility();
                originTextValue = value.getDestinationAddressText();
                pickupTitle = value.getPickupLocationTitle();
                originTextVisibility = value.getDestinationAddressVisibility();
                originInputText = value.getOriginAddressInputText();
                destinationInputVisibility = value.getDestinationInputAddressVisibility();
                dropoffSelected = value.isEditingDestination();
                dropoffVisibility = value.getOriginEditVisibility();
                suggestions = value.destinationAddressSuggestions();
                originInputFocused = value.isEditingOrigin();
                // Each listener is created once and reused. Inside this branch value is non-null,
                // so setValue re-points the listener and returns that same object.
                if (sheetClickListener == null) {
                    sheetClickListener = new SheetClickListener();
                }
                sheetListener = sheetClickListener.setValue(value);
                if (pickupClickListener == null) {
                    pickupClickListener = new PickupClickListener();
                }
                pickupListener = pickupClickListener.setValue(value);
                if (dropoffClickListener == null) {
                    dropoffClickListener = new DropoffClickListener();
                }
                dropoffListener = dropoffClickListener.setValue(value);
                // pickupSelected and originInputFocused both come from isEditingOrigin, just as
                // dropoffSelected and destinationInputFocused both come from isEditingDestination.
                // One of each pair picks a border and the other drives focus.
                pickupSelected = value.isEditingOrigin();
                if (searchClickListener == null) {
                    searchClickListener = new SearchClickListener();
                }
                searchListener = searchClickListener.setValue(value);
                if (destinationTextListener == null) {
                    destinationTextListener = new DestinationTextListener();
                }
                destinationTextWatcher = destinationTextListener.setValue(value);
                dropoffMode = value.isLookingForAddress();
                if (originTextListener == null) {
                    originTextListener = new OriginTextListener();
                }
                originTextWatcher = originTextListener.setValue(value);
                if (clearClickListener == null) {
                    clearClickListener = new ClearClickListener();
                }
                clearListener = clearClickListener.setValue(value);
                if (addressClickListener == null) {
                    addressClickListener = new AddressClickListener();
                }
                addressListener = addressClickListener.setValue(value);
                // This flag gates clicks on rlDescribeDestination. clearClickable, read from
                // isOriginAutoCompleteRequesting, plays the same role for rlDescribeOrigin.
                favoriteClickable = value.isDestinationAutoCompleteRequesting();
                pickupName = value.getTitleText();
                destinationInputFocused = value.isEditingDestination();
                iconResource = value.getSetOnMapDropoffIconRes();
                destinationInputText = value.getDestinationAddressInputText();
                if (favoriteClickListener == null) {
                    favoriteClickListener = new FavoriteClickListener();
                }
                favoriteListener = favoriteClickListener.setValue(value);
                pickupVisibility = value.getDestinationEditVisibility();
                arrowVisibility = value.getSwapAddressVisibility();
                currentLocationText = value.getOriginAddressText();
                readOnlyDestinationText = value.getReadOnlyDestinationAddressText();
                if (arrowClickListener == null) {
                    arrowClickListener = new ArrowClickListener();
                }
                arrowListener = arrowClickListener.setValue(value);
                clearClickable = value.isOriginAutoCompleteRequesting();
            }

            if ((dirtyFlags & 0x19L) != 0) {
                if (dropoffSelected) {
                    dirtyFlags |= 0x100L;
                }
                else {
                    dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x19L) != 0) {
                if (pickupSelected) {
                    dirtyFlags |= 0x400L;
                }
                else {
                    dirtyFlags |= 0x200L;
                }
            }
            if ((dirtyFlags & 0x19L) != 0) {
                if (dropoffMode) {
                    dirtyFlags |= 0x40L;
                }
                else {
                    dirtyFlags |= 0x20L;
                }
            }
            // Drawables are resolved on every 0x19 pass, even with a null value, where all three
            // flags stay false. Then rlDescribeDestination and rlDescribeOrigin get
            // grey_background and rlReadOnlyDestinationAddress gets pickup_colored_border. With
            // isLookingForAddress true, the last switches to dropoff_colored_border.
            favoriteBackground = AppCompatResources.getDrawable(rlDescribeDestination.getContext(),
                    dropoffSelected ? R.drawable.dropoff_colored_border : R.drawable.grey_background);
            Context clearViewContext = rlDescribeOrigin.getContext();
            clearBackground = pickupSelected
                    ? AppCompatResources.getDrawable(clearViewContext, R.drawable.pickup_colored_border)
                    : AppCompatResources.getDrawable(clearViewContext, R.drawable.grey_background);
            searchBackground = AppCompatResources.getDrawable(rlReadOnlyDestinationAddress.getContext(),
                    dropoffMode ? R.drawable.dropoff_colored_border : R.drawable.pickup_colored_border);
        }
        // 0x16 is 0x2, plus 0x4, plus 0x10. A new value object or a swapped LiveData re-points
        // slot 1's observer; the value is not written into any view here.
        if ((dirtyFlags & 0x16L) != 0) {
            // read destinationViewModel.getValue()
            ActionButtonsViewModel destinationValue = null;
            if (destinationLiveData != null) {
                destinationValue = destinationLiveData.getValue();
            }
            // A null value just removes the observer. Otherwise later notifications from this
            // value reach onDestinationViewModelChanged.
            updateRegistration(1, destinationValue);
        }

        // addRemovePassengersView gets the LiveData itself, so it is re-set only when the LiveData is
        // swapped (0x1) or on a full bind. Changes to the value do not reach this line.
        if ((dirtyFlags & 0x11L) != 0) {
                    this.addRemovePassengersView.setViewModel(viewModelLiveData);
        }
        if ((dirtyFlags & 0x10L) != 0) {
                    // Registered only on a full bind, so each child view gets its inverse listener
                    // once rather than on every pass.
                    mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.addRemovePassengersView, originBindingListener);
                    mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.originConfirmButton, destinationBindingListener);
        }
        // Every address view is rebound together on any 0x19 change. titleView and tvTitle
        // both show pickupName, and currentLocationView and currentLocationSubtitleView both show
        // currentLocationText.
        if ((dirtyFlags & 0x19L) != 0) {
                    // With a null AddressesViewModel every listener local is null, so a pass after
                    // the value is cleared also removes these click handlers.
                    this.sheetView.setOnClickListener(sheetListener);
                    this.pickupView.setOnClickListener(pickupListener);
                    // pickupView takes getDestinationEditVisibility, while dropoffView takes
                    // getOriginEditVisibility.
                    this.pickupView.setVisibility(pickupVisibility);
                    this.dropoffView.setOnClickListener(dropoffListener);
                    this.dropoffView.setVisibility(dropoffVisibility);
                    BindingAdapters.bindImageResource(this.iconView, iconResource);
                    this.ivSwapAddresses.setOnClickListener(arrowListener);
                    this.ivSwapAddresses.setVisibility(arrowVisibility);
                    this.llSetOnMap.setOnClickListener(addressListener);
                    ViewBindingAdapter.setBackground(this.rlDescribeDestination, favoriteBackground);
                    // setOnClick also applies favoriteClickable, so a false flag leaves
                    // rlDescribeDestination unclickable even though it has a listener.
                    ViewBindingAdapter.setOnClick(this.rlDescribeDestination, favoriteListener, favoriteClickable);
                    ViewBindingAdapter.setBackground(this.rlDescribeOrigin, clearBackground);
                    ViewBindingAdapter.setOnClick(this.rlDescribeOrigin, clearListener, clearClickable);
                    ViewBindingAdapter.setBackground(this.rlReadOnlyDestinationAddress, searchBackground);
                    // Unlike the two describe views, this view gets a plain listener with no
                    // clickable flag.
                    this.rlReadOnlyDestinationAddress.setOnClickListener(searchListener);
                    // rlReadOnlyOriginAddress shares clearListener with rlDescribeOrigin but is not gated by
                    // clearClickable.
                    this.rlReadOnlyOriginAddress.setOnClickListener(clearListener);
                    BindingAdapters.bindRecyclerViewItems(this.rvAddressSuggestions, suggestions);
                    this.etDestinationAddress.setVisibility(destinationInputVisibility);
                    BindingAdapters.bindInputText(this.etDestinationAddress, destinationInputText);
                    BindingAdapters.requestFocusIfNeeded(this.etDestinationAddress, destinationInputFocused);
                    // Only onTextChanged is supplied, so one watcher is installed. The adapter
                    // removes the watcher it added on the previous pass, so rebinds do not stack
                    // watchers, and a null listener leaves the field with none.
                    TextViewBindingAdapter.setTextWatcher(this.etDestinationAddress, (TextViewBindingAdapter.BeforeTextChanged) null, destinationTextWatcher, (TextViewBindingAdapter.AfterTextChanged) null, (InverseBindingListener) null);
                    // originText is filled from getDestinationAddressText and shown according to
                    // getDestinationAddressVisibility.
                    TextViewBindingAdapter.setText(this.originText, originTextValue);
                    this.originText.setVisibility(originTextVisibility);
                    TextViewBindingAdapter.setText(this.titleView, pickupName);
                    this.etOriginAddress.setVisibility(originInputVisibility);
                    BindingAdapters.bindInputText(this.etOriginAddress, originInputText);
                    BindingAdapters.requestFocusIfNeeded(this.etOriginAddress, originInputFocused);
                    TextViewBindingAdapter.setTextWatcher(this.etOriginAddress, (TextViewBindingAdapter.BeforeTextChanged) null, originTextWatcher, (TextViewBindingAdapter.AfterTextChanged) null, (InverseBindingListener) null);
                    TextViewBindingAdapter.setText(this.currentLocationView, currentLocationText);
                    this.currentLocationView.setVisibility(currentLocationVisibility);
                    TextViewBindingAdapter.setText(this.pickupTitleView, pickupTitle);
                    TextViewBindingAdapter.setText(this.tvTitle, pickupName);
                    TextViewBindingAdapter.setText(this.readOnlyDestinationView, readOnlyDestinationText);
                    TextViewBindingAdapter.setText(this.currentLocationSubtitleView, currentLocationText);
        }
        // 0x14 = 0x4 | 0x10. originConfirmButton is given the LiveData only when it is swapped or on
        // a full bind.
        if ((dirtyFlags & 0x14L) != 0) {
                    this.originConfirmButton.setViewModel(destinationLiveData);
        }
    }
    // Listener Stub Implementations

    public static class PickupClickListener implements android.view.View.OnClickListener{
        private via.rider.viewmodel.AddressesViewModel value;
        /**
         * Returns this for a non-null value and null otherwise. The result can go straight to
         * setOnClickListener, so the handler is detached when there is no view model. Every
         * listener class below follows the same rule.
         */
        public PickupClickListener setValue(via.rider.viewmodel.AddressesViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // Attached to pickupView, and forwards clicks to onClearDestinationClick. value is
            // non-null whenever the listener is attached, because a setValue(null) pass also
            // detaches it.
            this.value.onClearDestinationClick(view); 
        }
    }
    /**
     * Attached to dropoffView, and forwards clicks to onClearOriginClick.
     */
    public static class DropoffClickListener implements android.view.View.OnClickListener{
        private via.rider.viewmodel.AddressesViewModel value;
        public DropoffClickListener setValue(via.rider.viewmodel.AddressesViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            this.value.onClearOriginClick(view); 
        }
    }
    /**
     * Attached to both rlDescribeOrigin and rlReadOnlyOriginAddress, and forwards clicks to onOriginAddressClick.
     */
    public static class ClearClickListener implements android.view.View.OnClickListener{
        private via.rider.viewmodel.AddressesViewModel value;
        public ClearClickListener setValue(via.rider.viewmodel.AddressesViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            this.value.onOriginAddressClick(view); 
        }
    }
    /**
     * Attached to llSetOnMap, and forwards clicks to onSetOnMapClick.
     */
    public static class AddressClickListener implements android.view.View.OnClickListener{
        private via.rider.viewmodel.AddressesViewModel value;
        public AddressClickListener setValue(via.rider.viewmodel.AddressesViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            this.value.onSetOnMapClick(view); 
        }
    }
    /**
     * Attached to rlDescribeDestination, and forwards clicks to onDestinationAddressClick.
     */
    public static class FavoriteClickListener implements android.view.View.OnClickListener{
        private via.rider.viewmodel.AddressesViewModel value;
        public FavoriteClickListener setValue(via.rider.viewmodel.AddressesViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            this.value.onDestinationAddressClick(view); 
        }
    }
    /**
     * Attached to ivSwapAddresses, and forwards clicks to onSwapClick.
     */
    public static class ArrowClickListener implements android.view.View.OnClickListener{
        private via.rider.viewmodel.AddressesViewModel value;
        public ArrowClickListener setValue(via.rider.viewmodel.AddressesViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            this.value.onSwapClick(view); 
        }
    }
    /**
     * Attached to rlReadOnlyDestinationAddress, and forwards clicks to onSearchDestinationClick.
     */
    public static class SearchClickListener implements android.view.View.OnClickListener{
        private via.rider.viewmodel.AddressesViewModel value;
        public SearchClickListener setValue(via.rider.viewmodel.AddressesViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            this.value.onSearchDestinationClick(view); 
        }
    }
    /**
     * Attached to sheetView, and forwards clicks to onExpandAddressViewClick.
     */
    public static class SheetClickListener implements android.view.View.OnClickListener{
        private via.rider.viewmodel.AddressesViewModel value;
        public SheetClickListener setValue(via.rider.viewmodel.AddressesViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            this.value.onExpandAddressViewClick(view); 
        }
    }
    /**
     * Installed on etOriginAddress, and forwards each edit to onOriginTextChanged with TextWatcher's
     * start, before and count arguments.
     */
    public static class OriginTextListener implements androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged{
        private via.rider.viewmodel.AddressesViewModel value;
        public OriginTextListener setValue(via.rider.viewmodel.AddressesViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onTextChanged(java.lang.CharSequence text, int start, int before, int count) {
            this.value.onOriginTextChanged(text, start, before, count); 
        }
    }
    /**
     * Installed on etDestinationAddress, and forwards each edit to onDestinationTextChanged.
     */
    public static class DestinationTextListener implements androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged{
        private via.rider.viewmodel.AddressesViewModel value;
        public DestinationTextListener setValue(via.rider.viewmodel.AddressesViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onTextChanged(java.lang.CharSequence text, int start, int before, int count) {
            this.value.onDestinationTextChanged(text, start, before, count); 
        }
    }
}
