/*
 * One recurring choice: its type, title and day list come in through the annotated constructor,
 * while the custom-daily flag is set on the field itself.
 */
package via.rider.frontend.entity.ride.recurring;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class RecurringOption implements Serializable {
    private final RecurringType mType;
    private final String mTitle;
    private final List<String> mRecurringDays;
    /**
     * Neither final nor a constructor parameter. Jackson writes it directly through this annotated
     * private field after construction, and a missing key leaves it false.
     */
    @JsonProperty("is_custom_daily_type")
    private boolean mCustomDailyType;

    @JsonCreator
    public RecurringOption(@JsonProperty("type") RecurringType type,
                           @JsonProperty("title") String title,
                           @JsonProperty("recurring_days") List<String> recurringDays) {
        mType = type;
        mTitle = title;
        mRecurringDays = recurringDays;
    }

    @JsonProperty("type")
    public RecurringType getType() {
        return mType;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("recurring_days")
    public List<String> getRecurringDays() {
        return mRecurringDays;
    }

    /**
     * Shares the field's key, so output carries the same "is_custom_daily_type" name.
     */
    @JsonProperty("is_custom_daily_type")
    public boolean isCustomDailyType() {
        return mCustomDailyType;
    }
}
