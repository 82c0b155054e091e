/*
 * An empty Serializable type that Jackson can create through its no-argument constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.io.Serializable;

public class RiderAccountRelatedCommands implements Serializable {

    @JsonCreator
    public RiderAccountRelatedCommands() {
    }
}
