/*
 * Describes a web page for verification: a URL to load, a success redirect URL, a title, a web
 * view type string and a list of domains allowed to run JavaScript. The annotated constructor
 * reads each of these from its own key. The class stores the values as given and checks none of
 * them.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import via.rider.infra.frontend.response.BaseResponse;

public class WebVerificationResponse extends BaseResponse {
    private final String mUrl;
    private final String mSuccessRedirectUrl;
    private final String mTitle;
    private final String mWebViewType;
    /**
     * Declared as ArrayList rather than List, so Jackson builds an ArrayList for
     * javascript_allowed_domains; null, not empty, when the key is missing.
     */
    private final ArrayList<String> mJavaScriptAllowedDomains;

    @JsonCreator
    public WebVerificationResponse(@JsonProperty("uuid") String uuid,
                                   @JsonProperty("url") String url,
                                   @JsonProperty("success_redirect_url") String successRedirectUrl,
                                   @JsonProperty("title") String title,
                                   @JsonProperty("web_view_type") String webViewType,
                                   @JsonProperty("javascript_allowed_domains") ArrayList<String> javaScriptAllowedDomains) {
        super(uuid);
        mUrl = url;
        mSuccessRedirectUrl = successRedirectUrl;
        mTitle = title;
        mWebViewType = webViewType;
        mJavaScriptAllowedDomains = javaScriptAllowedDomains;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }

    @JsonProperty("success_redirect_url")
    public String getSuccessRedirectUrl() {
        return mSuccessRedirectUrl;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("web_view_type")
    public String getWebViewType() {
        return mWebViewType;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes domains changes this
     * response.
     */
    @JsonProperty("javascript_allowed_domains")
    public ArrayList<String> getJavaScriptAllowedDomains() {
        return mJavaScriptAllowedDomains;
    }
}
