/*
 * A banner driven by a LiveData of the addresses view model. Each non-null value it receives sets
 * the banner's visibility, its title and whether the refresh button shows. The banner stays hidden
 * until the first such value arrives. The refresh button passes the click to whatever model the
 * live data holds at that moment. Values are observed with the view's context as the lifecycle
 * owner.
 */
package via.rider.refactoring.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import hannover.rider.R;
import via.rider.components.CustomTextView;
import via.rider.viewmodel.AddressesViewModel;

/**
 * The banner on the idle map that asks the rider to verify their email: its title comes from the
 * addresses view model, which also decides when it shows; "refresh" checks the verification again.
 */
public class EmailVerificationWarningViewNew extends FrameLayout {

    private final CustomTextView titleView;
    private final View refreshButton;

    private MutableLiveData<AddressesViewModel> viewModelLiveData;
    /**
     * Kept in a field so that the same observer instance can be removed when the live data is
     * replaced.
     */
    private final Observer<AddressesViewModel> viewModelObserver = this::onViewModelChanged;

    public EmailVerificationWarningViewNew(Context context) {
        this(context, null);
    }

    public EmailVerificationWarningViewNew(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmailVerificationWarningViewNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.email_verification_warning_view, this, true);
        titleView = findViewById(R.id.tvEmailVerificationWarningTitle);
        refreshButton = findViewById(R.id.ivEmailVerificationRefresh);
        refreshButton.setOnClickListener(v -> {
            // The current value is read at click time; with no live data, or no value in it, the
            // click does nothing.
            AddressesViewModel viewModel = viewModelLiveData != null ? viewModelLiveData.getValue() : null;
            if (viewModel != null) {
                viewModel.onRefreshEmailVerificationClick(v);
            }
        });
        // Hidden until the first non-null view model sets the visibility.
        setVisibility(GONE);
    }

    public void setViewModel(@Nullable MutableLiveData<AddressesViewModel> liveData) {
        // Binding the same live data again returns early, so it is never observed twice.
        if (viewModelLiveData == liveData) {
            return;
        }
        // The old source is detached first, so its later values no longer change the banner.
        if (viewModelLiveData != null) {
            viewModelLiveData.removeObserver(viewModelObserver);
        }
        viewModelLiveData = liveData;
        // A context that is not a LifecycleOwner means nothing is observed and the banner keeps
        // its last state; passing null only detaches.
        if (liveData != null && getContext() instanceof LifecycleOwner) {
            liveData.observe((LifecycleOwner) getContext(), viewModelObserver);
        }
    }

    @Nullable
    public MutableLiveData<AddressesViewModel> getViewModelLiveData() {
        return viewModelLiveData;
    }

    private void onViewModelChanged(@Nullable AddressesViewModel viewModel) {
        // A null value leaves the banner as it was.
        if (viewModel == null) {
            return;
        }
        // The model supplies a View visibility constant, which is passed through unchanged.
        setVisibility(viewModel.getEmailVerificationVisibility());
        titleView.setText(viewModel.getEmailVerificationWarningTitle());
        refreshButton.setVisibility(viewModel.isEmailVerificationRefreshable() ? VISIBLE : GONE);
    }
}
