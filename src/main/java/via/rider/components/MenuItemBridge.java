package via.rider.components;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * Static counterparts of the android.view.MenuItem setters and getters, each taking a
 * MenuItemWrapper as its first argument. Every method ignores its arguments and changes nothing.
 * Setters that return MenuItem return null, setShowAsAction returns nothing, boolean queries
 * return false, char and int queries return 0, and object getters return null.
 */
public final class MenuItemBridge {

  /**
   * The returned MenuItem is null, so a caller must not chain another call on it.
   */
  public static MenuItem setCheckable(MenuItemWrapper menuItem, boolean check) {
    // Not implemented
    return null;
  }

  public static MenuItem setIconResource(MenuItemWrapper menuItem, int iconRes) {
    // Not implemented
    return null;
  }

  public static MenuItem setIcon(MenuItemWrapper menuItem, Drawable icon) {
    // Not implemented
    return null;
  }

  public static MenuItem setIntent(MenuItemWrapper menuItem, Intent intent) {
    // Not implemented
    return null;
  }

  public static MenuItem setAlphabeticShortcut(MenuItemWrapper menuItem, char alphaChar) {
    // Not implemented
    return null;
  }

  public static MenuItem setOnActionExpandListener(MenuItemWrapper menuItem, MenuItem.OnActionExpandListener listener) {
    // Not implemented
    return null;
  }

  public static MenuItem setOnMenuItemClickListener(MenuItemWrapper menuItem, MenuItem.OnMenuItemClickListener listener) {
    // Not implemented
    return null;
  }

  public static MenuItem setShortcut(MenuItemWrapper menuItem, char numericChar, char alphaChar) {
    // Not implemented
    return null;
  }

  public static void setShowAsAction(MenuItemWrapper menuItem, int showAsAction) {
    // Not implemented
  }

  public static MenuItem setActionViewResource(MenuItemWrapper menuItem, int iconRes) {
    // Not implemented
    return null;
  }

  public static MenuItem setTitleResource(MenuItemWrapper menuItem, int titleRes) {
    // Not implemented
    return null;
  }

  public static MenuItem setTitle(MenuItemWrapper menuItem, CharSequence title) {
    // Not implemented
    return null;
  }

  public static MenuItem setTitleCondensed(MenuItemWrapper menuItem, CharSequence condensedTitle) {
    // Not implemented
    return null;
  }

  public static MenuItem setVisible(MenuItemWrapper menuItem, boolean visible) {
    // Not implemented
    return null;
  }

  /**
   * Each boolean query gives false whatever the wrapper holds.
   */
  public static boolean isCheckable(MenuItemWrapper menuItem) {
    // Not implemented
    return false;
  }

  public static boolean isChecked(MenuItemWrapper menuItem) {
    // Not implemented
    return false;
  }

  public static ActionProvider getActionProvider(MenuItemWrapper menuItem) {
    // Not implemented
    return null;
  }

  public static View getActionView(MenuItemWrapper menuItem) {
    // Not implemented
    return null;
  }

  public static char getAlphabeticShortcut(MenuItemWrapper menuItem) {
    // Not implemented
    return 0;
  }

  /**
   * Each item gives 0 here, for both getItemId and getOrder.
   */
  public static int getItemId(MenuItemWrapper menuItem) {
    // Not implemented
    return 0;
  }

  public static Drawable getIcon(MenuItemWrapper menuItem) {
    // Not implemented
    return null;
  }

  public static Intent getIntent(MenuItemWrapper menuItem) {
    // Not implemented
    return null;
  }

  public static ContextMenu.ContextMenuInfo getMenuInfo(MenuItemWrapper menuItem) {
    // Not implemented
    return null;
  }

  public static char getNumericShortcut(MenuItemWrapper menuItem) {
    // Not implemented
    return 0;
  }

  public static int getOrder(MenuItemWrapper menuItem) {
    // Not implemented
    return 0;
  }

  public static SubMenu getSubMenu(MenuItemWrapper menuItem) {
    // Not implemented
    return null;
  }

  public static CharSequence getTitle(MenuItemWrapper menuItem) {
    // Not implemented
    return null;
  }

  public static CharSequence getTitleCondensed(MenuItemWrapper menuItem) {
    // Not implemented
    return null;
  }

  public static boolean isActionViewExpanded(MenuItemWrapper menuItem) {
    // Not implemented
    return false;
  }

  public static boolean isVisible(MenuItemWrapper menuItem) {
    // Not implemented
    return false;
  }

  public static boolean isEnabled(MenuItemWrapper menuItem) {
    // Not implemented
    return false;
  }

  public static boolean hasSubMenu(MenuItemWrapper menuItem) {
    // Not implemented
    return false;
  }

  public static boolean collapseActionView(MenuItemWrapper menuItem) {
    // Not implemented
    return false;
  }

  public static boolean expandActionView(MenuItemWrapper menuItem) {
    // Not implemented
    return false;
  }

  public static MenuItem setActionProvider(MenuItemWrapper menuItem, ActionProvider actionProvider) {
    // Not implemented
    return null;
  }

  public static MenuItem setActionViewId(MenuItemWrapper menuItem, int iconRes) {
    // Not implemented
    return null;
  }

  public static MenuItem setActionView(MenuItemWrapper menuItem, View view) {
    // Not implemented
    return null;
  }

  public static MenuItem setNumericShortcut(MenuItemWrapper menuItem, char numericChar) {
    // Not implemented
    return null;
  }

  public static MenuItem setChecked(MenuItemWrapper menuItem, boolean checked) {
    // Not implemented
    return null;
  }

  public static MenuItem setEnabled(MenuItemWrapper menuItem, boolean enabled) {
    // Not implemented
    return null;
  }

}
