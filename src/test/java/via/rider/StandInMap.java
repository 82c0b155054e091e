/*
 * Every call the maps library makes on its map delegate lands in invoke, which routes it by method
 * name. One-argument add calls create a Shape and return a proxy backed by it. Camera calls update
 * the camera at once and post the listener callbacks to the main looper. setOn calls store
 * listeners by setter name, and projection calls use Web Mercator maths on the current camera.
 * Each getMapAsync on either shadow builds a new StandInMap, makes it current and posts
 * onMapReady, so tests reach the live map through current.
 */
package via.rider;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Maps renderer, which needs Google Play services on a device: MapView and
 * SupportMapFragment hand their callers a GoogleMap whose delegate keeps what the app puts on the
 * map (markers, polygons, polylines, circles with their properties and tags), moves its camera as
 * the app asks (then tells the camera listeners, as a map does once it has moved), and projects
 * points with the Web Mercator projection on a 1080 x 1920 view. Nothing is drawn.
 */
public class StandInMap implements java.lang.reflect.InvocationHandler {

    /**
     * View size used by every projection; the camera target always sits at its centre, (540, 960).
     */
    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1920;

    /** The map the app was handed last. */
    public static StandInMap current;

    /**
     * Posting through this handler makes camera and load callbacks run only when the test runs the
     * main looper, after the calling code has returned.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Keyed by setter name, such as setOnCameraIdleListener; a second call replaces the first, and
     * a null listener is stored but never called.
     */
    private final Map<String, Object> listeners = new HashMap<>();
    /** What is on the map: one property bag per marker, polygon, polyline or circle. */
    public final List<Shape> shapes = new ArrayList<>();
    /**
     * Starts at zoom 15 over the same point AppTestBase simulates as the device's location.
     */
    public CameraPosition camera = new CameraPosition(new LatLng(52.3759, 9.7320), 15f, 0f, 0f);

