// Stand-in for Google Maps' map delegate service (not the real SDK): camera, map type and style,
// markers and lines kept in lists, listeners as binders. Codes used by the app: 1 camera
// position, 2 max zoom, 3 min zoom, 4 move camera, 16 map type, 28 map click listener, 29 long
// click listener, 30 marker click listener, 38 snapshot, 91 style, 97 camera move listener; and
// by this stand-in's GoogleMap: 11 add marker, 9 add polyline, 25 UI settings, 26 projection.
package com.google.android.gms.maps.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.binder.SafeParcelStub;
import app.dynamic.ObjectWrapperFactory;
import app.parcel.ParcelUtils;

import com.google.android.gms.maps.internal.CameraUpdateFactoryService.CameraMove;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;

public final class GoogleMapService extends SafeParcelStub {
    public static final String DESCRIPTOR = "com.google.android.gms.maps.internal.IGoogleMapDelegate";
    public static final String MARKER_DESCRIPTOR = "com.google.android.gms.maps.model.internal.IMarkerDelegate";
    public static final String POLYLINE_DESCRIPTOR = "com.google.android.gms.maps.model.internal.IPolylineDelegate";
    public static final String PROJECTION_DESCRIPTOR = "com.google.android.gms.maps.internal.IProjectionDelegate";
    public static final String UI_SETTINGS_DESCRIPTOR = "com.google.android.gms.maps.internal.IUiSettingsDelegate";

    public static final int GET_CAMERA_POSITION = 1;
    public static final int GET_MAX_ZOOM = 2;
    public static final int GET_MIN_ZOOM = 3;
    public static final int MOVE_CAMERA = 4;
    public static final int ADD_POLYLINE = 9;
    public static final int ADD_MARKER = 11;
    public static final int SET_MAP_TYPE = 16;
    public static final int GET_UI_SETTINGS = 25;
    public static final int GET_PROJECTION = 26;
    public static final int SET_MAP_CLICK_LISTENER = 28;
    public static final int SET_MAP_LONG_CLICK_LISTENER = 29;
    public static final int SET_MARKER_CLICK_LISTENER = 30;
    public static final int SNAPSHOT = 38;
    public static final int SET_MAP_STYLE = 91;
    public static final int SET_CAMERA_MOVE_LISTENER = 97;

    public static final float MIN_ZOOM = 2.0f;
    public static final float MAX_ZOOM = 21.0f;

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public MapSurfaceView view;
    public LatLng target = new LatLng(0, 0);
    public float zoom = MIN_ZOOM;
    public int mapType = 1;
    public String styleJson;
    /** Land colour from the style's first plain "geometry" rule, or null without a style. */
    public Integer styleBackground;
    public final List<MarkerService> markers = new ArrayList<>();
    public final List<PolylineService> polylines = new ArrayList<>();
    public final Map<Integer, Boolean> uiFlags = new HashMap<>();
    public IBinder cameraMoveListener;
    public IBinder markerClickListener;
    public IBinder mapLongClickListener;
    public IBinder mapClickListener;
    private boolean cameraMovePosted;
    private boolean destroyed;

    public GoogleMapService(Context context) {
        super(DESCRIPTOR, 3);
        this.context = context;
    }

    public MapProjection projection() {
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        float density = context.getResources().getDisplayMetrics().density;
        return new MapProjection(target, zoom, width, height, density);
    }

    public List<MarkerService> markersByZIndex() {
        List<MarkerService> sorted = new ArrayList<>(markers);
        sorted.sort((a, b) -> Float.compare(a.zIndex, b.zIndex));
        return sorted;
    }

