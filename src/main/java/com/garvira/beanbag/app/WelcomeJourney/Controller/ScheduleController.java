/*
 * Keeps gateway schedules in step between the app, its local database and the gateway, and
 * computes the schedule edits that the welcome journey and the schedule editor need. Requests go
 * out through callAPI, which remembers which request was made so that its callbacks can tell them
 * apart. Results go to the shared ModeViewModel as a success or error status. Gateway events are
 * written into the database through updateSchedule(long, Object) and saveSchedules. Draft
 * schedules for each ScheduleType and ModeID are held in ActionContext under "<type>_<mode>" keys.
 * The overlap and merge helpers turn one added or edited schedule into lists of schedules to add,
 * update and delete, which are then passed back into updateSchedule.
 */
package com.garvira.beanbag.app.WelcomeJourney.Controller;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.EventIdSchedule;
import com.garvira.beanbag.app.Core.Business.HandlerIdMode;
import com.garvira.beanbag.app.Core.Business.HandlerIdSchedule;
import com.garvira.beanbag.app.Core.Business.ModeID;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Business.ScheduleRecurrenceType;
import com.garvira.beanbag.app.Core.Business.ScheduleType;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Model.Mode;
import com.garvira.beanbag.app.Core.Model.RecurrenceRange;
import com.garvira.beanbag.app.Core.Model.Schedule;
import com.garvira.beanbag.app.Core.Model.ScheduleTarget;
import com.garvira.beanbag.app.Core.Model.WeeklyOccurrence;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.WelcomeJourney.Business.OverLappedState;
import com.garvira.beanbag.app.WelcomeJourney.View.ScheduleFragment;
import com.garvira.beanbag.app.WelcomeJourney.ViewModel.ModeViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller Class to support user specific action like
 * Schedule Update, Schedule Retrieve
 */
public class ScheduleController extends BaseController {

    private static final String LOG_TAG = "ScheduleController";

    /**
     * Single shared instance from getInstance, so every caller shares the request fields and the
     * view model below.
     */
    private static ScheduleController mScheduleController;
    /**
     * params and handlerIdSchedule are shared by all requests. The request callbacks use the
     * handlerIdSchedule value from when the request was made.
     */
    private Object[] params;
    /**
     * Set just before each callAPI call; callAPI copies it into a local at request time, so a
     * later request cannot change how an earlier one's callbacks branch.
     */
    private HandlerIdSchedule handlerIdSchedule;
    /**
     * Read when an UpdateScheduleData response arrives, not when the request is made; only a true
     * value makes the success path wait for the gateway's update event.
     */
    private boolean isFromWelcomeJourney = false;
    /**
     * Receives every success or error this controller reports, so observers of this one object see
     * the results of all requests.
     */
    private ModeViewModel modeViewModel = null;
    /**
     * Set by getSchedules; when true, a GetSchedules response is turned into a delete request for
     * every returned id instead of being saved.
     */
    private boolean removeSchedule = false;
    /**
     * Mode used to fill time slots that an edited schedule no longer covers; Relax unless
     * setFillerModeId changes it.
     */
    private ModeID fillerModeId = ModeID.Relax;

    /**
     * Instantiates a new Schedule controller.
     *
     * @param context  the context
     * @param callback the callback
     */
    public ScheduleController(Context context, ISessionErrorNotificationCallback callback) {
        // The view model is created once per instance, and with the singleton that means once per
        // process.
        super(context, callback);
        modeViewModel = new ModeViewModel();
    }

    public static ScheduleController getInstance(Context context, ISessionErrorNotificationCallback callback) {
        // Creates the instance on the first call only; later calls return it and ignore their
        // context and callback arguments.
        return mScheduleController != null ? mScheduleController : (mScheduleController = new ScheduleController(context, callback));
    }

