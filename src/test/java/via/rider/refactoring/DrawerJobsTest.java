package via.rider.refactoring;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import hannover.rider.R;
import via.rider.AppTestBase;
import via.rider.activities.HistoryActivity;
import via.rider.components.dynamicmenu.MenuItemView;
import via.rider.model.NavigationDrawerItem;
import via.rider.refactoring.activity.MapActivityNew;

/** The map's side menu, as a signed-in rider's start shows it: the items the server's configuration names open their screens. */
public class DrawerJobsTest extends AppTestBase {

    @Test
    public void rideHistoryFromTheSideMenuOpensTheHistory() {
        signedInRider("drawer@rider.example");
        MapActivityNew map = startedMap();
        MenuItemView history = menuItem(map, NavigationDrawerItem.RIDE_HISTORY);
        assertEquals(View.VISIBLE, map.findViewById(R.id.drawer_buttons_container).getVisibility());

        history.performClick();

        nextStartedActivity(HistoryActivity.class);
    }
}
