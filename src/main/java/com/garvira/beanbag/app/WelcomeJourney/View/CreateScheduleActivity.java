/*
 * Runs one step of the schedule set-up walk-through, where the user enters time slots for one mode
 * (Sleep, Away or HotWater) on weekdays or weekends, both taken from the launching intent. Each
 * slot is a ScheduleFragment built from the lastStartTime and lastEndTime fields, so
 * calculateNextSchedule or a stored schedule must fill those fields before addTimeSlotView runs.
 * Slot fragments report edits back through saveSchedule and removeSchedule, which keep
 * ScheduleController's stored list in the same order as alFragment. Continue checks for overlaps
 * through ScheduleController, saves the list and relaunches this activity for the next mode, Sleep
 * then Away then HotWater, ending at ScheduleConfirmActivity. Skip drops the mode's schedules and
 * moves on along the same path.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.ModeID;
import com.garvira.beanbag.app.Core.Business.ScheduleType;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.ModeTarget;
import com.garvira.beanbag.app.Core.Model.Schedule;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ScheduleController;

import java.util.ArrayList;

/**
 * Relies on inherited getCallback, showAlert, showInfoAlert and getBBApplication for controller
 * access, dialogs and fonts.
 */
public class CreateScheduleActivity extends BaseScheduleActivity implements View.OnClickListener {

