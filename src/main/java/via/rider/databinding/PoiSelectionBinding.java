/*
 * Holds the five views of the POI selection sheet and observes an AddressesViewModel LiveData.
 * setViewModel or setVariable(1, ...) registers that LiveData in the single local slot and
 * requests a rebind, and onFieldChange sets bit 0x1 when it changes. executeBindings reads nothing
 * from the model and only clears the dirty bits, so each change ends in a pass that touches no
 * view.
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
import via.rider.viewmodel.AddressesViewModel;

/**
 * Binds poi_selection_layout, the sheet that shows a selected point of interest (PoiSelectionView):
 * its container, title, description, identifier and link, and the AddressesViewModel LiveData the
 * sheet is bound to. The view fills the texts itself; the binding holds the views and the LiveData
 * (variable 1) and rebinds when it changes.
 */
public class PoiSelectionBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        // Indexes 1 to 5 in the bindings array; index 0 is the root, which is why mapBindings is
        // given six slots.
        viewIdMap.put(R.id.poiSelectionMain, 1);
        viewIdMap.put(R.id.tvTitle, 2);
        viewIdMap.put(R.id.tvDescription, 3);
        viewIdMap.put(R.id.tvPoiId, 4);
        viewIdMap.put(R.id.tvPoiLink, 5);
    }

    @NonNull
    public final LinearLayout poiSelectionMain;
    @NonNull
    public final CustomTextView tvTitle;
    @NonNull
    public final CustomTextView tvDescription;
    @NonNull
    public final CustomTextView tvPoiId;
    @NonNull
    public final CustomTextView tvPoiLink;

    @Nullable
    private MutableLiveData<AddressesViewModel> viewModel;

    /** 0x1 the LiveData changed, 0x2 a full rebind. */
    private long dirtyFlags = -1;

    public PoiSelectionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, viewIdMap));
    }

    private PoiSelectionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local slot, for the AddressesViewModel LiveData.
        super(bindingComponent, root, 1);
        this.poiSelectionMain = (LinearLayout) bindings[1];
        this.tvTitle = (CustomTextView) bindings[2];
        this.tvDescription = (CustomTextView) bindings[3];
        this.tvPoiId = (CustomTextView) bindings[4];
        this.tvPoiLink = (CustomTextView) bindings[5];
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs the bits; only the full-rebind bit is left.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == 1) {
            setViewModel((MutableLiveData<AddressesViewModel>) variable);
            return true;
        }
        // False tells the caller the id is not a variable of this layout.
        return false;
    }

    /** Observes the LiveData (slot 0) and rebinds. */
    public void setViewModel(@Nullable MutableLiveData<AddressesViewModel> viewModel) {
        // A new LiveData replaces the old one's observer in slot 0; a null LiveData only removes
        // it.
        updateLiveDataRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // 1 is the same id setVariable accepts.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Nullable
    public MutableLiveData<AddressesViewModel> getViewModel() {
        return viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only slot, and fieldId 0 means the whole LiveData value changed; returning
        // true has the base class schedule a rebind.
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
        // Clearing the flags ends the pending state, so hasPendingBindings turns false; no view is
        // touched here.
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
