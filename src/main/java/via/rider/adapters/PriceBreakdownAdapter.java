/*
 * Lists price lines as title and value rows. The public add methods all pass through
 * addItemInternal, which drops empty entries and zero prices unless told to always show them. It
 * notifies the RecyclerView after each call. At bind time the bold flag picks black or breakdown
 * colors, a larger or smaller text size, and a bold or regular typeface for both texts.
 */
package via.rider.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hannover.rider.R;

import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTextView;
import via.rider.infra.logging.ViaLogger;

public class PriceBreakdownAdapter extends RecyclerView.Adapter<PriceBreakdownAdapter.PriceBreakdownViewHolder> {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(PriceBreakdownAdapter.class);

    private List<PriceBreakdownItem> items = new ArrayList<>();
    private Context context;

    public PriceBreakdownAdapter(Context context) {
        this.context = context;
    }

    /**
     * A row as added: title, price text, optional end icon and bold flag.
     */
    private static class PriceBreakdownItem {
        String title;
        String value;
        Drawable icon;
        boolean bold;

        public PriceBreakdownItem(String t, String v, Drawable icon, boolean bold) {
            title = t;
            value = v;
            this.icon = icon;
            this.bold = bold;
        }
    }

    /**
     * Skips a one-character prefix such as a currency sign. So "$0.00" counts as zero, while
     * "0.00" (giving ".00") or "$0.0" do not. An empty or null price is never zero.
     */
    private boolean isZeroPrice(String basePrice) {
        return (!TextUtils.isEmpty(basePrice)) &&
                (basePrice.substring(1).equals("0.00"));
    }

    public void addItem(String msg, String basePrice, boolean alwaysShow) {
        addItemInternal(msg, basePrice, alwaysShow, null, false);
    }

    public void addItemWithIcon(String msg, String basePrice, boolean alwaysShow, Drawable icon) {
        addItemInternal(msg, basePrice, alwaysShow, icon, false);
    }

    public void addItemInternal(String msg, String basePrice, boolean alwaysShow, Drawable icon, boolean isBold) {
        // Example: "$0.00" with alwaysShow false is dropped, but kept when alwaysShow is true;
        // "$2.50" is always kept if the title is not empty.
        boolean showView = (!isZeroPrice(basePrice) || alwaysShow); // remove non-interesting prices
        LOGGER.debug("Message = " + msg + "; basePrice = " + basePrice +
                "; showView = " + showView);
        if (showView && (!TextUtils.isEmpty(msg)) && (!TextUtils.isEmpty(basePrice))) {
            this.items.add(new PriceBreakdownItem(msg, basePrice, icon, isBold));
        }
        // Notifies even when the item was rejected.
        notifyDataSetChanged();
    }

    public void addItemWithFlag(String msg, String basePrice, boolean alwaysShow, boolean isBold) {
        addItemInternal(msg, basePrice, alwaysShow, null, isBold);
    }

    /**
     * Does not notify, so rows already shown stay until the next notify, such as the next add.
     */
    public void clear() {
        if (this.items != null) {
            this.items.clear();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PriceBreakdownViewHolder holder, int position) {
        PriceBreakdownItem item = this.items.get(position);
        if (item != null) {
            holder.titleView.setText(item.title);
            holder.valueView.setText(item.value);
            // Puts the icon at the end side, which respects right-to-left layouts; a null icon
            // clears one left by a recycled row.
            holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, item.icon, null);
            holder.titleView.setTextColor(ContextCompat.getColor(this.context, (item.bold ? R.color.black : R.color.breakdown_description_color)));
            holder.valueView.setTextColor(ContextCompat.getColor(this.context, (item.bold ? R.color.black : R.color.breakdown_text_color)));

            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimensionPixelSize( item.bold ? R.dimen.small_text_size : R.dimen.smaller_text_size));
            holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimensionPixelSize( item.bold ? R.dimen.small_text_size : R.dimen.smaller_text_size));

            // The typeface file name comes from localized resources, and a new Typeface is created
            // from assets on every bind.
            Typeface tf = Typeface.createFromAsset(this.context.getAssets(),
                    ViaRiderApplication.getInstance().getLocalizedResources().getString( item.bold ? R.string.typeface_bold : R.string.typeface_regular));
            holder.titleView.setTypeface(tf);
            holder.valueView.setTypeface(tf);
        }
    }

    @Override
    public PriceBreakdownViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View priceBreakdownRow = inflater.inflate(R.layout.price_break_down_view, parent, false);

        return new PriceBreakdownViewHolder(priceBreakdownRow);
    }

    public static class PriceBreakdownViewHolder extends RecyclerView.ViewHolder {
        CustomTextView titleView;
        CustomTextView valueView;

        PriceBreakdownViewHolder(View v) {
            super(v);
            this.titleView = v.findViewById(R.id.tvPriceBreakdownTitle);
            this.valueView = v.findViewById(R.id.tvPriceBreakdownValue);
        }
    }
}
