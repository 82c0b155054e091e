package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.util.DateUtils2;

/**
 * A wheel of the ways a ride can repeat (once, daily, weekly …), as the timeslots response offers
 * them. A weekly option names the weekday of the ride's start.
 */
public class WheelRepeatPicker extends NumberPicker {

    public interface OnRepeatOptionSelectedListener {
        void onRepeatOptionSelected(@Nullable RecurringOption recurringOption);
    }

    private final List<RecurringOption> options = new ArrayList<>();
    @Nullable
    private OnRepeatOptionSelectedListener selectionListener;

    public WheelRepeatPicker(Context context) {
        this(context, null);
    }

    public WheelRepeatPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (selectionListener != null) {
                selectionListener.onRepeatOptionSelected(getSelectedItem());
            }
        });
    }

    /**
     * Replaces the options and selects the one of the given type (the first when there is none).
     */
    public void setOptions(@Nullable List<RecurringOption> newOptions, @Nullable RecurringType selectedType,
                           @Nullable Date startTime) {
        options.clear();
        List<String> labels = new ArrayList<>();
        if (newOptions != null) {
            for (RecurringOption option : newOptions) {
                if (option != null) {
                    options.add(option);
                    labels.add(getLabel(option, startTime));
                }
            }
        }
        WheelDayPicker.applyItems(labels, this);
        setSelectedItem(selectedType);
    }

    /**
     * The option of the given type, or null when none is offered.
     */
    @Nullable
    public RecurringOption getOption(@Nullable RecurringType type) {
        for (RecurringOption option : options) {
            if (option.getType() != null && option.getType().equals(type)) {
                return option;
            }
        }
        return null;
    }

    @Nullable
    public RecurringOption getSelectedItem() {
        return options.isEmpty() ? null : options.get(getValue());
    }

    /**
     * Turns the wheel to the option of the given type; an unknown type leaves it where it is.
     */
    public void setSelectedItem(@Nullable RecurringType type) {
        RecurringOption option = getOption(type);
        if (option != null) {
            setValue(options.indexOf(option));
        }
    }

    public void setRepeatOptionSelectionListener(@Nullable OnRepeatOptionSelectedListener listener) {
        this.selectionListener = listener;
    }

    private String getLabel(RecurringOption option, @Nullable Date startTime) {
        String title = option.getTitle() == null ? "" : option.getTitle();
        // A real start time (not the "Now" placeholder) names the weekday a weekly ride repeats on.
        if (RecurringType.W.equals(option.getType()) && startTime != null
                && startTime.getTime() != WheelDayPicker.NOW_TIMESTAMP) {
            String weekday = DateUtils2.formatWeekday(startTime);
            return TextUtils.isEmpty(title) ? weekday : title + " (" + weekday + ")";
        }
        return title;
    }
}
