/*
 * Binds purchase options into rows. Each row gets a price formatted from cents with its currency,
 * explanation and body rendered as HTML, a background from a colour string and a header image
 * loaded with Glide. updateOptions swaps in a new list and applies a DiffUtil result computed
 * against the old one. The minimum price width is shared by all rows. A tap reports the option at
 * the row's current position.
 */
package via.rider.adapters;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import hannover.rider.R;

import via.rider.activities.BaseRiderActivity;
import via.rider.callbacks.SubscriptionOptionDiffCallback;
import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;
import via.rider.util.IdFormatter;

/**
 * The pass options of the ViaPass list: header image and colour, title, price (in a column as wide
 * as the widest price), explanation and body. A tap reports the option and its position.
 */
public class SubscriptionOptionsAdapter extends RecyclerView.Adapter<SubscriptionOptionsAdapter.OptionViewHolder> {

    public interface OnOptionClickListener {
        void onOptionClicked(SubscriptionPurchaseOption option, int position);
    }

    /**
     * Glide loads are started with this activity, which ties them to its lifecycle.
     */
    private final BaseRiderActivity activity;
    private final OnOptionClickListener listener;
    private List<SubscriptionPurchaseOption> options;
    /**
     * Applied as the price's minimum width only when positive; zero or less leaves that call out.
     */
    private int descriptionMaximalWidth;

    public SubscriptionOptionsAdapter(BaseRiderActivity activity, List<SubscriptionPurchaseOption> options,
                                      OnOptionClickListener listener, int descriptionMaximalWidth) {
        this.activity = activity;
        this.options = options != null ? options : new ArrayList<>();
        this.listener = listener;
        this.descriptionMaximalWidth = descriptionMaximalWidth;
    }

    /**
     * Only the rows whose displayed fields changed are redrawn.
     */
    public void updateOptions(List<SubscriptionPurchaseOption> newOptions, int descriptionMaximalWidth) {
        List<SubscriptionPurchaseOption> updated = newOptions != null ? newOptions : new ArrayList<>();
        // The diff is computed before the list is swapped, because the callback compares old with
        // new. Dispatching after the swap lets rebinding read the new list.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new SubscriptionOptionDiffCallback(options, updated));
        this.options = updated;
        this.descriptionMaximalWidth = descriptionMaximalWidth;
        diff.dispatchUpdatesTo(this);
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subscription_option, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        SubscriptionPurchaseOption option = options.get(position);

        holder.title.setText(option.getTitle());

        // A null amount hides the price; visibility is set in both branches so a recycled row
        // never keeps the other state.
        if (option.getAmountToPayInCents() != null) {
            holder.price.setText(IdFormatter.formatPrice(option.getAmountToPayInCents(), option.getCurrency()));
            holder.price.setVisibility(View.VISIBLE);
        } else {
            holder.price.setVisibility(View.GONE);
        }
        if (descriptionMaximalWidth > 0) {
            holder.price.setMinWidth(descriptionMaximalWidth);
        }

        setTextOrHide(holder.explanation, option.getOptionExplanation());
        // The new body field wins when non-empty, else the old one is used; if both are empty the
        // view is hidden.
        setTextOrHide(holder.body, !TextUtils.isEmpty(option.getOptionBodyNew()) ? option.getOptionBodyNew() : option.getOptionBody());
        // Boolean.TRUE.equals treats a null flag as false, hiding the tax note.
        holder.tax.setVisibility(Boolean.TRUE.equals(option.getIncludesTax()) ? View.VISIBLE : View.GONE);

        // Color.parseColor accepts forms like "#RRGGBB" and throws IllegalArgumentException
        // otherwise. A bad or empty colour leaves the row transparent instead of failing the bind.
        if (!TextUtils.isEmpty(option.getColor())) {
            try {
                holder.itemView.setBackgroundColor(Color.parseColor(option.getColor()));
            } catch (IllegalArgumentException e) {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        // An empty URL hides the image view instead of starting a load.
        if (!TextUtils.isEmpty(option.getHeaderImageUrl())) {
            holder.headerImage.setVisibility(View.VISIBLE);
            Glide.with(activity).load(option.getHeaderImageUrl()).into(holder.headerImage);
        } else {
            holder.headerImage.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(v -> {
            // Reads the option by the row's position at tap time, so after a diff update the tap
            // reports the option now in that row; NO_POSITION is ignored.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                listener.onOptionClicked(options.get(adapterPosition), adapterPosition);
            }
        });
    }

    /**
     * Text is parsed as HTML, so its markup renders as styling; null or empty text hides the view.
     */
    private void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(Html.fromHtml(text));
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class OptionViewHolder extends RecyclerView.ViewHolder {
        final ImageView headerImage;
        final TextView title;
        final TextView price;
        final TextView explanation;
        final TextView body;
        final TextView tax;

        OptionViewHolder(@NonNull View itemView) {
            super(itemView);
            headerImage = itemView.findViewById(R.id.ivOptionHeader);
            title = itemView.findViewById(R.id.tvOptionTitle);
            price = itemView.findViewById(R.id.tvOptionPrice);
            explanation = itemView.findViewById(R.id.tvOptionExplanation);
            body = itemView.findViewById(R.id.tvOptionBody);
            tax = itemView.findViewById(R.id.tvOptionIncludesTax);
        }
    }
}
