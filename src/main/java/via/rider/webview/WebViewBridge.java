/*
 * Web view url source that also receives a page-ready notification.
 */
package via.rider.webview;

public interface WebViewBridge extends WebViewUrlSource {
    void onPageReady();
}
