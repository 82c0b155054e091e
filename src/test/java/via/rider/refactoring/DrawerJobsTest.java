package via.rider.refactoring;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import hannover.rider.R;
import via.rider.AppTestBase;
import via.rider.activities.HistoryActivity;
import via.rider.activities.HomeActivity;
import via.rider.components.dynamicmenu.MenuItemView;
import via.rider.model.NavigationDrawerItem;
import via.rider.refactoring.activity.MapActivityNew;

/** The map's side menu, as a signed-in rider's start shows it: the items the server's configuration names open their screens. */
public class DrawerJobsTest extends AppTestBase {

    @Test
    public void rideHistoryFromTheSideMenuOpensTheHistory() {
        signedInRider("drawer@rider.example");
        Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        MapActivityNew map = Robolectric.buildActivity(MapActivityNew.class, nextStartedActivity(MapActivityNew.class)).setup().get();
        ViewGroup buttons = map.findViewById(R.id.drawer_buttons_container);
        MenuItemView[] history = new MenuItemView[1];
        waitUntil("the side menu's ride history item", () -> (history[0] = menuItem(buttons, NavigationDrawerItem.RIDE_HISTORY)) != null);
        assertEquals(View.VISIBLE, buttons.getVisibility());

        history[0].performClick();

        nextStartedActivity(HistoryActivity.class);
    }
}
