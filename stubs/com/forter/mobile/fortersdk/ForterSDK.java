package com.forter.mobile.fortersdk;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.os.Bundle;

import com.forter.mobile.fortersdk.interfaces.IForterSDK;
import com.forter.mobile.fortersdk.models.ForterAccountIDType;
import com.forter.mobile.fortersdk.models.TrackType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Forter fraud-check SDK's entry singleton (the SDK is not served here; the app
 * reached it through the obfuscated g.d.a.a.a.h()). The fraud-check service can't be had here, so
 * this one keeps what it is told in memory: the site and device it was started for, the account
 * ids, and the actions, screens and locations it was told about, each as "TYPE" or "TYPE:value".
 */
public final class ForterSDK implements IForterSDK {

    private static final ForterSDK INSTANCE = new ForterSDK();

    private String siteId;
    private String mobileUid;
    private final Map<ForterAccountIDType, String> accountIds = new EnumMap<>(ForterAccountIDType.class);
    private final List<String> trackedActions = new ArrayList<>();

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            record("SCREEN", activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private ForterSDK() {
    }

    public static IForterSDK getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void init(Application application, String siteId, String mobileUid) {
        this.siteId = siteId;
        this.mobileUid = mobileUid;
    }

    @Override
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    @Override
    public void trackAction(TrackType type) {
        record(type.name(), null);
    }

    @Override
    public void trackAction(TrackType type, String value) {
        record(type.name(), value);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) return;
        record("LOCATION", location.getLatitude() + "," + location.getLongitude());
    }

    @Override
    public synchronized void setAccountIdentifier(ForterAccountIDType type, String accountId) {
        accountIds.put(type, accountId);
    }

    /** Actions are kept only once the SDK is started, as a started SDK is the one that reports. */
    private synchronized void record(String type, String value) {
        if (siteId == null) return;
        trackedActions.add(value == null ? type : type + ":" + value);
    }
}
