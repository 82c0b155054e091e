package via.rider.infra.frontend.error;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;

/**
 * An error reported by a request: a server error body (message, "error" code, request id and an
 * optional announcement) or a failure on the way (no network, unreadable body).
 */
public class APIError extends Exception {

    /**
     * The server's error code, e.g. "AuthError". Null when the server sent none.
     */
    @JsonProperty("error")
    private String frontendError;

    @JsonProperty("uuid")
    private String requestId;

    @JsonProperty("announcement")
    private Announcement announcement;

    /**
     * Set when the request that failed delivers this error: its retries (if it had a retry policy)
     * are used up and no further attempt follows.
     */
    @JsonIgnore
    private boolean finishedRetries;

    public APIError() {
        super();
    }

    public APIError(String message) {
        super(message);
    }

    public APIError(Throwable cause) {
        super(cause != null ? cause.getMessage() : null, cause);
    }

    public APIError(String message, String error) {
        super(message);
        this.frontendError = error;
    }

    public APIError(String message, String error, String requestId) {
        super(message);
        this.frontendError = error;
        this.requestId = requestId;
    }

    public APIError(String message, Announcement announcement, String error, String requestId) {
        super(message);
        this.announcement = announcement;
        this.frontendError = error;
        this.requestId = requestId;
    }

    public String getFrontendError() {
        return frontendError;
    }

    public String getRequestId() {
        return requestId;
    }

    public Announcement getAnnouncement() {
        return announcement;
    }

    @JsonIgnore
    public boolean isFinishedRetries() {
        return finishedRetries;
    }

    public void setFinishedRetries(boolean finishedRetries) {
        this.finishedRetries = finishedRetries;
    }
}
