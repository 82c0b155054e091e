package via.rider.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import hannover.rider.R;
import via.rider.activities.BaseRiderActivity;
import via.rider.callbacks.TransitionListener;
import via.rider.components.ActionBanner;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.frontend.entity.rider.configurations.PhoneVerificationConfigurations;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.dialogqueue.DialogQueue;

/**
 * The app's message and question dialogs. On a BaseRiderActivity they go through its queue of
 * pending banners (one visible at a time, all dismissed when the activity stops); elsewhere they
 * show at once. Nothing shows on a finishing activity.
 */
public class DialogUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(DialogUtils.class);

    private static final DialogQueue dialogQueue = new DialogQueue();

    /**
     * A message with one OK button. With a listener the dialog can't be cancelled, so the listener
     * always runs.
     */
    public static ActionBanner showMessageDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        return showDialog(context, null, message, context.getString(R.string.ok), listener, null, null, listener == null);
    }

    /**
     * Tells the rider there is no connection; listener runs when it is confirmed.
     */
    public static ActionBanner showNoConnectionDialog(Context context, DialogInterface.OnClickListener listener) {
        return showMessageDialog(context, context.getString(R.string.no_connection_message), listener);
    }

    /**
     * A dialog with an optional title and up to two buttons (a button without text is left out).
     */
    public static ActionBanner showDialog(Context context, String title, String message,
                                          String positiveText, DialogInterface.OnClickListener positiveListener,
                                          String negativeText, DialogInterface.OnClickListener negativeListener,
                                          boolean cancelable) {
        Activity activity = findActivity(context);
        if (activity != null && activity.isFinishing()) {
            logger.debug("showDialog: activity is finishing, not showing: " + message);
            return null;
        }
        ActionBanner banner = new ActionBanner(context);
        if (!TextUtils.isEmpty(title)) {
            banner.setTitle(title);
        }
        banner.setMessage(message);
        if (!TextUtils.isEmpty(positiveText)) {
            banner.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, wrap(positiveListener));
        }
        if (!TextUtils.isEmpty(negativeText)) {
            banner.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, wrap(negativeListener));
        }
        banner.setCancelable(cancelable);
        banner.setCanceledOnTouchOutside(cancelable);
        if (activity instanceof BaseRiderActivity) {
            dialogQueue.enqueue(activity, banner);
        } else {
            banner.show();
        }
        return banner;
    }

    /**
     * Shows a ready-made dialog unless its activity is finishing.
     */
    public static void showDialog(Activity activity, Dialog dialog) {
        if (activity == null || activity.isFinishing() || dialog == null) {
            return;
        }
        dialog.show();
    }

    /**
     * Shows a server announcement of the given type; the progress view (if any) is hidden so the
     * announcement is not covered.
     */
    public static DefaultAnnouncementDialog showAnnouncementDialog(Activity activity, Announcement announcement,
                                                                   DefaultAnnouncementDialog.AnnouncementType type,
                                                                   DefaultAnnouncementDialog.AnnouncementListener listener,
                                                                   View progressView) {
        if (activity == null || activity.isFinishing() || announcement == null) {
            return null;
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        DefaultAnnouncementDialog dialog = new DefaultAnnouncementDialog(activity, type, announcement, listener);
        dialog.show();
        return dialog;
    }

    /**
     * A phone verification that failed in a way the rider can't fix: the message (which carries
     * the details support needs) with OK and a button that writes to support; the transition
     * listener frames the compressing of the log until the mail chooser opens.
     */
    public static ActionBanner showPhoneVerificationErrorDialog(Activity activity, String supportMessage,
                                                                PhoneVerificationGeneralError error,
                                                                TransitionListener transitionListener,
                                                                DialogInterface.OnClickListener dismissListener) {
        String message = error != null && !TextUtils.isEmpty(error.getMessage()) ? error.getMessage()
                : activity.getString(R.string.error_server);
        return showDialog(activity, null, message,
                activity.getString(R.string.ok), dismissListener,
                activity.getString(R.string.contact_support),
                (dialog, which) -> {
                    if (transitionListener != null) {
                        transitionListener.onStart();
                    }
                    PhoneVerificationConfigurations configurations = RiderConfigurationRepository.getInstance(activity)
                            .getPhoneVerificationConfigurations();
                    String supportMail = configurations != null ? configurations.getSupportMail() : null;
                    EmailUtils.composeEmailWithLogs(supportMail, supportMessage, intent -> {
                        if (transitionListener != null) {
                            transitionListener.onFinish();
                        }
                        if (EmailUtils.isActivityAvailable(activity)) {
                            activity.startActivity(intent);
                        }
                    });
                },
                false);
    }

    /**
     * Dismisses every banner the activity holds (called when it stops).
     */
    public static void dismissDialogs(Activity activity) {
        if (!(activity instanceof BaseRiderActivity)) {
            return;
        }
        Queue<ActionBanner> pending = ((BaseRiderActivity) activity).getPendingActions();
        // Emptied first, so the dismissals below don't show the next banner.
        List<ActionBanner> banners = new ArrayList<>(pending);
        pending.clear();
        for (ActionBanner banner : banners) {
            banner.dismissBanner();
        }
    }

    private static DialogInterface.OnClickListener wrap(DialogInterface.OnClickListener listener) {
        return (dialog, which) -> {
            if (listener != null) {
                listener.onClick(dialog, which);
            }
        };
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
