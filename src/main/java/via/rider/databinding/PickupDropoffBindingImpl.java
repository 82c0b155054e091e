/*
 * Binds the address bubble's root, title and subtitle to an IdleAddressBubbleViewModel held in
 * LiveData. setViewModel or setVariable(3, ...) observes the LiveData in local slot 0, and
 * onFieldChange marks which of the two slots changed so the next pass rebinds. executeBindings
 * observes the held model in slot 1 and copies its label, address and address colour onto the two
 * text views. The click handler is set once in the constructor and looks the model up only when a
 * click arrives.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import hannover.rider.R;

import via.rider.components.CustomTextView;
import via.rider.viewmodel.IdleAddressBubbleViewModel;

/**
 * The binding of pickup_dropoff_floating_bubble_layout (PickupDropoffFloatingBubble), laid out as
 * the data-binding compiler writes it: the bubble's title is the view model's location label, its
 * subtitle the address, in the address colour; a click on the bubble goes to the view model.
 */
public class PickupDropoffBindingImpl extends PickupDropoffBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.tvBubbleTitle, 1);
        viewIdMap.put(R.id.tvBubbleSubtitle, 2);
    }

    /** Bit 0x1: the LiveData changed, 0x2: the model it holds changed, 0x4: a full rebind. */
    private long dirtyFlags = -1;

    public PickupDropoffBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three binding slots: index 0 is the root LinearLayout, 1 and 2 the title and subtitle
        // from viewIdMap.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includedLayouts, viewIdMap));
    }

    private PickupDropoffBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local observer slots: 0 for the LiveData, 1 for the model it holds.
        super(bindingComponent, root, 2
                , (LinearLayout) bindings[0]
                , (CustomTextView) bindings[1]
                , (CustomTextView) bindings[2]
        );
        this.rootLayout.setTag(null);
        this.rootLayout.setOnClickListener(view -> {
            // Reading the value at click time means the listener never needs rebinding; with no
            // LiveData or no value the click is ignored.
            IdleAddressBubbleViewModel bubble = viewModel != null ? viewModel.getValue() : null;
            if (bubble != null) {
                bubble.onAddressBubbleClick(view);
            }
        });
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only whole-object changes (fieldId 0) of slot 0 or slot 1 count; any other pair returns
        // false and schedules nothing.
        if (fieldId != 0 || (localFieldId != 0 && localFieldId != 1)) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= localFieldId == 0 ? 0x1L : 0x2L;
        }
        return true;
    }

    @Override
    public void setViewModel(@Nullable MutableLiveData<IdleAddressBubbleViewModel> ViewModel) {
        updateLiveDataRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // 3 is the same id setVariable accepts for this variable.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
        IdleAddressBubbleViewModel bubble = viewModel != null ? viewModel.getValue() : null;
        // A null model removes the slot 1 observer, and the views keep whatever the last non-null
        // model set.
        updateRegistration(1, bubble);
        if (bubble != null) {
            titleView.setText(bubble.getLocationLabel());
            subtitleView.setText(bubble.getAddressText());
            // getAddressTextColor goes through Context.getColor, so it must be a colour resource
            // id, not a colour value; an unknown id throws Resources.NotFoundException.
            subtitleView.setTextColor(subtitleView.getContext().getColor(bubble.getAddressTextColor()));
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (3 == variableId) {
            setViewModel((MutableLiveData<IdleAddressBubbleViewModel>) variable);
            return true;
        }
        return false;
    }
}
