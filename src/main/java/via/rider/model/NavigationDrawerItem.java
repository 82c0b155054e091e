/*
 * Maps each kind of side menu row to its server type string, its icon and the id of its view. The
 * menu turns each type string from the server into a row kind with convertType, then uses that
 * kind's icon and view id to draw and find the row. The type strings are all distinct, so at most
 * one constant matches a given type.
 */
package via.rider.model;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import hannover.rider.R;

/**
 * The kinds of rows the side menu can show. The server's menu metadata names each row by its
 * {@link #getType() type}; each kind has its icon and the id of its view.
 */
public enum NavigationDrawerItem {
    /**
     * The first argument is the type string convertType matches against. The second is the row's
     * icon, and the third is the id of its view.
     */
    EDIT_PROFILE("edit_profile", R.drawable.ic_default_user_icon, R.id.menu_item_edit_profile),
    BILLING("billing", R.drawable.ic_card_none, R.id.menu_item_billing),
    VIAPASS("viapass", R.drawable.ic_history_via_pass, R.id.menu_item_viapass),
    RIDE_CREDIT("ride_credit", R.drawable.ic_history_credit_purchase, R.id.menu_item_ride_credit),
    SCHEDULED_RIDES("scheduled_rides", R.drawable.ic_scheduler_repeat_enabled, R.id.menu_item_scheduled_rides),
    FEEDBACK("feedback", R.drawable.ic_menu_item_default, R.id.menu_item_feedback),
    CONCESSION_VISUALIZATION("concession_visualization", R.drawable.ic_menu_item_default, R.id.menu_item_concession_visualization),
    INBOX("inbox", R.drawable.ic_inbox_category, R.id.menu_item_inbox),
    FREE_RIDES("free_rides", R.drawable.ic_refer_toolbar_gift, R.id.menu_item_free_rides),
    SHARE("share", R.drawable.ic_refer_toolbar_gift, R.id.menu_item_share),
    HELP_CENTER("help_center", R.drawable.ic_support_help_center, R.id.menu_item_help_center),
    CONTACT_US("contact_us", R.drawable.ic_menu_item_default, R.id.menu_item_contact_us),
    URL("url", R.drawable.ic_menu_item_default, R.id.menu_item_url),
    FAVORITES("favorites", R.drawable.ic_menu_item_default, R.id.menu_item_favorites),
    PROMO_CODES("promo_codes", R.drawable.ic_menu_item_default, R.id.menu_item_promo_codes),
    RIDE_HISTORY("ride_history", R.drawable.ic_history_ride, R.id.menu_item_ride_history),
    EXTERNAL_APP_LINK("external_app_link", R.drawable.ic_menu_item_default, R.id.menu_item_external_app_link),
    TICKETS("tickets", R.drawable.ic_history_ticket, R.id.menu_item_tickets),
    WEB_TICKETS("web_tickets", R.drawable.ic_history_ticket, R.id.menu_item_web_tickets),
    PURCHASE_WEB_TICKETS("purchase_web_tickets", R.drawable.ic_history_ticket, R.id.menu_item_purchase_web_tickets);

    private final String type;
    @DrawableRes
    private final int iconDrawableId;
    @IdRes
    private final int viewId;

    NavigationDrawerItem(String type, @DrawableRes int iconDrawableId, @IdRes int viewId) {
        this.type = type;
        this.iconDrawableId = iconDrawableId;
        this.viewId = viewId;
    }

    public String getType() {
        return type;
    }

    @DrawableRes
    public int getIconDrawableId() {
        return iconDrawableId;
    }

    @IdRes
    public int getViewId() {
        return viewId;
    }

    /**
     * The row kind of a menu item type from the server, null for a type the app does not know.
     */
    @Nullable
    public static NavigationDrawerItem convertType(@Nullable String type) {
        // A missing type is answered with null at once, before it could reach equalsIgnoreCase.
        if (type == null) {
            return null;
        }
        // The constants are scanned in declaration order, and the first one whose type matches is
        // returned.
        for (NavigationDrawerItem item : values()) {
            // The match ignores case, so "INBOX", "Inbox" and "inbox" all give INBOX.
            if (item.type.equalsIgnoreCase(type)) {
                return item;
            }
        }
        // A type with no constant, such as "wallet", gives null, so callers must null-check before
        // using the icon or the view id.
        return null;
    }
}
