/*
 * Holds the app and device details as one immutable value that Jackson both builds and writes
 * under the same snake_case keys, since each constructor parameter and its matching getter carry
 * the same @JsonProperty name. Every field is final and has no setter, so a changed detail means
 * building a new instance.
 */
package via.rider.frontend.entity.clientinfo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Details of the app and device that every request carries under client_details.
 */
public class ClientInfo implements Serializable {
    private final String mAppName;
    private final String mAppVersion;
    private final String mOsName;
    private final String mOsVersion;
    private final String mDeviceModel;
    private final String mDeviceId;
    private final String mLocale;
    /**
     * Boxed Long rather than long, so a missing time_zone_offset stays null instead of turning
     * into 0; nothing here converts or checks its unit.
     */
    private final Long mTimeZoneOffset;

    /**
     * Jackson matches JSON keys to parameters by name, but Java callers match them by position, so
     * swapping two of the String arguments still compiles and silently puts a value in the wrong
     * field. All parameters are object types, so any absent key arrives as null.
     */
    @JsonCreator
    public ClientInfo(@JsonProperty("app_name") String appName,
                      @JsonProperty("app_version") String appVersion,
                      @JsonProperty("os_name") String osName,
                      @JsonProperty("os_version") String osVersion,
                      @JsonProperty("device_model") String deviceModel,
                      @JsonProperty("device_id") String deviceId,
                      @JsonProperty("locale") String locale,
                      @JsonProperty("time_zone_offset") Long timeZoneOffset) {
        mAppName = appName;
        mAppVersion = appVersion;
        mOsName = osName;
        mOsVersion = osVersion;
        mDeviceModel = deviceModel;
        mDeviceId = deviceId;
        mLocale = locale;
        mTimeZoneOffset = timeZoneOffset;
    }

    @JsonProperty("app_name")
    public String getAppName() {
        return mAppName;
    }

    @JsonProperty("app_version")
    public String getAppVersion() {
        return mAppVersion;
    }

    @JsonProperty("os_name")
    public String getOsName() {
        return mOsName;
    }

    @JsonProperty("os_version")
    public String getOsVersion() {
        return mOsVersion;
    }

    @JsonProperty("device_model")
    public String getDeviceModel() {
        return mDeviceModel;
    }

    @JsonProperty("device_id")
    public String getDeviceId() {
        return mDeviceId;
    }

    @JsonProperty("locale")
    public String getLocale() {
        return mLocale;
    }

    @JsonProperty("time_zone_offset")
    public Long getTimeZoneOffset() {
        return mTimeZoneOffset;
    }
}
