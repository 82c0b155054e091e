package via.rider.components.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.components.tracking.BookingFlowTrackingHeaderView;
import via.rider.components.tracking.BookingFlowTrackingStep;
import via.statemachine.utils.ActionCallback;

/**
 * One step of the booking flow shown in the proposal sheet (details, schedule, extra passengers).
 * Each step tells which tracking step it is, owns a tracking header and can show a loading state.
 * Showing a step makes it visible and, once the step is laid out, asks its owner to refresh the
 * header (the header's height is known only then).
 */
public abstract class BookingFlowStepView extends FrameLayout {

    private boolean showRecentTrip;
    private boolean allowPaymentFlow;
    private boolean in24Hour;
    @Nullable
    private Runnable pendingHeaderRefresh;

    public BookingFlowStepView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The tracking step this view stands for.
     */
    public abstract BookingFlowTrackingStep getStep();

    /**
     * Shows the loading state instead of the content, or the content again.
     */
    public abstract void setLoading(boolean isLoading);

    /**
     * The header that shows this step's title, progress and back button.
     */
    public abstract BookingFlowTrackingHeaderView getFlowTrackingHeader();

    /**
     * Sets the header texts the step shows before its data arrives.
     */
    public abstract void setInitialHeaderTexts(boolean showMultiPickupHeaderTexts);

    /**
     * Shows the step. The header refresh request is called with true once the step has been laid
     * out; a later show or cancelTimerAnimation drops a request that has not run yet.
     */
    public void show(boolean showRecentTrip, @Nullable ActionCallback<Boolean> onHeaderRefreshRequested,
                     boolean allowPaymentFlow, boolean in24Hour) {
        this.showRecentTrip = showRecentTrip;
        this.allowPaymentFlow = allowPaymentFlow;
        this.in24Hour = in24Hour;
        setVisibility(VISIBLE);

        cancelPendingHeaderRefresh();
        if (onHeaderRefreshRequested != null) {
            pendingHeaderRefresh = () -> {
                pendingHeaderRefresh = null;
                onHeaderRefreshRequested.call(Boolean.TRUE);
            };
            post(pendingHeaderRefresh);
        }
    }

    /**
     * Stops what the step still has running: a header refresh that waits for layout and any view
     * animation of the step.
     */
    public void cancelTimerAnimation() {
        cancelPendingHeaderRefresh();
        clearAnimation();
    }

    public boolean isShowRecentTrip() {
        return showRecentTrip;
    }

    public boolean isAllowPaymentFlow() {
        return allowPaymentFlow;
    }

    public boolean isIn24Hour() {
        return in24Hour;
    }

    private void cancelPendingHeaderRefresh() {
        if (pendingHeaderRefresh != null) {
            removeCallbacks(pendingHeaderRefresh);
            pendingHeaderRefresh = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelPendingHeaderRefresh();
        super.onDetachedFromWindow();
    }
}
