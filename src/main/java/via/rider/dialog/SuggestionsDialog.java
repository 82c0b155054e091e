/*
 * Shows the suggestion options from a SuggestionsResponse and reports either the chosen option's
 * text or a close request to the SuggestionsListener. The first choice disables the list, sets its
 * tag to DISABLE_CLICK and shows a progress bar, so further taps are ignored until the owner calls
 * enableSuggestionClicks. Closing is left to the owner, with dismissIfActive as a guarded dismiss.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hannover.rider.R;

import java.util.ArrayList;
import java.util.List;

import via.rider.adapters.SuggestionAdapter;
import via.rider.frontend.entity.ride.SuggestionOption;
import via.rider.frontend.entity.ride.SuggestionsResponse;
import via.rider.infra.dialog.BaseDialog;

public class SuggestionsDialog extends BaseDialog
{
    private Activity activity;
    private SuggestionAdapter adapter;
    private ListView suggestionsList;
    private ImageView closeIcon;
    private TextView titleView;
    private ProgressBar progressBar;
    private SuggestionsResponse suggestionsData;
    private SuggestionsListener listener;

    public SuggestionsDialog(Activity activity, SuggestionsResponse suggestionsData, SuggestionsListener listener)
    {
        super(activity, R.style.CustomDialogTheme);
        this.activity = activity;
        this.listener = listener;
        this.suggestionsData = suggestionsData;
    }

    /**
     * Dismisses only when the activity exists, is not finishing and the dialog is showing.
     */
    public void dismissIfActive()
    {
        if (activity != null && !activity.isFinishing() && isShowing())
        {
            dismiss();
        }
    }

    /**
     * Reopens the list for taps after a choice. It uses views found in onCreate, so the dialog
     * must have been created first.
     */
    public void enableSuggestionClicks()
    {
        progressBar.setVisibility(View.GONE);
        suggestionsList.setTag(LIST_STATES.ENABLE_CLICK);
        suggestionsList.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_suggestions_layout);

        // setStatusBarColor needs Lollipop (API 21) or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }

        titleView = findViewById(R.id.tvTitle);

        // Without a non-empty title, the layout's own title text stays.
        if (suggestionsData != null && !TextUtils.isEmpty(suggestionsData.getTitle()))
        {
            titleView.setText(suggestionsData.getTitle());
        }

        // set list state
        suggestionsList = findViewById(R.id.lvSuggestions);
        suggestionsList.setTag(LIST_STATES.ENABLE_CLICK);
        suggestionsList.setEnabled(true);
        // Null data or null options give an empty list; otherwise the options are copied into this
        // new list for the adapter.
        List<SuggestionOption> suggestionsArray = new ArrayList<>();

        if (suggestionsData != null && suggestionsData.getOptions() != null)
        {
            suggestionsArray.addAll(suggestionsData.getOptions());
        }

        progressBar = findViewById(R.id.progress_in_dialog);

        adapter = new SuggestionAdapter(activity, suggestionsArray);
        suggestionsList.setAdapter(adapter);

        suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                SuggestionOption option = adapter.getItem(position);

                // The tag check ignores taps made after a choice; with a null listener, taps do
                // nothing and the list stays enabled.
                if (listener != null && suggestionsList.getTag().equals(LIST_STATES.ENABLE_CLICK))
                {
                    suggestionsList.setEnabled(false);
                    suggestionsList.setTag(LIST_STATES.DISABLE_CLICK);
                    progressBar.setVisibility(View.VISIBLE);
                    listener.onSuggestionChosen(option.getText());
                }
            }
        });

        closeIcon = findViewById(R.id.ivCloseIcon);
        closeIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only hides the progress bar and asks the listener; the dialog stays open unless
                // the listener closes it.
                if (listener != null)
                {
                    progressBar.setVisibility(View.GONE);
                    listener.onCloseRequested();
                }
            }
        });
    }

    /**
     * Values stored as the list's tag to record whether taps are accepted.
     */
    enum LIST_STATES
    {
        ENABLE_CLICK,
        DISABLE_CLICK
    }

    public interface SuggestionsListener
    {
        void onSuggestionChosen(String chosenSuggestion);

        void onCloseRequested();
    }
}