    /** The camera and bitmap factories the maps library fills in once Play services answer. */
    public static void initFactories() {
        // Each camera-update factory call comes back as a wrapped pair of its method name and
        // arguments, e.g. newLatLngZoom(p, 17f) becomes {newLatLngZoom, [p, 17f]}, which move
        // unwraps.
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) -> ObjectWrapper.wrap(new Object[]{m.getName(), a})));
        // A bitmap descriptor carries only the wrapped name of the factory method that made it.
        BitmapDescriptorFactory.zza(proxy(com.google.android.gms.internal.maps.zze.class, (p, m, a) -> ObjectWrapper.wrap(m.getName())));
    }

    /**
     * Sets the factories again so they are in place whatever ran before; earlier maps keep their
     * own shapes and listeners.
     */
    static GoogleMap newMap() {
        initFactories();
        current = new StandInMap();
        return new GoogleMap(proxy(IGoogleMapDelegate.class, current));
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        // The proxy is defined in the interface's own class loader, so the maps library sees an
        // instance of its own type.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /** The markers on the map now. */
    public List<Shape> markers() {
        // Filters by the method name the shape was made with; removed markers are already gone
        // from shapes.
        List<Shape> markers = new ArrayList<>();
        for (Shape shape : shapes) {
            if (shape.kind.equals("addMarker")) {
                markers.add(shape);
            }
        }
        return markers;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        // Checked before the switch, so any one-argument add call is recorded; the returned proxy
        // sends all later calls on that object to the same Shape.
        if (name.startsWith("add") && args != null && args.length == 1) {
            Shape shape = new Shape(name, args[0]);
            shapes.add(shape);
            return proxy(method.getReturnType(), shape);
        }
        switch (name) {
            case "getCameraPosition":
                return camera;
            case "getMaxZoomLevel":
                return 21f;
            case "getMinZoomLevel":
                return 2f;
            case "moveCamera":
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                // The camera changes before this method returns, so getCameraPosition right after
                // a move already gives the new position.
                move((Object[]) ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                // The callback is the last argument when there is more than one, as in
                // animateCameraWithCallback(update, callback) and
                // animateCameraWithDurationAndCallback(update, duration, callback); moveCamera has
                // none.
                Object callback = args.length > 1 ? args[args.length - 1] : null;
                // Order as a map reports a move: started as a developer animation, moving, the
                // callback's onFinish, then idle.
                main.post(() -> {
                    tell("setOnCameraMoveStartedListener", "onCameraMoveStarted", GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
                    tell("setOnCameraMoveListener", "onCameraMove");
                    if (callback != null) {
                        call(callback, "onFinish");
                    }
                    tell("setOnCameraIdleListener", "onCameraIdle");
                });
                return null;
            case "clear":
                shapes.clear();
                return null;
            case "getProjection":
                // A new projection proxy that reads the camera at each call, so it follows later
                // moves.
                return proxy(method.getReturnType(), (p, m, a) -> project(m.getName(), a));
            case "getUiSettings":
                // UI settings get their own Shape that is not added to shapes; their setters and
                // getters only round-trip values.
                return proxy(method.getReturnType(), new Shape("settings", null));
            case "setMapStyle":
            case "setIndoorEnabled":
                // Reported as success.
                return true;
            case "setOnMapLoadedCallback":
                // Handled before the default branch, so this callback is not kept as a listener;
                // it fires once, on the next run of the main looper.
                main.post(() -> call(args[0], "onMapLoaded"));
                return null;
            default:
                // Any other one-argument setOn call stores a listener; every other call returns
                // false, zero or null by its return type.
                if (name.startsWith("setOn") && args != null && args.length == 1) {
                    listeners.put(name, args[0]);
                    return null;
                }
                return defaultValue(method.getReturnType());
        }
    }

    /** Clicks the map at a place, as a rider's tap does. */
    public void click(LatLng where) {
        // Runs synchronously, without posting, and does nothing if no map click listener was set.
        tell("setOnMapClickListener", "onMapClick", where);
    }

    /**
     * Moves the camera to a place as a rider's drag does: started by a gesture, then, once the finger has moved it there (half a
     * second later, as the app's reactions to the gesture have run), idle.
     */
    public void drag(LatLng to) {
        // Move-started fires now; the camera changes only once the main looper has advanced 500
        // ms, so code reacting to the start still sees the old position.
        tell("setOnCameraMoveStartedListener", "onCameraMoveStarted", GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        main.postDelayed(() -> {
            camera = new CameraPosition(to, camera.zoom, camera.tilt, camera.bearing);
            tell("setOnCameraMoveListener", "onCameraMove");
            tell("setOnCameraIdleListener", "onCameraIdle");
        }, 500);
    }

    private void move(Object[] update) {
        // The pair made by the factory proxy: the method name, then its argument array.
        String kind = (String) update[0];
        Object[] a = (Object[]) update[1];
        // Starting from the current values means a zoom update keeps the target and a target
        // update keeps the zoom; tilt and bearing carry over except for newCameraPosition.
        LatLng target = camera.target;
        float zoom = camera.zoom;
        switch (kind) {
            case "newCameraPosition":
                camera = (CameraPosition) a[0];
                return;
            case "newLatLng":
                target = (LatLng) a[0];
                break;
            case "newLatLngZoom":
                target = (LatLng) a[0];
                zoom = (Float) a[1];
                break;
            case "newLatLngBounds":
            case "newLatLngBoundsWithSize":
                // Bounds only centre the camera; the zoom is left as it was.
                target = ((LatLngBounds) a[0]).getCenter();
                break;
            case "zoomTo":
                zoom = (Float) a[0];
                break;
            case "zoomBy":
            case "zoomByWithFocus":
                // From zoom 15: zoomTo 12 gives 12, zoomBy 2.5 gives 17.5, zoomIn gives 16,
                // zoomOut gives 14.
                zoom += (Float) a[0];
                break;
            case "zoomIn":
                zoom += 1;
                break;
            case "zoomOut":
                zoom -= 1;
                break;
            // An update of another kind rebuilds the same position.
            default:
                break;
        }
        camera = new CameraPosition(target, zoom, camera.tilt, camera.bearing);
    }

    private Object project(String name, Object[] a) {
        // World width in pixels at this zoom: 256 * 2^15 = 8,388,608 at zoom 15, so one pixel
        // spans about 0.000043 degrees of longitude.
        double scale = 256 * Math.pow(2, camera.zoom);
        // cx and cy are the camera target in world pixels; screen coordinates are offsets from it
        // plus half the view.
        double cx = x(camera.target.longitude) * scale;
        double cy = y(camera.target.latitude) * scale;
        switch (name) {
            case "toScreenLocation": {
                LatLng at = (LatLng) a[0];
                // The camera target itself maps to (540, 960).
                return ObjectWrapper.wrap(new Point((int) Math.round(x(at.longitude) * scale - cx + WIDTH / 2.0),
                        (int) Math.round(y(at.latitude) * scale - cy + HEIGHT / 2.0)));
            }
            case "fromScreenLocation": {
                Point point = (Point) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                // Unlike toScreenLocation, the result is returned unwrapped.
                return at(point.x, point.y, scale, cx, cy);
            }
            case "getVisibleRegion": {
                // Corners of the view: the bottom ones form the near side of the region and give
                // the southwest corner of its bounds, the top ones the far side.
                LatLng topLeft = at(0, 0, scale, cx, cy);
                LatLng topRight = at(WIDTH, 0, scale, cx, cy);
                LatLng bottomLeft = at(0, HEIGHT, scale, cx, cy);
                LatLng bottomRight = at(WIDTH, HEIGHT, scale, cx, cy);
                return new VisibleRegion(bottomLeft, bottomRight, topLeft, topRight, new LatLngBounds(bottomLeft, topRight));
            }
            default:
                // Other projection calls return null.
                return null;
        }
    }

    /**
     * Inverse of x and y: pixel offsets from the view centre go back to world fractions, and
     * latitude comes through atan(sinh(pi(1 - 2y))).
     */
    private static LatLng at(double px, double py, double scale, double cx, double cy) {
        double x = (px - WIDTH / 2.0 + cx) / scale;
        double y = (py - HEIGHT / 2.0 + cy) / scale;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360 - 180);
    }

    private static double x(double longitude) {
        // Longitude as a fraction of the world's width: -180 gives 0, 0 gives 0.5, 180 gives 1.
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        // Mercator y as a fraction of the world's height, growing southwards: latitude 0 gives
        // 0.5, and at the poles the logarithm is infinite.
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private void tell(String setter, String callbackName, Object... args) {
        // Does nothing when no listener was set through this setter.
        Object listener = listeners.get(setter);
        if (listener != null) {
            call(listener, callbackName, args);
        }
    }

    private static void call(Object target, String name, Object... args) {
        // Calls the first public method with that name and argument count, then stops; when none
        // matches, nothing happens.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    // Needed when the listener's class is not public, such as a lambda's or an
                    // anonymous class, whose public methods reflection would otherwise refuse to
                    // call.
                    method.setAccessible(true);
                    method.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    // The callback's own exception is kept as the cause instead of the reflection
                    // wrapper around it.
                    throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                }
                return;
            }
        }
    }

    /**
     * A proxy returning null for a primitive return type throws NullPointerException; these zeros
     * cover the primitive types handled, and every other type gets null.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == long.class) {
            return 0L;
        }
        return null;
    }

    /** A marker, polygon, polyline, circle or the settings: the properties the app gave it, its tag, whether it was removed. */
    public final class Shape implements java.lang.reflect.InvocationHandler {
        /**
         * The name of the add method that made it, such as addMarker, or settings.
         */
        public final String kind;
        public final Map<String, Object> properties = new HashMap<>();
        /**
         * Set by remove; the shape is then also dropped from shapes.
         */
        public Object tag;
        public boolean removed;

        Shape(String kind, Object options) {
            this.kind = kind;
            // Null for the settings; otherwise each no-argument get or is method declared on the
            // options class itself becomes a property named without its prefix, e.g. getTitle
            // gives Title and isVisible gives Visible.
            if (options != null) {
                for (Method getter : options.getClass().getMethods()) {
                    String name = getter.getName();
                    if (getter.getParameterCount() == 0 && getter.getDeclaringClass() == options.getClass()
                            && (name.startsWith("get") || name.startsWith("is"))) {
                        try {
                            properties.put(name.substring(name.startsWith("is") ? 2 : 3), getter.invoke(options));
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            Class<?> returned = method.getReturnType();
            // The checks run in this order, so remove, tag and identity calls are handled before
            // the generic set and get rules.
            if (name.equals("remove")) {
                removed = true;
                shapes.remove(this);
                return null;
            }
            // zze with one wrapped argument unwraps it into tag, and zzk with no arguments wraps
            // tag back.
            if (name.equals("zze") && args != null && args.length == 1 && args[0] instanceof IObjectWrapper) {
                tag = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                return null;
            }
            // A proxy passes null for args when a call has no arguments, which is what these args
            // == null tests match.
            if (name.equals("zzk") && args == null) {
                return ObjectWrapper.wrap(tag);
            }
            // A boolean call taking another proxy compares identity: true only for the very proxy
            // this call came through.
            if (returned == boolean.class && args != null && args.length == 1 && Proxy.isProxyClass(args[0].getClass())) {
                return args[0] == proxy;
            }
            if (name.equals("zzj") && args == null) {
                // zzj returns the identity hash of this Shape.
                return System.identityHashCode(this);
            }
            if (name.equals("getId")) {
                // For example addMarker- followed by that identity hash.
                return kind + "-" + System.identityHashCode(this);
            }
            if (name.startsWith("set") && args != null) {
                // One argument is stored as it is, several as the whole array.
                properties.put(name.substring(3), args.length == 1 ? args[0] : args);
                return null;
            }
            if ((name.startsWith("get") || name.startsWith("is")) && args == null) {
                Object value = properties.get(name.substring(name.startsWith("is") ? 2 : 3));
                // A getter for a property never set returns the type's zero or null.
                return value != null ? value : defaultValue(returned);
            }
            return defaultValue(returned);
        }
    }

    /** MapView hands its caller the stand-in map once it is asked for one. */
    @Implements(MapView.class)
    public static class ShadowMapView extends org.robolectric.shadows.ShadowViewGroup {
        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            // Each call builds a new map and makes it current; onMapReady is posted, so it runs
            // after getMapAsync returns, once the main looper runs.
            GoogleMap map = newMap();
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }

    /** Play services, which the map needs, count as there (the renderer above stands in for them). */
    @Implements(com.google.android.gms.common.GoogleApiAvailability.class)
    public static class ShadowGoogleApiAvailability {
        @Implementation
        protected int isGooglePlayServicesAvailable(android.content.Context context) {
            // Both overloads report success, whatever context or minimum version is asked for.
            return com.google.android.gms.common.ConnectionResult.SUCCESS;
        }

        @Implementation
        protected int isGooglePlayServicesAvailable(android.content.Context context, int minimumVersion) {
            return com.google.android.gms.common.ConnectionResult.SUCCESS;
        }
    }

    /**
     * Play services' location service is not on this device: the fused location client fails at once, as it does when the
     * service can't be bound, so the app takes the platform's fix. (Reaching the unbindable service through Play services'
     * own handler thread could hang: the test host clears that thread's messages at the end of each test.)
     */
    @Implements(com.google.android.gms.location.FusedLocationProviderClient.class)
    public static class ShadowFusedLocationProviderClient {
        private static <T> com.google.android.gms.tasks.Task<T> unavailable() {
            // An already-failed task, so the app's failure listeners run without waiting; each
            // call gets its own task.
            return com.google.android.gms.tasks.Tasks.forException(new com.google.android.gms.common.api.ApiException(
                    new com.google.android.gms.common.api.Status(com.google.android.gms.common.api.CommonStatusCodes.API_NOT_CONNECTED)));
        }

        @Implementation
        protected com.google.android.gms.tasks.Task<android.location.Location> getLastLocation() {
            return unavailable();
        }

        @Implementation
        protected com.google.android.gms.tasks.Task<Void> requestLocationUpdates(com.google.android.gms.location.LocationRequest request,
                                                                                  com.google.android.gms.location.LocationCallback callback, Looper looper) {
            return unavailable();
        }

        @Implementation
        protected com.google.android.gms.tasks.Task<Void> removeLocationUpdates(com.google.android.gms.location.LocationCallback callback) {
            return unavailable();
        }
    }

    /** SupportMapFragment likewise. */
    @Implements(SupportMapFragment.class)
    public static class ShadowSupportMapFragment {
        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            // As in ShadowMapView: a new current map, handed over on the main looper.
            GoogleMap map = newMap();
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }
}
