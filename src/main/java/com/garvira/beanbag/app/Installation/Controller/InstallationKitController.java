/*
 * Keeps the kit and template chosen during installation in ActionContext, and reads the kit list
 * and the chosen kit's templates from the models.
 */
package com.garvira.beanbag.app.Installation.Controller;

import android.content.Context;
import android.database.Cursor;

import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Model.Kit;
import com.garvira.beanbag.app.Installation.Model.Template;

import org.json.JSONObject;

public class InstallationKitController extends BaseController {

    public InstallationKitController(Context context, ISessionErrorNotificationCallback iSessionErrorNotificationCallback) {
        super(context, iSessionErrorNotificationCallback);
    }

    @Override
    public void onGatewayError(long gatewayMacId, int errorNumber, JSONObject jsonObject, String verboseMessage) {

    }

    public Cursor getKitsList() {
        return Kit.getAll();
    }

    /**
     * The ids are stored as longs; GatewayDetailsController later parses them back to int.
     */
    public void setKitDetails(long kitId, String kitName) {
        ActionContext.putValue("kitId", kitId, mContext);
        ActionContext.putValue("kitName", kitName, mContext);
    }

    /**
     * Returns null until setKitDetails has run; the stored long kitId is converted to int through
     * its text.
     */
    public Cursor getTemplateList() {
        if (ActionContext.contains("kitId", mContext)) {
            return Template.getTemplateListCursor(Integer.parseInt(ActionContext.getValue("kitId", mContext).toString()));
        }
        return null;
    }

    public void setTemplateDetails(long templateId, String templateName) {
        ActionContext.putValue("templateId", templateId, mContext);
        ActionContext.putValue("templateName", templateName, mContext);
    }

    /**
     * Returns 0 when no template was chosen. The cast relies on setTemplateDetails having stored a
     * long, and a value of another type under this key would throw ClassCastException.
     */
    public long getTemplateID() {
        if (ActionContext.contains("templateId", mContext)) {
            return (long) ActionContext.getValue("templateId", mContext);
        }
        return 0;

    }
}
