/*
 * Keeps the origin confirm button in step with an ActionButtonsViewModel held in LiveData.
 * setViewModel or setVariable(5, ...) observes the LiveData in local slot 0 and marks it dirty,
 * and onFieldChange turns a change of the LiveData or of the model it holds into a dirty bit.
 * executeBindings then reads the current model, observes it in slot 1 and copies its primary text,
 * enabled and clickable states and its click handler onto the button.
 */
package via.rider.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import hannover.rider.R;
import via.rider.components.CustomButton;
import via.rider.viewmodel.ActionButtonsViewModel;

/**
 * Binds origin_confirm_button_layout to the ActionButtonsViewModel LiveData (variable 5, as the
 * sheet's binding passes it): the button shows the primary action's text and enabled state and
 * sends its click to the primary action.
 */
public class OriginConfirmButtonLayoutBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        // Index 1 in the bindings array that mapBindings fills; index 0 is the root, which is why
        // two slots are mapped.
        viewIdMap.put(R.id.btnConfirmOrigin, 1);
    }

    @NonNull
    public final CustomButton btnConfirmOrigin;

    @Nullable
    private MutableLiveData<ActionButtonsViewModel> viewModel;

    /** 0x1 the LiveData, 0x2 its value, 0x4 a full rebind. */
    private long dirtyFlags = -1;

    public OriginConfirmButtonLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, viewIdMap));
    }

    private OriginConfirmButtonLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 the LiveData, slot 1 the view model it holds.
        super(bindingComponent, root, 2);
        this.btnConfirmOrigin = (CustomButton) bindings[1];
        // The root's tag is cleared before setRootTag stores this binding on the root view.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment, not OR: older bits are replaced by the full-rebind bit, since
            // executeBindings rebinds everything anyway.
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
        if (variableId == 5) {
            setViewModel((MutableLiveData<ActionButtonsViewModel>) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(@Nullable MutableLiveData<ActionButtonsViewModel> viewModel) {
        // Registering before storing moves the observer from the old LiveData to the new one; a
        // null LiveData only removes it, and the next executeBindings finds no model and leaves
        // the button as it was.
        updateLiveDataRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Nullable
    public MutableLiveData<ActionButtonsViewModel> getViewModel() {
        return viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // fieldId 0 means the whole observed object changed. Example: the LiveData posts a new
        // model, slot 0 fires and bit 0x1 is set; returning true has the base class schedule a
        // rebind.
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
        ActionButtonsViewModel value = viewModel != null ? viewModel.getValue() : null;
        // Moves the slot 1 observer onto the model now held, so changes it reports reach
        // onFieldChange; a null model drops that observer.
        updateRegistration(1, value);
        if (value == null) {
            return;
        }
        btnConfirmOrigin.setText(value.getFirstText());
        btnConfirmOrigin.setEnabled(value.isFirstEnabled());
        // The method reference captures this model, so the listener is replaced on each rebind and
        // clicks go to whichever model was current then.
        btnConfirmOrigin.setOnClickListener(value::onPrimaryClick);
        // Must follow setOnClickListener: Android's View makes a view clickable when it gets a
        // listener, which would override a false from isFirstClickable.
        btnConfirmOrigin.setClickable(value.isFirstClickable());
    }
}
