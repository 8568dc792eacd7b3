package com.garvira.beanbag.app.Installation.View;

import android.app.Fragment;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Keeps a map across activity recreation; getData returns null until setData is called.
 */
public class RetainedFragment extends Fragment {

    private HashMap<Object, Object> data;

    /**
     * When activity recreated after configuration changes setRetainInstance(true) will
     * ensure that the fragment and data within it is NOT destroyed and recreated.
     *
     * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // persist this fragment on re-creation of activity via configuration changes
        setRetainInstance(true);
    }

    // Store a reference to data
    public void setData(HashMap<Object, Object> _data) {
        data = _data;
    }

    public HashMap<Object, Object> getData() {
        return data;
    }
}
