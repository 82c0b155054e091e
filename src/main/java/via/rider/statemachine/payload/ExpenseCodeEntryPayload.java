/*
 * Carries the expense code and note a rider entered for a ride. Jackson maps them to the JSON keys
 * expenseCode and expenseNote, set directly on the private fields.
 */
package via.rider.statemachine.payload;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The expense code and note the rider entered for the ride.
 */
public class ExpenseCodeEntryPayload {
    @JsonProperty("expenseCode")
    private String mExpenseCode;
    @JsonProperty("expenseNote")
    private String mExpenseNote;

    /**
     * Lets Jackson create an empty instance before filling the annotated fields. Both values stay
     * null until then.
     */
    public ExpenseCodeEntryPayload() {
    }

    public ExpenseCodeEntryPayload(String expenseCode, String expenseNote) {
        mExpenseCode = expenseCode;
        mExpenseNote = expenseNote;
    }

    public String getExpenseCode() {
        return mExpenseCode;
    }

    public String getExpenseNote() {
        return mExpenseNote;
    }

    @Override
    public String toString() {
        return "ExpenseCodeEntryPayload{" +
                "mExpenseCode='" + mExpenseCode + '\'' +
                ", mExpenseNote='" + mExpenseNote + '\'' +
                '}';
    }
}
