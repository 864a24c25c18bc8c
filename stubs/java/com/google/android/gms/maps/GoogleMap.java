// Stand-in for the Google Maps renderer (Google Play services, not served): a plain view that
// draws its markers as dots or icons and its polylines as lines on a flat projection around the
// camera target. The map keeps its markers, polylines, camera, zoom limits and settings.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    static final float MAX_ZOOM = 21f;
    static final float DEFAULT_MIN_ZOOM = 2f;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(0, 0);
    private float zoom = DEFAULT_MIN_ZOOM;
    private float minZoom = DEFAULT_MIN_ZOOM;
    private InfoWindowAdapter infoWindowAdapter;
    private boolean myLocationEnabled;

    GoogleMap(Context context) {
        view = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawMap(canvas);
            }
        };
    }

    void deliverWhenReady(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(GoogleMap.this);
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /**
     * Returns nothing in this stub; Google Maps returns a Polyline that can later be changed or
     * removed.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        view.invalidate();
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<PolylineOptions> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void moveCamera(CameraUpdate update) {
        update.apply(this);
        view.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps straight to the new camera here; Google Maps animates the move over time.
        moveCamera(update);
    }

    void setCamera(LatLng target, float zoom) {
        this.target = target;
        this.zoom = Math.max(minZoom, Math.min(MAX_ZOOM, zoom));
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
        setCamera(target, zoom);
    }

    public void resetMinMaxZoomPreference() {
        minZoom = DEFAULT_MIN_ZOOM;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        // The adapter is kept but never used, as this stub shows no info windows; Google Maps asks
        // it for a marker's window when one is shown.
        infoWindowAdapter = adapter;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only the flag is stored here: no location dot is drawn and no permission is checked,
        // while Google Maps shows the device's location and throws a SecurityException without
        // location permission.
        myLocationEnabled = enabled;
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.getWidth(), view.getHeight());
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    /** Hands back, on the main looper, a bitmap of the map view as it is drawn then. */
    public void snapshot(final SnapshotReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                        Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    private void drawMap(Canvas canvas) {
        canvas.drawColor(Color.rgb(232, 240, 224));
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(30, 136, 229));
        paint.setStrokeWidth(8);
        for (PolylineOptions polyline : polylines) {
            Point last = null;
            for (LatLng point : polyline.getPoints()) {
                Point next = projection.toScreenLocation(point);
                if (last != null) canvas.drawLine(last.x, last.y, next.x, next.y, paint);
                last = next;
            }
        }
        paint.setColor(Color.rgb(229, 57, 53));
        for (Marker marker : markers) {
            if (!marker.isVisible()) continue;
            Point point = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIconResource() == 0 ? null
                    : BitmapFactory.decodeResource(view.getResources(), marker.getIconResource());
            if (icon != null) {
                canvas.drawBitmap(icon, point.x - icon.getWidth() / 2f, point.y - icon.getHeight() / 2f, null);
            } else {
                canvas.drawCircle(point.x, point.y, 14, paint);
            }
        }
    }
}