    /**
     * API call for Update schedule list
     *
     * @param listSchedulesToUpdate schedule which to be update at Device End
     * @param isFromWelcomeJourney  true - if update request coming from WelcomeJourney else false
     */
    public void updateSchedule(ArrayList<Schedule> listSchedulesToAdd, ArrayList<Schedule> listSchedulesToUpdate,
                               ArrayList listSchedulesToDelete, boolean isFromWelcomeJourney) {
        // Create Params for API Call.
        params = new Object[3];
        // The request carries three slots in a fixed order: schedules to add, schedules to update,
        // ids to delete.
        params[0] = listSchedulesToAdd;

        // Every schedule to update must have at least one target, because only the first target is
        // read here.
        for (Schedule mSchedule : listSchedulesToUpdate) {
            ScheduleTarget scheduleTarget = mSchedule.listTarget.get(0);
            // A target read back from the database has its parameters only as a JSON text; it is
            // parsed here into the three-element array that the request sends.
            if (scheduleTarget.getParameters() == null) {
                try {
                    JSONArray jsonArray = new JSONArray(scheduleTarget.parameters);
                    // Only the first three numbers are read, so a text such as "[2,1,0]" becomes
                    // {2, 1, 0}; a text with fewer numbers or bad JSON throws and leaves the
                    // parameters null.
                    scheduleTarget.setParameters(new Object[]{jsonArray.getInt(0), jsonArray.getInt(1),
                            jsonArray.getInt(2)});
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The same list objects are sent, so changes the loop made to their targets go with the
        // request.
        params[1] = listSchedulesToUpdate;
        params[2] = listSchedulesToDelete;
        // Call API to update the schedules
        handlerIdSchedule = HandlerIdSchedule.UpdateScheduleData;
        // Stored for the callback, which reads it when the response arrives.
        this.isFromWelcomeJourney = isFromWelcomeJourney;
        callAPI(params);
    }

    /**
     * Sends a SyncSchedulesInDevices request with a single 0 argument; callAPI has no branch for
     * this handler, so neither success nor failure reaches the view model.
     */
    public void syncSchedulesInDevices() {
        params = new Object[1];
        params[0] = 0;
        handlerIdSchedule = HandlerIdSchedule.SyncSchedulesInDevices;
        callAPI(params);
    }

    /**
     * API call for Retrieving schedule list
     */
    public void getSchedules(boolean removeSchedules) {

        // Local schedules for the gateway are cleared before the request, so a failed request
        // leaves the local table empty until a later fetch succeeds.
        Schedule.deleteAllScheduleByGatewayId();
        // Create Params for API Call.
        params = new Object[1];
        params[0] = 0;
        // Call API to get all schedules from GW
        handlerIdSchedule = HandlerIdSchedule.GetSchedules;
        // Decides whether the response is saved locally or turned into a delete request, as chosen
        // in onSuccess.
        this.removeSchedule = removeSchedules;
        callAPI(params);
    }

    /**
     * Sends one request to the gateway whose MAC id the application currently holds, with the
     * service header built from the handler id and the Schedule service type. Success and failure
     * are handled asynchronously by the callback object below.
     */
    public void callAPI(final Object[] params) {

        // Captured into a final local so the anonymous callback keeps the handler of this request
        // even if handlerIdSchedule is reassigned before the response arrives.
        final HandlerIdSchedule requestHandlerId = handlerIdSchedule;
        BBApplication.dataProvider.request(new ServiceHeaderDTO((requestHandlerId.getValue()),
                        ServiceHeaderDTO.ServiceType.Schedule, Long.toString(BBApplication.get().getGatewayMacId())),
                params, new ICallback() {
                    @Override
                    public void onSuccess(long gatewayMacId, Object response) {

                        switch (requestHandlerId) {
                            case UpdateScheduleData:
                                // When the update does not come from the welcome journey, a
                                // success is not reported to the view model at all; when it does,
                                // success is reported only after the gateway's update event
                                // arrives.
                                if (isFromWelcomeJourney) {
                                    // The event key is the Schedule service value, an underscore,
                                    // and the OnUpdateScheduleData event value.
                                    setScheduleSubscription(ServiceHeaderDTO.ServiceType.Schedule.getValue() + "_" + EventIdSchedule.OnUpdateScheduleData
                                            .getValue(), requestHandlerId);
                                }
                                break;

                            case GetSchedules:

                                // The response is serialised back to JSON with Gson and read again
                                // as a Schedule array, so the generic response object is turned
                                // into typed schedules.
                                ArrayList<Schedule> mScheduleList = new ArrayList<>(Arrays.asList(gson.fromJson(gson.toJson(response),
                                        Schedule[].class)));

                                if (removeSchedule) {
                                    // When the fetched list is empty, this branch is skipped and
                                    // the code falls through to report an empty success list.
                                    if (mScheduleList.size() > 0) {
                                        ArrayList<Integer> listOfId = new ArrayList<>();
                                        for (Schedule schedule : mScheduleList) {
                                            listOfId.add(schedule.scheduleId);
                                        }
                                        // Requests deletion of every fetched id and marks it as
                                        // coming from the welcome journey, so success is reported
                                        // later by the update event. The break skips the setData
                                        // below, and this call also replaces the shared params and
                                        // handlerIdSchedule fields.
                                        updateSchedule(new ArrayList<Schedule>(), new ArrayList<Schedule>(), (listOfId), true);
                                        break;
                                    }
                                } else {
                                    // Responses for a gateway other than the one the application
                                    // currently holds are not saved, but they are still reported
                                    // to the view model below.
                                    if (mScheduleList.size() > 0 && gatewayMacId == BBApplication.get().getGatewayMacId()) {
                                        for (Schedule schedule : mScheduleList) {
                                            saveScheduleInDB(gatewayMacId, schedule);
                                        }
                                    }
                                }
                                // Reports the full fetched list, including the case where it was
                                // saved to the database.
                                modeViewModel.setData(mScheduleList, CallStatus.Success);
                                break;
                        }
                    }

                    @Override
                    public void onFailure(long gatewayMacId, int errorCode, String errorMsg, JSONObject error) {

                        switch (requestHandlerId) {
                            case UpdateScheduleData:
                                // Both handled request kinds report the gateway's error message
                                // with an Error status; other handler ids leave the view model
                                // unchanged on failure.
                                modeViewModel.setData(errorMsg, CallStatus.Error);
                                break;

                            case GetSchedules:
                                modeViewModel.setData(errorMsg, CallStatus.Error);
                                break;
                        }
                    }
                });
    }

    /**
     * Subscribes to the schedule update event of the gateway and reports success
     * once the event is received.
     *
     * @param scheduleServiceId: Key of the event to subscribe to
     * @param requestHandlerId: the request that subscribed
     */
    private void setScheduleSubscription(final String scheduleServiceId, final HandlerIdSchedule requestHandlerId) {
        // Subscribe to gateway data/ EVENT
        BBApplication.dataProvider.subscribe(scheduleServiceId, new IGatewayNotificationCallback() {
            // The listener removes itself on the first notification, so one subscription reports
            // at most one success.
            @Override
            public void onReceive(long gatewayMacId, Object notificationResponse) {

                BBApplication.dataProvider.unSubscribe(scheduleServiceId);

                switch (requestHandlerId) {
                    case UpdateScheduleData:
                        // The success payload is the event key string, not the notification
                        // content.
                        modeViewModel.setData(scheduleServiceId, CallStatus.Success);
                        break;
                }
            }
        });
    }

    /**
     * Replaces one schedule row and its child rows in the local database with the given schedule.
     * Nothing happens for a null schedule or for a gateway other than the current one.
     */
    public void saveScheduleInDB(long gatewayMacId, Schedule schedule) {

        if (schedule == null || gatewayMacId != BBApplication.get().getGatewayMacId())
            return;

        // The old row is deleted before the isDeleted check, so a schedule that the gateway marks
        // deleted is removed locally and not written back.
        Schedule.deleteById(schedule.scheduleId);
        if (!schedule.isDeleted) {
            schedule.saveToDB();

            // Each child occurrence and range row is given the parent's scheduleId before it is
            // saved, because the child rows are linked by that id.
            if (schedule.dailyOccurrence != null) {
                schedule.dailyOccurrence.scheduleId = schedule.scheduleId;
                schedule.dailyOccurrence.saveToDB();
            }
            if (schedule.weeklyOccurrence != null) {
                schedule.weeklyOccurrence.scheduleId = schedule.scheduleId;
                schedule.weeklyOccurrence.saveToDB();
            }
            if (schedule.monthlyOccurrence != null) {
                schedule.monthlyOccurrence.scheduleId = schedule.scheduleId;
                schedule.monthlyOccurrence.saveToDB();
            }
            if (schedule.yearlyOccurrence != null) {
                schedule.yearlyOccurrence.scheduleId = schedule.scheduleId;
                schedule.yearlyOccurrence.saveToDB();
            }
            if (schedule.recurrenceRange != null) {
                schedule.recurrenceRange.scheduleId = schedule.scheduleId;
                schedule.recurrenceRange.saveToDB();
            }
            if (schedule.listTarget != null) {
                for (ScheduleTarget scheduleTarget : schedule.listTarget) {
                    if (scheduleTarget != null) {
                        scheduleTarget.setScheduleId(schedule.scheduleId);
                        // The parameters are serialised with Gson and each ".0" is removed, so
                        // whole numbers that come out as doubles, such as [2.0,1.0,0.0], are
                        // stored as "[2,1,0]". This matches the text form that updateSchedule(...)
                        // later parses back.
                        scheduleTarget.parameters = gson.toJson(scheduleTarget.getParameters()).replaceAll("\\.0", "").trim();
                        scheduleTarget.saveToDB();
                    }
                }
            }
        }
    }

    /**
     * Used to Update Schedule from Event happen on Gateway
     * Run this method as a schedule is updated.
     *
     * @param response: added schedules, updated schedules and deleted schedule ids of the event
     */
    public void updateSchedule(long gatewayMacId, Object response) {

        // response - added schedules, updated schedules, deleted schedule ids
        try {
            // The event payload is a JSON array with added schedules at index 0, updated schedules
            // at index 1 and deleted ids at index 2. Each section has its own try block, so a bad
            // or missing section does not stop the others, and each section is applied only for
            // the current gateway.
            JSONArray listOfDelRecurrenceId = ((JSONArray) response).getJSONArray(2);
            if (listOfDelRecurrenceId.length() > 0 && gatewayMacId == BBApplication.get().getGatewayMacId()) {
                for (int i = 0; i < listOfDelRecurrenceId.length(); i++) {
                    // Deletions are applied first, each by its numeric schedule id.
                    Schedule.deleteById(listOfDelRecurrenceId.getInt(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Updated schedules are first deleted by their "SI" id and then written again, so an
            // update fully replaces the stored row.
            JSONArray listOfSchedule = ((JSONArray) response).getJSONArray(1);
            // If we find any then only delete.
            if (listOfSchedule.length() > 0 && gatewayMacId == BBApplication.get().getGatewayMacId()) {
                for (int i = 0; i < listOfSchedule.length(); i++) {
                    JSONObject mSchedule = listOfSchedule.getJSONObject(i);
                    Schedule.deleteById(mSchedule.getInt("SI"));
                }
                saveSchedules(listOfSchedule);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Added schedules are written last; saveSchedules also deletes any row with the same
            // id first, so a repeated add does not duplicate a row.
            JSONArray listOfSchedule = ((JSONArray) response).getJSONArray(0);
            if (listOfSchedule.length() > 0 && gatewayMacId == BBApplication.get().getGatewayMacId()) {
                saveSchedules(listOfSchedule);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes gateway-format schedule JSON objects into the database, one object at a time. It
     * reads the short keys SI, SN, L, RT, H, M, D, ID and LUT, an optional RR range (O, SD, ED),
     * the first entry of an optional T target list (SI, HI, OI, P) and an optional WR weekly
     * occurrence (DW, ENW).
     */
    private void saveSchedules(JSONArray listOfSchedule) {

        try {
            for (int i = 0; i < listOfSchedule.length(); i++) {
                JSONObject mSchedule = listOfSchedule.getJSONObject(i);
                Schedule mScheduleObj = new Schedule();
                mScheduleObj.scheduleId = mSchedule.getInt("SI");
                mScheduleObj.scheduleName = mSchedule.getString("SN");
                mScheduleObj.level = mSchedule.getInt("L");
                mScheduleObj.recurrenceType = mSchedule.getInt("RT");
                mScheduleObj.hour = mSchedule.getInt("H");
                mScheduleObj.min = mSchedule.getInt("M");
                mScheduleObj.duration = mSchedule.getLong("D");
                mScheduleObj.isDeleted = mSchedule.getBoolean("ID");
                mScheduleObj.lastUpdateTimestamp = mSchedule.getLong("LUT");
                // The old row is deleted outside the transaction, before the isDeleted check, so
                // deleted schedules are removed and not written again.
                Schedule.deleteById(mScheduleObj.scheduleId);
                if (!mScheduleObj.isDeleted) {
                    // Each schedule and its child rows are written in one transaction; if a
                    // JSONException is thrown part way, the finally block ends it without success
                    // so that schedule's writes are rolled back. The exception then leaves the
                    // loop, so later schedules in the array are skipped.
                    ActiveAndroid.beginTransaction();
                    try {
                    mScheduleObj.saveToDB();
                    if (mSchedule.has("RR")) {
                        JSONObject recurrenceRange = mSchedule.getJSONObject("RR");
                        RecurrenceRange mRecurrenceRange = new RecurrenceRange();
                        mRecurrenceRange.scheduleId = mScheduleObj.scheduleId;
                        mRecurrenceRange.occurrence = recurrenceRange.getInt("O");
                        mRecurrenceRange.startDate = recurrenceRange.getLong("SD");
                        mRecurrenceRange.endDate = recurrenceRange.getLong("ED");
                        mScheduleObj.recurrenceRange = mRecurrenceRange;
                        RecurrenceRange.deleteById(mScheduleObj.scheduleId);
                        mScheduleObj.recurrenceRange.saveToDB();
                    }

                    if (mSchedule.has("T")) {
                        JSONArray listOfTarget = mSchedule.getJSONArray("T");
                        // Only the first target of the T list is stored, and any target rows
                        // already stored for this id are deleted before the new one is saved.
                        JSONObject target = listOfTarget.getJSONObject(0);
                        ScheduleTarget scheduleTarget = new ScheduleTarget();
                        scheduleTarget.setScheduleId(mScheduleObj.scheduleId);
                        scheduleTarget.setServiceId(target.getInt("SI"));
                        scheduleTarget.setHandlerId(target.getInt("HI"));
                        scheduleTarget.setObjectId(target.getInt("OI"));
                        // The parameter text is stored with each ".0" removed, the same form that
                        // saveScheduleInDB produces.
                        scheduleTarget.parameters = target.getString("P").replaceAll("\\.0", "").trim();
                        // Remove Old Entry
                        ScheduleTarget.deleteByScheduleId(mScheduleObj.scheduleId);
                        scheduleTarget.saveToDB();
                    }

                    // If Recurrence type is weekly and has weekly entry.
                    if (mSchedule.has("WR")
                            && mSchedule.get("WR")
                            instanceof JSONObject) {
                        // Reached only when WR holds a JSON object; a WR holding another JSON
                        // value, such as null, is skipped.
                        JSONObject weeklyOccurrence = mSchedule.getJSONObject("WR");
                        if (weeklyOccurrence != null) {
                            WeeklyOccurrence mWeeklyOccurrence = new WeeklyOccurrence();
                            mWeeklyOccurrence.scheduleId = mScheduleObj.scheduleId;
                            mWeeklyOccurrence.dayOfWeek = weeklyOccurrence.getInt("DW");
                            mWeeklyOccurrence.everyNWeek = weeklyOccurrence.getInt("ENW");
                            mScheduleObj.weeklyOccurrence = mWeeklyOccurrence;
                            WeeklyOccurrence.deleteById(mScheduleObj.scheduleId);
                            mScheduleObj.weeklyOccurrence.saveToDB();
                        }
                    }
                    // Marks the transaction for commit; endTransaction in the finally block
                    // commits only when this line was reached.
                    ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveScheduleList(ArrayList<Schedule> listSchedule, ScheduleType scheduleType, ModeID
            modeID) {
        // Stores the draft list under "<type>_<mode>", for example "WeekDay_Sleep", replacing any
        // list stored under that key before.
        ActionContext.putValue(scheduleType + "_" + modeID, listSchedule, mContext);
    }

    public ArrayList<Schedule> getScheduleList(ScheduleType scheduleType, ModeID modeID) {
        // Returns whatever is stored under the same key, cast without a check; if nothing is
        // stored, the caller gets what ActionContext gives for an unknown key.
        return (ArrayList<Schedule>) ActionContext.getValue(scheduleType + "_" + modeID, mContext);
    }

    public void removeScheduleList(ScheduleType scheduleType, ModeID modeID) {

        // Only removes the key when it is present.
        if (ActionContext.contains(scheduleType + "_" + modeID, mContext))
            ActionContext.remove(scheduleType + "_" + modeID, mContext);
    }

    /**
     * Create Day Schedule Object
     *
     * @param modeID    : Schedule Mode Name
     * @param listFrags : Parent Day Schedule Fragment Object
     * @return : Schedule Object
     */
    public ArrayList<Schedule> getCurrentScheduleList(ModeID modeID, ArrayList<ScheduleFragment> listFrags) {

        // Builds one unsaved schedule for each fragment, in fragment order, with only start time,
        // end time and mode set from the fragment.
        ArrayList<Schedule> listSchedule = new ArrayList<>();
        for (ScheduleFragment fragment : listFrags) {
            Schedule mSchedule = new Schedule();
            mSchedule.setStartTimeInMin(fragment.getStartTimeInMin());
            mSchedule.setEndTimeInMin(fragment.getEndTimeMin());
            mSchedule.setModeID(modeID);
            listSchedule.add(mSchedule);
        }
        return listSchedule;
    }

    //Save schedule in List
    @SuppressWarnings("unchecked")
    public void saveSchedule(int index, ScheduleType scheduleType,
                             ModeID modeID, Schedule mSchedule) {

        // Replaces the element at index, or inserts at index when index equals the list size; an
        // index above the size makes add throw IndexOutOfBoundsException. With no stored list,
        // only index 0 works.
        ArrayList<Schedule> mList = new ArrayList<>();
        if (ActionContext.contains(scheduleType + "_" + modeID, mContext)) {
            mList = (ArrayList<Schedule>) ActionContext.getValue(scheduleType + "_" + modeID, mContext);
            if (index < mList.size())
                mList.remove(index);
        }
        mList.add(index, mSchedule);
        // The list is saved again under the same key after the change.
        saveScheduleList(mList, scheduleType, modeID);
    }

    //Remove Schedule from List
    @SuppressWarnings("unchecked")
    public void removeSchedule(int index, ScheduleType scheduleType,
                               ModeID modeID) {

        // Removes the element at index from the stored list and saves it back; an out-of-range
        // index leaves the list as it is but still saves it, and a missing key does nothing.
        ArrayList<Schedule> mList = new ArrayList<>();
        if (ActionContext.contains(scheduleType + "_" + modeID, mContext)) {
            mList = (ArrayList<Schedule>) ActionContext.getValue(scheduleType + "_" + modeID, mContext);
            if (index < mList.size())
                mList.remove(index);
            saveScheduleList(mList, scheduleType, modeID);
        }
    }

    public ArrayList<Schedule> sortScheduleBasedOnStartTime(ArrayList<Schedule> listSchedule) {

        // Sorts in place by start minute; schedules that start at the same minute are ordered by
        // their mode's value.
        Collections.sort(listSchedule, new Comparator<Schedule>() {
            public int compare(Schedule o1, Schedule o2) {
                if (o1.getStartTimeInMin() > o2.getStartTimeInMin())
                    return 1;
                else if (o1.getStartTimeInMin() == o2.getStartTimeInMin()) {
                    // With equal starts, the schedule with the larger mode value sorts later; for
                    // example, Sleep and Away at 480 are ordered by their ModeID values.
                    return o1.getModeID().getValue() > o2.getModeID().getValue() ? 1 :
                            -1;
                } else
                    return -1;
            }
        });
        return listSchedule;
    }

    public ArrayList<Schedule> prepareContiguousSchedule(ArrayList<Schedule> listSchedule) {

        // Sorting first puts neighbours next to each other, so only adjacent pairs need to be
        // compared.
        listSchedule = sortScheduleBasedOnStartTime(listSchedule);

        ArrayList<Integer> indexList = new ArrayList<>();
        int i = 0;
        while (i < listSchedule.size() - 1) {
            // Two schedules touch when one ends at the minute the next starts, for example 60–120
            // and 120–180; the first is then extended to 180 and the second is removed, giving
            // 60–180.
            if (listSchedule.get(i).getEndTimeInMin() == listSchedule.get(i + 1).getStartTimeInMin()) {

                listSchedule.get(i).setEndTimeInMin(listSchedule.get(i + 1).getEndTimeInMin());

                if (!indexList.contains(i + 1))
                    indexList.add(i + 1);

                // Stay on the same index so the merged schedule is compared with the next one
                listSchedule.remove(i + 1);
            } else {
                // The index advances only when no merge happened, so a chain such as 60–120,
                // 120–180, 180–240 folds into one schedule, 60–240.
                i++;
            }
        }

        return listSchedule;
    }

    /**
     * Pairs each Sleep schedule with the first Away schedule whose time span overlaps it. Which
     * list comes from the fragments on screen and which comes from the stored drafts depends on
     * modeID.
     */
    public ArrayList<Schedule> getScheduleOverLapListBetweenSleepAndAwayMode(
            ScheduleType scheduleType, ModeID modeID, ArrayList<ScheduleFragment> listOfFragments) {

        ArrayList<Schedule> listOfOverLap = new ArrayList<>();

        /*
        *  get the list of Away Mode schedules
        * */
        ArrayList<Schedule> mListOfAwayTimeSchedules = getAwaySchedules(scheduleType, modeID, listOfFragments);
        /*
        * get the list of Sleep Mode Schedules
        * */
        ArrayList<Schedule> mListOfSleepTimeSchedules = getSleepSchedules(scheduleType, modeID, listOfFragments);

        // With no Away schedules there is nothing to collide with, so an empty list is returned.
        if (mListOfAwayTimeSchedules == null || mListOfAwayTimeSchedules.size() <= 0)
            return listOfOverLap;

        for (Schedule currentSchedule : mListOfSleepTimeSchedules) {
            int currentStartTime = currentSchedule.getStartTimeInMin();
            int currentEndTime = currentSchedule.getEndTimeInMin();

            for (Schedule innerSchedule : mListOfAwayTimeSchedules) {
                int newStartTime = innerSchedule.getStartTimeInMin();
                int newEndTime = innerSchedule.getEndTimeInMin();
                if (isScheduleOverLapping(currentStartTime, currentEndTime, newStartTime, newEndTime)) {
                    // Results come in pairs: the Sleep schedule followed by the Away schedule it
                    // overlaps. The break means each Sleep schedule adds at most one pair.
                    listOfOverLap.add(currentSchedule);
                    listOfOverLap.add(innerSchedule);
                    break;
                }
            }
        }
        return listOfOverLap;
    }

    /**
     * Checks the fragments on screen for overlaps among schedules of the same mode. Only HotWater
     * and Away are handled; any other mode returns null, not an empty list.
     */
    public ArrayList<Schedule> getScheduleOverLapListFromSameMode(ScheduleType scheduleType, ModeID
            modeID, ArrayList<ScheduleFragment> listOfFragments) {
        ArrayList<Schedule> mListOfAll = null;

        switch (modeID) {
            case HotWater:
                mListOfAll = getCurrentScheduleList(modeID, listOfFragments);
                return getScheduleOverlapList(mListOfAll);
            case Away:
                mListOfAll = getAwaySchedules(scheduleType, modeID, listOfFragments);
                return getScheduleOverlapList(mListOfAll);
        }

        return null;
    }

    /**
     * Compares each schedule with every schedule after it and, on the first overlap, adds the pair
     * and moves on. A schedule can therefore appear in several pairs, once as the earlier member
     * and again as a later one. Lists with fewer than two schedules give an empty result.
     */
    protected ArrayList<Schedule> getScheduleOverlapList(ArrayList<Schedule> mListOfSchedule) {
        ArrayList<Schedule> listOfOverLap = new ArrayList<>();
        int i = 0;
        while (i < mListOfSchedule.size() - 1) {
            Schedule currentSchedule = mListOfSchedule.get(i);
            int currentStartTime = currentSchedule.getStartTimeInMin();
            int currentEndTime = currentSchedule.getEndTimeInMin();
            // The index is advanced before the inner loop, so j starts at the element after the
            // current one and no pair is checked twice.
            i++;
            for (int j = i; j < mListOfSchedule.size(); j++) {
                Schedule innerSchedule = mListOfSchedule.get(j);
                int newStartTime = innerSchedule.getStartTimeInMin();
                int newEndTime = innerSchedule.getEndTimeInMin();
                if (isScheduleOverLapping(currentStartTime, currentEndTime, newStartTime, newEndTime)) {
                    listOfOverLap.add(currentSchedule);
                    listOfOverLap.add(innerSchedule);
                    break;
                }
            }
        }
        return listOfOverLap;
    }

    /**
     * Returns the Away schedules for the screen being edited: the fragments when editing Away, the
     * stored Away draft when editing Sleep, and null for any other mode.
     */
    private ArrayList<Schedule> getAwaySchedules(ScheduleType scheduleType, ModeID modeID, ArrayList<ScheduleFragment> listOfFragments) {
        ArrayList<Schedule> mListOfSchedule = null;
        switch (modeID) {
            case Away:
                mListOfSchedule = getCurrentScheduleList(modeID, listOfFragments);
                break;
            case Sleep:
                mListOfSchedule = getScheduleList(scheduleType, ModeID.Away);
                break;
        }
        return mListOfSchedule;
    }

    /**
     * Mirror of getAwaySchedules: fragments when editing Sleep, the stored Sleep draft when
     * editing Away, and null otherwise.
     */
    private ArrayList<Schedule> getSleepSchedules(ScheduleType scheduleType, ModeID modeID, ArrayList<ScheduleFragment> listOfFragments) {
        ArrayList<Schedule> mListOfSchedule = null;
        switch (modeID) {
            case Sleep:
                mListOfSchedule = getCurrentScheduleList(modeID, listOfFragments);
                break;
            case Away:
                mListOfSchedule = getScheduleList(scheduleType, ModeID.Sleep);
                break;
        }
        return mListOfSchedule;
    }

    /**
     * Picks which day group to show next from the boolean day flags stored under the ScheduleType
     * key. Types other than WeekDay and WeekEnd are returned unchanged.
     */
    public ScheduleType getNextScheduleType(ScheduleType scheduleType) {
        switch (scheduleType) {
            case WeekDay:
                boolean[] occurrence = (boolean[]) ActionContext.getValue(scheduleType, mContext);
                boolean weekdayAvailable = false;
                for (boolean isOccurence : occurrence) {
                    if (isOccurence) {
                        weekdayAvailable = true;
                        break;
                    }
                }
                // WeekDay stays when any flag is set; with all seven false it moves to WeekEnd.
                return weekdayAvailable ? ScheduleType.WeekDay : ScheduleType.WeekEnd;
            case WeekEnd:

                boolean weekEndAvailable = false;
                occurrence = (boolean[]) ActionContext.getValue(scheduleType, mContext);
                // For WeekEnd the test is the reverse: it stays WeekEnd when any flag stored for
                // WeekEnd is false, and returns WeekDay only when every flag is true.
                for (boolean isOccurence : occurrence) {
                    if (!isOccurence) {
                        weekEndAvailable = true;
                        break;
                    }
                }
                return weekEndAvailable ? ScheduleType.WeekEnd : ScheduleType.WeekDay;
        }

        return scheduleType;
    }

    /**
     * Create list of Schedule with targets for the gateway.
     */
    public ArrayList<Schedule> getAllSchedulesListWithTarget() {

        // Turns the stored WeekDay and WeekEnd drafts into gateway-ready weekly schedules, each
        // with one Mode ChangeState target and a recurrence range starting today. A draft that
        // crosses midnight is split into two schedules.
        ArrayList<Schedule> mList = new ArrayList<>();
        ArrayList<Schedule> listFinalSchedule = new ArrayList<>();

        // A day group with no selected days gives null and is skipped.
        ArrayList<Schedule> listOfWeekDaySchedule = getSchedulesListByType(ScheduleType.WeekDay);
        if (listOfWeekDaySchedule != null) {
            mList.addAll(listOfWeekDaySchedule);
        }
        ArrayList<Schedule> listOfWeekEndSchedule = getSchedulesListByType(ScheduleType.WeekEnd);
        if (listOfWeekEndSchedule != null) {
            mList.addAll(listOfWeekEndSchedule);
        }

        // These are the day-of-week bitmasks that every schedule in the group shares; a group with
        // no stored flags gets 0.
        int mWeekDayOccurrenceValue = getScheduleTypeValue(ScheduleType.WeekDay);
        int mWeekEndOccurrenceValue = getScheduleTypeValue(ScheduleType.WeekEnd);

        for (Schedule schedule : mList) {

            Schedule mSchedule = new Schedule();

            mSchedule.hour = schedule.getHour(schedule.getStartTimeInMin());
            mSchedule.min = schedule.getMin(schedule.getStartTimeInMin());
            mSchedule.setStartTimeInMin(schedule.getStartTimeInMin());
            mSchedule.setEndTimeInMin(schedule.getEndTimeInMin());
            mSchedule.duration = schedule.getDuration();
            mSchedule.isDeleted = false;
            // Level 1 marks HotWater schedules; every other mode gets level 0.
            mSchedule.level = (schedule.getModeID() == ModeID.HotWater) ? 1 : 0;
            mSchedule.recurrenceType = ScheduleRecurrenceType.Weekly.getValue();

            // Start of the current day in GMT
            Calendar mCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            long currentTime = mCal.getTimeInMillis();
            // Subtracting the remainder of a day's milliseconds rounds down to 00:00 GMT; for
            // example, 1.5 days in milliseconds, 129600000, becomes 86400000. The result is then
            // divided by 1000 because the range start is held in seconds.
            long timeInMill = currentTime - currentTime % 86400000L;

            RecurrenceRange mRecurrenceRange = new RecurrenceRange();
            mRecurrenceRange.startDate = timeInMill / 1000;
            // An occurrence count of 0 together with everyNWeek 1 gives a weekly repeat, each
            // week, from today.
            mRecurrenceRange.occurrence = 0;
            mSchedule.recurrenceRange = mRecurrenceRange;

            WeeklyOccurrence mWeeklyOccurrence = new WeeklyOccurrence();
            mWeeklyOccurrence.everyNWeek = 1;

            mWeeklyOccurrence.dayOfWeek = (schedule.getScheduleType().ordinal() == ScheduleType.WeekDay
                    .ordinal()) ?
                    mWeekDayOccurrenceValue : mWeekEndOccurrenceValue;
            mSchedule.weeklyOccurrence = mWeeklyOccurrence;

            // HotWater has no ModeID value used as the target; its mode id is read from the first
            // Mode row named "Hot Water", so that row must exist. Other modes use their enum value
            // and the Comfort setting, while HotWater uses setting 0.
            int modeID = (schedule.getModeID() == ModeID.HotWater) ? ((Mode) Mode.getModeByName
                    ("Hot Water").get(0)).modeId : schedule.getModeID().getValue();
            int listOfModeSetting = (schedule.getModeID() != ModeID.HotWater) ? (ModeSettings
                    .Comfort.getValue()) : 0;

            ScheduleTarget mScheduleTarget = new ScheduleTarget(modeID, listOfModeSetting);
            mScheduleTarget.setServiceId(ServiceHeaderDTO.ServiceType.Mode.getValue());
            mScheduleTarget.setHandlerId(HandlerIdMode.ChangeState.getValue());

            // The name is chosen from the target's object id: 1 gives "Sleep", 2 "Away", 3
            // "Relax", and any other id "Hot Water".
            switch (mScheduleTarget.getObjectId()) {
                case 1:
                    mSchedule.scheduleName = "Sleep";
                    break;
                case 2:
                    mSchedule.scheduleName = "Away";
                    break;
                case 3:
                    mSchedule.scheduleName = "Relax";
                    break;
                default:
                    mSchedule.scheduleName = "Hot Water";
                    break;
            }

            ArrayList<ScheduleTarget> scheduleTargets = new ArrayList<>();
            scheduleTargets.add(mScheduleTarget);
            mSchedule.listTarget = scheduleTargets;

            listFinalSchedule.add(mSchedule);

            // The crossover test runs on the draft, and the split piece is built from the gateway
            // copy made above.
            if (schedule.isDayCrossOver()) {
                Schedule remainingSchedule = breakSchedule(mSchedule);
                if (remainingSchedule != null) {
                    listFinalSchedule.add(remainingSchedule);
                }
            }

        }
        return listFinalSchedule;
    }

    /**
     * Builds the after-midnight part of a crossing schedule: it starts at 00:00 and lasts until
     * the original's end minute, so 22:00–06:00 gives a piece at 00:00 lasting 360 minutes. Range,
     * weekly occurrence and target list are the same objects as the original's, not new ones, so
     * changing one changes both.
     */
    private Schedule breakSchedule(Schedule currentSchedule) {
        Schedule mSchedule = new Schedule();
        mSchedule.setStartTimeInMin(0);
        mSchedule.hour = 0;
        mSchedule.min = 0;
        mSchedule.scheduleName = currentSchedule.scheduleName;
        mSchedule.duration = currentSchedule.getEndTimeInMin() - mSchedule.getStartTimeInMin();
        mSchedule.isDeleted = currentSchedule.isDeleted;
        mSchedule.level = currentSchedule.level;
        mSchedule.recurrenceType = currentSchedule.recurrenceType;
        mSchedule.recurrenceRange = currentSchedule.recurrenceRange;
        mSchedule.weeklyOccurrence = currentSchedule.weeklyOccurrence;
        mSchedule.listTarget = currentSchedule.listTarget;
        return mSchedule;
    }

    /**
     * Get list of schedule based on Schedule Type
     *
     * @param scheduleType: Week day or Weekend
     * @return: List of schedule
     */
    private ArrayList<Schedule> getSchedulesListByType(ScheduleType scheduleType) {

        // Returns null when no day of this type is selected; otherwise returns Sleep, Away, Relax
        // and HotWater drafts joined in that order.
        ArrayList<Schedule> mList;

        if (isScheduleTypeAvailable(scheduleType)) {
            mList = new ArrayList<>();

            // The Sleep draft is added without a null check, so it must be stored whenever the
            // type has any selected day.
            mList.addAll(getScheduleList(scheduleType, ModeID.Sleep));
            ArrayList<Schedule> scheduleList = getScheduleList(scheduleType, ModeID.Away);
            if (scheduleList != null) {
                mList.addAll(scheduleList);
            }
            ArrayList<Schedule> listOFRelaxMode = getScheduleList(scheduleType, ModeID.Relax);
            if (listOFRelaxMode != null) {
                mList.addAll(listOFRelaxMode);
            }
            ArrayList<Schedule> scheduleHotWaterList = getScheduleList(scheduleType, ModeID.HotWater);
            if (scheduleHotWaterList != null) {
                mList.addAll(scheduleHotWaterList);
            }
        } else {
            mList = null;
        }

        return mList;
    }

    /**
     * return group occurrence based on Occurrence type
     *
     * @param scheduleType : Week day or Weekend
     * @return: Occurrence value
     */
    public int getScheduleTypeValue(ScheduleType scheduleType) {

        // Returns 0 when no day flags are stored for the type; otherwise returns the flags packed
        // into a bitmask.
        if (ActionContext.contains(scheduleType, mContext)) {
            boolean[] occurrence = (boolean[]) ActionContext.getValue(scheduleType, mContext);
            return getScheduleOccurrenceValue(occurrence);
        }
        return 0;
    }

    /**
     * Packs day flags into an int with index 0 as the lowest bit: the string is built in index
     * order and then reversed before being read as binary. For example,
     * {true,false,true,false,false,false,false} gives "1010000", reversed "0000101", which is 5.
     * An empty array gives an empty string, and parseInt throws NumberFormatException on it.
     */
    public int getScheduleOccurrenceValue(boolean[] occurrence) {
        StringBuilder mStringBuilder = new StringBuilder();
        for (boolean aBoolean : occurrence) {
            mStringBuilder.append(aBoolean ? "1" : "0");
        }
        String stringValue = mStringBuilder.reverse().toString();
        return Integer.parseInt(stringValue, 2);
    }

    /**
     * Unpacks a bitmask into seven day flags with bit 0 at index 0, so 5 gives
     * {true,false,true,false,false,false,false}. Only values from 0 to 127 fit, because a binary
     * string longer than seven digits would index past the array.
     */
    public boolean[] getScheduleOccurrenceValueInBoolean(int dayOfWeek) {
        String binaryString = Integer.toBinaryString(dayOfWeek);
        StringBuilder binaryStringBuilder = new StringBuilder(binaryString);
        String value = binaryStringBuilder.reverse().toString();
        boolean[] mOccurrence = {false, false, false, false, false, false, false};
        for (int i = 0; i < value.length(); i++) {
            mOccurrence[i] = (value.charAt(i) == '1');
        }
        return mOccurrence;
    }

    /**
     * Method is used to check the desired schedule type.
     *
     * @param scheduleType: Weekday or Weekend type.
     * @return: true - if contains true at least one day,
     * false - doesn't have any day.
     */
    public boolean isScheduleTypeAvailable(ScheduleType scheduleType) {

        // True when at least one stored flag for the type is set; missing, empty or all-false
        // flags give false.
        boolean isAvailable = false;
        boolean[] occurrence = (boolean[]) ActionContext.getValue(scheduleType, mContext);
        if (occurrence != null && occurrence.length > 0) {
            for (boolean var : occurrence) {
                if (var) {
                    isAvailable = true;
                    break;
                }
            }
        }
        return isAvailable;
    }

    /**
     * Fills every gap between the Sleep and Away schedules with a Relax schedule, treating the day
     * as a circle. The result is stored as the Relax draft for the type, or the Relax draft is
     * removed when there are no gaps.
     */
    public ArrayList calculateRelaxSchedules(ScheduleType scheduleType,
                                             ArrayList listOfSleepTimeSchedules, ArrayList listOfAwayTimeSchedules) {

        ArrayList<Schedule> listOfRelaxTimeSchedules = new ArrayList<>();

        ArrayList<Schedule> mListOfSleepAndAwayMode = new ArrayList<>();

        if (listOfSleepTimeSchedules != null)
            mListOfSleepAndAwayMode.addAll(listOfSleepTimeSchedules);

        if (listOfAwayTimeSchedules != null)
            mListOfSleepAndAwayMode.addAll(listOfAwayTimeSchedules);

        // The joined list is sorted, so each gap lies between one schedule and the next in start
        // order.
        mListOfSleepAndAwayMode = sortScheduleBasedOnStartTime(mListOfSleepAndAwayMode);

        for (int i = 0; i < mListOfSleepAndAwayMode.size(); i++) {

            int nextIndex;

            // The last schedule is compared with the first, so the gap that wraps past midnight is
            // found too. For example, Sleep 0–420 and Away 540–1020 give Relax 420–540 and 1020–0.
            // A lone schedule is compared with itself, and unless it ends where it starts, this
            // gives a Relax span from its end back to its start.
            if (i < mListOfSleepAndAwayMode.size() - 1)
                nextIndex = i + 1;
            else
                nextIndex = 0;

            // Touching schedules, where one ends at the minute the next starts, leave no gap and
            // add nothing.
            if (mListOfSleepAndAwayMode.get(i).getEndTimeInMin() != mListOfSleepAndAwayMode.get(nextIndex)
                    .getStartTimeInMin()) {
                Schedule mSchedule = new Schedule();
                mSchedule.setModeID(ModeID.Relax);
                mSchedule.setStartTimeInMin(mListOfSleepAndAwayMode.get(i).getEndTimeInMin());
                mSchedule.setEndTimeInMin(mListOfSleepAndAwayMode.get(nextIndex).getStartTimeInMin());
                mSchedule.setScheduleType(scheduleType);
                listOfRelaxTimeSchedules.add(mSchedule);
            }
        }
        if (listOfRelaxTimeSchedules.size() > 0)
            saveScheduleList(listOfRelaxTimeSchedules, scheduleType, ModeID.Relax);
        else
            removeScheduleList(scheduleType, ModeID.Relax);

        return listOfRelaxTimeSchedules;
    }

    /**
     * Gives observers the view model that receives every result this controller reports.
     */
    public ModeViewModel getModeViewModel() {
        return modeViewModel;
    }

    /**
     * Gateway errors routed here by the base class are ignored; request failures are reported
     * through the callAPI failure branch instead.
     */
    @Override
    protected void onGatewayError(long gatewayUid, int errorCode, JSONObject jsonObject, String message) {
    }

    /**
     * Adds a new baseline schedule by cutting, splitting or deleting the stored baseline schedules
     * it overlaps, then sends every change in one update request. The cast requires
     * getBaseLineSchedule to return an ArrayList.
     */
    public void createNewScheduleList(Schedule mSchedule) {
        List<Schedule> existingSchedule = Schedule.getBaseLineSchedule();

        ArrayList<Schedule> listOfOverLappedSchedule = getOverLappedList((ArrayList<Schedule>) existingSchedule, mSchedule);

        HashMap<Integer, ArrayList<Schedule>> mapResult = prepareScheduleList(listOfOverLappedSchedule, mSchedule);

        // Keys follow the prepareScheduleList map: 1 for schedules to add, 2 for schedules to
        // update, 3 for ids to delete.
        ArrayList<Schedule> listOfNewSchedule = mapResult.get(1);
        ArrayList<Schedule> listOfUpdateSchedule = mapResult.get(2);
        ArrayList<Schedule> listOfDeleteSchedule = mapResult.get(3);

        // The new schedule is added after the existing ones are reshaped, so it fills the time
        // they gave up.
        listOfNewSchedule.add(mSchedule);

        // Sent with isFromWelcomeJourney false, so a successful update is not reported to the view
        // model; a failure still reports an error.
        updateSchedule(listOfNewSchedule, listOfUpdateSchedule, listOfDeleteSchedule, false);
    }

    /**
     * Changes one baseline schedule from previousState to newState. Other schedules that the new
     * times overlap are reshaped, and the time or days that the old state gave up are filled with
     * the filler mode. newState itself is sent as an update, so it must keep its existing
     * scheduleId.
     */
    public void editExistingSchedule(Schedule previousState, Schedule newState) {

        List<Schedule> existingSchedule = Schedule.getBaseLineSchedule();

        ArrayList<Schedule> listOfOverLappedSchedule = getOverLappedList((ArrayList<Schedule>) existingSchedule, newState);

        HashMap<Integer, ArrayList<Schedule>> mapResult = prepareScheduleList(listOfOverLappedSchedule, newState);

        // Filler slots are computed after the overlaps, and they are added to the same add list.
        mapResult = identifyFillerScheduleSlots(mapResult, previousState, newState);

        ArrayList<Schedule> listOfNewSchedule = mapResult.get(1);
        ArrayList<Schedule> listOfUpdateSchedule = mapResult.get(2);
        ArrayList<Schedule> listOfDeleteSchedule = mapResult.get(3);

        listOfUpdateSchedule.add(newState);

        updateSchedule(listOfNewSchedule, listOfUpdateSchedule, listOfDeleteSchedule, false);
    }

    /**
     * Creates filler schedules for the days and time that previousState covered and newState no
     * longer covers. previousState is changed in place and may be added to the add list, so the
     * caller's object must not be used as the old state afterwards.
     */
    private HashMap<Integer, ArrayList<Schedule>> identifyFillerScheduleSlots(HashMap<Integer,
            ArrayList<Schedule>> mapResult, Schedule previousState, Schedule newState) {

        /*
        * Find out which day is identical among the two occurrence.
        * */
        int identicalOccurrenceDays = previousState.weeklyOccurrence.dayOfWeek & newState.weeklyOccurrence.dayOfWeek;

        /*
        * Days the previous state had but the new state no longer covers.
        * */
        int differentOccurrenceDays = previousState.weeklyOccurrence.dayOfWeek ^ identicalOccurrenceDays;

        /*
        * If there contains any extra occurrence then Create new Schedule for 'Fill' the time slots.
        * */
        if (differentOccurrenceDays != 0) {
            try {
                // The filler for dropped days keeps the previous times, gets scheduleId 0 so that
                // it is sent as new, and uses the filler mode's name and a Comfort target.
                Schedule mNewSchedule = (Schedule) previousState.clone();
                WeeklyOccurrence mWeeklyOccurrence = (WeeklyOccurrence) newState.weeklyOccurrence.clone();
                mNewSchedule.weeklyOccurrence = mWeeklyOccurrence;
                mNewSchedule.scheduleId = 0;
                mNewSchedule.scheduleName = fillerModeId.name();
                mNewSchedule.listTarget = getScheduleTarget(fillerModeId.getValue(), ModeSettings.Comfort.getValue());
                mNewSchedule.weeklyOccurrence.dayOfWeek = differentOccurrenceDays;
                mapResult.get(1).add(mNewSchedule);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        /*
        * Identify the overLapped state to create a filler schedule slots.
        * */
        int overLappedState = findOverLappedState(previousState, newState).getValue();

        // With no shared days, no time within the same days has to be refilled.
        if (identicalOccurrenceDays == 0)
            return mapResult;
        switch (overLappedState) {
            // Case 0: the whole previous slot on the shared days becomes a filler schedule with
            // the previous times.
            case 0:
                previousState.weeklyOccurrence.dayOfWeek = identicalOccurrenceDays;
                previousState.scheduleId = 0;
                previousState.scheduleName = fillerModeId.name();
                previousState.listTarget = getScheduleTarget(fillerModeId.getValue(), ModeSettings
                        .Comfort.getValue());
                mapResult.get(1).add(previousState);
                break;
            case 1:

                try {
                    previousState.weeklyOccurrence = (WeeklyOccurrence) newState.weeklyOccurrence.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                // Case 1: the previous start is moved forward to the new end. The shift is new end
                // minus previous start, which setTime adds to the start and subtracts from the
                // duration.
                long overLappedFullDuration = (newState.getEndTimeInMinForDate() - previousState
                        .getStartTimeInMinForDate());

                previousState.scheduleId = 0;
                previousState.scheduleName = fillerModeId.name();
                setTime(previousState, overLappedFullDuration);
                previousState.weeklyOccurrence.dayOfWeek = identicalOccurrenceDays;
                previousState.listTarget = getScheduleTarget(fillerModeId.getValue(), ModeSettings
                        .Comfort.getValue());
                mapResult.get(1).add(previousState);
                break;
            case 2:
                try {
                    previousState.weeklyOccurrence = (WeeklyOccurrence) newState.weeklyOccurrence.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                // Case 2: the previous slot is cut so it ends at the new start; the cut is
                // previous end minus new start, taken off the duration.
                long partialOverLappedDuration = previousState.getEndTimeInMinForDate() - newState.getStartTimeInMinForDate();

                previousState.scheduleId = 0;
                previousState.setModeID(fillerModeId);
                previousState.duration -= partialOverLappedDuration;
                previousState.listTarget = getScheduleTarget(fillerModeId.getValue(), ModeSettings
                        .Comfort.getValue());
                previousState.weeklyOccurrence.dayOfWeek = identicalOccurrenceDays;
                // Cases 2 and 4 take the filler name from the Mode row's label, while cases 0 and
                // 1 use the enum name.
                previousState.scheduleName = Mode.getMode(fillerModeId.getValue()).modeLabel;
                mapResult.get(1).add(previousState);

                break;
            case 4:

                try {
                    // Case 4: the copy is made before previousState changes, so it still carries
                    // the original times for computing the back piece.
                    Schedule firstNewSchedule = (Schedule) previousState.clone();
                    previousState.weeklyOccurrence = (WeeklyOccurrence) newState.weeklyOccurrence.clone();
                    firstNewSchedule.weeklyOccurrence = (WeeklyOccurrence) newState.weeklyOccurrence.clone();

                    previousState.weeklyOccurrence.dayOfWeek = identicalOccurrenceDays;
                    previousState.scheduleId = 0;
                    // previousState becomes the front piece, from its own start to the new start.
                    previousState.duration = (newState.getStartTimeInMinForDate() - previousState
                            .getStartTimeInMinForDate());
                    previousState.scheduleName = Mode.getMode(fillerModeId.getValue()).modeLabel;
                    previousState.listTarget = getScheduleTarget(fillerModeId.getValue(), ModeSettings
                            .Comfort.getValue());
                    mapResult.get(1).add(previousState);

                    firstNewSchedule.scheduleId = 0;
                    firstNewSchedule.weeklyOccurrence.dayOfWeek = identicalOccurrenceDays;
                    // The copy becomes the back piece, from the new end to the original end, and
                    // its start hour and minute are taken from the new end; an end minute of 660
                    // gives 11:00.
                    firstNewSchedule.duration = (firstNewSchedule.getEndTimeInMinForDate() - newState.getEndTimeInMinForDate());
                    firstNewSchedule.hour = (int) newState.getEndTimeInMinForDate() / 60;
                    firstNewSchedule.min = (int) newState.getEndTimeInMinForDate() % 60;
                    firstNewSchedule.listTarget = getScheduleTarget(fillerModeId.getValue
                            (), ModeSettings.Comfort.getValue());
                    firstNewSchedule.scheduleName = Mode.getMode(fillerModeId.getValue()).modeLabel;
                    mapResult.get(1).add(firstNewSchedule);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                break;
        }

        return mapResult;
    }

    /**
     * Returns copies of the existing schedules that share at least one day with the reference and
     * overlap it in time. Each copy is tagged with the overlap kind that prepareScheduleList later
     * switches on. The schedule with the reference's own id is skipped, so an edited schedule is
     * not matched against itself.
     */
    public ArrayList<Schedule> getOverLappedList(ArrayList<Schedule> mListOfExistingSchedule, Schedule mScheduleReference) {

        ArrayList<Schedule> mListOfOverLapped = new ArrayList<>();

        for (Schedule mSchedule : mListOfExistingSchedule) {

            if (mSchedule.scheduleId != mScheduleReference.scheduleId) {

                BBLogger.debug("Schedule -- getOverLappedList", mSchedule.weeklyOccurrence.dayOfWeek + " -- "
                        + mScheduleReference.weeklyOccurrence.dayOfWeek);

                BBLogger.debug("Schedule -- getOverLappedList", mSchedule.scheduleName + " -- " +
                        mSchedule.hour + ":" + mSchedule.min + " -- " + mScheduleReference.scheduleName + " " +
                        "-- " + mScheduleReference.hour + ":" + mScheduleReference.min);

                // Day bitmasks must intersect; for example 0b0011 and 0b0110 share 0b0010, while
                // 0b0001 and 0b0110 share nothing.
                if ((mSchedule.weeklyOccurrence.dayOfWeek & mScheduleReference.weeklyOccurrence.dayOfWeek) != 0) {

                    OverLappedState overLappedState = findOverLappedState(mSchedule,
                            mScheduleReference);

                    BBLogger.debug("Schedule -- getOverLappedList", overLappedState.toString());
                    if (overLappedState != OverLappedState.NO_OVERLAPPED) {
                        BBLogger.debug("Schedule -- overlap", overLappedState.toString());

                        try {
                            Schedule mScheduleToAdd = (Schedule) mSchedule.clone();
                            mScheduleToAdd.setOverLappedState(overLappedState);
                            mListOfOverLapped.add(mScheduleToAdd);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return mListOfOverLapped;
    }

    /**
     * Decides, for each tagged overlapping schedule, how it must change so the new schedule can
     * take its time. It returns a map with key 1 for schedules to add, 2 for schedules to update
     * and 3 for schedule ids to delete. A schedule whose days lie only partly inside the new
     * schedule's days is split by day: a copy with the shared days is reshaped and the original
     * keeps the rest.
     */
    public HashMap<Integer, ArrayList<Schedule>> prepareScheduleList(ArrayList<Schedule> mListOfOverLapped, Schedule mScheduleToAdd) {

        ArrayList<Schedule> mListOfAddSchedule = new ArrayList<>();
        ArrayList<Schedule> mListOfUpdateSchedule = new ArrayList<>();
        ArrayList mListOfDeleteId = new ArrayList<>();
        // Reused across loop iterations; each case that needs a copy assigns it again before use.
        Schedule firstNewSchedule = null;
        for (Schedule schedule : mListOfOverLapped) {

            int state = schedule.getOverLappedState().getValue();

            switch (state) {
                case 1:
                    // Front part covered: the existing start moves to the new end. For example,
                    // existing 10:00–12:00 against new 9:00–11:00 gives a shift of 660 − 600 = 60
                    // minutes, so it becomes 11:00 for 60 minutes.
                    long df = mScheduleToAdd.getEndTimeInMinForDate() - schedule.getStartTimeInMinForDate();
                    if (isSameOccurrence(schedule.weeklyOccurrence.dayOfWeek, mScheduleToAdd.weeklyOccurrence.dayOfWeek)) {
                        setTime(schedule, df);
                        mListOfUpdateSchedule.add(schedule);
                    } else {

                        try {
                            firstNewSchedule = (Schedule) schedule.clone();
                            WeeklyOccurrence mWeeklyOccurrence = (WeeklyOccurrence) schedule.weeklyOccurrence.clone();
                            firstNewSchedule.weeklyOccurrence = mWeeklyOccurrence;
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }

                        firstNewSchedule.scheduleId = 0;
                        setTime(firstNewSchedule, df);
                        // The copy keeps only the shared days and the original keeps the others,
                        // by XOR; when no day is shared, neither is sent.
                        firstNewSchedule.weeklyOccurrence.dayOfWeek = (schedule.weeklyOccurrence.dayOfWeek & mScheduleToAdd.weeklyOccurrence.dayOfWeek);
                        if (firstNewSchedule.weeklyOccurrence.dayOfWeek != 0) {
                            mListOfAddSchedule.add(firstNewSchedule);
                            schedule.weeklyOccurrence.dayOfWeek = (schedule.weeklyOccurrence.dayOfWeek ^ firstNewSchedule
                                    .weeklyOccurrence.dayOfWeek);
                            mListOfUpdateSchedule.add(schedule);
                        }
                    }
                    break;
                case 2:
                    // Tail covered: the existing duration is cut by existing end minus new start.
                    // For example, 8:00–10:00 against 9:00–11:00 loses 60 minutes and becomes
                    // 8:00–9:00.
                    df = schedule.getEndTimeInMinForDate() - mScheduleToAdd.getStartTimeInMinForDate();
                    if (isSameOccurrence(schedule.weeklyOccurrence.dayOfWeek, mScheduleToAdd.weeklyOccurrence.dayOfWeek)) {
                        schedule.duration -= df;
                        mListOfUpdateSchedule.add(schedule);
                    } else {

                        try {
                            firstNewSchedule = (Schedule) schedule.clone();
                            WeeklyOccurrence mWeeklyOccurrence = (WeeklyOccurrence) schedule.weeklyOccurrence.clone();
                            firstNewSchedule.weeklyOccurrence = mWeeklyOccurrence;
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }

                        firstNewSchedule.scheduleId = 0;
                        firstNewSchedule.duration -= df;
                        firstNewSchedule.weeklyOccurrence.dayOfWeek = (schedule.weeklyOccurrence.dayOfWeek & mScheduleToAdd.weeklyOccurrence.dayOfWeek);
                        if (firstNewSchedule.weeklyOccurrence.dayOfWeek != 0) {
                            mListOfAddSchedule.add(firstNewSchedule);
                            schedule.weeklyOccurrence.dayOfWeek = (schedule.weeklyOccurrence
                                    .dayOfWeek ^ firstNewSchedule.weeklyOccurrence.dayOfWeek);

                            mListOfUpdateSchedule.add(schedule);
                        }
                    }
                    break;
                case 3:
                    // Fully covered: with the same days, the schedule is deleted by id; otherwise
                    // it only loses the shared days and is updated.
                    if (isSameOccurrence(schedule.weeklyOccurrence.dayOfWeek, mScheduleToAdd.weeklyOccurrence.dayOfWeek)) {
                        mListOfDeleteId.add(schedule.scheduleId);
                    } else {
                        schedule.weeklyOccurrence.dayOfWeek = (schedule.weeklyOccurrence.dayOfWeek ^ (schedule.weeklyOccurrence
                                .dayOfWeek & mScheduleToAdd.weeklyOccurrence.dayOfWeek));

                        if (schedule.weeklyOccurrence.dayOfWeek != 0)
                            mListOfUpdateSchedule.add(schedule);
                    }
                    break;
                case 4:

                    // The new schedule lies inside the existing one: the existing schedule keeps
                    // the part before the new start, and a copy with scheduleId 0 covers the part
                    // from the new end to the original end. For example, 8:00–14:00 around
                    // 10:00–11:00 becomes 8:00–10:00 plus 11:00–14:00.
                    if (isSameOccurrence(schedule.weeklyOccurrence.dayOfWeek, mScheduleToAdd.weeklyOccurrence.dayOfWeek)) {

                        try {
                            firstNewSchedule = (Schedule) schedule.clone();
                            firstNewSchedule.listTarget = schedule.listTarget;
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        schedule.duration = mScheduleToAdd.getStartTimeInMinForDate()
                                - schedule.getStartTimeInMinForDate();

                        firstNewSchedule.duration = firstNewSchedule.getEndTimeInMinForDate()
                                - mScheduleToAdd.getEndTimeInMinForDate();

                        firstNewSchedule.scheduleId = 0;
                        // The copy's start is the new schedule's end minute, split into hours and
                        // minutes; 660 gives hour 11, minute 0.
                        firstNewSchedule.hour = ((int) mScheduleToAdd.getEndTimeInMinForDate() / 60);
                        firstNewSchedule.min = ((int) mScheduleToAdd.getEndTimeInMinForDate() % 60);

                        if (firstNewSchedule.min == 60) {
                            firstNewSchedule.hour++;
                            firstNewSchedule.min = 0;
                        }

                        mListOfAddSchedule.add(firstNewSchedule);
                        mListOfUpdateSchedule.add(schedule);
                    } else {
                        try {
                            // With different days, both pieces are new copies limited to the
                            // shared days. The original stays whole on its other days, and nothing
                            // is sent when no day is shared.
                            firstNewSchedule = (Schedule) schedule.clone();
                            Schedule secondNewSchedule = (Schedule) schedule.clone();

                            firstNewSchedule.weeklyOccurrence = (WeeklyOccurrence) schedule.weeklyOccurrence.clone();
                            firstNewSchedule.listTarget = schedule.listTarget;

                            secondNewSchedule.weeklyOccurrence = (WeeklyOccurrence) schedule.weeklyOccurrence.clone();
                            secondNewSchedule.listTarget = schedule.listTarget;

                            firstNewSchedule.scheduleId = 0;
                            firstNewSchedule.duration = mScheduleToAdd.getStartTimeInMinForDate()
                                    - firstNewSchedule.getStartTimeInMinForDate();

                            firstNewSchedule.weeklyOccurrence.dayOfWeek = (schedule.weeklyOccurrence.dayOfWeek & mScheduleToAdd.weeklyOccurrence.dayOfWeek);

                            secondNewSchedule.scheduleId = 0;
                            secondNewSchedule.duration = secondNewSchedule.getEndTimeInMinForDate() - mScheduleToAdd.getEndTimeInMinForDate();
                            secondNewSchedule.hour = ((int) mScheduleToAdd.getEndTimeInMinForDate() / 60);
                            secondNewSchedule.min = ((int) mScheduleToAdd.getEndTimeInMinForDate() % 60);

                            if (secondNewSchedule.min == 60) {
                                secondNewSchedule.hour++;
                                secondNewSchedule.min = 0;
                            }

                            if (firstNewSchedule.weeklyOccurrence.dayOfWeek != 0) {

                                secondNewSchedule.weeklyOccurrence.dayOfWeek = (schedule.weeklyOccurrence.dayOfWeek & mScheduleToAdd.weeklyOccurrence.dayOfWeek);
                                schedule.weeklyOccurrence.dayOfWeek = (schedule.weeklyOccurrence
                                        .dayOfWeek ^ firstNewSchedule.weeklyOccurrence.dayOfWeek);

                                mListOfAddSchedule.add(firstNewSchedule);
                                mListOfAddSchedule.add(secondNewSchedule);
                                mListOfUpdateSchedule.add(schedule);
                            }
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
        // 1 - schedules to add, 2 - schedules to update, 3 - schedule ids to delete
        HashMap<Integer, ArrayList<Schedule>> mMapResult = new HashMap<>();
        mMapResult.put(1, mListOfAddSchedule);
        mMapResult.put(2, mListOfUpdateSchedule);
        mMapResult.put(3, mListOfDeleteId);
        return mMapResult;
    }

    /**
     * Moves a schedule's start later by the given minutes and shortens its duration by the same
     * amount, carrying whole hours out of the minutes. For example, 22:30 with duration 120
     * shifted by 45 gives minute 75, which becomes 23:15, with duration 75.
     */
    private void setTime(Schedule df, long duration) {

        df.hour = df.hour + ((int) duration / 60);
        df.min = df.min + ((int) duration % 60);

        if (df.min >= 60) {
            df.hour++;
            df.min %= 60;
        }

        df.duration -= duration;
    }

    /**
     * Classifies how the existing schedule relates to the one being added, using start and end
     * minutes only; days are not checked. The tests run in a fixed order, so identical spans fall
     * into the third branch, and spans that only touch, such as 60–120 and 120–180, match none and
     * give NO_OVERLAPPED.
     */
    public OverLappedState findOverLappedState(Schedule schedule, Schedule mScheduleToAdd) {

        // The existing schedule starts inside the added one and ends after it.
        if (schedule.getStartTimeInMinForDate() >= mScheduleToAdd.getStartTimeInMinForDate() &&
                (schedule.getEndTimeInMinForDate() > mScheduleToAdd.getEndTimeInMinForDate() &&
                        schedule.getStartTimeInMinForDate() < mScheduleToAdd.getEndTimeInMinForDate())) {
            return OverLappedState.START_TIME_LESS;
        }

        // The existing schedule starts before the added one and ends inside it.
        if (schedule.getEndTimeInMinForDate() <= mScheduleToAdd.getEndTimeInMinForDate() &&
                (schedule.getStartTimeInMinForDate() < mScheduleToAdd.getStartTimeInMinForDate() &&
                        schedule.getEndTimeInMinForDate() > mScheduleToAdd.getStartTimeInMinForDate())) {
            return OverLappedState.END_TIME_EXCEED;
        }

        // The existing schedule lies within the added one, ends included.
        if (schedule.getStartTimeInMinForDate() >= mScheduleToAdd.getStartTimeInMinForDate() &&
                (schedule.getEndTimeInMinForDate() <= mScheduleToAdd.getEndTimeInMinForDate())) {
            return OverLappedState.FULL_OVERLAPPED;
        }

        // The existing schedule starts before and ends after the added one, so it contains it.
        if (schedule.getStartTimeInMinForDate() < mScheduleToAdd.getStartTimeInMinForDate() &&
                (schedule.getEndTimeInMinForDate() > mScheduleToAdd.getEndTimeInMinForDate())) {
            return OverLappedState.LIES_BETWEEN;
        }

        return OverLappedState.NO_OVERLAPPED;
    }

    /**
     * Builds a one-element target list that runs the Mode service's ChangeState handler with the
     * given mode id and setting.
     */
    public List<ScheduleTarget> getScheduleTarget(int modeID, int settings) {
        ScheduleTarget mScheduleTarget = new ScheduleTarget(modeID, settings);
        mScheduleTarget.setServiceId(ServiceHeaderDTO.ServiceType.Mode.getValue());
        mScheduleTarget.setHandlerId(HandlerIdMode.ChangeState.getValue());
        ArrayList<ScheduleTarget> mListOfTargetSchedule = new ArrayList<>();
        mListOfTargetSchedule.add(mScheduleTarget);
        return mListOfTargetSchedule;
    }

    /**
     * Despite its name, sends an update, not a delete: a copy of the event keeps its id and times
     * but gets the given mode's label and a target with that mode id and setting 1.
     */
    public void deleteBaselineEvent(Schedule deletedEvent, int modeID) {
        try {
            Schedule mSchedule = (Schedule) deletedEvent.clone();
            mSchedule.scheduleName = Mode.getMode(modeID).modeLabel;
            mSchedule.listTarget = getScheduleTarget(modeID, 1);
            ArrayList<Schedule> listOfUpdateSchedule = new ArrayList<>();
            listOfUpdateSchedule.add(mSchedule);
            updateSchedule(new ArrayList<Schedule>(), listOfUpdateSchedule, new ArrayList(), false);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds baseline schedules of the same mode and days that touch end to end, and builds the
     * requests that join them. It returns a map with key 1 (add, left empty), key 2 (schedules to
     * update with a longer duration) and key 3 (ids of schedules merged away).
     */
    public HashMap<Integer, ArrayList> prepareContiguousSchedule() {

        ArrayList<Schedule> mListOfBaseLineSchedule = (ArrayList<Schedule>) Schedule.getBaseLineSchedule();

        ArrayList<Schedule> listOfRelaxMode = new ArrayList<>();
        ArrayList<Schedule> listOfSleepMode = new ArrayList<>();
        ArrayList<Schedule> listOfAwayMode = new ArrayList<>();

        for (Schedule schedule : mListOfBaseLineSchedule) {
            ScheduleTarget mTarget = schedule.listTarget.get(0);
            // Schedules are grouped by their first target's object id: 1, 2 and 3 go to the Sleep,
            // Away and Relax lists, and any other id is left out of merging.
            switch (mTarget.getObjectId()) {
                case 1:
                    listOfSleepMode.add(schedule);
                    break;
                case 2:
                    listOfAwayMode.add(schedule);
                    break;
                case 3:
                    listOfRelaxMode.add(schedule);
                    break;
            }
        }

        // Sorting by day bitmask puts schedules with the same days next to each other, which
        // getSameOccurrenceList needs.
        if (listOfSleepMode.size() > 0)
            sortBasedOnWeeklyOccurrence(listOfSleepMode);
        if (listOfRelaxMode.size() > 0)
            sortBasedOnWeeklyOccurrence(listOfRelaxMode);
        if (listOfAwayMode.size() > 0)
            sortBasedOnWeeklyOccurrence(listOfAwayMode);

        ArrayList<ArrayList<Schedule>> newListOfSleepSchedule = getSameOccurrenceList(listOfSleepMode);

        ArrayList<ArrayList<Schedule>> newListOfRelaxSchedule = getSameOccurrenceList(listOfRelaxMode);

        ArrayList<ArrayList<Schedule>> newListOfAwaySchedule = getSameOccurrenceList(listOfAwayMode);

        ArrayList listOfScheduleToUpdate = new ArrayList<>();
        ArrayList listOfScheduleToAdd = new ArrayList<>();
        ArrayList listOfScheduleToDelete = new ArrayList<>();

        // 1 - schedules to add, 2 - schedules to update, 3 - schedule ids to delete
        HashMap<Integer, ArrayList> mapResult = new HashMap<>();
        mapResult.put(1, listOfScheduleToAdd);
        mapResult.put(2, listOfScheduleToUpdate);
        mapResult.put(3, listOfScheduleToDelete);

        // The same map is passed through each mode in turn, so all updates and deletions collect
        // in one set of lists.
        mapResult = findMergedSchedule(mapResult, newListOfSleepSchedule);

        mapResult = findMergedSchedule(mapResult, newListOfRelaxSchedule);

        mapResult = findMergedSchedule(mapResult, newListOfAwaySchedule);

        return mapResult;
    }

    /**
     * Splits a list sorted by day bitmask into runs of equal bitmask, keeping only runs with at
     * least two schedules, since a single schedule has nothing to merge with. For example,
     * bitmasks [3,3,5,6,6,6] give runs at indexes 0–1 and 3–5, and the lone 5 is dropped.
     */
    private ArrayList<ArrayList<Schedule>> getSameOccurrenceList(ArrayList<Schedule> listOfSchedule) {

        ArrayList<ArrayList<Schedule>> listOfScheduleBaseDays = new ArrayList<>();

        // -1 marks that no schedule has been read yet; real bitmasks are never negative.
        int currentOccurrenceDay = -1;
        int startIndex = 0;

        for (int i = 0; i < listOfSchedule.size(); i++) {
            if (currentOccurrenceDay != -1)  //checks the first day condition
            {
                if (listOfSchedule.get(i).weeklyOccurrence.dayOfWeek != currentOccurrenceDay) {
                    int endIndex = i - 1;

                    if (startIndex < endIndex) {
                        listOfScheduleBaseDays.add(getScheduleSubList(listOfSchedule, startIndex, endIndex));
                    }
                    startIndex = i;
                }
            }
            currentOccurrenceDay = listOfSchedule.get(i).weeklyOccurrence.dayOfWeek;
        }

        // Closes the last run, which the loop never reaches a different bitmask to close.
        if (listOfSchedule.size() != 0 && startIndex < listOfSchedule.size() - 1)
            listOfScheduleBaseDays.add(getScheduleSubList(listOfSchedule, startIndex, listOfSchedule.size() - 1));

        return listOfScheduleBaseDays;
    }

    /**
     * Within each run, sorts by start and folds each schedule into the one before it when check
     * allows. The earlier schedule's duration grows by the later one's, and the later schedule's
     * id is added to the delete list. For example, A 60–120 and B 120–180 of the same setting give
     * A with 120 minutes in the update list and B's id in the delete list.
     */
    private HashMap<Integer, ArrayList> findMergedSchedule(HashMap<Integer, ArrayList> mapResult,
                                                           ArrayList<ArrayList<Schedule>> listOfSchedule) {

        for (ArrayList<Schedule> listOfScheduleOnSameBaseDays : listOfSchedule) {

            Collections.sort(listOfScheduleOnSameBaseDays, new Comparator<Schedule>() {
                @Override
                public int compare(Schedule o1, Schedule o2) {
                    // The start difference is cast to int for the comparator's result.
                    return (int) (o1.getStartTimeInMinForDate() - o2.getStartTimeInMinForDate());
                }
            });

            boolean isUpdated;
            int previousIndex = 0;

            for (int nextIndex = 1; nextIndex < listOfScheduleOnSameBaseDays.size(); nextIndex++) {

                if (check(previousIndex, nextIndex, listOfScheduleOnSameBaseDays)) {

                    isUpdated = true;

                    listOfScheduleOnSameBaseDays.get(previousIndex).duration += listOfScheduleOnSameBaseDays
                            .get(nextIndex).duration;

                    mapResult.get(3).add(listOfScheduleOnSameBaseDays.get(nextIndex).scheduleId);

                } else {
                    isUpdated = false;

                    // A gap between the indexes means the previous schedule absorbed at least one
                    // neighbour, so it must be sent as an update before moving on.
                    if (nextIndex - previousIndex > 1)
                        mapResult.get(2).add(listOfScheduleOnSameBaseDays.get(previousIndex));

                    previousIndex = nextIndex;
                }

                // A merge on the last pair is not followed by another iteration that could save
                // it, so the absorbing schedule is queued here.
                if (isUpdated && nextIndex + 1 == listOfScheduleOnSameBaseDays.size()) {
                    mapResult.get(2).add(listOfScheduleOnSameBaseDays.get(previousIndex));
                }
            }
        }

        return mapResult;
    }

    /**
     * Copies the elements from startIndex to endIndex, both inclusive, into a new list.
     */
    private ArrayList<Schedule> getScheduleSubList(ArrayList<Schedule> listOfSchedule, int
            startIndex, int endIndex) {

        ArrayList<Schedule> listOfSubSchedule = new ArrayList<>();
        while (startIndex <= endIndex) {
            listOfSubSchedule.add(listOfSchedule.get(startIndex));
            startIndex++;
        }
        return listOfSubSchedule;
    }


    /**
     * Two schedules can merge only when they have the same mode setting and the first ends at the
     * exact minute the second starts.
     */
    private boolean check(int first, int second, ArrayList<Schedule> listOfSchedule) {
        return ((listOfSchedule.get(first).getModeSetting() == listOfSchedule.get(second)
                .getModeSetting()) && ((listOfSchedule.get(first).getEndTimeInMinForDate()) == listOfSchedule
                .get(second).getStartTimeInMinForDate()));
    }

    /**
     * Sorts in place by the day bitmask's int value, ascending.
     */
    private void sortBasedOnWeeklyOccurrence(ArrayList<Schedule> listOfSchedule) {
        // sort based on the days of the weekly occurrence
        Collections.sort(listOfSchedule, new Comparator<Schedule>() {
            public int compare(Schedule o1, Schedule o2) {
                return (o1.weeklyOccurrence.dayOfWeek - o2.weeklyOccurrence.dayOfWeek);
            }
        });
    }

    /**
     * The mode currently used for filler schedules.
     */
    public ModeID getFillerModeId() {
        return fillerModeId;
    }

    /**
     * Changes the mode that later edits use for filler schedules.
     */
    public void setFillerModeId(ModeID fillerModeId) {
        this.fillerModeId = fillerModeId;
    }

    /**
     * Returns the ids of non-baseline schedules whose time span overlaps the given schedule,
     * leaving out the schedule's own id. Only start and end minutes are compared, not days.
     */
    public ArrayList findOverlappedScheduleList(Schedule mSchedule) {

        ArrayList listOfOverLappedSchedules = new ArrayList<>();

        List<Schedule> mExistingSchedules = Schedule.getNonBaseLineSchedule();
        for (Schedule operatingSchedule : mExistingSchedules) {

            OverLappedState overLappedScheduleType = findOverLappedState(mSchedule, operatingSchedule);
            if (overLappedScheduleType != OverLappedState.NO_OVERLAPPED) {
                if (mSchedule.scheduleId != operatingSchedule.scheduleId) {
                    listOfOverLappedSchedules.add(operatingSchedule.scheduleId);
                }
            }
        }

        return listOfOverLappedSchedules;
    }

    /**
     * Returns the first non-baseline schedule that clashes with the given one, or null when none
     * does. Weekly schedules are checked against weekly ones by shared days and then against
     * one-time ones by the weekday of their start date. One-time schedules are checked only
     * against one-time schedules with the same start date.
     */
    public Schedule getOverlappingSchedule(Schedule mSchedule, ArrayList listOfOccurrence) {

        List<Schedule> mListOfWeeklyRecurrenceSchedules = Schedule.getNonBaseLineSchedule
                (ScheduleRecurrenceType.Weekly.getValue());

        List<Schedule> mListOfOneTimeRecurrenceSchedules = Schedule.getNonBaseLineSchedule
                (ScheduleRecurrenceType.OneTime.getValue());

        if (mSchedule.recurrenceType == ScheduleRecurrenceType.Weekly.getValue()) {
            if (mListOfWeeklyRecurrenceSchedules.size() > 0) {
                /**
                 * Check wih existing weekly recurrence related schedule..
                 */
                for (Schedule operatingSchedule : mListOfWeeklyRecurrenceSchedules) {

                    if (mSchedule.scheduleId != operatingSchedule.scheduleId) {
                        /**
                         * Code to check any overlapping is fulfilled or not..
                         */
                        if ((mSchedule.weeklyOccurrence.dayOfWeek & operatingSchedule.weeklyOccurrence.dayOfWeek) != 0) {
                            OverLappedState overLappedScheduleType = findOverLappedState(mSchedule, operatingSchedule);
                            if (overLappedScheduleType != OverLappedState.NO_OVERLAPPED) {
                                return operatingSchedule;
                            }
                        }
                    }
                }
            }

            if (mListOfOneTimeRecurrenceSchedules.size() > 0) {
                /**
                 * Check with existing non-recurring schedules..
                 */
                for (Schedule operatingSchedule : mListOfOneTimeRecurrenceSchedules) {

                    if (mSchedule.scheduleId != operatingSchedule.scheduleId) {

                        // The test reads only the first listed id and not the schedule being
                        // looped over, so a recurrence-type mismatch there skips every one-time
                        // schedule.
                        if (listOfOccurrence.size() != 0) {
                            Schedule mSelectedSchedule = Schedule.getByScheduleId((Integer) listOfOccurrence.get(0));
                            if (mSelectedSchedule.recurrenceType != mSchedule.recurrenceType) {
                                continue;
                            }
                        }
                        /**
                         * Convert epoch time into x day of week format..
                         */
                        Calendar mCal = Calendar.getInstance();
                        // The start date is stored in seconds and is multiplied by 1000 for
                        // Calendar. The weekday comes from the device's default time zone, and
                        // getCurrentDayOfWeek turns it into a day bit for the bitmask test.
                        mCal.setTimeInMillis(operatingSchedule.recurrenceRange.startDate * 1000);
                        int currentDay = operatingSchedule.getCurrentDayOfWeek(mCal.get(Calendar.DAY_OF_WEEK));
                        if ((currentDay & mSchedule.weeklyOccurrence.dayOfWeek) != 0) {
                            OverLappedState overLappedScheduleType = findOverLappedState(mSchedule, operatingSchedule);
                            if (overLappedScheduleType != OverLappedState.NO_OVERLAPPED) {
                                return operatingSchedule;
                            }
                        }
                    }
                }
            }
        } else if (mSchedule.recurrenceType == ScheduleRecurrenceType.OneTime.getValue()) {
            /**
             * In case of Non-recurring schedule..
             */
            if (mListOfOneTimeRecurrenceSchedules.size() > 0) {

                for (Schedule operatingSchedule : mListOfOneTimeRecurrenceSchedules) {

                    if (mSchedule.scheduleId != operatingSchedule.scheduleId) {
                        /**
                         * Compare only schedules with the same start date.
                         */
                        if (operatingSchedule.recurrenceRange.startDate == mSchedule.recurrenceRange.startDate) {
                            OverLappedState overLappedScheduleType = findOverLappedState(mSchedule, operatingSchedule);
                            if (overLappedScheduleType != OverLappedState.NO_OVERLAPPED) {
                                return operatingSchedule;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    public Schedule getHolidaySchedule() {
        // Delegates to the Schedule model's holiday schedule lookup.
        return Schedule.getHolidaySchedule();
    }

    /**
     * Method used to check whether both the schedule lies within same occurrence or not.
     *
     * @param day1: First Day
     * @param day2: Second Day
     * @return: true - If occurrence is same else false
     */
    private boolean isSameOccurrence(int day1, int day2) {
        // True when every day in day1 is also in day2; for example, 5 and 7 give 5 & 7 = 5, so
        // true, while 7 and 5 give 5, not 7, so false.
        return day1 == (day2 & day1);
    }

    /**
     * Checks two minute spans for overlap; an end smaller than its start means the span runs past
     * midnight. A zero-length span on either side, or both spans crossing midnight, counts as an
     * overlap.
     */
    private boolean isScheduleOverLapping(int start, int end, int startTime, int endTime) {
        int mOriDurInMin = endTime - startTime;
        int mOldDurInMin = end - start;
        if ((mOriDurInMin == 0 || mOldDurInMin == 0) || (mOriDurInMin < 0 && mOldDurInMin < 0)) {
            return true;
        } else if (mOriDurInMin < 0) {
            // Check if the current schedule have Start Time + Duration lies B/W New Schedule Slot
            if ((start <= startTime && end <= startTime) &&
                    ((start >= endTime && end >= endTime))) {
                return false;
            } else {
                return true;
            }

        } else if (mOldDurInMin < 0) {
            // The same test with roles swapped: the first span crosses midnight and the second
            // must fit in its free gap.
            if ((startTime <= start && endTime <= start) &&
                    ((startTime >= end && endTime >= end))) {
                return false;
            } else {
                return true;
            }
        } else {
            // Plain spans on one day do not overlap when one ends at or before the other starts,
            // so 60–120 and 120–180 do not overlap, while 60–150 and 120–180 do.
            if ((start <= startTime && end <= startTime) ||
                    ((start >= endTime && end >= endTime))) {
                return false;
            } else {
                return true;
            }
        }
    }

}
