/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker), which needs the Play
 * services app on a phone: a marker kept by the map stand-in, which redraws it when it changes.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final Runnable onChange;
    private LatLng position;
    private BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private final boolean draggable;
    private boolean removed;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.onChange = onChange;
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        onChange.run();
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void remove() {
        removed = true;
        onChange.run();
    }

    /** For the map stand-in's view. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public boolean isRemoved() {
        return removed;
    }
}
