package com.garvira.beanbag.app.Installation.Controller;

import android.content.Context;

import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO.ServiceType;
import com.garvira.beanbag.app.Core.Business.HandlerIdHANManagement;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.ActionInputDetails;
import com.garvira.beanbag.app.Installation.Model.ActionInput;

import java.util.List;

import org.json.JSONObject;

public class TpiController extends BaseController {

	private static TpiController tpiController = null;

	public TpiController(Context context, ISessionErrorNotificationCallback sessionErrorNotifiable) {
		super(context, sessionErrorNotifiable);
	}

	public static TpiController getInstance(Context context,ISessionErrorNotificationCallback sessionErrorNotifiable) {
		tpiController = tpiController != null ? tpiController
				: new TpiController(context, sessionErrorNotifiable);
		return tpiController;
	}

	/**
	 * Missing context values default to action id 0, map id 0 and a secured gateway.
	 */
	private void getInputParams()
	{

		int actionId= ActionContext.contains("actionId",mContext)?(Integer) ActionContext.getValue("actionId",mContext):0;
		int actionMapId = ActionContext.contains("templateActionMapId",mContext)?(Integer)ActionContext.getValue("templateActionMapId",mContext):0;
		boolean is_secured = ActionContext.contains("secured_gateway",mContext)?(Boolean)ActionContext.getValue("secured_gateway",mContext):true;

		List<ActionInputDetails> actionInputList = ActionInput.getActionInputValues(actionId, actionMapId,is_secured);

		for(ActionInputDetails inputDetails: actionInputList) {

			// The parse runs before the value is stored. If it throws, earlier parameters are
			// already in ActionContext and later ones are not.
			if(inputDetails.parameterName.equals("physicalDeviceUId")) {
				// fails with NumberFormatException if the device UID is not numeric
				Integer.parseInt(inputDetails.inputValue);
			}

			ActionContext.putValue(inputDetails.parameterName, inputDetails.inputValue, mContext);

		}
	}



	/**
	 * Method to process request when a command has to be sent to Gateway
	 *
	 * @param physicalDeviceUId  UID of the physical device
	 * @param commandInstanceUID Slave ID / Command Instance ID
	 * @param callback customized callback functionality
	 */
	public void request(int physicalDeviceUId, int commandInstanceUID, ICallback callback) {
		getInputParams();
		// The command instance id is sent first and the device UID second, the reverse of the
		// parameter order.
		Object[] args = {commandInstanceUID,physicalDeviceUId};
		BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANManagement.SetTpi.getValue(),
						ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId())),
				 args, callback);
	}

	/**
	 * Method to handle the error messages from the gateway
	 *
	 * @param requestId    Unique request identifier
	 * @param error        error id
	 * @param response     object response
	 * @param errorMessage error message
	 */
	@Override
	protected void onGatewayError(long requestId, int error, JSONObject response, String errorMessage) {

	}


}
