/*
 * Reports a drawer selection as both a NavigationDrawerItem and the dynamic-menu MenuItem that
 * goes with it.
 */
package via.rider.callbacks;

import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.model.NavigationDrawerItem;

public interface NavigationDrawerListener {
    void onDrawerItemSelected(NavigationDrawerItem item, MenuItem menuItem);
}
