/*
 * Stand-in for the map of Google Play services, the host program that draws Google Maps and does
 * not run here, so a SupportMapFragment never calls onMapReady by itself. The real GoogleMap class
 * is used, built around this plain delegate: it keeps the camera position and the markers that the
 * app's code sets, and draws nothing. handTo(fragment) hands the fragment's map to each callback
 * that asked for it with getMapAsync, as Play services does once its map is ready.
 * The zz names below are play-services-maps 19.0.0's obfuscated names of its delegate interfaces.
 */
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class StandInMap implements InvocationHandler {

    private static final Map<SupportMapFragment, StandInMap> MAPS = new WeakHashMap<>();

    static {
        // Play services fills these factories; here a camera update or an icon is the factory
        // call itself (its name and arguments), which moveCamera and addMarker read back.
        InvocationHandler call = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    return objectMethod(proxy, method, args);
                }
                Object[] update = new Object[1 + (args == null ? 0 : args.length)];
                update[0] = method.getName();
                if (args != null) {
                    System.arraycopy(args, 0, update, 1, args.length);
                }
                return ObjectWrapper.wrap(update);
            }
        };
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, call));
        BitmapDescriptorFactory.zza(proxy(zzi.class, call));
    }

    private final GoogleMap map = new GoogleMap(proxy(IGoogleMapDelegate.class, this));
    private final List<zzah> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private final Map<String, Boolean> switches = new HashMap<>();
    private boolean loaded;
    private zzap loadedCallback;

    /** Hands the fragment's map (one per fragment) to each callback queued by getMapAsync. */
    public static StandInMap handTo(SupportMapFragment fragment) throws ReflectiveOperationException {
        StandInMap standIn = MAPS.get(fragment);
        if (standIn == null) {
            standIn = new StandInMap();
            MAPS.put(fragment, standIn);
        }
        Field helper = SupportMapFragment.class.getDeclaredField("zza");
        Field queue = zzaw.class.getDeclaredField("zzd");
        helper.setAccessible(true);
        queue.setAccessible(true);
        List<?> callbacks = (List<?>) queue.get(helper.get(fragment));
        for (Object callback : new ArrayList<>(callbacks)) {
            callbacks.remove(callback);
            ((OnMapReadyCallback) callback).onMapReady(standIn.map);
        }
        standIn.loaded = true;
        standIn.mapLoaded();
        return standIn;
    }

    public GoogleMap getMap() {
        return map;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        List<Marker> list = new ArrayList<>();
        for (zzah marker : markers) {
            list.add(new Marker(marker));
        }
        return list;
    }

    /** Calls the OnMapLoadedCallback once, when the map has been handed over and one is set. */
    private void mapLoaded() {
        zzap callback = loadedCallback;
        if (loaded && callback != null) {
            loadedCallback = null;
            try {
                callback.zzb(); // onMapLoaded()
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** IGoogleMapDelegate: the calls GoogleMap forwards. */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "getCameraPosition":
                return camera;
            case "moveCamera":
            case "animateCamera":
                Object[] update = ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) args[0]);
                if ("newLatLngZoom".equals(update[0])) {
                    camera = new CameraPosition((LatLng) update[1], (Float) update[2], camera.tilt, camera.bearing);
                } else if ("newLatLngBounds".equals(update[0])) {
                    // Centred on the bounds; with nothing drawn there is no size to fit a zoom to.
                    camera = new CameraPosition(((LatLngBounds) update[1]).getCenter(), camera.zoom, camera.tilt, camera.bearing);
                } else {
                    throw new UnsupportedOperationException("stand-in map: " + update[0]);
                }
                return null;
            case "setOnMapLoadedCallback":
                loadedCallback = (zzap) args[0];
                mapLoaded();
                return null;
            case "getUiSettings":
                return proxy(IUiSettingsDelegate.class, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.startsWith("set")) {
                            switches.put(name.substring(3), (Boolean) args[0]);
                            return null;
                        } else if (name.startsWith("is")) {
                            // Every switch of a new map is on, as Play services has them.
                            return !Boolean.FALSE.equals(switches.get(name.substring(2)));
                        }
                        return objectMethod(proxy, method, args);
                    }
                });
            case "addMarker":
                zzah marker = proxy(zzah.class, new PlacedMarker((MarkerOptions) args[0]));
                markers.add(marker);
                return marker;
            default:
                return objectMethod(proxy, method, args);
        }
    }

    /** A marker as it was placed: MarkerOptions are copied, as the app reuses and changes them. */
    private final class PlacedMarker implements InvocationHandler {
        private final LatLng position;
        private final String title;
        private boolean visible;

        PlacedMarker(MarkerOptions options) {
            position = options.getPosition();
            title = options.getTitle();
            visible = options.isVisible();
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "zzo": // remove()
                    markers.remove(proxy);
                    return null;
                case "zzB": // setVisible(boolean)
                    visible = (Boolean) args[0];
                    return null;
                case "zzI": // isVisible()
                    return visible;
                case "zzj": // getPosition()
                    return position;
                case "zzm": // getTitle()
                    return title;
                case "zzg": // hashCode()
                    return System.identityHashCode(proxy);
                case "zzE": // equals(Marker)
                    return proxy == args[0];
                default:
                    return objectMethod(proxy, method, args);
            }
        }
    }

    /** Object's own methods of a delegate; any other call is one this stand-in doesn't serve. */
    private static Object objectMethod(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "StandInMap." + method.getDeclaringClass().getSimpleName();
            default:
                throw new UnsupportedOperationException("stand-in map: " + method);
        }
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }
}
