/*
 * Immutable title plus a list of SuggestionOption entries. Jackson builds it from the "title" and
 * "options" keys through the annotated constructor.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class SuggestionsResponse implements Serializable {
    private final String mTitle;
    private final List<SuggestionOption> mOptions;

    @JsonCreator
    public SuggestionsResponse(@JsonProperty("title") String title,
                               @JsonProperty("options") List<SuggestionOption> options) {
        mTitle = title;
        // The list is stored by reference, not copied. It is null if "options" is absent and may
        // be empty.
        mOptions = options;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("options")
    public List<SuggestionOption> getOptions() {
        return mOptions;
    }
}
