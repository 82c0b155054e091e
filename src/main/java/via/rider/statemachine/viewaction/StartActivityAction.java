package via.rider.statemachine.viewaction;

import android.content.Intent;

/**
 * Asks the activity to start another activity for a result.
 */
public class StartActivityAction {
    private final Intent startIntent;
    private final int requestCode;

    public StartActivityAction(Intent startIntent, int requestCode) {
        this.startIntent = startIntent;
        this.requestCode = requestCode;
    }

    public Intent getStartIntent() {
        return startIntent;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
