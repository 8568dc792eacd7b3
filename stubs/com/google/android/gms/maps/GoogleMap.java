/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap), which needs the Play
 * services app on a phone: a map that keeps the markers, circles and lines it is given and the\n * area the camera was last moved to, and has MapStandInView draw them on a plain background.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores what it is given for MapStandInView to draw, with no tiles; until the fragment's view
 * exists, changes redraw nothing.
 */
public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    final List<Marker> markers = new ArrayList<>();
    final List<Circle> circles = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    CameraUpdate camera;
    OnMarkerClickListener onMarkerClickListener;
    OnMarkerDragListener onMarkerDragListener;
    private boolean myLocationEnabled;
    private final UiSettings uiSettings = new UiSettings();
    private MapStandInView view;

    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            if (view != null) {
                view.postInvalidate();
            }
        }
    };

    GoogleMap() {
    }

    void setView(MapStandInView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, redraw);
        circles.add(circle);
        redraw.run();
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, redraw);
        polylines.add(polyline);
        redraw.run();
        return polyline;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // The flag is only stored and nothing shows it, with no permission check; Google Maps
        // shows the my-location layer and throws SecurityException without location permission.
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        redraw.run();
    }

    /**
     * Moves at once; the stand-in does not animate.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }
}
