/*
 * Shows an Announcement as a non-cancelable floating dialog. onCreate inflates the layout and
 * fills the title, subtitle and body, hiding each view whose text is empty, and takes the "got it"
 * label from the first button with a non-empty label. The close icon, the "got it" button and a
 * direct cancel of the dialog all lead to acknowledge, which reports to the
 * AnnouncementDialogListener. The dialog does not dismiss itself there; dismissIfActive is the
 * guarded way for the owner to close it.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import hannover.rider.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.infra.dialog.BaseDialog;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;

/**
 * Dialog view to show Announcement details.
 */

public class AnnouncementDialog extends BaseDialog implements View.OnClickListener
{
    /**
     * Host activity, used to colour the status bar and to check in dismissIfActive whether it is
     * finishing.
     */
    private Activity                activity;
    private CustomTextView          bodyView;
    private CustomButton            gotItButton;
    private CustomTextView          subtitleView;
    private CustomTextView          titleView;
    private ImageView               closeIcon;
    private AnnouncementDialogListener listener;
    private Announcement            announcement;
    private ProgressBar             progressBar;

    public AnnouncementDialog(Activity activity, Announcement announcement, AnnouncementDialogListener listener)
    {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
        this.listener = listener;
        this.announcement = announcement;
    }

    /**
     * Hides the progress bar and notifies the listener; with a null listener it does nothing at
     * all, not even hide the bar.
     */
    private void acknowledge()
    {
        if (listener != null)
        {
            progressBar.setVisibility(View.GONE);
            listener.onAcknowledged();
        }
    }

    /**
     * Dismisses only when the activity exists, is not finishing and the dialog is showing, so
     * callers can use it without checking those states first.
     */
    public void dismissIfActive()
    {
        if (activity != null && !activity.isFinishing() && isShowing())
        {
            dismiss();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The button and the close icon acknowledge in the same way.
            case R.id.btnGotIt:
                // fall through
            case R.id.ivCloseIcon:
                acknowledge();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shared_taxi_info_dialog_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // setStatusBarColor exists only from Lollipop (API 21), hence the version check.
            getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }

        // Neither a touch outside nor the back key closes the dialog, so acknowledgement normally
        // comes from the two clickable views; the cancel listener below still maps a direct
        // cancel() call to acknowledge.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                acknowledge();
            }
        });

        // The views can be found only after setContentView, and must be found here because
        // acknowledge and the text filling below use them.
        progressBar = findViewById(R.id.progress_in_dialog);
        titleView = findViewById(R.id.tvTitle);
        subtitleView = findViewById(R.id.tvSubtitle);
        bodyView = findViewById(R.id.tvBody);
        closeIcon = findViewById(R.id.ivCloseIcon);
        closeIcon.setOnClickListener(this);
        gotItButton = findViewById(R.id.btnGotIt);
        gotItButton.setOnClickListener(this);

        // With a null announcement, every view keeps what the layout defines.
        if (announcement != null)
        {
            // update UI
            if (!TextUtils.isEmpty(announcement.getTitle()))
            {
                titleView.setText(announcement.getTitle());
                titleView.setVisibility(View.VISIBLE);
            }
            else
            {
                titleView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(announcement.getSubtitle()))
            {
                subtitleView.setText(announcement.getSubtitle());
                subtitleView.setVisibility(View.VISIBLE);
            }
            else
            {
                subtitleView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(announcement.getBody()))
            {
                bodyView.setText(announcement.getBody());
                bodyView.setVisibility(View.VISIBLE);
            }
            else
            {
                bodyView.setVisibility(View.GONE);
            }

            // update buttons if we have them
            if (announcement.getButtons() != null && !announcement.getButtons().isEmpty())
            {
                // Only the first button with a non-empty label is used; for example, labels "",
                // "OK" and "Later" give the text "OK". With no such button, the layout's own label
                // stays.
                for (AnnouncementButton button : announcement.getButtons())
                {
                    if (!TextUtils.isEmpty(button.getLabel()))
                    {
                        String buttonLabel = button.getLabel();
                        gotItButton.setText(buttonLabel);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    public interface AnnouncementDialogListener
    {
        void onAcknowledged();
    }
}
