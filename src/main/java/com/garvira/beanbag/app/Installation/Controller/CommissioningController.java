/*
 * Manages the ordered list of commissioning actions and the ActionContext entries shared across
 * installation steps. Actions are loaded on the first count or lookup and cached by position in
 * actionList. They come from the expansion-pack template when the expansionPackProgress flag is
 * set, or otherwise from the stored templateId. Looking up an action by position writes its ids
 * and sequence into ActionContext, where AssociateAreaController.request reads actionId and
 * templateActionMapId. The gateway's commissioning mode is switched on and off by
 * SetCommissioningStatus calls with the Start and Stop values.
 */
package com.garvira.beanbag.app.Installation.Controller;

import android.content.Context;

import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.HandlerIdHANManagement;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.ActionDetails;
import com.garvira.beanbag.app.Installation.Business.CommissioningStatus;
import com.garvira.beanbag.app.Installation.Model.Action;
import com.garvira.beanbag.app.Installation.Model.ExpansionPackTemplate;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CommissioningController extends BaseController {
	/**
	 * Maps a zero-based position to its action; an empty map means nothing has been loaded yet.
	 */
	private HashMap<Integer, ActionDetails> actionList = new HashMap<Integer, ActionDetails>();
	private static final String LOG_TAG = "CommissioningController";

	public CommissioningController(Context context,
			ISessionErrorNotificationCallback iSessionErrorNotificationCallback) {
		super(context, iSessionErrorNotificationCallback);
	}

	/**
	 * If neither source applies, actionList stays empty, so the next count or lookup tries to load
	 * again.
	 */
	private void getActions() {
		ArrayList<ActionDetails> actionDetails = null;
		// getKeyInContext returns false for a missing key, so an unset flag selects the template
		// path.
		boolean expansionPackProgress = getKeyInContext("expansionPackProgress") != null ? (boolean) getKeyInContext("expansionPackProgress") : false;

		if (expansionPackProgress) {
			actionList.clear();
			actionDetails = ExpansionPackTemplate.getActionsForExpansionPack();
			BBLogger.debug(
					LOG_TAG,
					"Action count for expansion pack - "
							+ actionDetails.size());
		} else {
			if (ActionContext.contains("templateId", mContext)) {
				// templateId is parsed from its toString form, so any stored value with a numeric
				// string form works.
				int templateId = Integer.parseInt(ActionContext.getValue(
						"templateId", mContext).toString());
				actionDetails = Action.getActionsByTemplate(templateId);
				BBLogger.debug(LOG_TAG, "Action count for template id ("
						+ ActionContext.getValue("templateId", mContext)
								.toString() + ") - " + actionDetails.size());
			} else {
				BBLogger.debug(LOG_TAG,
						"Action count could not be fetched as template id not available");
			}
		}

		if (actionDetails != null) {
			// The full list is also stored in ActionContext under "ActionDetails".
			ActionContext.putValue("ActionDetails", actionDetails, mContext);
			for (int i = 0; i < actionDetails.size(); i++) {
				actionList.put(i, actionDetails.get(i));
			}
		}
	}

	/**
	 * Puts each element at its index without clearing first, so entries beyond the new list's
	 * length remain; a null list is ignored, and a non-list argument fails the cast.
	 */
	public void setActionDetails(Object actions) {
		ArrayList<ActionDetails> actionDetails = (ArrayList<ActionDetails>) actions;
		if (actionDetails != null) {
			for (int i = 0; i < actionDetails.size(); i++) {
				actionList.put(i, actionDetails.get(i));
			}
		}
	}

	/**
	 * Returns 0 when no action exists at the position; like getActionDetails, it also updates the
	 * current-action context entries.
	 */
	public Integer getActionId(Integer position) {
		ActionDetails action = getActionDetails(position);
		return (action != null ? action.actionId : 0);
	}

	public boolean isHeatingOnly() {
		return (ActionContext.contains("heatingOnly", mContext) && (boolean) ActionContext
				.getValue("heatingOnly", mContext));
	}

	public boolean getActionType(Integer position) {
		ActionDetails action = getActionDetails(position);
		// True only when an action exists at the position and its actionType is positive.
		return (action != null ? (action.actionType > 0 ? true : false) : false);
	}

	public boolean isExpansionIncluded() {
		// True only when kitId is stored and equals 2; the stored value must be a Long for the
		// cast to succeed.
		return (ActionContext.contains("kitId", mContext) && (long) ActionContext
				.getValue("kitId", mContext) == 2);
	}

	/**
	 * Loads the actions if nothing is cached, and records the count in ActionContext as
	 * "totalActions".
	 */
	public Integer getActionCount() {
		if (actionList.size() == 0) {
			getActions();
		}
		ActionContext.putValue("totalActions", actionList.size(), mContext);
		return actionList.size();
	}

	public void clearActionContext() {
		ActionContext.clear(mContext);
	}

	public ActionDetails getActionDetails(Integer position) {
		ActionDetails action = null;

		if (actionList.size() == 0) {
			getActions();
		}

		// A negative position passes this check but finds no entry, so null is returned.
		if (position < actionList.size()) {
			action = actionList.get(position);

			if (action != null) {
				// These entries form the current-action state read by other controllers;
				// currentSequence records the position.
				ActionContext.putValue("actionId", action.actionId, mContext);
				ActionContext.putValue("templateActionMapId",
						action.templateActionMapId, mContext);
				ActionContext.putValue("currentSequence", position, mContext);
				ActionContext.putValue("actionType", action.actionType,
						mContext);
			}
		}

		return action;
	}

	public void addKeyInContext(Object key, Object value) {
		ActionContext.putValue(key, value, mContext);
	}

	/**
	 * Returns Boolean false rather than null for a missing key, so callers that cast to boolean
	 * get false by default.
	 */
	public Object getKeyInContext(Object key) {
		Object object = false;
		if (ActionContext.contains(key, mContext)) {
			object = ActionContext.getValue(key, mContext);
		}
		return object;
	}

	/**
	 * Both callbacks are empty, so the result of switching the gateway into commissioning is not
	 * reported to anyone.
	 */
	public void setGatewayInCommissioningMode() {
		Object[] inParams = { CommissioningStatus.Start.getValue() };
		ICallback callback = new ICallback() {

			public void onSuccess(long MacId, Object data) {

			}

			public void onFailure(long MacId, int errorCode,
					String errorMessage, JSONObject extraDetails) {

			}
		};

		BBApplication.dataProvider.request(
				new ServiceHeaderDTO(HandlerIdHANManagement.SetCommissioningStatus
						.getValue(), ServiceHeaderDTO.ServiceType.hanmanagement,
						Long.toString(BBApplication.get().getGatewayMacId())),
				inParams, callback);
	}

	/**
	 * Sends the same call with the Stop value and forwards the outcome to the caller's
	 * IActionCallback, without the MAC id or extra details.
	 */
	public void setGatewayInCommissionedMode(
			final IActionCallback iActionCallback) {
		Object[] inParams = { CommissioningStatus.Stop.getValue() };

		BBApplication.dataProvider.request(
				new ServiceHeaderDTO(HandlerIdHANManagement.SetCommissioningStatus
						.getValue(), ServiceHeaderDTO.ServiceType.hanmanagement,
						Long.toString(BBApplication.get().getGatewayMacId())),
				inParams, new ICallback() {

					public void onSuccess(long MacId, Object data) {
						iActionCallback.onSuccess(data);
					}

					public void onFailure(long MacId, int errorCode,
							String errorMessage, JSONObject extraDetails) {
						iActionCallback.onFailure(errorCode, errorMessage);
					}
				});
	}

	/**
	 * Gateway errors are ignored by this controller.
	 */
	@Override
	public void onGatewayError(long MacId, int errorCode,
			JSONObject rawData, String errorMessage) {
	}
}
