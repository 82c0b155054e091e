package via.rider.refactoring.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import hannover.rider.R;
import via.rider.callbacks.SheetCallback;
import via.rider.components.UserLockBottomSheetBehavior;
import via.rider.components.passengers.ExtraPassengersView;
import via.rider.viewmodel.AddressesViewModel;

/**
 * The idle map's address sheet: one bottom sheet that shows, one at a time, the pickup/dropoff
 * form ({@link PickupDropoffBottomSheetView}), the POI selection, the manual (whitelist)
 * selection or the change-passengers panel ({@link ViewType}). The sheet's state changes and slides
 * go to the shown view and to the registered callbacks (the toolbar follows them).
 */
public class AddressBottomView extends CoordinatorLayout {

    /** What the sheet shows. */
    public enum ViewType {
        PICKUP_DROPOFF,
        POI_SELECTION,
        MANUAL_SELECTION,
        CHANGE_PASSENGERS
    }

    private final LinearLayout sheet;
    private final UserLockBottomSheetBehavior<LinearLayout> behavior;
    private final PickupDropoffBottomSheetView pickupDropoffView;
    private final PoiSelectionView poiSelectionView;
    private final FrameLayout manualSelectionContainer;
    private final FrameLayout changePassengersContainer;
    private final ExtraPassengersView passengersView;
    private final List<SheetCallback> sheetCallbacks = new ArrayList<>();

    private ViewType currentViewType = ViewType.PICKUP_DROPOFF;
    private MutableLiveData<AddressesViewModel> viewModelLiveData;

    public AddressBottomView(@NonNull Context context) {
        this(context, null);
    }

