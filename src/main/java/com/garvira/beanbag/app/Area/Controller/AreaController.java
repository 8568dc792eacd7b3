/*
 * Sends area add, update, remove and fetch-all requests to the current gateway through the shared
 * data provider, and reports results into one AddAreaModel that callers read. Each request method
 * first sets handlerID, then request snapshots it and sends it as the service id. A fetch reply is
 * parsed, replaces the local area table and is published at once. The other requests only
 * subscribe to a gateway notification, whose payload is applied to the local table and then
 * published. getInstance hands out one instance per process.
 */
package com.garvira.beanbag.app.Area.Controller;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Area.ViewModel.AddAreaModel;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.ErrorIdArea;
import com.garvira.beanbag.app.Core.Business.HandlerIdArea;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Model.Area;
import com.garvira.beanbag.app.Installation.Business.ActionContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaController extends BaseController {

    /**
     * The callbacks use the value this field held when the request was sent, so a later request
     * does not change how an earlier reply is handled.
     */
    private HandlerIdArea handlerID;
    private static AreaController mAreaController = null;
    /**
     * One model is shared by all requests, and every reply overwrites its data and status. With
     * two requests in flight, the model holds whichever result arrived last.
     */
    private AddAreaModel addAreaModel = null;


    private AreaController(Context context, ISessionErrorNotificationCallback sessionErrorNotificationCallback) {
        super(context, sessionErrorNotificationCallback);
        addAreaModel = new AddAreaModel();
    }

    /**
     * The context and callback are used only on the first call, and later calls return the
     * existing instance and ignore their arguments.
     */
    public static AreaController getInstance(Context context, ISessionErrorNotificationCallback sessionErrorNotificationCallback) {
        if (mAreaController != null) {
            return mAreaController;
        } else {
            mAreaController = new AreaController(context, sessionErrorNotificationCallback);
            return mAreaController;
        }
    }

    public AddAreaModel getAddAreaModel(){
        return addAreaModel;
    }

    @Override
    public void onGatewayError(long responseGateWayId, int responseErrorID, JSONObject jsonObjectError, String errMsg) {
        // Gateway-level errors are reported through the same model as request failures, with the
        // error text as the data.
        if(this.addAreaModel != null){
            this.addAreaModel.setData(errMsg,CallStatus.Error);
        }
    }

    /**
     * Builds a fresh Area from the given name, type and parent. The returned AddArea id lets the
     * caller match the reply.
     */
    public HandlerIdArea addAreaRequest(String strAreaName, int areaTypeId,int parentAreaId ){

        Area area = new Area();
        area.Name = strAreaName;
        area.AreaTypeId = areaTypeId;
        area.ParentId = parentAreaId;
        this.handlerID = HandlerIdArea.AddArea;
        this.request(new Object[]{area});
        return this.handlerID;
    }

    /**
     * The existing area is looked up in the local table. If it is not found, the request falls
     * back to an add, and the returned id tells the caller which was sent. For example, with id 42
     * absent locally, a new Area is sent under AddArea.
     */
    public HandlerIdArea updateAreaRequest(int iAreaId, String strAreaName, int areaTypeId,int parentAreaId, boolean isHidden ){
        this.handlerID = HandlerIdArea.UpdateArea;
        Area area =  Area.getAreaByID(iAreaId);
        if(area == null){
            area = new Area();
            this.handlerID = HandlerIdArea.AddArea;
        }
        // Only this overload sets Hidden. The other overload sends whatever value the local copy
        // already holds.
        area.Hidden = isHidden;
        area.Name = strAreaName;
        area.AreaTypeId = areaTypeId;
        area.ParentId = parentAreaId;
        this.request(new Object[]{area});
        return this.handlerID;
    }

    /**
     * Same as the overload above, but Hidden is left as stored locally, or at a new Area's default
     * when the id is unknown.
     */
    public HandlerIdArea updateAreaRequest(int iAreaId, String strAreaName, int areaTypeId, int parentAreaId ){
        this.handlerID = HandlerIdArea.UpdateArea;
        Area area =  Area.getAreaByID(iAreaId);
        if(area == null){
            area = new Area();
            this.handlerID = HandlerIdArea.AddArea;
        }
        area.Name = strAreaName;
        area.AreaTypeId = areaTypeId;
        area.ParentId = parentAreaId;
        this.request(new Object[]{area});
        return this.handlerID;
    }

    public void removeAreaRequest(int iAreaId){
        this.handlerID = HandlerIdArea.RemoveArea;
        // Only the id goes out here. The local row is deleted later, when the RemoveArea
        // notification arrives.
        this.request(new Object[]{iAreaId});
    }

    public void fetchAllArea(){
        this.handlerID = HandlerIdArea.GetAllAreas;
        this.request(new Object[]{0});
    }

    /**
     * Returns the ids of the direct children found in the local table, in the order that list
     * gives, or an empty list when there are none.
     */
    public ArrayList getAreaIdByParentId(int parentId){
        ArrayList<Integer> alAreaId = new ArrayList<Integer>();
        for(Area areaTemp:Area.getAreaListByParentID(parentId)){
            alAreaId.add(areaTemp.AreaId);
        }
        return alAreaId;
    }

    public List<Area> getAreaListByParentId(int parentId){
        return  Area.getAreaListByParentID(parentId);
    }

    public List<Area> getAreaList(){
        // Reads the same slice the fetch reply publishes, which is areas whose ParentId is 1.
        return  Area.getAreaListByParentID(1);
    }

    public void putDataInActionContext(String key, String value){
        ActionContext.putValue(key,value,mContext);
    }

    private void request(Object[] attributes) {
            final HandlerIdArea requestHandlerID = this.handlerID;
            // The handler's ordinal is the service id sent on the wire, so reordering the
            // HandlerIdArea constants changes the request codes. The selected gateway's MAC id, as
            // text, addresses the request.
            BBApplication.dataProvider.request(new ServiceHeaderDTO(this.handlerID.ordinal(), ServiceHeaderDTO.ServiceType.Area,Long.toString(BBApplication.get().getGatewayMacId())),
                    attributes, new ICallback() {

                        @Override
                        public void onSuccess(final long gatewayId, final Object data) {
                            if( requestHandlerID == HandlerIdArea.GetAllAreas){
                                // The data arrives untyped, so it is serialised back to JSON and
                                // read again to get a typed list of Area.
                                ArrayList<Area> arrayAreaList = AreaController.this.gson.fromJson(AreaController.this.gson.toJson(data), new TypeToken<ArrayList<Area>>() {
                                }.getType());
                                // The local table is replaced only when the reply comes from the
                                // gateway that is currently selected. A late reply from a
                                // previously selected gateway is not stored.
                                if(arrayAreaList != null && gatewayId == BBApplication.get().getGatewayMacId()){
                                    // All stored areas are cleared before inserting, so areas gone
                                    // from the gateway do not linger. Entries flagged IsDeleted
                                    // are skipped.
                                    Area.deleteAllAreaByGatewayId();
                                    for (Area area : arrayAreaList) {
                                        if (!area.IsDeleted)
                                            area.saveToDB();
                                    }
                                }
                                // What is published is read back from the local table rather than
                                // taken from the raw reply. A reply from a stale gateway therefore
                                // republishes the existing local data.
                                addAreaModel.setData(new ArrayList<Area>(Area.getAreaListByParentID(1)),CallStatus.Success);
                            }else{
                                // add, update and remove results arrive later as a gateway notification
                                AreaController.this.setSubscription(requestHandlerID);
                            }
                        }


                        @Override
                        public void onFailure(long gatewayId,int errorId, String failureMessage, JSONObject jsonObjectError) {
                            // A duplicate-data error is reported as Success with null data, so
                            // screens treat it like a completed request.
                            if(ErrorIdArea.DuplicateDataError.getValue() == errorId) {
                                addAreaModel.setData(null, CallStatus.Success);
                            }
                            else
                               addAreaModel.setData(failureMessage,CallStatus.Error);
                        }

                    });

    }

    private void setSubscription(final HandlerIdArea subscribedHandlerID) {
        // The key joins the Area service type value and the handler's own value, for example
        // "<type>_<value>". It uses getValue, not the ordinal used for the request header.
        final String key = ServiceHeaderDTO.ServiceType.Area.getValue().toString() + "_" + subscribedHandlerID.getValue();
         BBApplication.dataProvider.subscribe(key, new IGatewayNotificationCallback() {

                    @Override
                    public void onReceive(long gatewayId, Object data) {
                         // The subscription is removed on the first notification, so each
                         // request's subscription serves a single reply. The next request of the
                         // same kind subscribes again under the same key.
                         BBApplication.dataProvider.unSubscribe(key);

                        JSONArray jsonArray = null;
                        Area areaTmp = null;

                        try {
                            jsonArray = (JSONArray) data;
                            Object jsonResponse = null;
                            // The result is carried at index 0. An empty array makes get throw
                            // JSONException, which is reported as an Error below.
                            jsonResponse = jsonArray.get(0);
                            if(subscribedHandlerID == HandlerIdArea.AddArea){
                                areaTmp = AreaController.this.gson.fromJson(jsonResponse.toString(),Area.class);
                                // The area is saved only for the current gateway, but the model
                                // receives it either way.
                                if(areaTmp != null && gatewayId == BBApplication.get().getGatewayMacId()){
                                    areaTmp.saveToDB();
                                }
                                addAreaModel.setData(areaTmp,CallStatus.Success);
                            }else if(subscribedHandlerID == HandlerIdArea.UpdateArea){
                                areaTmp = AreaController.this.gson.fromJson(jsonResponse.toString(),Area.class);
                                if(areaTmp != null && gatewayId == BBApplication.get().getGatewayMacId()){
                                    Area.updateArea(areaTmp);
                                }
                                // The updated area is also stored in ActionContext under the key
                                // "name" before the model is updated.
                                ActionContext.putValue("name",areaTmp,mContext);
                                addAreaModel.setData(areaTmp,CallStatus.Success);
                            }else if(subscribedHandlerID == HandlerIdArea.RemoveArea){
                                // For removals, the first element is itself an array of ids. For
                                // example, [[3,7]] deletes areas 3 and 7 locally when the
                                // notification comes from the current gateway.
                                jsonArray = (JSONArray) jsonResponse;
                                for(int i =0;i<jsonArray.length();i++){
                                    if(gatewayId == BBApplication.get().getGatewayMacId())
                                        Area.deleteAreaByID(jsonArray.getInt(i));
                                }
                                addAreaModel.setData(null,CallStatus.Success);
                            }
                        }
                        catch (JSONException e) {
                            // JSON parsing failures reach screens as Error status, with the
                            // exception text as the data.
                            addAreaModel.setData(e.toString(),CallStatus.Error);
                            e.printStackTrace();
                        }


                    }
                });
    }

}
