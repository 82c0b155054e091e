package via.rider.webview;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * Defines implementations that can provide a web view url
 */

public interface WebViewUrlSource {

    String getUpdatedWebViewUrl();

    @Nullable boolean isAllowedJavaScriptUrl();

    ArrayList<String> getAllowedJavaScriptUrlList();
}
