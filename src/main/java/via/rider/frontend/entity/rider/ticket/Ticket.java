package via.rider.frontend.entity.rider.ticket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Ticket implements Serializable {
    private final String mUrl;

    @JsonCreator
    public Ticket(@JsonProperty("url") String url) {
        mUrl = url;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }
}
