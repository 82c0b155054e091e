/*
 * Decides whether a web view page may use JavaScript by matching its current url,
 * case-insensitively, against the source's allow list. The first entry that matches grants access.
 */
package via.rider.webview;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Locale;

import via.rider.infra.utils.ObjectUtils;

/**
 * Validates if an url is allowed to be used as a JavaScript url
 */

public final class JavascriptUrlValidator {
    @Nullable
    public static boolean isAllowed(final WebViewUrlSource source) {
        final ArrayList<String> allowedJavaScriptUrlList = source.getAllowedJavaScriptUrlList();
        // A null or empty allow list denies every url.
        if(allowedJavaScriptUrlList == null || allowedJavaScriptUrlList.isEmpty())
            return false;

        for (final String url : allowedJavaScriptUrlList) {
            // Both the page url and the entry are lowercased with Locale.US, and Boolean.FALSE is
            // passed to resolveOrElse as the fallback result.
            boolean result = (Boolean) ObjectUtils.resolveOrElse(
                    () -> matches(source.getUpdatedWebViewUrl().toLowerCase(Locale.US),
                            url.toLowerCase(Locale.US)),
                    Boolean.FALSE
            );

            if(result)
                return true;
        }

        return false;
    }

    private static boolean matches(final String pageUrl, final String allowedUrl) {
        final Uri page = Uri.parse(pageUrl);
        final String host = page.getHost();
        if (host == null || allowedUrl.isEmpty())
            return false;
        String allowed = allowedUrl;
        final int schemeEnd = allowed.indexOf("://");
        // The scheme is checked only when the entry includes one; an entry without a scheme
        // matches any scheme.
        if (schemeEnd >= 0) {
            if (!allowed.substring(0, schemeEnd).equals(page.getScheme()))
                return false;
            allowed = allowed.substring(schemeEnd + 3);
        }
        final int pathStart = allowed.indexOf('/');
        String allowedHost = pathStart >= 0 ? allowed.substring(0, pathStart) : allowed;
        final String allowedPath = pathStart >= 0 ? allowed.substring(pathStart) : "";
        final int portStart = allowedHost.indexOf(':');
        if (portStart >= 0) {
            // Uri.getPort returns -1 when the page url has no explicit port, so an entry that
            // names a port never matches such a page.
            if (!allowedHost.substring(portStart + 1).equals(String.valueOf(page.getPort())))
                return false;
            allowedHost = allowedHost.substring(0, portStart);
        }
        // The page host must equal the entry host or be a subdomain of it. For example, an https
        // entry with host shop.test, port 8443 and path /app accepts a page on pay.shop.test with
        // the same scheme and port and the path /app/pay.
        if (allowedHost.isEmpty() || (!host.equals(allowedHost) && !host.endsWith("." + allowedHost)))
            return false;
        final String path = page.getPath() == null ? "" : page.getPath();
        return path.startsWith(allowedPath);
    }
}
