package via.rider.refactoring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import hannover.rider.R;
import server.RideServer;
import via.rider.AppTestBase;
import via.rider.activities.HistoryActivity;
import via.rider.activities.HomeActivity;
import via.rider.components.dynamicmenu.MenuItemView;
import via.rider.model.NavigationDrawerItem;
import via.rider.refactoring.activity.MapActivityNew;

/**
 * The map's side menu, as a signed-in rider's start shows it: the items the server's configuration names open their screens, and
 * feedback mails the contact address of the server's configuration.
 */
public class DrawerJobsTest extends AppTestBase {

    @Test
    public void rideHistoryFromTheSideMenuOpensTheHistory() {
        signedInRider("drawer@rider.example");
        Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        MapActivityNew map = Robolectric.buildActivity(MapActivityNew.class, nextStartedActivity(MapActivityNew.class)).setup().get();
        ViewGroup buttons = map.findViewById(R.id.drawer_buttons_container);
        MenuItemView[] history = new MenuItemView[1];
        waitUntil("the side menu's ride history item", () -> (history[0] = find(buttons, NavigationDrawerItem.RIDE_HISTORY)) != null);
        assertEquals(View.VISIBLE, buttons.getVisibility());

        history[0].performClick();

        nextStartedActivity(HistoryActivity.class);
    }

    @Test
    public void feedbackFromTheSideMenuMailsTheContactAddress() {
        signedInRider("feedback@rider.example");
        Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        MapActivityNew map = Robolectric.buildActivity(MapActivityNew.class, nextStartedActivity(MapActivityNew.class)).setup().get();
        ViewGroup buttons = map.findViewById(R.id.drawer_buttons_container);
        MenuItemView[] feedback = new MenuItemView[1];
        waitUntil("the side menu's feedback item", () -> (feedback[0] = find(buttons, NavigationDrawerItem.FEEDBACK)) != null);

        feedback[0].performClick();

        Intent[] chooser = new Intent[1];
        waitUntil("the feedback mail", () -> (chooser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{RideServer.SUPPORT_EMAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    private static MenuItemView find(ViewGroup group, NavigationDrawerItem item) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof MenuItemView && ((MenuItemView) child).getNavigationDrawerItem() == item) {
                return (MenuItemView) child;
            }
            if (child instanceof ViewGroup) {
                MenuItemView found = find((ViewGroup) child, item);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
