/*
 * Builds HomeActivity from a launcher intent and runs the main looper until the Get started button
 * is visible with an on-screen area. It then walks the shown view tree and prints each non-empty
 * text with its size in pixels. The per-test setup of AppTestBase runs first, so the servers, the
 * device location and the app's singletons are new for this start.
 */
package via.rider;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import hannover.rider.R;
import via.rider.activities.HomeActivity;

/** The app's start: the launcher activity, on a device with no rider signed in, ends on the welcome screen. */
public class AppStartTest extends AppTestBase {

    @Test
    public void signedOutRiderLandsOnTheWelcomeScreen() {
        // ACTION_MAIN with CATEGORY_LAUNCHER is the intent a launcher sends, so HomeActivity
        // starts as it would from a tap on the app icon.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        // isShown alone is not enough: a view laid out with zero size or outside the window has an
        // empty visible rectangle.
        waitUntil("the welcome screen's Get started button, on the screen with an area", () -> {
            View button = home.get().findViewById(R.id.btnGetStarted);
            android.graphics.Rect area = new android.graphics.Rect();
            return button != null && button.isShown() && button.getGlobalVisibleRect(area) && !area.isEmpty();
        });
        assertNotNull(home.get().findViewById(R.id.btnGetStarted));
        System.out.println("First screen (" + home.get().getClass().getSimpleName() + "):");
        printTexts(home.get().getWindow().getDecorView(), "  ");
    }

    private static void printTexts(View view, String indent) {
        // isShown also checks every ancestor, so returning here skips a hidden subtree whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextView subclasses, so their texts print too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
                    + " (" + view.getWidth() + "x" + view.getHeight() + " px)");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The indent is passed on unchanged, so the listing is flat, in depth-first order.
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
