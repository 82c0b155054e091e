/*
 * Reports a chosen subscription option with its boxed position and whether the subscription
 * changed.
 */
package via.rider.callbacks;

import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption;

public interface SubscriptionOptionListener {
    void onOptionSelected(SubscriptionPurchaseOption option, Integer position, boolean isSubscriptionChanged);
}
