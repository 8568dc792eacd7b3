/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps), which needs the Play
 * services app on a phone: the plain view of a GoogleMap. It fits the camera's bounds into the view
 * (a flat projection around the bounds' centre, no tiles) and draws the map's circles, lines and
 * markers on a plain background. A touch on a marker calls the click listener; a draggable marker
 * follows the finger and reports drag start, drag and drag end.
 */
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.Iterator;
import java.util.List;

/**
 * Draws on a flat projection scaled by the cosine of the centre latitude rather than Google Maps'
 * Web Mercator, with no tiles, pan or zoom; touches reach only markers.
 */
@SuppressLint("ViewConstructor")
class MapStandInView extends View {

    private static final double RADIUS_OF_EARTH_METERS = 6371009;

    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchSlop;
    private Marker dragged;

    // Projection of the last draw: centre in degrees, pixels per degree of latitude, and the
    // shrinking of longitude degrees at the centre's latitude.
    private double centerLat;
    private double centerLng;
    private double pixelsPerDegree;
    private double lngScale = 1;

    MapStandInView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        touchSlop = 24 * context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xDF));
    }

    private boolean updateProjection() {
        if (map.camera == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        LatLngBounds bounds = map.camera.bounds;
        centerLat = (bounds.southwest.latitude + bounds.northeast.latitude) / 2;
        centerLng = (bounds.southwest.longitude + bounds.northeast.longitude) / 2;
        lngScale = Math.cos(Math.toRadians(centerLat));
        double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) * lngScale;
        double spanY = bounds.northeast.latitude - bounds.southwest.latitude;
        double width = Math.max(1, getWidth() - 2 * map.camera.padding);
        double height = Math.max(1, getHeight() - 2 * map.camera.padding);
        double degreesPerPixel = Math.max(spanX / width, spanY / height);
        pixelsPerDegree = degreesPerPixel > 0 ? 1 / degreesPerPixel : 1e5;
        return true;
    }

    private float x(LatLng point) {
        return (float) (getWidth() / 2.0 + (point.longitude - centerLng) * lngScale * pixelsPerDegree);
    }

    private float y(LatLng point) {
        return (float) (getHeight() / 2.0 - (point.latitude - centerLat) * pixelsPerDegree);
    }

    private LatLng toLatLng(float x, float y) {
        return new LatLng(centerLat - (y - getHeight() / 2.0) / pixelsPerDegree,
                centerLng + (x - getWidth() / 2.0) / pixelsPerDegree / lngScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        prune();
        if (!updateProjection()) {
            return;
        }
        for (Circle circle : map.circles) {
            float radius = (float) (Math.toDegrees(circle.getRadius() / RADIUS_OF_EARTH_METERS) * pixelsPerDegree);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(x(circle.getCenter()), y(circle.getCenter()), radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(x(circle.getCenter()), y(circle.getCenter()), radius, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline polyline : map.polylines) {
            paint.setStrokeWidth(polyline.getWidth());
            paint.setColor(polyline.getColor());
            List<LatLng> points = polyline.getPoints();
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(x(points.get(i - 1)), y(points.get(i - 1)), x(points.get(i)), y(points.get(i)), paint);
            }
        }
        for (Marker marker : map.markers) {
            if (marker.getPosition() == null) {
                continue;
            }
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().toBitmap(getResources()) : null;
            if (icon != null) {
                canvas.drawBitmap(icon, x(marker.getPosition()) - marker.getAnchorU() * icon.getWidth(),
                        y(marker.getPosition()) - marker.getAnchorV() * icon.getHeight(), null);
            } else {
                // A marker with no icon becomes a plain red dot, where Google Maps draws its
                // default pin.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.RED);
                canvas.drawCircle(x(marker.getPosition()), y(marker.getPosition()), touchSlop / 2, paint);
            }
        }
    }

    private void prune() {
        for (Iterator<Marker> it = map.markers.iterator(); it.hasNext(); ) {
            if (it.next().isRemoved()) {
                it.remove();
            }
        }
    }

    private Marker markerAt(float x, float y) {
        Marker found = null;
        for (Marker marker : map.markers) {
            if (!marker.isRemoved() && marker.getPosition() != null
                    && Math.hypot(x(marker.getPosition()) - x, y(marker.getPosition()) - y) <= touchSlop) {
                // The draggable one wins when markers overlap, as it is the one meant to be moved.
                if (found == null || marker.isDraggable()) {
                    found = marker;
                }
            }
        }
        return found;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!updateProjection()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Marker marker = markerAt(event.getX(), event.getY());
                if (marker == null) {
                    return false;
                }
                // A draggable marker starts dragging at once on touch down and never reaches the
                // click listener, whereas Google Maps starts a drag on long press and sends a tap
                // to the click listener.
                if (marker.isDraggable()) {
                    dragged = marker;
                    if (map.onMarkerDragListener != null) {
                        map.onMarkerDragListener.onMarkerDragStart(marker);
                    }
                } else if (map.onMarkerClickListener != null) {
                    // The returned value is ignored here; in Google Maps, false lets the default
                    // behaviour run.
                    map.onMarkerClickListener.onMarkerClick(marker);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.setPosition(toLatLng(event.getX(), event.getY()));
                    if (map.onMarkerDragListener != null) {
                        map.onMarkerDragListener.onMarkerDrag(dragged);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null) {
                    dragged.setPosition(toLatLng(event.getX(), event.getY()));
                    Marker ended = dragged;
                    dragged = null;
                    if (map.onMarkerDragListener != null) {
                        map.onMarkerDragListener.onMarkerDragEnd(ended);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
