/*
 * Associates a device with an area on the gateway during an installation action. request reads the
 * current action's input values, copies them into ActionContext, works out an area id and a device
 * id, and sends an AssociateServiceWithArea call through callApi. On success it subscribes to the
 * matching area event, and the notification handler writes the returned area onto the local
 * BBDevice record before publishing the result. The failure path, the duplicate-data recovery,
 * gateway errors and the notification all report through viewModel.setData, which is the channel
 * the UI reads.
 */
package com.garvira.beanbag.app.Installation.Controller;

import android.content.Context;

import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.ErrorIdArea;
import com.garvira.beanbag.app.Core.Business.EventIdArea;
import com.garvira.beanbag.app.Core.Business.HandlerIdArea;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Model.AreaDeviceModel;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.ActionInputDetails;
import com.garvira.beanbag.app.Installation.Model.ActionInput;
import com.garvira.beanbag.app.Installation.ViewModel.AssociateAreaViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssociateAreaController extends BaseController 
{	
    /**
     * Holds the outcome of the association; it is set to Success or Error by request's early
     * return, the failure handler, onGatewayError and the notification handler.
     */
    private AssociateAreaViewModel viewModel;
    
    public AssociateAreaController(Context context, ISessionErrorNotificationCallback iSessionErrorNotificationCallback)
    {		
		super(context, iSessionErrorNotificationCallback);
		viewModel = new AssociateAreaViewModel();
		
	}
	
	public AssociateAreaViewModel getViewModel()
	{
	    return viewModel;
	}
	
	/**
	 * Needs ActionContext to already hold the current action's actionId and templateActionMapId,
	 * as CommissioningController.getActionDetails stores them.
	 */
	public void request()
	{
        String deviceSequence = "";
        String createBBDeviceId = "";
        int actionId = 0;
        int templateMapId = 0;
        int bbDeviceType = 0;
                
        List<AreaDeviceModel> areaDevices = new ArrayList<AreaDeviceModel>();
        AreaDeviceModel areaDevice = new AreaDeviceModel();
        ArrayList<ActionInputDetails> inputDetails;
            
        // Missing keys default to 0, and a missing secured_gateway flag defaults to true.
        actionId = ActionContext.contains("actionId", mContext)? (int) ActionContext.getValue("actionId", mContext) : 0;
        templateMapId = ActionContext.contains("templateActionMapId", mContext)? (int) ActionContext.getValue("templateActionMapId", mContext) : 0; 
        inputDetails = ActionInput.getActionInputValues(actionId, templateMapId, ActionContext.contains("secured_gateway", mContext)? (boolean) ActionContext.getValue("secured_gateway", mContext) : true);
        
        // If a parameter name repeats, the later value wins for both the local variable and the
        // context entry.
        for (int i = 0; i < inputDetails.size(); i++) 
        {
            if (inputDetails.get(i).parameterName.equals("createBBDeviceId")) 
            {
                createBBDeviceId = inputDetails.get(i).inputValue;
            }
            if (inputDetails.get(i).parameterName.equals("deviceSequence")) 
            {
                deviceSequence = inputDetails.get(i).inputValue;
            }
            if (inputDetails.get(i).parameterName.equals("physicalDeviceUId")) 
            {
                String uid = inputDetails.get(i).inputValue.toString();
                // The uid must parse as an int; the areas returned here are indexed by
                // deviceSequence below.
                areaDevices = AreaDeviceModel.getAreaByDeviceUId(new int[] { Integer.parseInt(uid) });
            }
            if (inputDetails.get(i).parameterName.equals("bbDeviceType")) 
            {
                String type = inputDetails.get(i).inputValue.toString();
                bbDeviceType = Integer.parseInt(type);
            }
            if (inputDetails.get(i).parameterName.equals("isHeatingOnly")) 
            {
                // value is only validated as a number here
                String isHeating = inputDetails.get(i).inputValue.toString();
                Integer.parseInt(isHeating);
            }
            // Every input is stored in ActionContext under its parameter name, whether or not it
            // matched a case above, so later steps can read it.
            ActionContext.putValue(inputDetails.get(i).parameterName, inputDetails.get(i).inputValue, mContext);
        }
        // A heating-only installation with a known device type skips the gateway call and reports
        // success with an empty payload.
        if (ActionContext.contains("heatingOnly", mContext) && (boolean) ActionContext.getValue("heatingOnly", mContext) && bbDeviceType > 0) 
        {
            viewModel.setData("", CallStatus.Success);
            return;
        }
        int areaId = 0;
        // Picks the area whose list position equals deviceSequence. For example, deviceSequence
        // "1" with three areas takes the second AreaId; with no match, areaId stays 0.
        for (int i = 0; i < areaDevices.size(); i++) 
        {
            if (i == Integer.parseInt(deviceSequence)) 
            {
                areaId = areaDevices.get(i).AreaId;
            }
        }
        int bbDeviceId = 0;
        // The device id is looked up under createBBDeviceId and deviceSequence joined by "_", for
        // example "12_1"; if that key is absent, bbDeviceId stays 0.
        String key = createBBDeviceId + "_" + deviceSequence;
        // Device type 6 forces area 1, overriding the area chosen above.
        if (bbDeviceType == 6) 
        {
            areaId = 1;
        }
        if (ActionContext.contains(key, mContext)) 
        {
            bbDeviceId = Integer.parseInt(ActionContext.getValue(key, mContext).toString());            
        }
        
        // Parameters go in the order areaId, then bbDeviceId, and onFailure reads them back by
        // these positions.
        callApi(new ServiceHeaderDTO(HandlerIdArea.AssociateServiceWithArea.ordinal(), ServiceHeaderDTO.ServiceType.Area, Long.toString(BBApplication.get().getGatewayMacId())), new Object[] { (Object) areaId, bbDeviceId});
    }
	
    /**
     * A successful call only arms the event subscription, so the view model is updated later by
     * the notification rather than here.
     */
    private void callApi(ServiceHeaderDTO callMetaData, final Object[] parameters){
        BBApplication.dataProvider.request(callMetaData, parameters, new ICallback() {

            @Override
            public void onSuccess(long MacId, Object data) {			    
                // The subscription key is the Area service type value and the
                // OnAssociateServiceWithArea event value joined by "_".
                setAssociateAreaSubscription(ServiceHeaderDTO.ServiceType.Area.getValue().toString()
                            + "_" + EventIdArea.OnAssociateServiceWithArea.getValue().toString());
            }

            @Override
            public void onFailure(long MacId, int errorCode, String errorMessage, JSONObject extraDetails) {
                // A duplicate-data error is treated as an existing association when both ids are
                // positive, the error came from the current gateway and the device exists locally.
                // In that case the local record is updated and Success is reported with the error
                // code as data; every other case falls through to Error with the message.
                if (ErrorIdArea.DuplicateDataError.getValue() == errorCode) 
                {
                    // recovery from duplicate error
                    int areaId = (int)parameters[0];
                    int bbDeviceId = (int)parameters[1];
                    if ((areaId > 0) && (bbDeviceId > 0))
                    {
                        if(MacId == BBApplication.get().getGatewayMacId())
                        {
                            BBDevice device = BBDevice.getById(bbDeviceId);
                            if(device != null){
                                device.areaId = areaId;
                                device.saveToDB();
                                viewModel.setData(errorCode, CallStatus.Success);
                                return;
                            }
                        }                      
                    }
                }
                viewModel.setData(errorMessage, CallStatus.Error);
            }            
         });
    }
    
    
    @Override
    public void onGatewayError(long MacId, int errorCode, JSONObject rawData, String errorMessage) 
    {
        viewModel.setData(errorMessage, CallStatus.Error);
    }
    
    /**
     * The handler unsubscribes on its first notification, so it reacts to one event per
     * subscription.
     */
    private void setAssociateAreaSubscription(final String key) 
    {
        BBApplication.dataProvider.subscribe(key, new IGatewayNotificationCallback() {
			public void onReceive(long MacId, Object data) {
			    BBApplication.dataProvider.unSubscribe(key);
				// Expects a JSON array whose first element is the pair [areaId, bbDeviceId]. For
				// example, [[3, 17]] sets device 17's areaId to 3 and saves it, provided the
				// device exists locally and the notification came from the current gateway.
				JSONArray result = (JSONArray)data;
                if(result != null && result.length() > 0)
                {
                    try{
                        JSONArray areas = result.getJSONArray(0);
                        if(areas != null && areas.length() == 2)
                        {
                            int areaId = areas.getInt(0);
                            int bbDeviceId = areas.getInt(1);
                            if((areaId > 0) && (bbDeviceId > 0))
                            {
                                BBDevice bbDevice = BBDevice.getById(bbDeviceId);
                                if(bbDevice != null)
                                {
                                    if(MacId == BBApplication.get().getGatewayMacId()){
                                        bbDevice.areaId = areaId;
                                        bbDevice.saveToDB();
                                    }
                                }
                            }
                        }
                    }
                    catch(JSONException ex)
                    {
                        // A malformed payload is only logged; success is still reported below with
                        // the raw data.
                        ex.printStackTrace();
                    }
                }
                // Runs for any payload shape, including null, empty or unparsed arrays.
                viewModel.setData(data, CallStatus.Success);
			}
        });
    }				

}
