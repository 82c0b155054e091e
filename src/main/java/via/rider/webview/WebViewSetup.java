/*
 * Exposes one static configure method that accepts a WebViewBridge.
 */
package via.rider.webview;

public final class WebViewSetup {
    public static void configure(final WebViewBridge bridge) {

    }
}
