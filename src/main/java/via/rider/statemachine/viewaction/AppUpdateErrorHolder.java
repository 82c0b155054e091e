package via.rider.statemachine.viewaction;

import androidx.annotation.Nullable;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.statemachine.Event;

/**
 * Asks the activity to offer an app update for an unsupported-version error: the error, the screen
 * it is offered from, and the events the update (positive) and cancel (negative) buttons dispatch.
 */
public class AppUpdateErrorHolder {
    private final Throwable updateError;
    private final AccessFromScreenEnum updateData;
    private final Class<? extends Event> positiveEventClass;
    @Nullable
    private final Object positivePayload;
    private final Class<? extends Event> negativeEventClass;
    @Nullable
    private final Object negativePayload;

    public AppUpdateErrorHolder(Throwable updateError, AccessFromScreenEnum updateData,
                                Class<? extends Event> positiveEventClass, @Nullable Object positivePayload,
                                Class<? extends Event> negativeEventClass, @Nullable Object negativePayload) {
        this.updateError = updateError;
        this.updateData = updateData;
        this.positiveEventClass = positiveEventClass;
        this.positivePayload = positivePayload;
        this.negativeEventClass = negativeEventClass;
        this.negativePayload = negativePayload;
    }

    public Throwable getUpdateError() {
        return updateError;
    }

    /**
     * The screen the update is offered from.
     */
    public AccessFromScreenEnum getUpdateData() {
        return updateData;
    }

    public Class<? extends Event> getPositiveEventClass() {
        return positiveEventClass;
    }

    @Nullable
    public Object getPositivePayload() {
        return positivePayload;
    }

    public Class<? extends Event> getNegativeEventClass() {
        return negativeEventClass;
    }

    @Nullable
    public Object getNegativePayload() {
        return negativePayload;
    }
}
