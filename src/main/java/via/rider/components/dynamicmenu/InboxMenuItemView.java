/*
 * Drawer menu entry that uses the inbox layout in place of the default one.
 */
package via.rider.components.dynamicmenu;

import android.content.Context;

import hannover.rider.R;

public class InboxMenuItemView extends MenuItemView {

  public InboxMenuItemView(Context context) {
    super(context);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.menu_inbox_option;
  }
}
