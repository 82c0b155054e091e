/*
 * Holds process-wide prescheduling state in a singleton created on first use. That state covers
 * the timeslot methods the rider may pick, the selected method, the server timeslot responses
 * keyed by method, the allowed booking types and an origin label. Setters store references as
 * given, and the queries derive answers from them, falling back to false or null when data is
 * absent. setSupportedTimeslotMethods also makes the first method the default selection.
 */
package via.rider.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import via.rider.frontend.entity.ride.recurring.BookingTypeEnum;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;

public class PreschedulingTimeslotsRepository {

    private static PreschedulingTimeslotsRepository mInstance;
    private String mSelectedTimeslotMethod;
    private List<String> mSupportedTimeslotMethods = new ArrayList<>();
    /**
     * Insertion order here decides which predetermined response getPredeterminedTimeSlotResponse
     * finds first. No setter replaces this map, so callers fill it through the instance returned
     * by getResponseMap or getResponses.
     */
    private LinkedHashMap<String, PrescheduledTimeslotsResponse> mResponseMap = new LinkedHashMap<>();

    @Nullable
    private List<BookingTypeEnum> mBookingTypes;

    private String mOrigin = "book_ride";

    /**
     * Source-retention marker with no members. It only tags strings used as timeslot-method keys
     * and adds no check at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TimeslotMethod {
    }

    private PreschedulingTimeslotsRepository() {
    }

    /**
     * Throws when mBookingTypes is null. It is reached only through the resolveOrElse fallback in
     * containsImmediateBookingType.
     */
    private Boolean containsImmediate() {
        return mBookingTypes.contains(BookingTypeEnum.IMMEDIATE);
    }

    private Boolean getAllowEmptyEndDateTimestamp(@TimeslotMethod String method) {
        return mResponseMap.get(method).isAllowEmptyEndDateTimestamp();
    }

    /**
     * Built on the first call and reused afterwards, so the state lives in the static field for
     * the life of the process.
     */
    public static PreschedulingTimeslotsRepository getInstance() {
        if (mInstance == null) {
            mInstance = new PreschedulingTimeslotsRepository();
        }
        return mInstance;
    }

    public boolean containsBothImmediateAndScheduleBookingTypes() {
        return !ListUtils.isEmpty(mBookingTypes) && mBookingTypes.contains(BookingTypeEnum.IMMEDIATE) && mBookingTypes.contains(BookingTypeEnum.SCHEDULED);
    }

    public boolean containsImmediateBookingType() {
        return (boolean) ObjectUtils.resolveOrElse(this::containsImmediate, false);
    }

    @Nullable
    public List<BookingTypeEnum> getBookingTypes() {
        return mBookingTypes;
    }

    public String getOrigin() {
        return mOrigin;
    }

    @Nullable
    public PrescheduledTimeslotsResponse getPredeterminedTimeSlotResponse() {
        if (mResponseMap == null || mResponseMap.isEmpty()) {
            return null;
        }

        // Scans in insertion order and returns the first non-null response flagged as a
        // predetermined single timeslot.
        for (String key : mResponseMap.keySet()) {
            PrescheduledTimeslotsResponse response = mResponseMap.get(key);
            if (response != null && response.isPredeterminedSingleTimeslot()) {
                return response;
            }
        }

        return null;
    }

    /**
     * Returns the live map, not a copy, so changes by callers alter this repository. getResponses
     * returns the same instance.
     */
    public LinkedHashMap<String, PrescheduledTimeslotsResponse> getResponseMap() {
        return mResponseMap;
    }

    public LinkedHashMap<String, PrescheduledTimeslotsResponse> getResponses() {
        return mResponseMap;
    }

    @TimeslotMethod
    public String getSelectedTimeslotMethod() {
        return mSelectedTimeslotMethod;
    }

    @Nullable
    public List<String> getSupportedTimeSlotsFixedOrder() {
        List<String> fixedOrderMethods = null;

        // departure moves to the front and the other methods keep their order, so [arrival,
        // departure, custom] becomes [departure, arrival, custom]. An empty supported list yields
        // null rather than an empty list.
        if (!ListUtils.isEmpty(mSupportedTimeslotMethods)) {

            fixedOrderMethods = new ArrayList<>();

            for (String method : mSupportedTimeslotMethods) {

                if ("departure".equals(method)) {
                    fixedOrderMethods.add(0, method);
                } else {
                    fixedOrderMethods.add(method);
                }
            }
        }

        return fixedOrderMethods;
    }

    @TimeslotMethod
    public List<String> getSupportedTimeslotMethods() {
        return mSupportedTimeslotMethods;
    }

    public PrescheduledTimeslotsResponse getTimeslotsFor(@TimeslotMethod String timeslotMethod) {
        return mResponseMap.get(timeslotMethod);
    }

    public boolean isAllowEmptyEndDateTimestamp(@TimeslotMethod String timeslotMethod) {
        return ObjectUtils.resolveOrElse(() -> getAllowEmptyEndDateTimestamp(timeslotMethod), false);
    }

    public boolean isOnlyImmediateBookingType() {
        // True only for exactly one entry that is IMMEDIATE, so [IMMEDIATE] qualifies but
        // [IMMEDIATE, SCHEDULED] does not.
        return !ListUtils.isEmpty(mBookingTypes) && mBookingTypes.size() == 1 && containsImmediateBookingType();
    }

    public boolean isPredeterminedSingleTimeslot() {
        return getPredeterminedTimeSlotResponse() != null;
    }

    public void setBookingTypes(@Nullable List<BookingTypeEnum> bookingTypes) {
        mBookingTypes = bookingTypes;
    }

    public void setOrigin(@NonNull String origin) {
        mOrigin = origin;
    }

    public void setSelectedTimeslotMethod(@TimeslotMethod String selectedTimeslotMethod) {
        this.mSelectedTimeslotMethod = selectedTimeslotMethod;
    }

    public void setSupportedTimeslotMethods(List<String> timeslotMethods) {
        this.mSupportedTimeslotMethods = timeslotMethods;

        // An empty list replaces the supported methods but keeps the previous selection.
        if (!ListUtils.isEmpty(timeslotMethods)) {
            this.mSelectedTimeslotMethod = timeslotMethods.get(0);
        }
    }
}
