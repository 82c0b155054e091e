package via.rider.infra.frontend;

import java.util.ArrayList;
import java.util.List;

/**
 * What the network logging hides and how it prints: values of the keys in valuesToHide are
 * masked, and bodies of the URLs that start with an entry of urlToNotBeautify (or whose path is
 * one) are logged as they came, without pretty-printing.
 */
public class LoggingInterceptorConfig {

    private List<String> valuesToHide = new ArrayList<>();
    private List<String> urlToNotBeautify = new ArrayList<>();

    public List<String> getValuesToHide() {
        return valuesToHide;
    }

    public void setValuesToHide(List<String> valuesToHide) {
        this.valuesToHide = valuesToHide != null ? valuesToHide : new ArrayList<>();
    }

    public List<String> getUrlToNotBeautify() {
        return urlToNotBeautify;
    }

    public void setUrlToNotBeautify(List<String> urlToNotBeautify) {
        this.urlToNotBeautify = urlToNotBeautify != null ? urlToNotBeautify : new ArrayList<>();
    }

    public boolean shouldBeautify(String url, String path) {
        for (String entry : urlToNotBeautify) {
            if (entry == null) {
                continue;
            }
            if ((url != null && url.startsWith(entry)) || entry.equals(path)) {
                return false;
            }
        }
        return true;
    }
}
