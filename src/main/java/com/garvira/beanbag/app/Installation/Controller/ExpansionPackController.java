/*
 * Serves the expansion-pack installation steps. It loads the template's actions once, addresses
 * them by 0-based sequence and copies the current action's fields into ActionContext, where other
 * controllers read them. It also offers ActionContext get and put helpers, and it queries the
 * device master for physical devices filtered by an expansion kit's device types or by a device's
 * type.
 */
package com.garvira.beanbag.app.Installation.Controller;

import android.content.Context;
import android.database.Cursor;

import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.ActionDetails;
import com.garvira.beanbag.app.Installation.Model.DeviceMst;
import com.garvira.beanbag.app.Installation.Model.ExpansionKitDevices;
import com.garvira.beanbag.app.Installation.Model.ExpansionKitTemplateMap;
import com.garvira.beanbag.app.Installation.Model.ExpansionPackTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ExpansionPackController extends BaseController {


    /**
     * Cache of template actions keyed by their position, starting at 0; filled on first use by
     * getActionDetails.
     */
    private HashMap<Integer, ActionDetails> actionList = new HashMap<Integer, ActionDetails>();

    public ExpansionPackController(Context context, ISessionErrorNotificationCallback errorCallback) {
        super(context, errorCallback);
    }

    @Override
    protected void onGatewayError(long gatewayId, int bbHeader, JSONObject jsonObject, String response) {

    }

    public Cursor getExpansionDeviceList() {
        return DeviceMst.getExpansionDeviceList();
    }

    /**
     * Returns 0 for a sequence past the end; like getActionType, it also stores the action's
     * fields in the context.
     */
    public Integer getActionId(Integer actionSeq) {
        ActionDetails actionDetails = getActionDetails(actionSeq);
        return (actionDetails != null) ? actionDetails.actionId : 0;
    }

    /**
     * Expects an empty cache; an empty template result leaves it empty, so the template is queried
     * again on the next call.
     */
    private void getActions() {
        ArrayList<ActionDetails> actionDetailsList = ExpansionPackTemplate.getActionsForExpansionPack();
        for (int i = 0; i < actionDetailsList.size(); i++) {
            actionList.put(i, actionDetailsList.get(i));
        }
    }

    public boolean getActionType(Integer actionSequence) {
        ActionDetails actionDetails = getActionDetails(actionSequence);
        // True only when the action type is positive; false also for an unknown sequence.
        return (actionDetails != null) ? actionDetails.actionType > 0 : false;
    }

    public ActionDetails getActionDetails(Integer currentSequence) {
        if (actionList.size() == 0) {
            getActions();
        }
        ActionDetails actionDetails = null;
        // A sequence past the end returns null and leaves the context unchanged.
        if (currentSequence < actionList.size()) {
            actionDetails = actionList.get(currentSequence);
            ActionContext.putValue("actionId", actionDetails.actionId, mContext);
            ActionContext.putValue("templateActionMapId", actionDetails.templateActionMapId, mContext);
            ActionContext.putValue("currentSequence", currentSequence, mContext);
            ActionContext.putValue("actionType", actionDetails.actionType, mContext);
        }
        return actionDetails;
    }

    public void addKeyInContext(Object key, Object value) {
        ActionContext.putValue(key, value, mContext);
    }

    /**
     * Returns null when the key is absent, so callers that unbox the result need the key set
     * first.
     */
    public Object getKeyInContext(Object key) {
        if (ActionContext.contains(key, mContext)) {
            return ActionContext.getValue(key, mContext);
        }
        return null;
    }

    /**
     * An expansionKitId of -1 means no filter. Otherwise the kit's device types are joined by
     * commas, so types 4, 7 and 9 give "4,7,9", and only those devices are listed; a kit with no
     * devices also falls back to the full list.
     */
    public static Cursor getPhysicalDeviceList(int expansionKitId)
    {
        String deviceEnumString = null;
        if(expansionKitId != -1)
        {
            List<ExpansionKitTemplateMap> deviceList =
                    ExpansionKitTemplateMap.getExpansionKitDevices(expansionKitId);
            // Comma-separated list of the kit's device types
            for(int i=0; i<deviceList.size(); i++)
            {
                if(deviceEnumString == null)
                {
                    // The first element starts the string; i is 0 here, so get(0) is the same
                    // entry.
                    deviceEnumString = String.valueOf(deviceList.get(0).deviceType);
                }
                else
                {
                    deviceEnumString += "," + deviceList.get(i).deviceType;
                }
            }
        }
        if(deviceEnumString != null)
        {
            return DeviceMst.getExpansionDeviceList(deviceEnumString);
        }
        else
        {
            return DeviceMst.getExpansionDeviceList();
        }
    }

    /**
     * Same selection as getPhysicalDeviceList, returned as a list of ExpansionKitDevices instead
     * of a cursor.
     */
    public static List<ExpansionKitDevices> getPhysicalDeviceListArray(int expansionKitId)
    {
        String deviceEnumString = null;
        if(expansionKitId != -1)
        {
            List<ExpansionKitTemplateMap> deviceList =
                    ExpansionKitTemplateMap.getExpansionKitDevices(expansionKitId);
            // Comma-separated list of the kit's device types
            for(int i=0; i<deviceList.size(); i++)
            {
                if(deviceEnumString == null)
                {
                    deviceEnumString = String.valueOf(deviceList.get(0).deviceType);
                }
                else
                {
                    deviceEnumString += "," + deviceList.get(i).deviceType;
                }
            }
        }
        if(deviceEnumString != null)
        {
           return DeviceMst.getExpansionDeviceListArray(deviceEnumString);
        }
        else
        {
            return DeviceMst.getExpansionDeviceListArray();
        }
    }

    public static Cursor getPhysicalDeviceListByTypeInCursor(int deviceTypeUniqueId)
    {
        return DeviceMst.getExpansionDeviceListByTypeCursor(deviceTypeUniqueId);
    }

    /**
     * Looks up the device's type id by its unique id, then lists every expansion device of that
     * type.
     */
    public static List<DeviceMst>getPhysicalDeviceListByType(int deviceUniqueId)
    {
        DeviceMst deviceMst = DeviceMst.getByPhysicalDeviceUId(deviceUniqueId);
        List<DeviceMst>deviceMstList = DeviceMst.getExpansionDeviceListByType(deviceMst.typeId);
        return deviceMstList;
    }
}
