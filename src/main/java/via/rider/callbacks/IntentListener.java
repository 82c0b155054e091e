/*
 * Delivers an Android Intent to its implementer as it is received.
 */
package via.rider.callbacks;

import android.content.Intent;

public interface IntentListener {
    void onIntentReceived(Intent intent);
}
