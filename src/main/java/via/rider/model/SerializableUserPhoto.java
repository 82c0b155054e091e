package via.rider.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The profile photo the rider picked on this device, by account: the path of the image file.
 */
public class SerializableUserPhoto implements Serializable {

    @JsonProperty("accountId")
    private final long accountId;

    @JsonProperty("path")
    private final String path;

    @JsonCreator
    public SerializableUserPhoto(@JsonProperty("accountId") long accountId, @JsonProperty("path") String path) {
        this.accountId = accountId;
        this.path = path;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getPath() {
        return path;
    }
}
