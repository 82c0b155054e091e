package via.rider.components.support;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

import hannover.rider.R;
import via.rider.components.GenericBottomSheetView;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.util.ImageLoaderUtils;

/**
 * The sheet a ride's history details open to offer the support actions for that ride: one row per
 * action (its icon, title and subtitle); tapping a row hands the action to the listener. A tap
 * outside the sheet closes it.
 */
public class HistoryDetailsSupportBottomSheet extends GenericBottomSheetView {

    /**
     * Told which support action the rider picked.
     */
    public interface OnSupportActionClickListener {
        void onSupportActionClick(@NonNull SupportAction action);
    }

    public HistoryDetailsSupportBottomSheet(@NonNull Context context) {
        super(context);
    }

    public HistoryDetailsSupportBottomSheet(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryDetailsSupportBottomSheet(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lists the actions in the sheet and opens it, expanded to fit them.
     */
    public void showActions(@NonNull List<SupportAction> actions, @NonNull OnSupportActionClickListener listener) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (SupportAction action : actions) {
            View row = inflater.inflate(R.layout.item_support_action, list, false);
            bindRow(row, action);
            row.setOnClickListener(v -> listener.onSupportActionClick(action));
            list.addView(row);
        }
        setCloseOnOutsideClick(true);
        setDimBackground(true);
        showContent(list, null, 0, true, BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.STATE_EXPANDED, true);
    }

    private static void bindRow(View row, SupportAction action) {
        ImageView icon = row.findViewById(R.id.ivSupportActionIcon);
        TextView title = row.findViewById(R.id.tvSupportActionTitle);
        TextView subtitle = row.findViewById(R.id.tvSupportActionSubtitle);
        ImageLoaderUtils.loadImageWithPlaceholder(action.getIconUrl(), R.drawable.ic_support_general, icon);
        title.setText(action.getTitle());
        subtitle.setText(action.getSubtitle());
        subtitle.setVisibility(TextUtils.isEmpty(action.getSubtitle()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Hides the sheet.
     */
    public void close() {
        hide();
    }
}