    /**
     * Slot fragments in display order; a slot's position here is also its position in the stored
     * schedule list, and the list's size drives both the default times and the add-slot limit.
     */
    ArrayList<ScheduleFragment> alFragment;
    private FragmentTransaction fragmentTransaction;
    private TextView tvContinue, btnSkip = null;
    /**
     * Start and end, in minutes since midnight, handed to the next ScheduleFragment that
     * addTimeSlotView creates; set by calculateNextSchedule or copied from a stored schedule just
     * before.
     */
    private int lastStartTime;
    private int lastEndTime;
    private ModeID currentModeId;
    private ScheduleType scheduleType;
    /**
     * Creation counter given to each new slot fragment; raised in addTimeSlotView, lowered in
     * removeSchedule and reset to zero on skip.
     */
    private int fragmentIndex = 0;
    /**
     * Skip area that receives the click; btnSkip is the label whose text setModeSpecificChange
     * changes per mode.
     */
    private View viewSkip = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_picker);
        setDefaultBehaviour();
    }

    private void setDefaultBehaviour() {
        // Both extras must be present, as every launch in this class puts "mode" and
        // "schedule_type"; a null here would reach the enum switches below, and a switch on a null
        // enum throws.
        currentModeId = (ModeID) getIntent().getExtras().get("mode");
        scheduleType = (ScheduleType) getIntent().getExtras().get("schedule_type");

        alFragment = new ArrayList<>();

        findViewById(R.id.ll_add_time_slot).setOnClickListener(this);
        tvContinue = (TextView) findViewById(R.id.btn_schedule_continue);
        viewSkip = findViewById(R.id.view_skip);
        tvContinue.setOnClickListener(this);
        viewSkip.setOnClickListener(this);
        tvContinue.setTypeface(getBBApplication().getRobotoBold());
        btnSkip = (TextView) findViewById(R.id.btn_schedule_skip);
        btnSkip.setTypeface(getBBApplication().getRobotoBold());
        // Runs after viewSkip and btnSkip are looked up, since it hides or relabels them.
        setModeSpecificChange();


        // The key joins the schedule type and mode with an underscore; when it is absent there are
        // no saved schedules for this pair.
        if (!ActionContext.contains(scheduleType + "_" + currentModeId, this)) {
            // alFragment is still empty here, so this yields the mode's first-slot defaults and a
            // single slot.
            calculateNextSchedule();
            addTimeSlotView();
        } else {
            ArrayList<Schedule> scheduleList =
                ScheduleController.getInstance(this, getCallback()).getScheduleList(scheduleType, currentModeId);
            // Each stored schedule's times are copied into the fields before addTimeSlotView,
            // which builds the fragment from them, so the slots come back in stored order.
            for (Schedule schedule : scheduleList) {
                lastStartTime = schedule.getStartTimeInMin();
                lastEndTime = schedule.getEndTimeInMin();
                addTimeSlotView();
            }
        }
    }

    private void setModeSpecificChange() {
        TextView tvModeText = (TextView) findViewById(R.id.tv_mode_text);
        TextView tvModeAllow = (TextView) findViewById(R.id.tv_mode_allow);
        tvModeAllow.setTypeface(getBBApplication().getRobotoRegular());
        ImageView ivMode = (ImageView) findViewById(R.id.iv_mode);
        // Sleep hides both the skip area and the add-slot row, so the user can't skip Sleep or add
        // another slot on this screen.
        switch (currentModeId) {
            case Sleep:
                viewSkip.setVisibility(View.GONE);
                tvModeText.setText(getString(R.string.sleep_text));
                tvModeAllow.setText(getString(R.string.sleep_allow_mode_schedule));
                ivMode.setImageDrawable(getResources().getDrawable(R.drawable.sleep_mode_white));
                findViewById(R.id.ll_add_time_slot).setVisibility(View.GONE);
                break;
            case Away:
                btnSkip.setText(getString(R.string.never_away));
                tvModeText.setText(getString(R.string.away_text));
                tvModeAllow.setText(getString(R.string.away_allow_mode_schedule));
                ivMode.setImageDrawable(getResources().getDrawable(R.drawable.away_mode_white));
                break;
            case HotWater:
                btnSkip.setText(getString(R.string.never));
                tvModeText.setText(getString(R.string.hot_water_text));
                tvModeAllow.setText(getString(R.string.hot_water_allow_mode_schedule));
                ivMode.setImageDrawable(getResources().getDrawable(R.drawable.hot_water_white));
                break;
        }

        TextView tvDuringDays = (TextView) findViewById(R.id.tv_during_days);
        switch (scheduleType) {
            case WeekDay:
                tvDuringDays.setText(getString(R.string.weekday_heading));
                break;
            case WeekEnd:
                tvDuringDays.setText(getString(R.string.weekend_heading_1));
                break;
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ll_add_time_slot) {

            // Sleep does nothing even if the click arrives; Away and HotWater compute the next
            // default times from the slots already shown, then add the slot.
            switch (currentModeId) {
                case Sleep:
                    break;
                case Away:
                    calculateNextSchedule();
                    addTimeSlotView();
                    break;
                case HotWater:
                    calculateNextSchedule();
                    addTimeSlotView();
                    break;
            }

        } else if (v.getId() == R.id.btn_schedule_continue) {
            switch (currentModeId) {
                case Sleep:
                    // Sleep is checked only against the Away slots of the same schedule type.
                    ArrayList<Schedule> alOverlap =
                        ScheduleController.getInstance(this, getCallback()).getScheduleOverLapListBetweenSleepAndAwayMode(scheduleType, currentModeId, alFragment);
                    // Show Alert
                    if (alOverlap.size() > 0) {
                        showAlertForOverLap(alOverlap);
                    } else {
                        // No conflict: the stored Sleep list is saved again as it is and this
                        // screen opens again for Away with the same schedule type.
                        ArrayList<Schedule> scheduleList =
                            ScheduleController.getInstance(this, getCallback()).getScheduleList(scheduleType, currentModeId);
                        ScheduleController.getInstance(this, getCallback()).saveScheduleList(scheduleList, scheduleType,
                            currentModeId);
                        startActivity(new Intent(this, CreateScheduleActivity.class)
                            .putExtra("mode", ModeID.Away).putExtra("schedule_type", scheduleType));
                    }
                    break;
                case Away:
                    // Away first looks for overlaps among its own slots; only if there are none
                    // does it check against Sleep, so the alert shows whichever conflict was found
                    // first.
                    ArrayList<Schedule> alOverlapList =
                        ScheduleController.getInstance(this, getCallback()).getScheduleOverLapListFromSameMode(
                            scheduleType, currentModeId, alFragment);

                    // Show Alert
                    if (alOverlapList.size() == 0) {
                        alOverlapList = ScheduleController.getInstance(this, getCallback()).getScheduleOverLapListBetweenSleepAndAwayMode(scheduleType, currentModeId, alFragment);
                    }
                    if (alOverlapList.size() > 0) {
                        showAlertForOverLap(alOverlapList);
                    } else {
                        ArrayList<Schedule> scheduleList =
                            ScheduleController.getInstance(this, getCallback()).getScheduleList(scheduleType,
                                currentModeId);
                        // Saved only when slots exist, after prepareContiguousSchedule reworks the
                        // list; HotWater below does the same.
                        if (scheduleList != null && scheduleList.size() > 0) {
                            ArrayList<Schedule> list =
                                ScheduleController.getInstance(this, getCallback()).prepareContiguousSchedule(
                                    scheduleList);
                            ScheduleController.getInstance(this, getCallback()).saveScheduleList(list, scheduleType,
                                currentModeId);
                        }
                        // With no hot-water device the HotWater step is left out. With one, it is
                        // also left out when isHotWaterAllocatedInModes is true, after this type's
                        // HotWater schedules are removed; otherwise this screen opens again for
                        // HotWater.
                        if (!BBDevice.isDeviceAvailable(ServiceHeaderDTO.ServiceType.HotWater.getValue())) {
                            startActivity(new Intent(this, ScheduleConfirmActivity.class)
                                .putExtra("schedule_type", scheduleType));
                        } else {
                            if (ModeTarget.isHotWaterAllocatedInModes()) {
                                ScheduleController.getInstance(this, getCallback()).removeScheduleList(scheduleType,
                                    ModeID.HotWater);
                                startActivity(new Intent(this, ScheduleConfirmActivity.class)
                                    .putExtra("schedule_type", scheduleType));
                            } else {
                                startActivity(new Intent(this, CreateScheduleActivity.class)
                                    .putExtra("mode", ModeID.HotWater).putExtra("schedule_type", scheduleType));
                            }

                        }
                    }
                    break;
                case HotWater:
                    // HotWater is checked only against its own slots, and its continue leads
                    // straight to ScheduleConfirmActivity.
                    ArrayList<Schedule> hotWatalOverLapList =
                        ScheduleController.getInstance(this, getCallback()).getScheduleOverLapListFromSameMode(
                            scheduleType, currentModeId, alFragment);

                    // Show Alert
                    if (hotWatalOverLapList.size() > 0) {
                        showAlertForOverLap(hotWatalOverLapList);
                    } else {

                        ArrayList<Schedule> scheduleList =
                            ScheduleController.getInstance(this, getCallback()).getScheduleList(scheduleType,
                                currentModeId);
                        if (scheduleList != null && scheduleList.size() > 0) {
                            ArrayList<Schedule> list =
                                ScheduleController.getInstance(this, getCallback()).prepareContiguousSchedule(
                                    scheduleList);
                            ScheduleController.getInstance(this, getCallback()).saveScheduleList(list, scheduleType,
                                currentModeId);
                        }
                        startActivity(new Intent(this, ScheduleConfirmActivity.class)
                            .putExtra("schedule_type", scheduleType));
                    }
                    break;
            }

        } else if (v.getId() == R.id.view_skip) { // skip is press
            // Skip first drops the mode's stored schedules and moves on as continue would; Sleep
            // has no case because its skip area is hidden.
            switch (currentModeId) {
                case Away:
                    // Clears this type's Away schedules, then makes the same HotWater decision as
                    // continue.
                    ScheduleController.getInstance(this, getCallback()).removeScheduleList(scheduleType, currentModeId);
                    if (!BBDevice.isDeviceAvailable(ServiceHeaderDTO.ServiceType.HotWater.getValue())) {
                        startActivity(new Intent(this, ScheduleConfirmActivity.class)
                            .putExtra("schedule_type", scheduleType));
                    } else {
                        if (ModeTarget.isHotWaterAllocatedInModes()) {
                            ScheduleController.getInstance(this, getCallback()).removeScheduleList(scheduleType,
                                ModeID.HotWater);
                            startActivity(new Intent(this, ScheduleConfirmActivity.class)
                                .putExtra("schedule_type", scheduleType));
                        } else {
                            startActivity(new Intent(this, CreateScheduleActivity.class)
                                .putExtra("mode", ModeID.HotWater).putExtra("schedule_type", scheduleType));
                        }

                    }
                    break;
                case HotWater:
                    ScheduleController.getInstance(this, getCallback()).removeScheduleList(scheduleType, currentModeId);
                    startActivity(new Intent(this, ScheduleConfirmActivity.class)
                        .putExtra("schedule_type", scheduleType));
                    break;
            }
            // The slots are then cleared from this screen, whichever mode it shows.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            // The size is read once because each pass removes the head of the list; testing
            // alFragment.size() in the loop condition would stop early, removing only two of three
            // slots.
            int size = alFragment.size();
            for (int i = 0; i < size; i++) {
                fragmentTransaction.remove(alFragment.get(0));
                alFragment.remove(0);
            }
            // Tells onRestart to rebuild a default slot when the user comes back to this screen.
            isSkipped = true;

            fragmentTransaction.commit();

            // Restarts creation numbering to match the now empty alFragment.
            fragmentIndex = 0;
        }
    }

    private boolean isSkipped = false;

    /**
     * For Sleep, a yes/no alert asks whether Sleep should win over the conflicting Away slots;
     * either answer then opens the Away step. Other modes show an info alert naming two
     * overlapping slots.
     */
    private void showAlertForOverLap(ArrayList<Schedule> alOverlap) {
        switch (currentModeId) {
            case Sleep:
                showAlert(0, R.string.schedule_conflicting_with_away,
                    R.string.action_yes, R.string.action_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes: this type's Away schedules are dropped so the Sleep slots
                            // stand, then Sleep is saved.
                            ScheduleController.getInstance(CreateScheduleActivity.this, getCallback()).removeScheduleList(scheduleType, ModeID.Away);

                            ArrayList<Schedule> scheduleList =
                                ScheduleController.getInstance(CreateScheduleActivity.this, getCallback()).getScheduleList(scheduleType, currentModeId);
                            ScheduleController.getInstance(CreateScheduleActivity.this, getCallback()).saveScheduleList(scheduleList, scheduleType,
                                currentModeId);
                            startActivity(new Intent(CreateScheduleActivity.this, CreateScheduleActivity.class)
                                .putExtra("mode", ModeID.Away).putExtra("schedule_type", scheduleType));
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No: Away opens with its stored slots still in place and nothing is
                            // removed; Away's own continue checks against Sleep again.
                            startActivity(new Intent(CreateScheduleActivity.this, CreateScheduleActivity.class)
                                .putExtra("mode", ModeID.Away).putExtra("schedule_type", scheduleType));
                        }
                    }, 0, true);
                break;
            default:
                // Formats the start and end of the first two entries of alOverlap with
                // StringUtility into the conflict message.
                showInfoAlert(getString(R.string.schedule_conflicting, StringUtility.getFormattedTimeString(this, alOverlap.get(0).getStartTimeInMin()), StringUtility.getFormattedTimeString(this, alOverlap.get(0).getEndTimeInMin()), StringUtility.getFormattedTimeString(this, alOverlap.get(1).getStartTimeInMin()), StringUtility.getFormattedTimeString(this, alOverlap.get(1).getEndTimeInMin())), null);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Must follow an update of lastStartTime and lastEndTime; the new fragment joins the
     * ll_main_schedule container and the end of alFragment, so it lines up with the next stored
     * index.
     */
    private void addTimeSlotView() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // The post-increment gives each fragment its creation index. The fragment later passes it
        // back as indexOfCreate to removeSchedule (saveSchedule gets its place in alFragment).
        ScheduleFragment scheduleFragment = ScheduleFragment.getInstance(fragmentIndex++, lastStartTime, lastEndTime);
        fragmentTransaction.add(R.id.ll_main_schedule, scheduleFragment);
        fragmentTransaction.commitAllowingStateLoss();
        alFragment.add(scheduleFragment);
        setAddNextScheduleVisibility();
    }

    public void removeSchedule(ScheduleFragment scheduleFragment, int indexOfCreate) {
        // The stored list follows display order, so the slot's current position in alFragment
        // is the stored index to remove.
        int indexOfRemove = alFragment.indexOf(scheduleFragment);
        alFragment.remove(scheduleFragment);
        getSupportFragmentManager().beginTransaction().remove(scheduleFragment).commit();

        ScheduleController.getInstance(this, getCallback()).removeSchedule(indexOfRemove, scheduleType,
            currentModeId);
        setAddNextScheduleVisibility();
        // Keeps the counter in step with the slot count: with slots created as 0, 1 and 2 the
        // counter is 3, and after one removal the next slot is created with index 2.
        fragmentIndex--;
    }

    /**
     * Away and HotWater allow up to three slots for either schedule type; for Sleep nothing
     * changes, leaving the add row hidden by setModeSpecificChange.
     */
    private void setAddNextScheduleVisibility() {
        if (currentModeId == ModeID.Away) {
            if (scheduleType == ScheduleType.WeekDay) {
                addTimeSlotVisibility(3);
            } else {
                addTimeSlotVisibility(3);
            }
        } else if (currentModeId == ModeID.HotWater) {
            if (scheduleType == ScheduleType.WeekDay) {
                addTimeSlotVisibility(3);
            } else {
                addTimeSlotVisibility(3);
            }
        }
    }

    private void addTimeSlotVisibility(int size) {
        // Example: with three slots 3 < 3 fails and the row is hidden; removing one slot shows it
        // again.
        findViewById(R.id.ll_add_time_slot).setVisibility(alFragment.size() < size ? View.VISIBLE : View.GONE);
    }

    /**
     * Times are minutes since midnight. Away's second slot starts one hour after the last slot
     * ends and lasts an hour. Example: a last end of 1020 (17:00) gives 1080 to 1140. The values
     * are wrapped at 1440. HotWater's second slot is fixed at 18:00–19:00 on weekdays and
     * 19:00–20:00 otherwise.
     */
    public void calculateNextSchedule() {
        // An empty screen, on first open or after skip, takes the mode's defaults.
        if (alFragment.size() == 0) {
            calculateFirstSchedule();
        } else {
            if (currentModeId == ModeID.HotWater && alFragment.size() == 1) {
                if (scheduleType == ScheduleType.WeekDay) {
                    lastStartTime = 18 * 60;
                    lastEndTime = 19 * 60;
                } else {
                    lastStartTime = 19 * 60;
                    lastEndTime = 20 * 60;
                }
            } else {
                // Reached for any Away slot after the first and for HotWater's third slot, reading
                // the end of the last fragment in alFragment. Wrap example: an end of 1410 (23:30)
                // gives (1410 + 60) % 1440 = 30, and an end of 90.
                lastStartTime = (alFragment.get(alFragment.size() - 1).getEndTimeMin() + 60) % Constants.MINS_IN_A_DAY;
                lastEndTime = (lastStartTime + 60) % Constants.MINS_IN_A_DAY;
            }
        }
    }

    /**
     * Default first slot per mode and type, in minutes. Sleep's end is smaller than its start
     * because the slot runs past midnight, e.g. weekday 1320 (22:00) to 360 (06:00); Away weekday
     * is 480 to 1020 and HotWater weekday is 360 to 420.
     */
    private void calculateFirstSchedule() {
        switch (currentModeId) {
            case Sleep:
                if (scheduleType == ScheduleType.WeekDay) {
                    lastStartTime = 22 * 60;
                    lastEndTime = 6 * 60;
                } else {
                    lastStartTime = 23 * 60;
                    lastEndTime = 7 * 60;
                }
                break;
            case Away:
                if (scheduleType == ScheduleType.WeekDay) {
                    lastStartTime = 8 * 60;
                    lastEndTime = 17 * 60;
                } else {
                    lastStartTime = 7 * 60;
                    lastEndTime = 23 * 60;
                }
                break;
            case HotWater:
                if (scheduleType == ScheduleType.WeekDay) {
                    lastStartTime = 6 * 60;
                    lastEndTime = 7 * 60;
                } else {
                    lastStartTime = 7 * 60;
                    lastEndTime = 8 * 60;
                }
                break;
        }
    }

    /**
     * Stamps the type and mode on the schedule before it is stored at its slot's place in the list.
     */
    public void saveSchedule(Schedule schedule, int indexOfCreate) {
        schedule.setScheduleType(scheduleType);
        schedule.setModeID(currentModeId);
        ScheduleController.getInstance(this, getCallback()).saveSchedule(indexOfCreate, scheduleType, currentModeId,
            schedule);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only a screen cleared by skip is refilled; since alFragment is empty then,
        // calculateNextSchedule picks the first-slot defaults. A normal restart keeps its slots as
        // they are.
        if (isSkipped) {
            isSkipped = false;
            calculateNextSchedule();
            addTimeSlotView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {

    }
}
