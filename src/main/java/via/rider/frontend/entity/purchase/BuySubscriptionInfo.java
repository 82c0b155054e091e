package via.rider.frontend.entity.purchase;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Passed along as the server sends it; the app reads none of its keys, so all are ignored when it
 * is parsed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuySubscriptionInfo implements Serializable {
}
