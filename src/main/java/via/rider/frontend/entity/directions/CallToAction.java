/*
 * Holds one call-to-action as sent in JSON: a type string, the button text, a url and a package
 * name. Jackson builds it through the constructor and writes the same keys back through the
 * getters. The class checks nothing; any field may be null, whatever the type says.
 */
package via.rider.frontend.entity.directions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CallToAction implements Serializable {
    private final String mType;
    private final String mButtonText;
    private final String mUrl;
    private final String mPackageName;

    /**
     * All four parameters are Strings, so a positional swap compiles; an absent key gives null.
     */
    @JsonCreator
    public CallToAction(@JsonProperty("type") String type,
                        @JsonProperty("button_text") String buttonText,
                        @JsonProperty("url") String url,
                        @JsonProperty("package_name") String packageName) {
        mType = type;
        mButtonText = buttonText;
        mUrl = url;
        mPackageName = packageName;
    }

    @JsonProperty("type")
    public String getType() {
        return mType;
    }

    @JsonProperty("button_text")
    public String getButtonText() {
        return mButtonText;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }

    @JsonProperty("package_name")
    public String getPackageName() {
        return mPackageName;
    }
}
