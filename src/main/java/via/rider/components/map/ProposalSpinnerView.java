package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import hannover.rider.R;
import via.rider.components.CustomTextView;

/**
 * What the proposal sheet shows while the proposals are requested: a progress spinner over a
 * "looking for rides" line. The sheet measures it to size itself, so a change of its height is
 * reported ({@link #setOnViewHeightChangeObserver}).
 */
public class ProposalSpinnerView extends FrameLayout {

    private final ProgressBar progressBar;
    private final CustomTextView messageView;
    @Nullable
    private Observer<Void> viewHeightObserver;

    public ProposalSpinnerView(Context context) {
        this(context, null);
    }

    public ProposalSpinnerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        content.addView(progressBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        messageView = new CustomTextView(context);
        messageView.setGravity(Gravity.CENTER);
        content.addView(messageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        reset();
    }

    /** Back to the first look: the spinner running and the default message. */
    public void reset() {
        progressBar.setVisibility(VISIBLE);
        messageView.setText(R.string.proposal_spinner_looking_for_rides);
    }

    /** Told (with no value) each time the view's height changes. */
    public void setOnViewHeightChangeObserver(@Nullable Observer<Void> viewHeightObserver) {
        this.viewHeightObserver = viewHeightObserver;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h != oldh && viewHeightObserver != null) {
            viewHeightObserver.onChanged(null);
        }
    }
}
