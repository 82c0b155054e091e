/*
 * Builds a white vertical panel in code with four stacked children (title, actions container,
 * progress bar and error block) and switches among them only by visibility and text. Three calls
 * change its state: setLoading(true) leaves only the progress, setSupportActions fills the title
 * and rows and shows the container, and showError swaps the container for the error block.
 * setSupportActions never touches the progress bar, so going from loading to loaded needs
 * setLoading(false) or showError as well. Rows are rebuilt from scratch on each setSupportActions.
 */
package via.rider.components.map;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hannover.rider.R;
import via.rider.components.SingleClickListener;
import via.rider.frontend.entity.support.trip.TripSupportAction;
import via.rider.frontend.response.TripSupportActionsResponse;

/**
 * The in-trip support menu: the title and one row per support action the server offers for the
 * ride, a progress while the actions load, and an error with a retry when they could not be loaded.
 */
public class TripSupportMenuView extends LinearLayout {

    /**
     * Receives the support action of the tapped row.
     */
    public interface SupportActionClickListener {
        /**
         * Gets the same action object the row was built from, not a copy or an index.
         */
        void onSupportActionClick(@NonNull TripSupportAction action);
    }

    /**
     * The children are created once in the constructor and kept so the state methods only toggle
     * them; the order of the addView calls fixes their top-to-bottom order: title, actions,
     * progress, error.
     */
    private final TextView titleView;
    private final LinearLayout actionsContainer;
    private final ProgressBar progressBar;
    private final LinearLayout errorLayout;
    private final TextView retryView;

    public TripSupportMenuView(Context context) {
        this(context, null);
    }

    public TripSupportMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // One dimension drives the outer padding and, at half its value, the spacing of the retry
        // text and of the action rows.
        int padding = getResources().getDimensionPixelSize(R.dimen.button_padding);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(getResources().getColor(R.color.white));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // The title stays hidden until setSupportActions receives a non-empty one.
        titleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        actionsContainer = new LinearLayout(context);
        actionsContainer.setOrientation(VERTICAL);
        addView(actionsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(context);
        // Hidden until setLoading(true).
        progressBar.setVisibility(GONE);
        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(progressBar, progressParams);

        errorLayout = new LinearLayout(context);
        errorLayout.setOrientation(VERTICAL);
        errorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Hidden until showError(true).
        errorLayout.setVisibility(GONE);
        TextView errorText = new TextView(context);
        errorText.setText(R.string.trip_support_menu_error);
        errorLayout.addView(errorText);
        retryView = new TextView(context);
        retryView.setText(R.string.trip_support_menu_retry);
        retryView.setTextColor(getResources().getColor(R.color.colorPrimary));
        // The padding makes the retry's clickable area larger than its text alone.
        retryView.setPadding(padding, padding / 2, padding, padding / 2);
        errorLayout.addView(retryView);
        addView(errorLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the response's title and a row per action (emoji and title); a tap on a row hands its
     * action to the listener. Any error shown before is hidden.
     */
    public void setSupportActions(@NonNull TripSupportActionsResponse response, @Nullable SupportActionClickListener listener) {
        // Hiding the error here lets a successful retry clear it without a separate
        // showError(false).
        errorLayout.setVisibility(GONE);
        titleView.setText(response.getTitle());
        // A null or empty title still gets set, but GONE keeps it from taking any space.
        titleView.setVisibility(TextUtils.isEmpty(response.getTitle()) ? GONE : VISIBLE);
        // Clearing first keeps repeated calls from appending a second set of rows.
        actionsContainer.removeAllViews();
        // With a null list no rows are added, yet the container is still shown, leaving the title
        // alone.
        if (response.getSupportActionsList() != null) {
            int padding = getResources().getDimensionPixelSize(R.dimen.button_padding);
            for (final TripSupportAction action : response.getSupportActionsList()) {
                // Null entries are skipped, so the row count can be lower than the list's size.
                if (action == null) {
                    continue;
                }
                TextView row = new TextView(getContext());
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setPadding(0, padding / 2, 0, padding / 2);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setCompoundDrawablePadding(padding / 2);
                if (action.getIcon() != null) {
                    // The icon goes at the start side (left in left-to-right layouts, right in
                    // right-to-left ones) at its intrinsic size; the zeros mean no drawable on the
                    // other sides.
                    row.setCompoundDrawablesRelativeWithIntrinsicBounds(action.getIcon().getIconResId(), 0, 0, 0);
                }
                // With an emoji the text is the emoji, one space and the title; with a null or
                // empty emoji it is the title alone.
                row.setText(TextUtils.isEmpty(action.getEmoji()) ? action.getItemTitle()
                        : action.getEmoji() + " " + action.getItemTitle());
                // Without a listener the rows are shown but have no click handler.
                if (listener != null) {
                    row.setOnClickListener(new SingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            // Each row's listener captures its own loop variable, so it reports
                            // its own action.
                            listener.onSupportActionClick(action);
                        }
                    });
                }
                actionsContainer.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        // This reveals the container even when setLoading(true) hid it earlier.
        actionsContainer.setVisibility(VISIBLE);
    }

    /**
     * While loading only the progress shows.
     */
    public void setLoading(boolean loading) {
        // setLoading(false) only hides the progress; it does not bring back the title, actions or
        // error, which is left to the next setSupportActions or showError.
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        if (loading) {
            titleView.setVisibility(GONE);
            actionsContainer.setVisibility(GONE);
            errorLayout.setVisibility(GONE);
        }
    }

    /**
     * Shows (or hides) the error in place of the actions; a tap on retry goes to retryListener.
     */
    public void showError(boolean show, @Nullable View.OnClickListener retryListener) {
        progressBar.setVisibility(GONE);
        errorLayout.setVisibility(show ? VISIBLE : GONE);
        // showError(false) shows the actions container again with whatever rows it held.
        actionsContainer.setVisibility(show ? GONE : VISIBLE);
        // The retry listener is replaced on every call; null removes it.
        retryView.setOnClickListener(retryListener);
    }
}
