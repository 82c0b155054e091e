/*
 * Keeps the map toolbar's buttons in step with a ToolbarViewModel held in a MutableLiveData. Click
 * listeners are attached once, in the constructor, and look up the holder's current value at click
 * time. They therefore follow any later setViewModel without being set again, and do nothing while
 * there is no value. A change of the holder or of its value sets the single dirty bit and requests
 * a rebind; executeBindings then rereads every visibility and the WAV icon from the current value.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import hannover.rider.R;
import via.rider.components.ProfilePaymentView;
import via.rider.viewmodel.ToolbarViewModel;

/**
 * Binding of the map toolbar (R.layout.layout_map_toolbar, ToolbarViewNew): its views by id, and
 * the toolbar view model held as LiveData. Each new value of the view model sets the buttons'
 * visibilities and the WAV icon; the buttons' clicks go to the view model.
 */
public class MapToolbarBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * These are slots 1 to 10 of the bindings array, and the root RelativeLayout takes slot 0,
     * which gives the 11 slots asked of mapBindings. profilePaymentView and the in-ride views are
     * only looked up; nothing in this binding writes to them.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.menuIcon, 1);
        sViewsWithIds.put(R.id.toolbarBadge, 2);
        sViewsWithIds.put(R.id.cancelProposalButton, 3);
        sViewsWithIds.put(R.id.closeAddressSuggestionsButton, 4);
        sViewsWithIds.put(R.id.profilePaymentView, 5);
        sViewsWithIds.put(R.id.wavButton, 6);
        sViewsWithIds.put(R.id.inRideView, 7);
        sViewsWithIds.put(R.id.inRideDoIcon, 8);
        sViewsWithIds.put(R.id.inRideHeaderText, 9);
        sViewsWithIds.put(R.id.inRideSubHeaderText, 10);
    }

    @NonNull
    public final ImageView menuIcon;
    @NonNull
    public final View toolbarBadge;
    @NonNull
    public final ImageView cancelProposalButton;
    @NonNull
    public final ImageView closeAddressSuggestionsButton;
    @NonNull
    public final ProfilePaymentView profilePaymentView;
    @NonNull
    public final ImageView wavButton;
    @NonNull
    public final LinearLayout inRideView;
    @NonNull
    public final ImageView inRideDoIcon;
    @NonNull
    public final TextView inRideHeaderText;
    @NonNull
    public final TextView inRideSubHeaderText;
    @NonNull
    private final RelativeLayout rootLayout;

    @Nullable
    private MutableLiveData<ToolbarViewModel> viewModelLiveData;

    /** Bit 0x1: the LiveData or its value changed; 0x2: rebind everything. */
    private long dirtyFlags = -1;

    public MapToolbarBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private MapToolbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed slot, slot 0, for the LiveData. The view model inside it is never
        // registered, so only a new value set on the LiveData triggers a rebind.
        super(bindingComponent, root, 1);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.menuIcon = (ImageView) bindings[1];
        this.toolbarBadge = (View) bindings[2];
        this.cancelProposalButton = (ImageView) bindings[3];
        this.closeAddressSuggestionsButton = (ImageView) bindings[4];
        this.profilePaymentView = (ProfilePaymentView) bindings[5];
        this.wavButton = (ImageView) bindings[6];
        this.inRideView = (LinearLayout) bindings[7];
        this.inRideDoIcon = (ImageView) bindings[8];
        this.inRideHeaderText = (TextView) bindings[9];
        this.inRideSubHeaderText = (TextView) bindings[10];
        this.rootLayout.setTag(null);
        this.menuIcon.setOnClickListener(v -> {
            ToolbarViewModel viewModel = currentViewModel();
            if (viewModel != null) {
                viewModel.onDrawerToggleClick(v);
            }
        });
        this.cancelProposalButton.setOnClickListener(v -> {
            ToolbarViewModel viewModel = currentViewModel();
            if (viewModel != null) {
                viewModel.onCancelClick(v);
            }
        });
        this.closeAddressSuggestionsButton.setOnClickListener(v -> {
            ToolbarViewModel viewModel = currentViewModel();
            if (viewModel != null) {
                viewModel.onBackClick(v);
            }
        });
        this.wavButton.setOnClickListener(v -> {
            ToolbarViewModel viewModel = currentViewModel();
            if (viewModel != null) {
                viewModel.onWavButtonClick(v);
            }
        });
        setRootTag(root);
        invalidateAll();
    }

    @Nullable
    private ToolbarViewModel currentViewModel() {
        return viewModelLiveData != null ? viewModelLiveData.getValue() : null;
    }

    /** The toolbar view model; the binding follows its LiveData while the screen lives. */
    public void setViewModel(@Nullable MutableLiveData<ToolbarViewModel> viewModel) {
        // When no lifecycle owner was set, falls back to the root view's context, so that the
        // LiveData registration below has an owner to observe under. A context that is not a
        // LifecycleOwner leaves the owner unset.
        if (getLifecycleOwner() == null && getRoot().getContext() instanceof LifecycleOwner) {
            setLifecycleOwner((LifecycleOwner) getRoot().getContext());
        }
        // Replaces the observation in slot 0 with one on the new holder; passing null stops
        // observing.
        updateLiveDataRegistration(0, viewModel);
        this.viewModelLiveData = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Nullable
    public MutableLiveData<ToolbarViewModel> getViewModel() {
        return viewModelLiveData;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment, not OR, so any earlier bits are replaced. Because executeBindings
            // ignores which bits are set, the result is the same full rebind.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Id 13 is the only variable. Any other id returns false, so the caller knows the variable
        // was not taken.
        if (13 == variableId) {
            setViewModel((MutableLiveData<ToolbarViewModel>) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field id 0 is a change of the whole LiveData value. With one slot, this is the only case
        // that marks the binding dirty.
        if (localFieldId == 0 && fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing before reading means that a change arriving during the pass sets the bit again
        // and schedules another pass.
        synchronized (this) {
            dirtyFlags = 0;
        }
        ToolbarViewModel viewModel = currentViewModel();
        // With no holder or no value, the views keep their current state; nothing is reset.
        if (viewModel == null) {
            return;
        }
        menuIcon.setVisibility(viewModel.getProposalVisibility());
        toolbarBadge.setVisibility(viewModel.getBadgeVisibility());
        cancelProposalButton.setVisibility(viewModel.getPrescheduleProposalVisibility());
        closeAddressSuggestionsButton.setVisibility(viewModel.getSetOnMapVisibility());
        wavButton.setVisibility(viewModel.getWavToggleVisibility());
        // A value of 0 means no icon resource, so the button keeps the image it already shows
        // rather than being cleared.
        if (viewModel.getWavToggleIcon() != 0) {
            wavButton.setImageResource(viewModel.getWavToggleIcon());
        }
    }
}
