/*
 * Jackson builds it from an error response through the annotated constructor. All four fields are
 * final and each may be null, and the getters write the same keys back.
 */
package via.rider.frontend.error;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;

/**
 * The server's error answer: a human-readable message, the error code (a FrontendError name),
 * the request's uuid and an optional announcement to show.
 */
public class ErrorResponseBody {

    private final String message;
    /**
     * Kept as a raw string, not an enum, so an unrecognised code still deserializes; matching it
     * to an error type is left to callers.
     */
    private final String error;
    /**
     * Read from the uuid key and returned unchanged by getUuid.
     */
    private final String uuid;
    /**
     * Null when the response carries no announcement key.
     */
    private final Announcement announcement;

    @JsonCreator
    public ErrorResponseBody(@JsonProperty("message") String message,
                             @JsonProperty("error") String error,
                             @JsonProperty("uuid") String uuid,
                             @JsonProperty("announcement") Announcement announcement) {
        this.message = message;
        this.error = error;
        this.uuid = uuid;
        this.announcement = announcement;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("error")
    public String getError() {
        return error;
    }

    @JsonProperty("uuid")
    public String getUuid() {
        return uuid;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return announcement;
    }
}
