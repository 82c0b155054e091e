/*
 * Fills the inherited logging-interceptor config with two fixed lists. JSON value names such as
 * auth_token and password go to setValuesToHide. Endpoint paths and full Google Maps URLs go to
 * setUrlToNotBeautify. Both lists are built as anonymous ArrayList subclasses and set once in the
 * constructor.
 */
package via.rider.frontend.interceptors;

import java.util.ArrayList;

import via.rider.infra.frontend.LoggingInterceptorConfig;

public class RiderLoggingInterceptorConfig extends LoggingInterceptorConfig {
    public RiderLoggingInterceptorConfig() {
        ArrayList valuesToHide = new ArrayList<String>() {
            {
                add("auth_token");
                add("password");
                add("payment_session");
                add("token");
            }
        };
        ArrayList urlsToNotBeautify = new ArrayList<String>() {
            {
                add("/ops/rider/city/polygon/get");
                add("/rider/trip/poi/get");
                add("https://maps.googleapis.com/maps/api/directions/json?mode=walking&alternatives=false");
                add("https://maps.googleapis.com/maps/api/geocode/json");
            }
        };
        setValuesToHide(valuesToHide);
        setUrlToNotBeautify(urlsToNotBeautify);
    }
}
