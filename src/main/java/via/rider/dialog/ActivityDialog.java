package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hannover.rider.R;

import via.rider.infra.dialog.BaseDialog;

/**
 * A card dialog tied to its activity: icon, title, description, a detail line, an optional link
 * and an action button in its own container. Subclasses fill the views in {@link #bindContent()};
 * the action button and the close icon report to the {@link Listener}.
 */
public abstract class ActivityDialog extends BaseDialog {

    /**
     * Answers of the card: its action, or a close without one.
     */
    public interface Listener {
        void onAction(ActivityDialog dialog);

        default void onClosed(ActivityDialog dialog) {
        }
    }

    /**
     * Told while the content of a card is being fetched.
     */
    public interface LoadingListener {
        void onLoadingStarted();

        void onLoadingFinished();
    }

    protected final Activity mActivity;
    @Nullable
    protected Listener listener;

    protected ImageView iconView;
    protected TextView titleView;
    protected TextView descriptionView;
    protected TextView detailedIdentifierView;
    protected TextView linkView;
    protected View actionContainer;
    protected Button actionButton;

    public ActivityDialog(@NonNull Activity activity, int themeResId) {
        super(activity, themeResId);
        this.mActivity = activity;
    }

    /**
     * Fills the card's views; called once they are bound.
     */
    public abstract void bindContent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_card);

        iconView = findViewById(R.id.ivCardIcon);
        titleView = findViewById(R.id.tvCardTitle);
        descriptionView = findViewById(R.id.tvCardDescription);
        detailedIdentifierView = findViewById(R.id.tvCardDetailedIdentifier);
        linkView = findViewById(R.id.tvCardLink);
        actionContainer = findViewById(R.id.llCardActionContainer);
        actionButton = findViewById(R.id.btnCardAction);

        linkView.setVisibility(View.GONE);
        actionButton.setOnClickListener(v -> {
            dismissIfActive();
            if (listener != null) {
                listener.onAction(this);
            }
        });
        findViewById(R.id.ivCloseIcon).setOnClickListener(v -> {
            dismissIfActive();
            if (listener != null) {
                listener.onClosed(this);
            }
        });

        bindContent();
    }

    /**
     * Dismisses only while showing and while the activity is not finishing.
     */
    public void dismissIfActive() {
        if (!mActivity.isFinishing() && isShowing()) {
            dismiss();
        }
    }
}
