package com.garvira.beanbag.app.Geofencing.Helper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Draws circular areas on a map, each with a centre marker and a draggable resize marker on its
 * edge. Dragging the resize marker sets the radius to the marker's distance from the centre, kept
 * between MIN_RADIUS_METERS and MAX_RADIUS_METERS, and moves the radius line with it.
 */
public class MapAreaManager implements GoogleMap.OnMarkerDragListener {

    public static final double MIN_RADIUS_METERS = 50;
    public static final double MAX_RADIUS_METERS = 30000;

    /**
     * Told about every change to an area.
     */
    public interface CircleManagerListener {
        void onCreateCircle(MapAreaWrapper mapAreaWrapper);

        void onResizeCircleStart(MapAreaWrapper mapAreaWrapper);

        void onResizeCircle(MapAreaWrapper mapAreaWrapper);

        void onMoveCircleStart(MapAreaWrapper mapAreaWrapper);

        void onResizeCircleEnd(MapAreaWrapper mapAreaWrapper);

        void onMoveCircleEnd(MapAreaWrapper mapAreaWrapper);

        void onMaxRadius(MapAreaWrapper mapAreaWrapper);

        void onMinRadius(MapAreaWrapper mapAreaWrapper);
    }

    private final GoogleMap map;
    private final int strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private final int centerDrawableId;
    private final int resizeDrawableId;
    private final float centerOffsetHorizontal;
    private final float centerOffsetVertical;
    private final float resizeOffsetHorizontal;
    private final float resizeOffsetVertical;
    /**
     * Initial radius for areas the user would draw; the areas here are created with a radius in
     * meters.
     */
    private final MapAreaMeasure initRadius;
    private final CircleManagerListener listener;
    private final FetchLatLng fetchLatLng;
    private final List<MapAreaWrapper> areas = new ArrayList<>();

    public MapAreaManager(GoogleMap map, int strokeWidth, int strokeColor, int fillColor,
                          int centerDrawableId, int resizeDrawableId,
                          float centerOffsetHorizontal, float centerOffsetVertical,
                          float resizeOffsetHorizontal, float resizeOffsetVertical,
                          MapAreaMeasure initRadius, CircleManagerListener listener, FetchLatLng fetchLatLng) {
        this.map = map;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.centerDrawableId = centerDrawableId;
        this.resizeDrawableId = resizeDrawableId;
        this.centerOffsetHorizontal = centerOffsetHorizontal;
        this.centerOffsetVertical = centerOffsetVertical;
        this.resizeOffsetHorizontal = resizeOffsetHorizontal;
        this.resizeOffsetVertical = resizeOffsetVertical;
        this.initRadius = initRadius;
        this.listener = listener;
        this.fetchLatLng = fetchLatLng;
        map.setOnMarkerDragListener(this);
    }

    /**
     * Draws a circle of the given radius in meters around the point and returns the list of all
     * areas drawn by this manager.
     */
    public List<MapAreaWrapper> createCircle(double latitude, double longitude, double radiusMeters) {
        LatLng center = new LatLng(latitude, longitude);
        Circle circle = map.addCircle(new CircleOptions()
                .center(center)
                .radius(radiusMeters)
                .strokeWidth(strokeWidth)
                .strokeColor(strokeColor)
                .fillColor(fillColor));
        Marker centerMarker = map.addMarker(new MarkerOptions()
                .position(center)
                .icon(BitmapDescriptorFactory.fromResource(centerDrawableId))
                .anchor(centerOffsetHorizontal, centerOffsetVertical));
        Marker resizeMarker = map.addMarker(new MarkerOptions()
                .position(MapAreasUtils.toRadiusLatLng(center, radiusMeters))
                .icon(BitmapDescriptorFactory.fromResource(resizeDrawableId))
                .anchor(resizeOffsetHorizontal, resizeOffsetVertical)
                .draggable(true));
        MapAreaWrapper area = new MapAreaWrapper(circle, centerMarker, resizeMarker);
        areas.add(area);
        listener.onCreateCircle(area);
        return areas;
    }

    /**
     * Draws the radius line from the current centre to the circle's edge.
     */
    public Polyline drawPolyLine(GoogleMap map, int radiusMeters) {
        LatLng center = fetchLatLng.getCurrentLatLng();
        return map.addPolyline(new PolylineOptions()
                .add(center, MapAreasUtils.toRadiusLatLng(center, radiusMeters))
                .width(strokeWidth)
                .color(strokeColor));
    }

    private MapAreaWrapper getAreaOfResizeMarker(Marker marker) {
        for (MapAreaWrapper area : areas) {
            if (area.getResizeMarker() == marker) {
                return area;
            }
        }
        return null;
    }

    /**
     * Sets the radius from the resize marker's position, kept within the limits, and moves the
     * radius line to the new edge.
     */
    private void resize(MapAreaWrapper area, Marker marker) {
        double radius = MapAreasUtils.toRadiusMeters(area.getCenter(), marker.getPosition());
        if (radius > MAX_RADIUS_METERS) {
            radius = MAX_RADIUS_METERS;
            listener.onMaxRadius(area);
        } else if (radius < MIN_RADIUS_METERS) {
            radius = MIN_RADIUS_METERS;
            listener.onMinRadius(area);
        }
        area.setRadius(radius);
        Polyline polyline = fetchLatLng.getPolyLine();
        if (polyline != null) {
            polyline.setPoints(Arrays.asList(area.getCenter(), MapAreasUtils.toRadiusLatLng(area.getCenter(), radius)));
        }
        listener.onResizeCircle(area);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        MapAreaWrapper area = getAreaOfResizeMarker(marker);
        if (area != null) {
            listener.onResizeCircleStart(area);
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        MapAreaWrapper area = getAreaOfResizeMarker(marker);
        if (area != null) {
            resize(area, marker);
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        MapAreaWrapper area = getAreaOfResizeMarker(marker);
        if (area != null) {
            resize(area, marker);
            // The marker is put back on the edge, where a kept-in-limits radius may differ from
            // where it was dropped.
            marker.setPosition(MapAreasUtils.toRadiusLatLng(area.getCenter(), area.getRadius()));
            listener.onResizeCircleEnd(area);
        }
    }
}
