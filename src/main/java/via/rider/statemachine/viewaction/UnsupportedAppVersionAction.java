package via.rider.statemachine.viewaction;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.statemachine.Event;

/**
 * The unsupported-app-version prompt as the proposal view model posts it: the update and cancel
 * events carry no payload. The activity reads it as an {@link AppUpdateErrorHolder}.
 */
public class UnsupportedAppVersionAction extends AppUpdateErrorHolder {

    public UnsupportedAppVersionAction(Throwable unsupportedAppVersion, AccessFromScreenEnum accessFrom,
                                       Class<? extends Event> updateEventClass, Class<? extends Event> cancelEventClass) {
        super(unsupportedAppVersion, accessFrom, updateEventClass, null, cancelEventClass, null);
    }
}
