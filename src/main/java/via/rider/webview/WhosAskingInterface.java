package via.rider.webview;

import android.webkit.JavascriptInterface;

import via.rider.infra.logging.ViaLogger;
import via.rider.repository.CredentialsRepository;

/**
 * The JavaScript interface used by a web view to get the user information
 */

public interface WhosAskingInterface extends WebViewUrlSource {
    /**
     * Shared logger, also used by the static WhosAskingBridge.getWhosAsking.
     */
    ViaLogger LOGGER = ViaLogger.getLogger(WhosAskingInterface.class);

    /*
    @see WhosAskingBridge
     */
    @JavascriptInterface String getWhosAsking();

    /**
     * Source of the credentials that WhosAskingBridge serializes to JSON for allowed pages.
     */
    CredentialsRepository getCredentialslRepository();
}
