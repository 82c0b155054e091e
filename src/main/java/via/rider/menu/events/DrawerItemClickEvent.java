package via.rider.menu.events;

import com.mparticle.MParticle;

import via.rider.model.NavigationDrawerItem;
import via.rider.tracking.AnalyticsEvent;

/**
 * This event represents a click on a row of the side menu
 */
public class DrawerItemClickEvent extends AnalyticsEvent {

    /**
     * The row is sent as its menu item type, e.g. "inbox".
     */
    public DrawerItemClickEvent(NavigationDrawerItem drawerItem) {
        getParameters().put("item", drawerItem != null ? drawerItem.getType() : null);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getName() {
        return "menu_item_click";
    }
}
