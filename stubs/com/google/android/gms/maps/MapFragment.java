/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.MapFragment), which needs the Play
 * services app on a phone: a framework Fragment (the layout's <fragment> is found with\n * getFragmentManager()) whose view is a MapStandInView; getMapAsync calls back on the main thread\n * with its one map.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapStandInView view = new MapStandInView(inflater.getContext(), map);
        map.setView(view);
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
