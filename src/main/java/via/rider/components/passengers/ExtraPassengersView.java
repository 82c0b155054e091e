package via.rider.components.passengers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import hannover.rider.R;
import via.rider.activities.BaseMapActivity;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.entity.rider.PlusOneTypesInfo;
import via.rider.frontend.response.GetPassengersTypesResponse;
import via.rider.managers.PlusOneManager;
import via.rider.repository.FeatureToggleRepository;
import via.rider.statemachine.AppStateMachine;
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent;
import via.statemachine.Event;

/**
 * The extra-passengers step of the proposal drawer: one row per passenger type the server offers,
 * each with remove and add buttons. The counts are edited here and handed to PlusOneManager only
 * by commit. Next is enabled while at least one passenger is selected.
 */
public class ExtraPassengersView extends LinearLayout {

    private LinearLayout typesContainer;
    private View progress;
    private View backButton;
    @Nullable
    private BaseMapActivity activity;
    @Nullable
    private Observer<Void> heightChangeObserver;
    @Nullable
    private Observer<Boolean> enableNextButtonObserver;
    private boolean editable = true;
    private final List<PlusOneType> passengerTypes = new ArrayList<>();
    @Nullable
    private List<PlusOneType> itemTypes;

    public ExtraPassengersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_extra_passengers, this);
        typesContainer = findViewById(R.id.llExtraPassengersTypes);
        progress = findViewById(R.id.pbExtraPassengers);
        backButton = findViewById(R.id.btnExtraPassengersBack);
        backButton.setOnClickListener(v -> AppStateMachine.getInstance().dispatch(new Event.Builder(FlowTrackerPreviousStepEvent.class)));
    }

    public void setOnViewHeightChangeObserver(@Nullable Observer<Void> heightChangeObserver) {
        this.heightChangeObserver = heightChangeObserver;
    }

    public void setEnableNextButtonObserver(@Nullable Observer<Boolean> enableNextButtonObserver) {
        this.enableNextButtonObserver = enableNextButtonObserver;
    }

    /**
     * The activity shows the error dialog when the passenger types cannot be loaded.
     */
    public void setActivity(@Nullable BaseMapActivity activity) {
        this.activity = activity;
    }

    /**
     * Not editable, the rows only show the counts.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        renderRows();
    }

    /**
     * Loads the passenger types for a ride between the two points. Without both points there is
     * no ride to add passengers to, so nothing is loaded and Next stays disabled.
     */
    public void loadPassengerTypes(@Nullable LatLng pickupLatLng, @Nullable LatLng destinationLatLng) {
        if (pickupLatLng == null || destinationLatLng == null) {
            notifyNextEnabled(false);
            return;
        }
        loadPassengerTypes();
    }

    /** Loads the city's passenger types (the idle map's types sheet asks before a ride is set). */
    public void loadPassengerTypes() {
        progress.setVisibility(VISIBLE);
        notifyNextEnabled(false);
        PlusOneManager.getInstance().fetchPlusOneTypes(getContext(),
                this::onPassengerTypesLoaded,
                error -> {
                    progress.setVisibility(GONE);
                    if (activity != null && !activity.isFinishing()) {
                        activity.showErrorDialog(error, null);
                    }
                    notifyHeightChanged();
                });
    }

    /**
     * Shows or hides the step, with or without the back button to the previous step, its rows
     * editable or not.
     */
    public void showExtraPassengers(boolean show, boolean backButtonVisible, boolean editable) {
        setVisibility(show ? VISIBLE : GONE);
        setBackButtonVisible(backButtonVisible);
        setEditable(editable);
    }

    public void setBackButtonVisible(boolean visible) {
        backButton.setVisibility(visible ? VISIBLE : GONE);
        notifyHeightChanged();
    }

    /**
     * Shows the progress in place of the passenger rows, or the rows again.
     */
    public void setLoading(boolean isLoading) {
        progress.setVisibility(isLoading ? VISIBLE : GONE);
        typesContainer.setVisibility(isLoading ? GONE : VISIBLE);
        notifyHeightChanged();
    }

    /**
     * Hands the edited counts to PlusOneManager, which the booking requests read.
     */
    public void commit() {
        PlusOneManager.getInstance().setPlusOneTypes(new ArrayList<>(passengerTypes), itemTypes);
    }

    private void onPassengerTypesLoaded(GetPassengersTypesResponse response) {
        progress.setVisibility(GONE);
        typesContainer.setVisibility(VISIBLE);
        // A committed selection wins over the server's defaults, so reopening the step shows what
        // the rider chose before.
        PlusOneTypesInfo selected = PlusOneManager.getInstance().getSelectedPlusOneTypes();
        List<PlusOneType> source = selected != null && selected.getPlusOneTypesPassengers() != null
                ? selected.getPlusOneTypesPassengers() : response.getPlusOneTypePassengers();
        itemTypes = selected != null && selected.getPlusOneTypesItems() != null
                ? selected.getPlusOneTypesItems() : response.getPlusOneTypeItems();
        passengerTypes.clear();
        if (source != null) {
            for (PlusOneType type : source) {
                if (type != null) {
                    passengerTypes.add(type);
                }
            }
        }
        renderRows();
    }

    private void renderRows() {
        typesContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int count = PlusOneManager.countTypes(passengerTypes);
        boolean belowMaximum = count < new FeatureToggleRepository(getContext()).getMaxAllowedPassengersCount();
        for (int i = 0; i < passengerTypes.size(); i++) {
            final int index = i;
            PlusOneType type = passengerTypes.get(i);
            View row = inflater.inflate(R.layout.item_extra_passenger_type, typesContainer, false);
            ((TextView) row.findViewById(R.id.tvPassengerTypeTitle)).setText(type.getTitle());
            ((TextView) row.findViewById(R.id.tvPassengerTypeCount)).setText(String.valueOf(type.getCount()));
            View remove = row.findViewById(R.id.btnPassengerTypeRemove);
            View add = row.findViewById(R.id.btnPassengerTypeAdd);
            remove.setVisibility(editable ? VISIBLE : GONE);
            add.setVisibility(editable ? VISIBLE : GONE);
            remove.setEnabled(type.getCount() > 0);
            add.setEnabled(belowMaximum);
            remove.setOnClickListener(v -> changeCount(index, -1));
            add.setOnClickListener(v -> changeCount(index, 1));
            typesContainer.addView(row);
        }
        notifyNextEnabled(count > 0);
        notifyHeightChanged();
    }

    private void changeCount(int index, int delta) {
        PlusOneType type = passengerTypes.get(index);
        int count = Math.max(0, type.getCount() + delta);
        passengerTypes.set(index, new PlusOneType(type.getType(), type.getTitle(), count));
        renderRows();
    }

    private void notifyNextEnabled(boolean enabled) {
        if (enableNextButtonObserver != null) {
            enableNextButtonObserver.onChanged(enabled);
        }
    }

    private void notifyHeightChanged() {
        if (heightChangeObserver != null) {
            heightChangeObserver.onChanged(null);
        }
    }
}
