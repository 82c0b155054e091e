package via.rider.util;

import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

/**
 * Checks on links coming from the server before the app opens them.
 */
public class UrlUtils {

    /**
     * Whether {@code url} is a well-formed http(s) web address.
     */
    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url)
                && (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url))
                && Patterns.WEB_URL.matcher(url).matches();
    }
}
