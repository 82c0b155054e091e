package zendesk.core;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the Zendesk SDK's Zendesk singleton (the SDK is not served here; its help centre
 * can't be reached from here). It keeps the account it is started for and the rider's identity.
 * A URL that is not an https address with a host is refused with IllegalArgumentException.
 */
public enum Zendesk {
    INSTANCE;

    private volatile String url;
    private volatile String appId;
    private volatile String oauthClientId;
    private volatile Identity identity;

    public void init(Context context, String url, String appId, String oauthClientId) {
        Uri uri = Uri.parse(url);
        if (!"https".equals(uri.getScheme()) || uri.getHost() == null || uri.getHost().isEmpty()) {
            throw new IllegalArgumentException("Not a Zendesk URL: " + url);
        }
        this.url = url;
        this.appId = appId;
        this.oauthClientId = oauthClientId;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public boolean isInitialized() {
        return url != null;
    }

    /** The help centre's address and the rider, as the support screens show them. */
    public String describe() {
        return "Zendesk " + url + " (app " + appId + ", client " + oauthClientId + "), " + identity;
    }
}
