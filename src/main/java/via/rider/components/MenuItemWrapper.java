/*
 * Implements MenuItem by passing almost every call to a static method of MenuItemBridge, with this
 * item as the first argument. The wrapper itself holds no fields, so everything it reports is
 * whatever the bridge keeps for this instance. There are two exceptions: getGroupId answers
 * locally, and setShowAsActionFlags returns this itself instead of a bridge result. Setters return
 * the bridge's return value, so chained calls continue on whatever item the bridge hands back.
 */
package via.rider.components;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * A menu item whose every call goes through {@link MenuItemBridge}.
 */
public class MenuItemWrapper implements MenuItem {

    @Override
    public int getItemId() {
        // The item passes itself, so the bridge can answer per instance.
        return MenuItemBridge.getItemId(this);
    }

    /**
     * The bridge keeps no groups: every item is in no group.
     */
    @Override
    public int getGroupId() {
        return Menu.NONE;
    }

    @Override
    public int getOrder() {
        return MenuItemBridge.getOrder(this);
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        return MenuItemBridge.setTitle(this, title);
    }

    /**
     * A resource id goes to setTitleResource, a separate bridge method from the text variant, so
     * the bridge can tell an id from literal text.
     */
    @Override
    public MenuItem setTitle(int title) {
        return MenuItemBridge.setTitleResource(this, title);
    }

    @Override
    public CharSequence getTitle() {
        return MenuItemBridge.getTitle(this);
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        return MenuItemBridge.setTitleCondensed(this, title);
    }

    @Override
    public CharSequence getTitleCondensed() {
        return MenuItemBridge.getTitleCondensed(this);
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        return MenuItemBridge.setIcon(this, icon);
    }

    /**
     * As with titles, a resource id uses its own bridge method, setIconResource.
     */
    @Override
    public MenuItem setIcon(int iconRes) {
        return MenuItemBridge.setIconResource(this, iconRes);
    }

    @Override
    public Drawable getIcon() {
        return MenuItemBridge.getIcon(this);
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        return MenuItemBridge.setIntent(this, intent);
    }

    @Override
    public Intent getIntent() {
        return MenuItemBridge.getIntent(this);
    }

    /**
     * Both shortcut characters go to the bridge in one call, not as two single-shortcut calls.
     */
    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        return MenuItemBridge.setShortcut(this, numericChar, alphaChar);
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        return MenuItemBridge.setNumericShortcut(this, numericChar);
    }

    @Override
    public char getNumericShortcut() {
        return MenuItemBridge.getNumericShortcut(this);
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        return MenuItemBridge.setAlphabeticShortcut(this, alphaChar);
    }

    @Override
    public char getAlphabeticShortcut() {
        return MenuItemBridge.getAlphabeticShortcut(this);
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        return MenuItemBridge.setCheckable(this, checkable);
    }

    @Override
    public boolean isCheckable() {
        return MenuItemBridge.isCheckable(this);
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        return MenuItemBridge.setChecked(this, checked);
    }

    @Override
    public boolean isChecked() {
        return MenuItemBridge.isChecked(this);
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        return MenuItemBridge.setVisible(this, visible);
    }

    @Override
    public boolean isVisible() {
        return MenuItemBridge.isVisible(this);
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        return MenuItemBridge.setEnabled(this, enabled);
    }

    @Override
    public boolean isEnabled() {
        return MenuItemBridge.isEnabled(this);
    }

    @Override
    public boolean hasSubMenu() {
        return MenuItemBridge.hasSubMenu(this);
    }

    @Override
    public SubMenu getSubMenu() {
        return MenuItemBridge.getSubMenu(this);
    }

    /**
     * The listener is handed to the bridge; this wrapper never calls it itself.
     */
    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        return MenuItemBridge.setOnMenuItemClickListener(this, menuItemClickListener);
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return MenuItemBridge.getMenuInfo(this);
    }

    @Override
    public void setShowAsAction(int actionEnum) {
        // The bridge call returns nothing here, matching MenuItem's void signature.
        MenuItemBridge.setShowAsAction(this, actionEnum);
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        // The same bridge method as setShowAsAction is used. Because it returns nothing, this
        // method returns this, so chaining always stays on this wrapper.
        MenuItemBridge.setShowAsAction(this, actionEnum);
        return this;
    }

    @Override
    public MenuItem setActionView(View view) {
        return MenuItemBridge.setActionView(this, view);
    }

    @Override
    public MenuItem setActionView(int resId) {
        // The layout resource id variant has its own bridge method, setActionViewResource, like
        // the title and icon setters.
        return MenuItemBridge.setActionViewResource(this, resId);
    }

    @Override
    public View getActionView() {
        return MenuItemBridge.getActionView(this);
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        return MenuItemBridge.setActionProvider(this, actionProvider);
    }

    @Override
    public ActionProvider getActionProvider() {
        return MenuItemBridge.getActionProvider(this);
    }

    @Override
    public boolean expandActionView() {
        // The boolean is the bridge's answer, passed back unchanged.
        return MenuItemBridge.expandActionView(this);
    }

    @Override
    public boolean collapseActionView() {
        // As with expanding, the result comes straight from the bridge.
        return MenuItemBridge.collapseActionView(this);
    }

    @Override
    public boolean isActionViewExpanded() {
        return MenuItemBridge.isActionViewExpanded(this);
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        // The listener is stored by the bridge, and the bridge's item is returned for chaining.
        return MenuItemBridge.setOnActionExpandListener(this, listener);
    }
}
