package via.rider.frontend.entity.directions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One route of a directions answer. The app reads none of its keys, so all are ignored when it is
 * parsed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DirectionsRoute implements Serializable {
}