    public AddressBottomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddressBottomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.address_bottom_view_layout, this, true);
        sheet = findViewById(R.id.llAddressBottomSheet);
        pickupDropoffView = findViewById(R.id.pickupDropoffBottomSheetView);
        poiSelectionView = findViewById(R.id.poiSelectionView);
        manualSelectionContainer = findViewById(R.id.flManualSelectionContainer);
        changePassengersContainer = findViewById(R.id.flChangePassengersContainer);
        // the passenger and item types sheet: the city's types counted, then confirmed (committed for the booking)
        passengersView = new ExtraPassengersView(context, null);
        Button done = new Button(context);
        done.setText(R.string.confirm);
        done.setOnClickListener(v -> {
            passengersView.commit();
            if (viewModelLiveData != null && viewModelLiveData.getValue() != null) viewModelLiveData.getValue().onPlusOneTypesDoneClick();
        });
        passengersView.setEnableNextButtonObserver(done::setEnabled);
        passengersView.addView(done);
        changePassengersContainer.addView(passengersView);

        behavior = new UserLockBottomSheetBehavior<>();
        behavior.setHideable(false);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        ((CoordinatorLayout.LayoutParams) sheet.getLayoutParams()).setBehavior(behavior);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (currentViewType == ViewType.PICKUP_DROPOFF) {
                    pickupDropoffView.onStateChanged(bottomSheet, newState);
                    // The form's rows follow the sheet's offset; a sheet fitted to its content (the search's rows grow only once
                    // it is expanded) settles without sliding to its end, so the rows get the settled sheet's offset.
                    if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        pickupDropoffView.onSlide(bottomSheet, newState == BottomSheetBehavior.STATE_EXPANDED ? 1f : 0f);
                    }
                }
                for (SheetCallback callback : new ArrayList<>(sheetCallbacks)) {
                    callback.onStateChanged(bottomSheet, newState);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                if (currentViewType == ViewType.PICKUP_DROPOFF) {
                    pickupDropoffView.onSlide(bottomSheet, slideOffset);
                }
                for (SheetCallback callback : new ArrayList<>(sheetCallbacks)) {
                    callback.onSlide(bottomSheet, slideOffset);
                }
            }
        });
        pickupDropoffView.setOnViewHeightChangeObserver(height -> {
            if (currentViewType == ViewType.PICKUP_DROPOFF && height != null && height > 0) {
                behavior.setPeekHeight(height);
            }
        });
        showViewType(ViewType.PICKUP_DROPOFF);
    }

    /** Also tells the callback about the sheet's state changes and slides. */
    public void addSheetCallback(@NonNull SheetCallback callback) {
        if (!sheetCallbacks.contains(callback)) {
            sheetCallbacks.add(callback);
        }
    }

    public void removeSheetCallback(@NonNull SheetCallback callback) {
        sheetCallbacks.remove(callback);
    }

    public void setViewModel(@Nullable MutableLiveData<AddressesViewModel> liveData) {
        if (viewModelLiveData == liveData || liveData == null) {
            viewModelLiveData = liveData;
            return;
        }
        viewModelLiveData = liveData;
        pickupDropoffView.setViewModel(liveData);
        poiSelectionView.setViewModel(liveData);
    }

    @Nullable
    public MutableLiveData<AddressesViewModel> getViewModelLiveData() {
        return viewModelLiveData;
    }

    /** Shows the view of the type in the sheet, hiding the others. */
    public void showViewType(@NonNull ViewType viewType) {
        currentViewType = viewType;
        pickupDropoffView.setVisibility(viewType == ViewType.PICKUP_DROPOFF ? VISIBLE : GONE);
        poiSelectionView.setVisibility(viewType == ViewType.POI_SELECTION ? VISIBLE : GONE);
        manualSelectionContainer.setVisibility(viewType == ViewType.MANUAL_SELECTION ? VISIBLE : GONE);
        changePassengersContainer.setVisibility(viewType == ViewType.CHANGE_PASSENGERS ? VISIBLE : GONE);
        if (viewType == ViewType.CHANGE_PASSENGERS) {
            passengersView.loadPassengerTypes();
        }
        if (viewType == ViewType.PICKUP_DROPOFF && viewModelLiveData != null) {
            // The sheet's height is known once its view model is bound.
            int peekHeight = pickupDropoffView.getBottomSheetPeekHeight();
            if (peekHeight > 0) {
                behavior.setPeekHeight(peekHeight);
            }
        } else if (viewType != ViewType.PICKUP_DROPOFF) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public ViewType getCurrentViewType() {
        return currentViewType;
    }

    /** Shows the view of the type and moves the sheet to the state (BottomSheetBehavior.STATE_*). */
    public void setBottomSheetState(int state, @NonNull ViewType viewType) {
        if (currentViewType != viewType) {
            showViewType(viewType);
        }
        AddressesViewModel model = viewModelLiveData != null ? viewModelLiveData.getValue() : null;
        if (state == BottomSheetBehavior.STATE_COLLAPSED && behavior.getState() == state && model != null && model.isBottomSheetHalfExpanded()) {
            // the sheet settled while the map was past the idle states (the proposals), which dropped the news: the idle state hears it now
            pickupDropoffView.onStateChanged(sheet, state);
        }
        if (viewType == ViewType.PICKUP_DROPOFF && getPeekHeight() > 0) {
            // the collapsed sheet shows as much as the map's buttons keep clear of
            behavior.setPeekHeight(getPeekHeight());
        }
        behavior.setState(state);
    }

    public int getBottomSheetState() {
        return behavior.getState();
    }

    /** The collapsed height of the sheet, which the map's buttons keep clear of. */
    public int getPeekHeight() {
        if (currentViewType == ViewType.PICKUP_DROPOFF) {
            return pickupDropoffView.getBottomSheetPeekHeight();
        }
        return behavior.getPeekHeight();
    }

    /** The screen is back: the greeting and texts of the form are refreshed. */
    public void onHostResume() {
        pickupDropoffView.refreshHeaderTitle();
    }

    public FrameLayout getManualSelectionContainer() {
        return manualSelectionContainer;
    }

    public FrameLayout getChangePassengersContainer() {
        return changePassengersContainer;
    }
}
