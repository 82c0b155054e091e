/*
 * Wraps a Google Roads snap-to-road reply: the list of snapped points and an error object with a
 * code, message and status. Jackson fills the outer class through the constructor. It fills the
 * nested error through that class's annotated fields.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.google.SnappedPoint;
import via.rider.infra.frontend.response.BaseResponse;

public class GoogleSnapToRoadResponse extends BaseResponse{


    private List<SnappedPoint> mSnappedPoints;
    private SnapToRoadError mError;

    @JsonCreator
    public GoogleSnapToRoadResponse(@JsonProperty("uuid") String uuid,
                                    @JsonProperty("snappedPoints") List<SnappedPoint> snappedPoints,
                                    @JsonProperty("error") SnapToRoadError snapToRoadError){
        super(uuid);
        mSnappedPoints = snappedPoints;
        mError = snapToRoadError;
    }

    /**
     * Returns whatever the "error" key held, or null when the key was absent.
     */
    @JsonProperty("error")
    public SnapToRoadError getError() {
        return mError;
    }

    @JsonProperty("snappedPoints")
    public List<SnappedPoint> getSnappedPoints() {
        return mSnappedPoints;
    }

    /**
     * No constructor is declared, so Jackson uses the implicit default one and writes the
     * package-private fields directly. A missing "code" stays 0, and the missing strings stay
     * null.
     */
    public static class SnapToRoadError {

        @JsonProperty("code")
        int code;
        @JsonProperty("message")
        String message;
        @JsonProperty("status")
        String status;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getStatus() {
            return status;
        }
    }
}
