// Stand-in for Google Play services maps (play-services-maps): a plain map keeping camera, markers,
// polylines, UI settings and listeners. Camera changes reach the listener through the main looper.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    static final int DEFAULT_WIDTH = 1080;
    static final int DEFAULT_HEIGHT = 1500;

    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    Marker infoMarker;
    int infoVersion;
    MapView view;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Consumer<Marker> markerChanged = this::markerChanged;
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
    private boolean myLocationEnabled;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap() {
    }

    public final void moveCamera(CameraUpdate update) {
        // Before layout the size falls back to 1080 by 1500, whereas the library's newLatLngBounds
        // with padding throws IllegalStateException on a map not yet laid out.
        camera = update.apply(width(), height());
        refresh();
        final CameraPosition position = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    /** No animation here: the camera jumps, and the listener is told later, as for moveCamera. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final Projection getProjection() {
        return new Projection(camera, width(), height());
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * No permission check here, whereas the library throws SecurityException without a location
     * permission.
     */
    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The LocationManager's last known location (GPS, then network, then passive) while my-location is on. */
    public final Location getMyLocation() {
        if (!myLocationEnabled || view == null) {
            return null;
        }
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // provider not available or not allowed: try the next one
            }
        }
        return null;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markerChanged);
        markers.add(marker);
        refresh();
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        refresh();
        return polyline;
    }

    public final void clear() {
        Marker shown = infoMarker;
        infoMarker = null;
        markers.clear();
        polylines.clear();
        if (shown != null) {
            shown.hideInfoWindow();
        }
        refresh();
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** A tap on a marker's view: the listener first; unless it consumes the tap, centre on the marker and open its window. */
    void markerClicked(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        if (markers.contains(marker)) {
            // The camera jumps to the marker, whereas the library animates there by default.
            moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
            marker.showInfoWindow();
        }
    }

    void infoWindowClicked(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** The adapter's window, else its contents, else the title and snippet (no window without a title). */
    View infoWindowView(Marker marker, Context context) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                // Contents become the whole window here, without the library's default frame
                // around them.
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && marker.getTitle() != null) {
            TextView text = new TextView(context);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            text.setBackgroundColor(0xFFFFFFFF);
            text.setTextColor(0xFF000000);
            text.setPadding(16, 8, 16, 8);
            window = text;
        }
        return window;
    }

    private void markerChanged(Marker marker) {
        if (marker.isRemoved()) {
            markers.remove(marker);
        }
        if (!markers.contains(marker)) {
            if (infoMarker == marker) {
                infoMarker = null;
            }
        } else if (marker.isInfoWindowShown()) {
            Marker previous = infoMarker;
            infoMarker = marker;
            infoVersion++;
            if (previous != null && previous != marker) {
                previous.hideInfoWindow();
            }
        } else if (infoMarker == marker) {
            infoMarker = null;
        }
        refresh();
    }

    private void refresh() {
        if (view != null) {
            view.refresh();
        }
    }

    private int width() {
        return view != null && view.getWidth() > 0 ? view.getWidth() : DEFAULT_WIDTH;
    }

    private int height() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : DEFAULT_HEIGHT;
    }
}
