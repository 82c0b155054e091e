package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/** The map screen's drawer layout: the side menu opens from the start edge and can be locked closed. */
public class ViaDrawerLayout extends DrawerLayout {

    public ViaDrawerLayout(Context context) {
        super(context);
    }

    public ViaDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViaDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isOpen() {
        return isDrawerOpen(GravityCompat.START);
    }

    public void openDrawer(boolean animate) {
        openDrawer(GravityCompat.START, animate);
    }

    public void closeDrawer(boolean animate) {
        closeDrawer(GravityCompat.START, animate);
    }

    /** Opens the side menu when it is closed and closes it when it is open. */
    public void toggleDrawer(boolean animate) {
        if (isOpen()) {
            closeDrawer(animate);
        } else {
            openDrawer(animate);
        }
    }

    /** A locked drawer cannot be swiped open; locking closes it, once: a menu opened meanwhile stays open. */
    public void setLocked(boolean locked) {
        if (locked == isLocked()) {
            return;
        }
        if (locked && isOpen()) {
            closeDrawer(false);
        }
        setDrawerLockMode(locked ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED);
    }

    public boolean isLocked() {
        return getDrawerLockMode(GravityCompat.START) == LOCK_MODE_LOCKED_CLOSED;
    }
}
