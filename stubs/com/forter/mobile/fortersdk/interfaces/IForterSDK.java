package com.forter.mobile.fortersdk.interfaces;

import android.app.Application;
import android.location.Location;

import com.forter.mobile.fortersdk.models.ForterAccountIDType;
import com.forter.mobile.fortersdk.models.TrackType;

/**
 * Stand-in for the Forter fraud-check SDK's instance interface (the SDK is not served here; the app
 * reached it through the obfuscated g.d.a.a.b.c). The method names say what each call of the app
 * does with it.
 */
public interface IForterSDK {

    /** Starts the SDK for the given site and device. */
    void init(Application application, String siteId, String mobileUid);

    /** Callbacks the app registers so that the SDK follows its screens. */
    Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks();

    /** Reports one rider action. */
    void trackAction(TrackType type);

    /** Reports one rider action with the value it concerns (e.g. the name of the tapped button). */
    void trackAction(TrackType type, String value);

    /** Reports where the device is now (e.g. when the rider boards or a ride ends). */
    void onLocationChanged(Location location);

    /** Names the rider's account, so that later actions are tied to it. */
    void setAccountIdentifier(ForterAccountIDType type, String accountId);
}
