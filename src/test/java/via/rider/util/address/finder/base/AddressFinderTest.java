package via.rider.util.address.finder.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import via.rider.frontend.entity.location.LatLng;
import via.rider.model.AddressType;
import via.rider.util.address.finder.AddressRequest;
import via.rider.util.address.finder.NewestResultPolicy;
import via.rider.util.address.finder.google.GoogleAddressFinder;

/** The address finder's newest-only rule, which the map's address lookups rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddressFinderTest {

    /** Answers that come newest, oldest, middle: only the newest is taken; a dropped answer doesn't let an older one in. */
    @Test
    public void answersOlderThanTheNewestTakenAreDropped() throws InterruptedException {
        AddressFinder finder = new GoogleAddressFinder(RuntimeEnvironment.getApplication(), new NewestResultPolicy(true));
        AddressRequest oldest = request();
        AddressRequest middle = request();
        AddressRequest newest = request();

        assertFalse(finder.shouldIgnoreResult(newest));
        assertTrue(finder.shouldIgnoreResult(oldest));
        assertTrue(finder.shouldIgnoreResult(middle));
    }

    private static AddressRequest request() throws InterruptedException {
        Thread.sleep(5);
        return new AddressRequest(new LatLng(52.3745, 9.7386), AddressType.PICKUP);
    }
}
