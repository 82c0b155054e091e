/*
 * Base binding for the tracking header that stores two views passed to its constructor and two
 * LiveData slots; its setters are abstract and its getters return the protected fields, which
 * start null.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.tracking.BookingFlowTrackingHeaderView;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

/**
 * Binding of the booking flow's tracking header: the header view inside its container, and the
 * proposal and preschedule view models held as LiveData. {@link TrackingHeaderBinding} binds them.
 */
public abstract class TrackingHeaderBindingBase extends ViewDataBinding {

    @NonNull
    public final BookingFlowTrackingHeaderView flowTrackingHeader;
    @NonNull
    public final LinearLayout headerContainer;

    @Bindable
    protected MutableLiveData<PrescheduleViewModel> prescheduleViewModel;
    @Bindable
    protected MutableLiveData<ProposalViewModel> proposalViewModel;

    /**
     * The two views are stored without checks, in parameter order; they differ in type, so an
     * argument swap would not compile.
     */
    protected TrackingHeaderBindingBase(Object bindingComponent, View root, int localFieldCount,
                                        BookingFlowTrackingHeaderView flowTrackingHeader, LinearLayout headerContainer) {
        super(bindingComponent, root, localFieldCount);
        this.flowTrackingHeader = flowTrackingHeader;
        this.headerContainer = headerContainer;
    }

    /**
     * Unlike RideMapBinding, field and getter names match here, so getPrescheduleViewModel returns
     * prescheduleViewModel, the LiveData holder rather than its value.
     */
    public abstract void setPrescheduleViewModel(@Nullable MutableLiveData<PrescheduleViewModel> prescheduleViewModel);

    @Nullable
    public MutableLiveData<PrescheduleViewModel> getPrescheduleViewModel() {
        return prescheduleViewModel;
    }

    public abstract void setProposalViewModel(@Nullable MutableLiveData<ProposalViewModel> proposalViewModel);

    @Nullable
    public MutableLiveData<ProposalViewModel> getProposalViewModel() {
        return proposalViewModel;
    }
}
