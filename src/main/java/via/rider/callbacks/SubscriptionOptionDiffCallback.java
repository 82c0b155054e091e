/*
 * DiffUtil callback that compares two SubscriptionPurchaseOption lists for RecyclerView updates.
 * Items match by id, and matched pairs are then compared one field at a time across eight display
 * fields. Both checks log their outcome at debug level under the tag SubscriptionOption, so each
 * comparison DiffUtil makes writes one log line. No change payload is supplied, so changed items
 * get a full rebind.
 */
package via.rider.callbacks;

import android.util.Log;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;

public class SubscriptionOptionDiffCallback extends DiffUtil.Callback {

    private List<SubscriptionPurchaseOption> oldList;
    private List<SubscriptionPurchaseOption> newList;

    public SubscriptionOptionDiffCallback(List<SubscriptionPurchaseOption> oldList, List<SubscriptionPurchaseOption> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        // Null lists count as empty, so DiffUtil requests no positions from them.
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        SubscriptionPurchaseOption oldOption = oldList.get(oldItemPosition);
        SubscriptionPurchaseOption newOption = newList.get(newItemPosition);
        // Identity compares the values returned by getId using == rather than equals.
        boolean foundItemsTheSame = oldOption.getId() == newOption.getId();
        Log.d("SubscriptionOption", "id the same = " + foundItemsTheSame );
        return foundItemsTheSame;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        SubscriptionPurchaseOption oldOption = oldList.get(oldItemPosition);
        SubscriptionPurchaseOption newOption = newList.get(newItemPosition);
        // A field counts as equal when both values are null, or when the old value is non-null and
        // equals the new one; for example, an old null currency with a new non-null currency gives
        // false, and an old non-null value with a new null one gives false through equals.
        boolean foundAmountToPayInCents = (oldOption.getAmountToPayInCents() == null && newOption.getAmountToPayInCents() == null) ||
                (oldOption.getAmountToPayInCents() != null && oldOption.getAmountToPayInCents().equals(newOption.getAmountToPayInCents()));
        boolean foundOptionExplanation = (oldOption.getOptionExplanation() == null && newOption.getOptionExplanation() == null) ||
                (oldOption.getOptionExplanation() != null && oldOption.getOptionExplanation().equals(newOption.getOptionExplanation()));
        boolean foundOptionBody = (oldOption.getOptionBody() == null && newOption.getOptionBody() == null) ||
                (oldOption.getOptionBody() != null && oldOption.getOptionBody().equals(newOption.getOptionBody()));
        boolean foundOptionBodyNew = (oldOption.getOptionBodyNew() == null && newOption.getOptionBodyNew() == null) ||
                (oldOption.getOptionBodyNew() != null && oldOption.getOptionBodyNew().equals(newOption.getOptionBodyNew()));
        boolean foundIncludesTax = (oldOption.getIncludesTax() == null && newOption.getIncludesTax() == null) ||
                (oldOption.getIncludesTax() != null && oldOption.getIncludesTax().equals(newOption.getIncludesTax()));
        boolean foundCurrency = (oldOption.getCurrency() == null && newOption.getCurrency() == null) ||
                (oldOption.getCurrency() != null && oldOption.getCurrency().equals(newOption.getCurrency()));
        boolean foundColor = (oldOption.getColor() == null && newOption.getColor() == null) ||
                (oldOption.getColor() != null && oldOption.getColor().equals(newOption.getColor()));
        boolean foundHeaderImageUrl = (oldOption.getHeaderImageUrl() == null && newOption.getHeaderImageUrl() == null) ||
                (oldOption.getHeaderImageUrl() != null && oldOption.getHeaderImageUrl().equals(newOption.getHeaderImageUrl()));
        // All eight checks must hold, so any single differing field, such as a changed color,
        // marks the content as changed and makes DiffUtil rebind that row.
        boolean foundContentTheSame = foundAmountToPayInCents && foundOptionExplanation && foundOptionBodyNew && foundOptionBody && foundIncludesTax
                && foundCurrency && foundColor && foundHeaderImageUrl;
        Log.d("SubscriptionOption", "content the same = " + foundContentTheSame );
        return foundContentTheSame;
    }
}
