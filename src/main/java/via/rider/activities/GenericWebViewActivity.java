/*
 * Shows web content with JavaScript, DOM storage and file access enabled, and connects HTML file
 * inputs to a system file picker. onShowFileChooser keeps the WebView's callback in
 * filePathCallback and launches the picker with request code 1024. onActivityResult returns the
 * parsed result to that callback and clears it. The page client shows progress while a page loads
 * and records each finished URL through setUpdatedWebViewUrl.
 */
package via.rider.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import via.rider.infra.logging.ViaLogger;

public class GenericWebViewActivity extends BaseWebViewActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(GenericWebViewActivity.class);

    /**
     * Callback of the open file chooser; it is non-null only between a launch and its result, and
     * is cleared after it is answered.
     */
    public ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void configureWebView(WebView webView) {
        super.configureWebView(webView);

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                logger.debug("GenericWeb: show file chooser");
                // An earlier callback that was never answered gets null (a cancel) before it is
                // replaced.
                if (GenericWebViewActivity.this.filePathCallback != null) {
                    GenericWebViewActivity.this.filePathCallback.onReceiveValue(null);
                    GenericWebViewActivity.this.filePathCallback = null;
                }

                GenericWebViewActivity.this.filePathCallback = filePathCallback;

                try {
                    Intent intent = fileChooserParams.createIntent();
                    // EXTRA_LOCAL_ONLY set to false lets the picker offer content that is not on
                    // the device.
                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
                    launchActivityForResult(intent, 1024);
                } catch (ActivityNotFoundException e) {
                    GenericWebViewActivity.this.filePathCallback = null;
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    @NonNull
    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // The URL is recorded before the progress indicator is hidden.
                setUpdatedWebViewUrl(url);
                super.onPageFinished(webView, url);
                setProgressVisible(false);
                logger.debug("GenericWeb: page finished: " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                setProgressVisible(true);
                logger.debug("GenericWeb: page started: " + url);
            }
        };
    }

    @Override
    protected boolean isBackNavigationEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1024 matches the code used when launching the picker.
        if (requestCode == 1024) {
            logger.debug("GenericWeb: on show file chooser result");
            if (filePathCallback != null) {
                // parseResult turns the result code and intent into URIs, giving null for a
                // cancelled pick.
                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                filePathCallback = null;
            }
        }
    }
}