    void deliverMapReady(IBinder callback) {
        if (destroyed) {
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeStrongBinder(this);
            callback.transact(1, data, reply, 0);
        } catch (RemoteException e) {
            Log.e("GoogleMapStandIn", "onMapReady", e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    void destroy() {
        destroyed = true;
        markers.clear();
        polylines.clear();
        cameraMoveListener = null;
        markerClickListener = null;
        mapLongClickListener = null;
        mapClickListener = null;
    }

    /**
     * Offscreen markers lose their custom icon for good and are hit-tested afterwards as a 24 dp
     * square, whereas the real map keeps a marker's icon.
     */
    void lowMemory() {
        for (MarkerService marker : markers) {
            if (!marker.isVisibleOnScreen()) {
                marker.icon = null;
            }
        }
    }

    void invalidate() {
        if (view != null) {
            view.invalidate();
        }
    }

    /** Camera listeners hear of a change once, on the main thread, after the current call. */
    void cameraChanged() {
        invalidate();
        if (cameraMovePosted || destroyed) {
            return;
        }
        cameraMovePosted = true;
        handler.post(() -> {
            cameraMovePosted = false;
            IBinder listener = cameraMoveListener;
            if (listener != null && !destroyed) {
                call(listener, Parcel.obtain());
            }
        });
    }

    private static void call(IBinder listener, Parcel data) {
        Parcel reply = Parcel.obtain();
        try {
            listener.transact(1, data, reply, 0);
        } catch (RemoteException e) {
            Log.e("GoogleMapStandIn", "listener", e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    void setCamera(LatLng newTarget, float newZoom) {
        if (newTarget != null) {
            target = newTarget;
        }
        if (!Float.isNaN(newZoom)) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        }
        cameraChanged();
    }

    void panBy(float dx, float dy) {
        MapProjection projection = projection();
        setCamera(projection.fromScreenLocation(projection.width / 2.0d + dx, projection.height / 2.0d + dy), Float.NaN);
    }

    void onTap(float x, float y) {
        MapProjection projection = projection();
        List<MarkerService> ordered = markersByZIndex();
        for (int i = ordered.size() - 1; i >= 0; i--) {
            MarkerService marker = ordered.get(i);
            if (marker.hit(projection, x, y) && markerClickListener != null) {
                Parcel data = Parcel.obtain();
                data.writeStrongBinder(marker);
                // The listener's reply is never read, so the real map's default when the listener
                // returns false (moving the camera to the marker and opening its info window)
                // never happens here.
                call(markerClickListener, data);
                return;
            }
        }
        if (mapClickListener != null) {
            Parcel data = Parcel.obtain();
            ParcelUtils.writeParcelable(data, projection.fromScreenLocation(x, y));
            call(mapClickListener, data);
        }
    }

    void onLongPress(float x, float y) {
        if (mapLongClickListener != null) {
            Parcel data = Parcel.obtain();
            ParcelUtils.writeParcelable(data, projection().fromScreenLocation(x, y));
            call(mapLongClickListener, data);
        }
    }

    private Bitmap snapshot() {
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        if (view != null && width > 0 && height > 0) {
            view.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    @Override
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        switch (code) {
            case GET_CAMERA_POSITION:
                reply.writeNoException();
                ParcelUtils.writeParcelable(reply, new CameraPosition(target, zoom));
                return true;
            case GET_MAX_ZOOM:
                reply.writeNoException();
                // Always 21 here, whereas the real map reports the highest zoom available for the
                // current camera position and map type.
                reply.writeFloat(MAX_ZOOM);
                return true;
            case GET_MIN_ZOOM:
                reply.writeNoException();
                reply.writeFloat(MIN_ZOOM);
                return true;
            case MOVE_CAMERA: {
                CameraMove move = (CameraMove) ObjectWrapperFactory.unwrap(ObjectWrapperFactory.fromBinder(data.readStrongBinder()));
                if (move != null) {
                    setCamera(move.target, move.zoom);
                }
                reply.writeNoException();
                return true;
            }
            case ADD_POLYLINE: {
                PolylineOptions options = (PolylineOptions) ObjectWrapperFactory.unwrap(ObjectWrapperFactory.fromBinder(data.readStrongBinder()));
                PolylineService line = new PolylineService(options);
                polylines.add(line);
                invalidate();
                reply.writeNoException();
                reply.writeStrongBinder(line);
                return true;
            }
            case ADD_MARKER: {
                MarkerOptions options = (MarkerOptions) ObjectWrapperFactory.unwrap(ObjectWrapperFactory.fromBinder(data.readStrongBinder()));
                if (options.position == null) {
                    throw new IllegalArgumentException("latlng cannot be null - a position is required.");
                }
                MarkerService marker = new MarkerService(options);
                markers.add(marker);
                invalidate();
                reply.writeNoException();
                reply.writeStrongBinder(marker);
                return true;
            }
            case SET_MAP_TYPE:
                mapType = data.readInt();
                invalidate();
                reply.writeNoException();
                return true;
            case GET_UI_SETTINGS:
                reply.writeNoException();
                reply.writeStrongBinder(new UiSettingsService());
                return true;
            case GET_PROJECTION:
                reply.writeNoException();
                reply.writeStrongBinder(new ProjectionService(projection()));
                return true;
            case SET_MAP_CLICK_LISTENER:
                mapClickListener = data.readStrongBinder();
                reply.writeNoException();
                return true;
            case SET_MAP_LONG_CLICK_LISTENER:
                mapLongClickListener = data.readStrongBinder();
                reply.writeNoException();
                return true;
            case SET_MARKER_CLICK_LISTENER:
                markerClickListener = data.readStrongBinder();
                reply.writeNoException();
                return true;
            case SNAPSHOT: {
                IBinder callback = data.readStrongBinder();
                // The second binder, the preallocated bitmap the real map may draw into, is read
                // and ignored; a new bitmap of the view's size is made instead.
                data.readStrongBinder();
                reply.writeNoException();
                if (callback != null) {
                    handler.post(() -> {
                        Parcel request = Parcel.obtain();
                        request.writeStrongBinder(new ObjectWrapperFactory(snapshot()));
                        Parcel answer = Parcel.obtain();
                        try {
                            callback.transact(2, request, answer, 0);
                        } catch (RemoteException e) {
                            Log.e("GoogleMapStandIn", "snapshot", e);
                        } finally {
                            request.recycle();
                            answer.recycle();
                        }
                    });
                }
                return true;
            }
            case SET_MAP_STYLE: {
                MapStyleOptions style = (MapStyleOptions) ParcelUtils.readParcelable(data, MapStyleOptions.CREATOR);
                boolean accepted = true;
                Integer background = null;
                if (style != null) {
                    try {
                        // Only the first colour of the first "geometry" rule without a featureType
                        // is kept, as the background colour; the real map applies every rule of
                        // the style.
                        background = geometryColor(new org.json.JSONArray(style.json));
                    } catch (Exception e) {
                        accepted = false;
                    }
                }
                if (accepted) {
                    styleJson = style == null ? null : style.json;
                    styleBackground = background;
                    invalidate();
                }
                reply.writeNoException();
                reply.writeInt(accepted ? 1 : 0);
                return true;
            }
            case SET_CAMERA_MOVE_LISTENER:
                cameraMoveListener = data.readStrongBinder();
                reply.writeNoException();
                return true;
            default:
                return false;
        }
    }

    private static Integer geometryColor(org.json.JSONArray rules) throws org.json.JSONException {
        for (int i = 0; i < rules.length(); i++) {
            org.json.JSONObject rule = rules.getJSONObject(i);
            if (!"geometry".equals(rule.optString("elementType")) || rule.has("featureType")) {
                continue;
            }
            org.json.JSONArray stylers = rule.optJSONArray("stylers");
            for (int j = 0; stylers != null && j < stylers.length(); j++) {
                String color = stylers.getJSONObject(j).optString("color", null);
                if (color != null) {
                    return android.graphics.Color.parseColor(color);
                }
            }
        }
        return null;
    }

    /** One marker: 1 remove, 3 set position, 4 get position, 18 icon, 25 alpha, 27 z-index, 29 set tag, 30 get tag. */
    public final class MarkerService extends SafeParcelStub {
        public LatLng position;
        public Bitmap icon;
        public float anchorU;
        public float anchorV;
        public float alpha;
        public float zIndex;
        public Object tag;
        public final String title;

        MarkerService(MarkerOptions options) {
            super(MARKER_DESCRIPTOR, 3);
            position = options.position;
            icon = options.icon == null ? null : (Bitmap) ObjectWrapperFactory.unwrap(options.icon.wrapper);
            anchorU = options.anchorU;
            anchorV = options.anchorV;
            alpha = options.alpha;
            zIndex = options.zIndex;
            title = options.title;
        }

        boolean hit(MapProjection projection, float x, float y) {
            if (position == null) {
                return false;
            }
            Point p = projection.toScreenLocation(position);
            float density = projection.density;
            float w = icon == null ? 24 * density : icon.getWidth();
            float h = icon == null ? 24 * density : icon.getHeight();
            float left = p.x - w * anchorU;
            float top = p.y - h * anchorV;
            return x >= left && x <= left + w && y >= top && y <= top + h;
        }

        boolean isVisibleOnScreen() {
            MapProjection projection = projection();
            return position != null && projection.visibleRegion().latLngBounds.contains(position);
        }

        @Override
        public boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
            switch (code) {
                case 1:
                    markers.remove(this);
                    break;
                case 3:
                    position = (LatLng) ParcelUtils.readParcelable(data, LatLng.CREATOR);
                    break;
                case 4:
                    reply.writeNoException();
                    ParcelUtils.writeParcelable(reply, position);
                    return true;
                case 18:
                    icon = (Bitmap) ObjectWrapperFactory.unwrap(ObjectWrapperFactory.fromBinder(data.readStrongBinder()));
                    break;
                case 25:
                    alpha = data.readFloat();
                    break;
                case 27:
                    zIndex = data.readFloat();
                    break;
                case 29:
                    tag = ObjectWrapperFactory.unwrap(ObjectWrapperFactory.fromBinder(data.readStrongBinder()));
                    break;
                case 30:
                    reply.writeNoException();
                    reply.writeStrongBinder(new ObjectWrapperFactory(tag));
                    return true;
                default:
                    return false;
            }
            invalidate();
            reply.writeNoException();
            return true;
        }
    }

    /** One line: 1 remove, 7 color, 11 visible. */
    public final class PolylineService extends SafeParcelStub {
        public final List<LatLng> points;
        public float width;
        public int color;
        public List<PatternItem> pattern;
        public boolean visible;

        PolylineService(PolylineOptions options) {
            super(POLYLINE_DESCRIPTOR, 3);
            points = new ArrayList<>(options.points);
            width = options.width;
            color = options.color;
            pattern = options.pattern;
            visible = options.visible;
        }

        @Override
        public boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
            switch (code) {
                case 1:
                    polylines.remove(this);
                    break;
                case 7:
                    color = data.readInt();
                    break;
                case 11:
                    visible = data.readInt() != 0;
                    break;
                default:
                    return false;
            }
            invalidate();
            reply.writeNoException();
            return true;
        }
    }

    /** Projection of the camera as it was when asked for: 1 from screen, 2 to screen, 3 visible region. */
    public static final class ProjectionService extends SafeParcelStub {
        public final MapProjection projection;

        ProjectionService(MapProjection projection) {
            super(PROJECTION_DESCRIPTOR, 3);
            this.projection = projection;
        }

        @Override
        public boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
            switch (code) {
                case 1: {
                    Point point = (Point) ObjectWrapperFactory.unwrap(ObjectWrapperFactory.fromBinder(data.readStrongBinder()));
                    reply.writeNoException();
                    ParcelUtils.writeParcelable(reply, point == null ? null : projection.fromScreenLocation(point.x, point.y));
                    return true;
                }
                case 2: {
                    LatLng location = (LatLng) ParcelUtils.readParcelable(data, LatLng.CREATOR);
                    reply.writeNoException();
                    reply.writeStrongBinder(new ObjectWrapperFactory(location == null ? null : projection.toScreenLocation(location)));
                    return true;
                }
                case 3:
                    reply.writeNoException();
                    ParcelUtils.writeParcelable(reply, projection.visibleRegion());
                    return true;
                default:
                    return false;
            }
        }
    }

    /** UI switches by code; each call carries 1 (on) or 0 (off). */
    public final class UiSettingsService extends SafeParcelStub {
        UiSettingsService() {
            super(UI_SETTINGS_DESCRIPTOR, 3);
        }

        @Override
        public boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
            uiFlags.put(code, data.readInt() != 0);
            reply.writeNoException();
            return true;
        }
    }
}
