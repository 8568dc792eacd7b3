/*
 * Shows the expansion kit devices for the activity's template action map and records the user's
 * pick in the shared controller context, then tells the host to move to the next step. A Continue
 * card ends the whole installation with RESULT_OK, but it is hidden when the launcher passed a
 * user selection. The fragment casts its context to ExpansionActivity, so it works only inside
 * that activity.
 */
package com.garvira.beanbag.app.Installation.View;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Installation.Controller.ExpansionPackController;
import com.garvira.beanbag.app.Installation.Model.ExpansionKitDevices;
import com.garvira.beanbag.app.Installation.adapter.ExpansionListAdapter;

import java.util.ArrayList;

/** Renders the expansion kit device list along with a Continue button that lets the user exit */

public class ExpansionPackDeviceListFragment extends BaseInstallationFragment {
    private ListView lvExpansionPackDevices;
    private TextView tv_install_expansion_pack;
    ExpansionPackController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_install_expansion_pack, container, false);
        setDefaultBehaviour(view);
        return view;
    }

    /**
     * This method is used to initialize the Views and Event Listener.
     *
     * @param view
     */
    private void setDefaultBehaviour(View view) {
        hideSoftKeypad();
        // The controller is kept so the click handler can write the chosen type into the shared
        // context.
        controller = new ExpansionPackController(mContext, getCallback());
        tv_install_expansion_pack = (TextView) view.findViewById(R.id.tv_install_expansion_pack);
        tv_install_expansion_pack.setText(getResources().getString(R.string.title_install_expansion_pack));

        lvExpansionPackDevices = (ListView) view.findViewById(R.id.lv_expansion_pack_devices);

        CardView continueCard = (CardView) view.findViewById(R.id.card_view_continue);
        String userSelection = ((ExpansionActivity) mContext).userActon;

        //Hide the continue option when the user has already made a selection
        if (!userSelection.equals("")) {
            continueCard.setVisibility(View.GONE);
        }
        continueCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the host activity directly instead of reporting to mListener, so all
                // remaining steps are skipped.
                mContext.setResult(Activity.RESULT_OK);
                mContext.finish();
            }
        });
        populateDevices();
    }

    /**
     * Populate the physical Devices.
     */
    private void populateDevices() {
        // Which devices appear depends on the template action map id the activity got from its
        // intent.
        int actionId =((ExpansionActivity) activity).actionMapId;
        final ArrayList alDeviceMst = (ArrayList) ExpansionPackController.getPhysicalDeviceListArray(actionId);

        final ExpansionListAdapter adapter = new ExpansionListAdapter(activity, alDeviceMst);
        lvExpansionPackDevices.setAdapter(adapter);
        lvExpansionPackDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExpansionKitDevices dm = (ExpansionKitDevices) alDeviceMst.get(position);
                // Both keys get the type id. ExpansionActivity's step 23 reads typeId to look up
                // that type's physical devices, and the sub-device list later overwrites both keys
                // with the picked device id.
                controller.addKeyInContext("typeId", dm.typeId);
                controller.addKeyInContext("physicalDeviceUId", dm.typeId);

                // Reports Success to the host, which then opens the next step.
                mListener.onSuccess(CallStatus.Success);
            }
        });
    }
}
