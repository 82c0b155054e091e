/*
 * Keeps the passenger counter row in step with an AddressesViewModel held in a MutableLiveData.
 * The binding observes the LiveData in slot 0 and the view model it currently holds in slot 1. A
 * change in either sets a dirty bit and requests a rebind, and each rebind rereads every value
 * from the current view model. Until setViewModel hands over a holder with a value, the views keep
 * what the layout gave them.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import hannover.rider.R;
import via.rider.components.CustomTextView;
import via.rider.viewmodel.AddressesViewModel;

/**
 * Binds add_remove_passengers_layout to the AddressesViewModel LiveData (variable 1): the passenger
 * count, the add/remove buttons (icon, enabled state, talkback, click) and the progress shown while
 * the passenger types load.
 */
public class AddRemovePassengersLayoutBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        // Slots 1 to 4 of the bindings array. Slot 0 is the root view, which is why mapBindings is
        // asked for 5 slots.
        viewIdMap.put(R.id.ivRemovePassenger, 1);
        viewIdMap.put(R.id.tvPassengersCount, 2);
        viewIdMap.put(R.id.pbPassengers, 3);
        viewIdMap.put(R.id.ivAddPassenger, 4);
    }

    @NonNull
    public final ImageView ivRemovePassenger;
    @NonNull
    public final CustomTextView tvPassengersCount;
    @NonNull
    public final ProgressBar pbPassengers;
    @NonNull
    public final ImageView ivAddPassenger;

    @Nullable
    private MutableLiveData<AddressesViewModel> viewModel;

    /** 0x1 the LiveData, 0x2 its value, 0x4 a full rebind. */
    private long dirtyFlags = -1;

    public AddRemovePassengersLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, viewIdMap));
    }

    private AddRemovePassengersLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 the LiveData, slot 1 the view model it holds.
        super(bindingComponent, root, 2);
        this.ivRemovePassenger = (ImageView) bindings[1];
        this.tvPassengersCount = (CustomTextView) bindings[2];
        this.pbPassengers = (ProgressBar) bindings[3];
        this.ivAddPassenger = (ImageView) bindings[4];
        // Clears the root's layout tag before setRootTag tags the root with this binding.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so any earlier bits are replaced. executeBindings treats
            // every bit the same and rebinds everything anyway.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only id 1 is accepted. An object that is not a MutableLiveData fails at this cast with
        // ClassCastException.
        if (variableId == 1) {
            setViewModel((MutableLiveData<AddressesViewModel>) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModel) {
        // Moves the LiveData observation in slot 0 to the new holder and drops the old one. A null
        // holder leaves slot 0 unobserved.
        updateLiveDataRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Nullable
    public MutableLiveData<AddressesViewModel> getViewModel() {
        return viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field id 0 means the whole observed object changed. Slot 0 maps to bit 0x1 and slot 1 to
        // bit 0x2; any other slot or field is ignored.
        if ((localFieldId == 0 || localFieldId == 1) && fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= localFieldId == 0 ? 0x1L : 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
        AddressesViewModel value = viewModel != null ? viewModel.getValue() : null;
        // Re-registers slot 1 on the value read now. When the LiveData is given a new view model,
        // the observation moves from the old one to the new one.
        updateRegistration(1, value);
        if (value == null) {
            return;
        }
        tvPassengersCount.setText(value.readMinPassengersCount());

        boolean canRemove = value.canRemovePassenger();
        ivRemovePassenger.setImageResource(value.getRemovePassengerStateResId());
        ivRemovePassenger.setEnabled(canRemove);
        ivRemovePassenger.setContentDescription(value.getRemovePassengerTalkback());
        // A disabled button gets no listener. setClickable comes after setOnClickListener because
        // setting a listener makes the view clickable again.
        ivRemovePassenger.setOnClickListener(canRemove ? value::onRemovePassengerClick : null);
        ivRemovePassenger.setClickable(canRemove);

        boolean canAdd = value.isAddPassengerEnabled();
        ivAddPassenger.setImageResource(value.getAddPassengerIconRes());
        ivAddPassenger.setEnabled(canAdd);
        ivAddPassenger.setContentDescription(value.getAddPassengerTalkback());
        ivAddPassenger.setOnClickListener(canAdd ? value::onAddPassengerClick : null);
        ivAddPassenger.setClickable(canAdd);

        pbPassengers.setVisibility(value.getAddRemovePassengerProgressVisibility());
        // The count and the progress bar share one spot. Progress VISIBLE hides the count as
        // INVISIBLE, which keeps its space; progress GONE or INVISIBLE shows the count.
        tvPassengersCount.setVisibility(pbPassengers.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }
}
