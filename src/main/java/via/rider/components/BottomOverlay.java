package via.rider.components;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The drawer toggle of the map screen: it follows the side menu's slides and opens/closes it from
 * the home button, unless locked (while a ride step must not be left through the menu).
 */
public class BottomOverlay extends ActionBarDrawerToggle {

    private boolean locked;

    public BottomOverlay(Activity activity, DrawerLayout drawerLayout, @StringRes int openDrawerContentDescRes,
                         @StringRes int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return !locked && super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (!locked) {
            super.onDrawerSlide(drawerView, slideOffset);
        }
    }
}
