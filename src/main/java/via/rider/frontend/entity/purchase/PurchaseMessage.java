/*
 * Holds three server-written text lines, a header, a title and a subtitle, kept as given. Each is
 * null when its key is missing, so code that displays them must handle absent lines.
 */
package via.rider.frontend.entity.purchase;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PurchaseMessage implements Serializable {
    private final String mHeader;
    private final String mTitle;
    private final String mSubtitle;

    /**
     * Jackson calls this constructor with the value of each key. Unlike the classes marked to
     * ignore unknown keys, this class carries no such marker.
     */
    @JsonCreator
    public PurchaseMessage(@JsonProperty("header") String header,
                           @JsonProperty("title") String title,
                           @JsonProperty("subtitle") String subtitle) {
        mHeader = header;
        mTitle = title;
        mSubtitle = subtitle;
    }

    @JsonProperty("header")
    public String getHeader() {
        return mHeader;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("subtitle")
    public String getSubtitle() {
        return mSubtitle;
    }
}
