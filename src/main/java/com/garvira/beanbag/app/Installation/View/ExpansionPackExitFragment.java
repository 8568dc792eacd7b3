package com.garvira.beanbag.app.Installation.View;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.CallStatus;

/** Renders the expansion kit Devices List and Exit options*/

public class ExpansionPackExitFragment extends BaseInstallationFragment {
    ListView listView;
    String[] options;
    private View view = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_expansion_pack_exit, container, false);
        setDefaultBehaviour(view);
        return view;
    }

    /**
     * This method is used to initialize the Views and Event Listener.
     *
     * @param view
     */
    public void setDefaultBehaviour(View view) {
        hideSoftKeypad();
        listView = (ListView) view.findViewById(R.id.lv_expansion_pack_exit_options);
        options = getResources().getStringArray(R.array.expansion_pack_exit_options);
        // Position 1 asks for another expansion pack. The cleared flag makes moveToNextAction
        // restart at sequence 0; any other position just continues.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Flag read by the activity to restart the flow
                if (position == 1) {
                    ((ExpansionActivity) mContext).isExpansionIncluded = false;
                }
                mListener.onSuccess(CallStatus.Success);
            }
        });
    }
}
