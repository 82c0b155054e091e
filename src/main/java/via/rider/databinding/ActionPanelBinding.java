/*
 * Binds an ActionButtonsViewModel, held in a MutableLiveData, to a panel of two buttons with their
 * containers, a clickable container and a title text. Changes arrive in three ways: through two
 * observed local fields, the LiveData itself (field 1) and the view model value inside it (field
 * 0), and through setViewModel and invalidateAll. Each of these sets a bit in dirtyFlags and
 * requests a rebind. executeBindings then takes and clears the flags, reads every property from
 * the current value and pushes them all into the views in one pass. Three reusable listener
 * objects forward clicks to the view model's onPrimaryClick, onSecondaryClick and onTertiaryClick.
 */
package via.rider.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import hannover.rider.R;

import via.rider.adapters.map.BindingAdapters;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.SizeAdjustingTextView;
import via.rider.statemachine.AnimatedVisibility;
import via.rider.viewmodel.ActionButtonsViewModel;

public class ActionPanelBinding extends ActionPanelBindingBase {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.tvOOZTitle, 6);
    }

    /**
     * Each listener is created on the first bind that has a non-null view model and is then reused
     * on every later rebind, with only its target view model swapped through setValue.
     */
    private TertiaryClickListener tertiaryClickListener;
    private SecondaryClickListener secondaryClickListener;
    private PrimaryClickListener primaryClickListener;

    /**
     * Bit 0x1 means the view model value changed, 0x2 that the LiveData was replaced or emitted,
     * and 0x4 a full invalidation. The field starts as -1 (every bit set) and is overwritten with
     * 0x4 when the constructor calls invalidateAll.
     */
    private long dirtyFlags = -1;

    public ActionPanelBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // Seven slots: six views found through their binding tags plus tvOOZTitle at index 6 found
        // by id; the slot order must match the casts in the private constructor.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 7, includedLayouts, viewIdMap));
    }

    private ActionPanelBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // Local field count 2 matches the two observed fields handled in onFieldChange.
        super(bindingComponent, roots[0], 2
                , (CustomButton) bindings[3]
                , (LinearLayout) bindings[2]
                , (CustomButton) bindings[1]
                , (LinearLayout) bindings[0]
                , (LinearLayout) bindings[4]
                , (CustomTextView) bindings[5]
                , (SizeAdjustingTextView) bindings[6]
        );
        // Fails at construction when no component supplies BindingAdapters, rather than later when
        // executeBindings calls getBindingAdapters on it.
        ensureBindingComponentIsNotNull(BindingAdapters.class);
        // These views were located by their binding tags; clearing the tags leaves them unset once
        // mapping is done.
        this.firstButton.setTag(null);
        this.firstContainer.setTag(null);
        this.secondButton.setTag(null);
        this.secondContainer.setTag(null);
        this.clickableContainer.setTag(null);
        this.titleText.setTag(null);
        setRootTag(roots);
        // Schedules the first bind, which runs with whatever viewModel is set at that time, so
        // until setViewModel is called the views get the null-value defaults.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs: 0x4 alone is enough, because executeBindings treats any
            // bit in 0x7 as a full rebind.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads under the same lock the writers use, so a bit set by another thread is seen.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the current ActionButtonsViewModel registered in executeBindings; 1 is
        // the LiveData registered in setViewModel. Unknown ids return false, which requests no
        // rebind.
        switch (localFieldId) {
            case 0:
                return onViewModelChanged((ActionButtonsViewModel) object, fieldId);
            case 1:
                return onLiveDataChanged((MutableLiveData<ActionButtonsViewModel>) object, fieldId);
        }
        return false;
    }
    private boolean onViewModelChanged(ActionButtonsViewModel ViewModel, int fieldId) {
        // Only fieldId 0 marks the value dirty; a notification for any other property id returns
        // false and triggers no rebind.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onLiveDataChanged(MutableLiveData<ActionButtonsViewModel> LiveData, int fieldId) {
        // A new value emitted by the LiveData arrives here with fieldId 0 and sets bit 0x2.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable MutableLiveData<ActionButtonsViewModel> ViewModel) {
        // Moves the LiveData observer from any previous LiveData to this one, or removes it when
        // null, before the field is replaced.
        updateLiveDataRegistration(1, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        // Property id 5 is the same id setVariable accepts for this variable.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear under the lock: a change arriving during the bind sets fresh bits
            // and schedules another pass instead of being erased.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once into a local, so every step of this pass works on the same LiveData.
        MutableLiveData<ActionButtonsViewModel> viewModel1 = this.viewModel;

        // viewModel.isFirstEnabled()
        boolean viewModelIsFirstEnabled = false;
        // viewModel.getFirstText()
        String viewModelFirstText = null;
        // viewModel.getFirstVisibility()
        AnimatedVisibility viewModelFirstVisibility = null;
        // viewModel.isFirstClickable()
        boolean viewModelIsFirstClickable = false;
        PrimaryClickListener primaryClickListenerValue = null;

        // viewModel.isSecondaryEnabled()
        boolean viewModelIsSecondaryEnabled = false;
        // viewModel.getSecondaryText()
        String viewModelSecondaryText = null;
        // viewModel.getSecondVisibility()
        AnimatedVisibility viewModelSecondVisibility = null;
        // viewModel.isSecondaryClickable()
        boolean viewModelIsSecondaryClickable = false;
        TertiaryClickListener tertiaryClickListenerValue = null;

        // viewModel.getClickableVisibility()
        int viewModelClickableVisibility = 0;
        SecondaryClickListener secondaryClickListenerValue = null;

        // viewModel.getTitleColor()
        int viewModelTitleColor = 0;
        // color resolved from viewModel.getTitleColor()
        int titleColor = 0;
        // viewModel.getTitleEndDrawable()
        Drawable viewModelTitleEndDrawable = null;

        // 0x7 is 0x1 | 0x2 | 0x4, so any pending bit rereads every property; there is no partial
        // update for a single source.
        if ((dirtyFlags & 0x7L) != 0) {
            ActionButtonsViewModel viewModelValue = null;
            if (viewModel1 != null) {
                // read viewModel.getValue()
                viewModelValue = viewModel1.getValue();
            }

            // Points local field 0 at the current value, or clears it when null, so property
            // changes on that object reach onViewModelChanged.
            updateRegistration(0, viewModelValue);

            // When the LiveData is null or empty, nothing is read and the defaults above stand:
            // both buttons are disabled with null text, no click listener and clickable false, the
            // title color is 0, and clickableContainer gets visibility 0, which is View.VISIBLE.
            if (viewModelValue != null) {
                viewModelIsSecondaryEnabled = viewModelValue.isSecondaryEnabled();
                viewModelClickableVisibility = viewModelValue.getClickableVisibility();
                // read viewModel::onTertiaryClick
                tertiaryClickListenerValue = ((tertiaryClickListener == null) ? (tertiaryClickListener = new TertiaryClickListener()) : tertiaryClickListener).setValue(viewModelValue);
                viewModelSecondaryText = viewModelValue.getSecondaryText();
                viewModelFirstVisibility = viewModelValue.getFirstVisibility();
                viewModelIsSecondaryClickable = viewModelValue.isSecondaryClickable();
                // read viewModel::onSecondaryClick
                secondaryClickListenerValue = ((secondaryClickListener == null) ? (secondaryClickListener = new SecondaryClickListener()) : secondaryClickListener).setValue(viewModelValue);
                viewModelIsFirstEnabled = viewModelValue.isFirstEnabled();
                viewModelFirstText = viewModelValue.getFirstText();
                viewModelTitleColor = viewModelValue.getTitleColor();
                // read viewModel::onPrimaryClick
                primaryClickListenerValue = ((primaryClickListener == null) ? (primaryClickListener = new PrimaryClickListener()) : primaryClickListener).setValue(viewModelValue);
                viewModelTitleEndDrawable = viewModelValue.getTitleEndDrawable();
                viewModelSecondVisibility = viewModelValue.getSecondVisibility();
                viewModelIsFirstClickable = viewModelValue.isFirstClickable();
            }
            // getTitleColor is a color resource id; with 0 the lookup is skipped and titleColor
            // stays 0, so the title is drawn with color 0x00000000, which is fully transparent.
            if (viewModelTitleColor != 0) {
                titleColor = ContextCompat.getColor(getRoot().getContext(), viewModelTitleColor);
            }
        }

        if ((dirtyFlags & 0x7L) != 0) {
            BindingAdapters bindingAdapters = this.mBindingComponent.getBindingAdapters();

            this.firstButton.setEnabled(viewModelIsFirstEnabled);
            TextViewBindingAdapter.setText(this.firstButton, viewModelFirstText);
            // firstButton and firstContainer share getFirstVisibility, so they animate in and out
            // together.
            bindingAdapters.bindAnimatedVisibility(this.firstButton, viewModelFirstVisibility);
            // setOnClick sets both the listener and the clickable flag; a null listener, which
            // comes from a null view model, removes click handling.
            ViewBindingAdapter.setOnClick(this.firstButton, primaryClickListenerValue, viewModelIsFirstClickable);
            this.mBindingComponent.getBindingAdapters().bindAnimatedVisibility(this.firstContainer, viewModelFirstVisibility);

            this.secondButton.setEnabled(viewModelIsSecondaryEnabled);
            TextViewBindingAdapter.setText(this.secondButton, viewModelSecondaryText);
            this.mBindingComponent.getBindingAdapters().bindAnimatedVisibility(this.secondButton, viewModelSecondVisibility);
            // The second button forwards to onTertiaryClick through TertiaryClickListener, while
            // onSecondaryClick goes to clickableContainer below.
            ViewBindingAdapter.setOnClick(this.secondButton, tertiaryClickListenerValue, viewModelIsSecondaryClickable);
            this.mBindingComponent.getBindingAdapters().bindAnimatedVisibility(this.secondContainer, viewModelSecondVisibility);

            this.clickableContainer.setOnClickListener(secondaryClickListenerValue);
            // A plain View visibility constant taken from the view model, applied directly instead
            // of through bindAnimatedVisibility like the buttons.
            this.clickableContainer.setVisibility(viewModelClickableVisibility);

            TextViewBindingAdapter.setDrawableEnd(this.titleText, viewModelTitleEndDrawable);
            this.titleText.setTextColor(titleColor);
        }
    }
    // Listener Stub Implementations
    public static class PrimaryClickListener implements View.OnClickListener {
        /**
         * Target of onClick; replaced on every rebind through setValue.
         */
        private ActionButtonsViewModel value;

        public PrimaryClickListener setValue(ActionButtonsViewModel value) {
            this.value = value;
            // Returns null for a null view model, so the caller installs no listener and onClick
            // is never reached with a null target.
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            value.onPrimaryClick(arg0);
        }
    }
    /**
     * Same pattern as PrimaryClickListener, forwarding to onSecondaryClick; executeBindings
     * attaches it to clickableContainer.
     */
    public static class SecondaryClickListener implements View.OnClickListener {
        private ActionButtonsViewModel value;

        public SecondaryClickListener setValue(ActionButtonsViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            value.onSecondaryClick(arg0);
        }
    }
    /**
     * Same pattern, forwarding to onTertiaryClick; executeBindings attaches it to secondButton.
     */
    public static class TertiaryClickListener implements View.OnClickListener {
        private ActionButtonsViewModel value;

        public TertiaryClickListener setValue(ActionButtonsViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            value.onTertiaryClick(arg0);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // Variable id 5 is the view model LiveData; any other id returns false, telling the
            // caller this binding has no such variable.
            case 5 :
                setViewModel((MutableLiveData<ActionButtonsViewModel>) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }
}
