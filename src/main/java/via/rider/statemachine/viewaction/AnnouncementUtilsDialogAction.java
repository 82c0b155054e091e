package via.rider.statemachine.viewaction;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.statemachine.utils.ActionCallback;

/**
 * The announcement dialog as the proposal view model posts it, with the positive, negative and
 * dismiss callbacks of the announcement and the screen it is shown from. The activity reads it as
 * an {@link AnnouncementDialogAction}: positive is the OK button, and the plain error dialog (shown
 * when there is no announcement) takes the negative callback.
 */
public class AnnouncementUtilsDialogAction extends AnnouncementDialogAction {
    private final ActionCallback negativeCallback;
    private final AccessFromScreenEnum accessFromScreen;

    public AnnouncementUtilsDialogAction(Throwable throwable, ActionCallback positiveCallback,
                                         ActionCallback negativeCallback, ActionCallback dismissCallback,
                                         AccessFromScreenEnum accessFromScreen) {
        super(throwable, positiveCallback, dismissCallback, negativeCallback);
        this.negativeCallback = negativeCallback;
        this.accessFromScreen = accessFromScreen;
    }

    public ActionCallback getPositiveCallback() {
        return getOkCallback();
    }

    public ActionCallback getNegativeCallback() {
        return negativeCallback;
    }

    public AccessFromScreenEnum getAccessFromScreen() {
        return accessFromScreen;
    }
}
