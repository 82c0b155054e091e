/*
 * Shows one web page inside a toolbar screen, reading the page URL, title, redirect URL and
 * JavaScript allow-list from the launching intent. onCreate sets the title, configures the
 * WebView, installs the client and loads the URL, in that order, so the settings and the
 * JavaScript bridge are in place before the first page starts. The URL of the last finished page
 * is kept in updatedWebViewUrl, which the whos-asking bridge and JavascriptUrlValidator read
 * through the WhosAskingInterface methods. Subclasses turn on JavaScript and back navigation
 * through the two boolean hooks, both off by default.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import hannover.rider.R;

import via.rider.infra.logging.ViaLogger;
import via.rider.repository.CredentialsRepository;
import via.rider.webview.JavascriptUrlValidator;
import via.rider.webview.WhosAskingBridge;
import via.rider.webview.WhosAskingInterface;

/**
 * Base for screens that show one web page in a toolbar screen. The page, title, success redirect
 * URL and JavaScript allow-list come from the launching intent's EXTRA_* keys.
 */
public abstract class BaseWebViewActivity extends ToolbarActivity implements WhosAskingInterface {

    private static final ViaLogger logger = ViaLogger.getLogger(BaseWebViewActivity.class);

    public static final String EXTRA_URL_TO_LOAD = "via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD";
    public static final String EXTRA_ACTIVITY_TITLE = "via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE";
    public static final String EXTRA_REDIRECT_URL = "via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL";
    public static final String EXTRA_WEBVIEW_TYPE = "via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE";
    public static final String EXTRA_JAVASCRIPT_ALLOWED_DOMAINS = "via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS";
    public static final String EXTRA_RESPONSE_MODE = "via.rider.activities.BaseWebViewActivity.EXTRA_RESPONSE_MODE";

    private WebView webView;
    private View progressLayout;
    /**
     * URL of the page that last finished loading, seeded with the requested URL before loading
     * starts so that it is set during the first load.
     */
    private String updatedWebViewUrl;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_web_view;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = findViewById(R.id.web_view);
        progressLayout = findViewById(R.id.progress_layout);

        String title = getIntent().getStringExtra(EXTRA_ACTIVITY_TITLE);
        // Both the toolbar's own title view and the activity title are set; with no toolbar or an
        // empty title extra, the layout's default title stays.
        if (toolbar != null && !TextUtils.isEmpty(title)) {
            View titleView = toolbar.findViewById(R.id.toolbar_title);
            if (titleView instanceof TextView) {
                ((TextView) titleView).setText(title);
            }
            setTitle(title);
        }

        // Settings and the bridge must be in place before loadUrl, or the first page would load
        // without them.
        configureWebView(webView);
        webView.setWebViewClient(createWebViewClient());

        String url = getUrlToLoad();
        if (!TextUtils.isEmpty(url)) {
            updatedWebViewUrl = url;
            logger.debug("loading web page");
            webView.loadUrl(url);
        } else {
            // With no URL the page stays blank and the screen stays open.
            logger.error("no url to load");
        }
    }

    /**
     * JavaScript is on only for screens that ask for it; the "whos asking" bridge answers only pages
     * on the allow-list (see WhosAskingBridge).
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void configureWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(isJavaScriptEnabled());
        // The interface is exposed to pages as window.Android, giving scripts access to
        // getWhosAsking. isJavaScriptEnabled is asked twice, so an override must give the same
        // answer both times.
        if (isJavaScriptEnabled()) {
            webView.addJavascriptInterface(this, "Android");
        }
    }

    protected boolean isJavaScriptEnabled() {
        return false;
    }

    /**
     * Back steps through the page history when the screen allows it.
     */
    protected boolean isBackNavigationEnabled() {
        return false;
    }

    @NonNull
    protected WebViewClient createWebViewClient() {
        // A subclass that replaces this client must record the URL and hide the progress view
        // itself, or the bridge would read a stale URL.
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setUpdatedWebViewUrl(url);
                super.onPageFinished(view, url);
                setProgressVisible(false);
            }
        };
    }

    protected String getUrlToLoad() {
        return getIntent().getStringExtra(EXTRA_URL_TO_LOAD);
    }

    protected String getRedirectUrl() {
        return getIntent().getStringExtra(EXTRA_REDIRECT_URL);
    }

    public WebView getWebView() {
        return webView;
    }

    protected void setProgressVisible(boolean visible) {
        if (progressLayout != null) {
            progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setUpdatedWebViewUrl(String url) {
        updatedWebViewUrl = url;
    }

    @Override
    public String getUpdatedWebViewUrl() {
        return updatedWebViewUrl;
    }

    @Override
    public boolean isAllowedJavaScriptUrl() {
        return JavascriptUrlValidator.isAllowed(this);
    }

    @Override
    public ArrayList<String> getAllowedJavaScriptUrlList() {
        // Null when the launcher set no allow-list extra.
        return getIntent().getStringArrayListExtra(EXTRA_JAVASCRIPT_ALLOWED_DOMAINS);
    }

    @Override
    @JavascriptInterface
    public String getWhosAsking() {
        return WhosAskingBridge.getWhosAsking(this);
    }

    @Override
    public CredentialsRepository getCredentialslRepository() {
        // Created on first use while the inherited field is still null, so the bridge can get
        // credentials however early it asks.
        if (credentialsRepository == null) {
            credentialsRepository = new CredentialsRepository(this);
        }
        return credentialsRepository;
    }

    @Override
    public void onBackPressed() {
        if (isBackNavigationEnabled() && webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers an onDestroy before the view lookup in onCreate ran.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
