/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptor), which needs the Play
 * services app on a phone: an image for a marker, a bitmap or a drawable resource.
 */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /**
     * For the map stand-in's view, which draws the image.
     */
    public Bitmap toBitmap(Resources resources) {
        return bitmap != null ? bitmap : BitmapFactory.decodeResource(resources, resourceId);
    }
}
