/*
 * Installation step that confirms the app is connected to a just-added device. It shows the
 * device's serial number, read from ActionContext, and a "connected to" line built from the device
 * name plus an optional sequence number. Tapping continue reports CallStatus.Success to the host
 * listener.
 */
package com.garvira.beanbag.app.Installation.View;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Controller.AddDeviceController;
import com.garvira.beanbag.app.Installation.Model.DeviceMst;

public class ConnectedToDevice extends BaseInstallationFragment implements View.OnClickListener {

    private View view = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_connected_to_device, container, false);
        bindData();
        return view;
    }

    @Override
    public void onClick(View view) {
        // Reports success on any tap; only the continue label registers this listener.
        mListener.onSuccess(CallStatus.Success);
    }

    private void bindData() {
        ((TextView)view.findViewById(R.id.tv_device_info)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView)view.findViewById(R.id.tv_device_serial_no)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView)view.findViewById(R.id.tv_gateway_status_continue)).setTypeface(getBBApplication().getRobotoBold());
        String serialNo = "";
        // Builds the key "<physicalDeviceUId>_<deviceSequence>_srno"; for example, uid 12 with
        // sequence 2 gives "12_2_srno", and with no sequence stored it gives "12__srno".
        final String seriesKey = ActionContext.getValue("physicalDeviceUId", mContext).toString() + "_" + (ActionContext.contains("deviceSequence", mContext) ? ActionContext.getValue("deviceSequence", mContext).toString(): "") + "_srno";
        if (ActionContext.contains(seriesKey, mContext)) {
            serialNo = ActionContext.getValue(seriesKey, mContext).toString();
        }
        // A missing key and an empty stored value both fall back to the "not available" text.
        if(TextUtils.isEmpty(serialNo))serialNo = getString(R.string.not_available) ;
        serialNo= getString(R.string.gateway_sr_no) + " : " + serialNo;
        ((TextView) view.findViewById(R.id.tv_device_serial_no)).setText(serialNo);
        DeviceType.getDeviceTypeFromInt(AddDeviceController.getInstance(mContext, getCallback()).getDeviceType());
        final String deviceName = DeviceMst.getDeviceName(mContext);
        int cn =0;
        // Outside an expansion install, deviceSequence is parsed and, when above zero, appended to
        // the name line; a sequence of "2" gives "<connected text> 2". In an expansion install cn
        // stays 0 and no number is added.
        if(!((BaseActivity)mContext).isExpansionIncluded) {
            cn = Integer.parseInt(ActionContext.getValue("deviceSequence", mContext).toString());
        }

        ((TextView)view.findViewById(R.id.tv_device_info)).setText(new StringBuilder().append(String.format(getString(R.string.connected_to_device), deviceName))
                .append(cn>0?(" " + cn):"").toString());
        view.findViewById(R.id.tv_gateway_status_continue).setOnClickListener(this);
    }
}
