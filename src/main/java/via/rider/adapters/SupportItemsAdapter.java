/*
 * Feeds the support center's RecyclerView from one mixed list that holds
 * SupportCenterAgreementsItem entries and SupportCenterListItem entries, each of the latter either
 * a header or an action. getItemViewType sorts every entry into one of three view types, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then casts the entry and binds
 * it by holder class. The same list is handed to the sticky-headers library through
 * getAdapterData.
 */
package via.rider.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.util.List;

import hannover.rider.R;
import via.rider.activities.SupportCenterActivity;
import via.rider.frontend.entity.rider.configurations.AgreementDetails;
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.model.supportcenter.SupportCenterAgreementsItem;
import via.rider.model.supportcenter.SupportCenterListItem;
import via.rider.repository.AgreementsSharedPrefs;
import via.rider.util.ImageLoaderUtils;

/**
 * The support center's list: the header (with the platform logo when configured), the legal
 * agreements row and one row per support action. Action rows hand the action to the screen;
 * the agreement links go to the screen's click handling, as its own agreement links do.
 */
public class SupportItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderHandler {

    /**
     * View type ids returned by getItemViewType. onCreateViewHolder maps any value other than
     * header or agreements to the action layout.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_AGREEMENTS = 1;
    private static final int TYPE_ACTION = 2;

    /**
     * The caller's list reference is kept as is. getItemViewType casts every entry that is not a
     * SupportCenterAgreementsItem to SupportCenterListItem, so any other type throws
     * ClassCastException.
     */
    private final List<Object> items;
    private final SupportCenterActivity activity;

    public SupportItemsAdapter(List<Object> items, SupportCenterActivity activity) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * Hands the sticky-headers library the very list the adapter shows, so the library's positions
     * match the adapter's.
     */
    @Override
    public List<?> getAdapterData() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Agreements entries are checked first. Every other entry is split by isHeader: a header item
     * gives 0 and a non-header item gives 2.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof SupportCenterAgreementsItem) {
            return TYPE_AGREEMENTS;
        }
        return ((SupportCenterListItem) item).isHeader() ? TYPE_HEADER : TYPE_ACTION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_HEADER:
                return new HeaderViewHolder(inflater.inflate(R.layout.item_support_header, parent, false));
            case TYPE_AGREEMENTS:
                return new AgreementsViewHolder(inflater.inflate(R.layout.item_support_agreements, parent, false));
            default:
                return new ActionViewHolder(inflater.inflate(R.layout.item_support_action, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // Dispatches on the holder's class rather than the view type. The holder was created for
        // this position's view type, so the cast of the entry matches it.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind((SupportCenterListItem) item);
        } else if (holder instanceof AgreementsViewHolder) {
            ((AgreementsViewHolder) holder).bind(activity);
        } else {
            ((ActionViewHolder) holder).bind((SupportCenterListItem) item, activity);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final ImageView logo;

        HeaderViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.ivSupportHeaderLogo);
        }

        void bind(SupportCenterListItem item) {
            // INVISIBLE keeps the logo's space, as the screen does with its own logo.
            logo.setVisibility(item.isShowPlatformLogo() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The agreements row carries no data in the list. Its titles come from the stored agreements,
     * and the activity handles clicks on both links.
     */
    static class AgreementsViewHolder extends RecyclerView.ViewHolder {
        private final TextView firstAgreement;
        private final TextView secondAgreement;

        AgreementsViewHolder(View itemView) {
            super(itemView);
            firstAgreement = itemView.findViewById(R.id.textViewFirstAgreement);
            secondAgreement = itemView.findViewById(R.id.textViewSecondAgreement);
        }

        void bind(SupportCenterActivity activity) {
            // Read again on every bind, so the row shows whatever agreements are stored at that
            // moment.
            List<AgreementDetailsUiData> agreements = AgreementsSharedPrefs.Companion.getInstance(activity).getAgreementsData();
            bindLink(firstAgreement, getAgreementTitle(activity, agreements, 0), activity);
            bindLink(secondAgreement, getAgreementTitle(activity, agreements, 1), activity);
        }

        private static void bindLink(TextView view, String title, View.OnClickListener listener) {
            view.setText(title);
            // ORs in the underline flag so the paint flags already set on the view are kept.
            view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            view.setOnClickListener(listener);
        }

        /**
         * The stored agreement's title when at least two are stored, else the built-in terms of
         * use (first) and privacy policy (second) titles, as on the screen itself.
         */
        private static String getAgreementTitle(Context context, List<AgreementDetailsUiData> agreements, int position) {
            // Stored titles are used only when at least two agreements are stored, which keeps
            // get(0) and get(1) in range. With one stored agreement, position 0 gets the terms of
            // use title and position 1 the privacy policy title. A stored agreement with no
            // details or an empty title falls back the same way.
            if (agreements != null && agreements.size() >= 2) {
                AgreementDetails details = agreements.get(position).getAgreementDetails();
                if (details != null && !TextUtils.isEmpty(details.getTitle())) {
                    return details.getTitle();
                }
            }
            // Position 1 picks the privacy policy title; any other position picks the terms of use
            // title.
            return context.getString(position == 1 ? R.string.privacy_policy_title : R.string.terms_of_use_title);
        }
    }

    static class ActionViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;
        private final TextView subtitle;

        ActionViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivSupportActionIcon);
            title = itemView.findViewById(R.id.tvSupportActionTitle);
            subtitle = itemView.findViewById(R.id.tvSupportActionSubtitle);
        }

        void bind(SupportCenterListItem item, SupportCenterActivity activity) {
            SupportAction action = item.getSupportAction();
            // Nothing is bound for an entry without an action, and no listener is set for it here.
            if (action == null) {
                return;
            }
            // The general support icon shows as the placeholder for the action's icon.
            ImageLoaderUtils.loadImageWithPlaceholder(action.getIconUrl(), R.drawable.ic_support_general, icon);
            title.setText(action.getTitle());
            subtitle.setText(action.getSubtitle());
            // An empty or null subtitle gets GONE, so it takes no space under the title.
            subtitle.setVisibility(TextUtils.isEmpty(action.getSubtitle()) ? View.GONE : View.VISIBLE);
            // The enabled state comes from the list item, not from the action.
            itemView.setEnabled(item.isEnabled());
            // Only enabled rows can be picked.
            itemView.setOnClickListener(item.isEnabled() ? v -> activity.onSupportActionClick(action) : null);
        }
    }
}
