package via.rider.statemachine.payload;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import via.statemachine.Event;

/**
 * Describes a map camera change for the map view: the locations to show (one is centred on, more
 * are fitted in bounds), or a scroll when there are none; whether to animate and for how long;
 * and an event to dispatch, with its payload, once the camera stops. Setters return this so the
 * parameters can be chained.
 */
public class CameraAnimationParams {
    private final List<LatLng> mLocations = new ArrayList<>();
    private boolean mAnimate;
    @Nullable private Integer mAnimationDuration;
    @Nullable private Float mScrollByX;
    @Nullable private Float mScrollByY;
    @Nullable private Float mBearing;
    @Nullable private Float mTilt;
    @Nullable private Float mZoom;
    private int mBoundSize;
    private int mOffset;
    @Nullable private Class<? extends Event> mPendingEventClazz;
    @Nullable private Object mEventPaylod;

    public CameraAnimationParams addLocation(LatLng location) {
        mLocations.add(location);
        return this;
    }

    public List<LatLng> getLocations() {
        return mLocations;
    }

    public boolean isAnimate() {
        return mAnimate;
    }

    public CameraAnimationParams setAnimate(boolean animate) {
        mAnimate = animate;
        return this;
    }

    @Nullable
    public Integer getAnimationDuration() {
        return mAnimationDuration;
    }

    public CameraAnimationParams setAnimationDuration(@Nullable Integer animationDuration) {
        mAnimationDuration = animationDuration;
        return this;
    }

    @Nullable
    public Float getScrollByX() {
        return mScrollByX;
    }

    @Nullable
    public Float getScrollByY() {
        return mScrollByY;
    }

    public CameraAnimationParams setScrollBy(@Nullable Float scrollByX, @Nullable Float scrollByY) {
        mScrollByX = scrollByX;
        mScrollByY = scrollByY;
        return this;
    }

    @Nullable
    public Float getBearing() {
        return mBearing;
    }

    public CameraAnimationParams setBearing(@Nullable Float bearing) {
        mBearing = bearing;
        return this;
    }

    @Nullable
    public Float getTilt() {
        return mTilt;
    }

    public CameraAnimationParams setTilt(@Nullable Float tilt) {
        mTilt = tilt;
        return this;
    }

    @Nullable
    public Float getZoom() {
        return mZoom;
    }

    public CameraAnimationParams setZoom(@Nullable Float zoom) {
        mZoom = zoom;
        return this;
    }

    /**
     * Width and height in pixels used for a bounds update; 0 means the map view's own size.
     */
    public int getBoundSize() {
        return mBoundSize;
    }

    public CameraAnimationParams setBoundSize(int boundSize) {
        mBoundSize = boundSize;
        return this;
    }

    /**
     * Padding in pixels around the bounds.
     */
    public int getOffset() {
        return mOffset;
    }

    public CameraAnimationParams setOffset(int offset) {
        mOffset = offset;
        return this;
    }

    @Nullable
    public Class<? extends Event> getPendingEventClazz() {
        return mPendingEventClazz;
    }

    @Nullable
    public Object getEventPaylod() {
        return mEventPaylod;
    }

    /**
     * The event to dispatch, with its payload (may be null), once the camera has stopped.
     */
    public CameraAnimationParams setPendingEvent(@Nullable Class<? extends Event> pendingEventClazz, @Nullable Object eventPayload) {
        mPendingEventClazz = pendingEventClazz;
        mEventPaylod = eventPayload;
        return this;
    }

    @Override
    public String toString() {
        return "CameraAnimationParams{" +
                "mLocations=" + mLocations +
                ", mAnimate=" + mAnimate +
                ", mZoom=" + mZoom +
                ", mPendingEventClazz=" + mPendingEventClazz +
                '}';
    }
}
