package com.garvira.beanbag.app.Installation.Controller;

import android.content.Context;

import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.HandlerIdHANManagement;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.ActionInputDetails;
import com.garvira.beanbag.app.Installation.Business.CreateBBConfiguration;
import com.garvira.beanbag.app.Installation.Model.ActionInput;
import com.garvira.beanbag.app.Installation.ViewModel.PrepareForDeviceViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Asks the gateway to prepare for a new device, using values gathered in the action context.
 */
public class PrepareForDeviceController {

    private List<CreateBBConfiguration> lstCreateBBConfiguration = null;
    private Context context = null;
    private PrepareForDeviceViewModel viewModel;


    public PrepareForDeviceController(Context context) {
        this.context = context;
        this.viewModel = new PrepareForDeviceViewModel();
    }

    public PrepareForDeviceViewModel getViewModel() {
        return viewModel;
    }

    /**
     * This function will get the action input values and set them in to the action context.
     *
     */
    private void getActionInputDetails() {
        // Missing ids fall back to 0.
        int mActionId = ActionContext.contains("actionId", context) ? (int) ActionContext.getValue("actionId", context) : 0;
        int mTemplateActionMapId = ActionContext.contains("templateActionMapId", context) ? (int) ActionContext.getValue("templateActionMapId", context) : 0;

        // secured_gateway counts as true when it is absent.
        ArrayList<ActionInputDetails> actionInputDetails = ActionInput.getActionInputValues(mActionId, mTemplateActionMapId, ActionContext.contains("secured_gateway", context) ? (boolean) ActionContext.getValue("secured_gateway", context) : true);
        for (ActionInputDetails anActionInputDetails : actionInputDetails) {
            // Each input is written under its parameter name and overwrites any earlier value.
            // request() reads these keys afterwards.
            ActionContext.putValue(anActionInputDetails.parameterName, anActionInputDetails.inputValue, context);
        }
    }

    /**
     * This function will call the API to prepare for add the device.
     * To execute the API we need three parameters.
     * physicalDeviceUId - to identify the device
     * sequence - sequence of the device
     * configuration Id - the configuration Id sent with the API.
     *
     */
    public void request() {
        getActionInputDetails();
        String key;
        // The device counts as already added when the Integer stored under this key is zero or
        // negative.
        boolean isDeviceAlreadyAdded = ActionContext.contains("Device already added.", context) && (int) ActionContext.getValue("Device already added.", context) <= 0;

        // this check is to verify whether the device is already added to system, if yes no need to execute the API to prepare for installation.
        if (isDeviceAlreadyAdded) {
            viewModel.setData(null, CallStatus.Success);
            return;
        }

        // Key is "<physicalDeviceUId>_<deviceSequence>", for example "12_3". A missing part is
        // empty, and both missing gives "_".
        key = (ActionContext.contains("physicalDeviceUId", context) ? ActionContext.getValue("physicalDeviceUId", context).toString() : "") + "_" +
                (ActionContext.contains("deviceSequence", context) ? ActionContext.getValue("deviceSequence", context).toString() : "");

        // The value stored under that key is the physical device id. If anything is missing,
        // nothing is sent and the view model is not updated.
        if (!key.equals("_") && ActionContext.contains(key, context) && ActionContext.contains("configurationId", context)) {
            lstCreateBBConfiguration = new ArrayList<>();
            CreateBBConfiguration createBBConfiguration = new CreateBBConfiguration();
            createBBConfiguration.PhysicalDeviceId = Integer.parseInt(ActionContext.getValue(key, context).toString());
            // Narrowed to byte, so 200 becomes -56.
            createBBConfiguration.ConfigurationId = (byte) Integer.parseInt(ActionContext.getValue("configurationId", context).toString());
            lstCreateBBConfiguration.add(createBBConfiguration);
            Object[] params = {lstCreateBBConfiguration};
            ServiceHeaderDTO serviceHeader = new ServiceHeaderDTO(HandlerIdHANManagement.PrepareForDevice.ordinal(), ServiceHeaderDTO.ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId()));
            callApi(serviceHeader, params, HandlerIdHANManagement.PrepareForDevice);
        }
    }

    /**
     * This function will call the API to prepare for add the device.
     */
    private void callApi(ServiceHeaderDTO serviceHeader, Object[] params, HandlerIdHANManagement handlerIdHANManagement) {
        BBApplication.dataProvider.request(serviceHeader, params, new ICallback() {
            @Override
            public void onSuccess(long nCallerId, Object value) {
                viewModel.setData(value, CallStatus.Success);
            }

            @Override
            public void onFailure(long gatewayMacId, int status, String message, JSONObject data) {
                viewModel.setData(message,CallStatus.Error);
            }

        });

    }

}
