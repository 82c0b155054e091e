package via.rider.statemachine.payload;

import androidx.annotation.Nullable;

/**
 * Payload sent when a public transport timetable entry was chosen: the arrival time at the
 * station the ride is scheduled against.
 */
public class PublicTransportTimeTableSelectionPayload {
    @Nullable private Long mStationArrivalTimestamp;

    public PublicTransportTimeTableSelectionPayload() {
    }

    public PublicTransportTimeTableSelectionPayload(@Nullable Long stationArrivalTimestamp) {
        mStationArrivalTimestamp = stationArrivalTimestamp;
    }

    @Nullable
    public Long getStationArrivalTimestamp() {
        return mStationArrivalTimestamp;
    }

    @Override
    public String toString() {
        return "PublicTransportTimeTableSelectionPayload{" +
                "mStationArrivalTimestamp=" + mStationArrivalTimestamp +
                '}';
    }
}
