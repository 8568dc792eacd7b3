package com.garvira.beanbag.app.Calender.View;

import android.graphics.Color;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.BBColors;
import com.garvira.beanbag.app.Core.Model.Mode;
import com.garvira.beanbag.app.Core.Model.Schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A class to hold information about an event.
 */
public class WeekViewEvent {

    private long mId;
    private String mName;
    private String mLocation;
    private Calendar mStartTime;
    private Calendar mEndTime;
    private int mColor;
    /**
     * 0 means no icon; updateDataFromSchedule sets 0 whenever no badge applies.
     */
    private int mIconId = 0;
    private int mIconColor;
    private boolean mAllDay;
    
    private Schedule schedule;
    /**
     * Copied unchanged into every piece built by splitWeekViewEvents; there is no setter.
     */
    private int level;

    /**
     * Initializes the event for showing in the week view.
     * @param mId The id of the event.
     * @param mName Name of the event.
     * @param mStartYear Year when the event starts.
     * @param mStartMonth Month when the event starts.
     * @param mStartDay Day when the event starts.
     * @param mStartHour Hour (in 24-hour format) when the event starts.
     * @param mStartMinute Minute when the event starts.
     * @param mEndYear Year when the event ends.
     * @param mEndMonth Month when the event ends.
     * @param mEndDay Day when the event ends.
     * @param mEndHour Hour (in 24-hour format) when the event ends.
     * @param mEndMinute Minute when the event ends.
     */
    public WeekViewEvent(long mId, String mName, int mStartYear, int mStartMonth, int mStartDay, int mStartHour, int mStartMinute, int mEndYear, int mEndMonth, int mEndDay, int mEndHour, int mEndMinute) {
        this.mId = mId;
        // Fields not set below (seconds, milliseconds) keep the values of the moment this
        // constructor runs.
        this.mStartTime = Calendar.getInstance();
        this.mStartTime.set(Calendar.YEAR, mStartYear);
        // The month argument is 1-based but Calendar.MONTH is 0-based, so 3 becomes Calendar.MARCH
        // (2).
        this.mStartTime.set(Calendar.MONTH, mStartMonth - 1);
        this.mStartTime.set(Calendar.DAY_OF_MONTH, mStartDay);
        this.mStartTime.set(Calendar.HOUR_OF_DAY, mStartHour);
        this.mStartTime.set(Calendar.MINUTE, mStartMinute);
        this.mEndTime = Calendar.getInstance();
        this.mEndTime.set(Calendar.YEAR, mEndYear);
        this.mEndTime.set(Calendar.MONTH, mEndMonth - 1);
        this.mEndTime.set(Calendar.DAY_OF_MONTH, mEndDay);
        this.mEndTime.set(Calendar.HOUR_OF_DAY, mEndHour);
        this.mEndTime.set(Calendar.MINUTE, mEndMinute);
        this.mName = mName;
    }
    
    public WeekViewEvent(){
    }
    
    /**
     * Initializes the event for showing in the week view.
     * 
     * @param schedule
     *            The schedule object
     * @param id
     *            The id of the event.
     * @param name
     *            Name of the event.
     * @param location
     *            Location of the event.
     * @param startTime
     *            Calendar object with year, month, day, hour and minute
     *            information.
     * @param endTime
     *            Calendar object with year, month, day, hour and minute
     *            information.
     * @param isAllDay
     *            Should the event displayed as all-day event?
     * @param iconId
     *            Icon to be displayed on the week view
     * @param iconColor
     *            Color of the icon
     * @param level
     *            Level of the event
     */
    public WeekViewEvent(Schedule schedule, long id, String name, String location,
		    Calendar startTime, Calendar endTime, boolean isAllDay, int iconId,
		    int iconColor, int level) {
		this.mId = id;
		this.mName = name;
		this.mLocation = location;
		// Keeps the caller's Calendar objects, not copies, so later changes to them move this
		// event.
		this.mStartTime = startTime;
		this.mEndTime = endTime;
		this.mAllDay = isAllDay;
		this.mIconId = iconId;
		this.mIconColor = iconColor;
		this.schedule = schedule;
		this.level = level;
	}
    
    public WeekViewEvent(Schedule schedule, long id, String name, String location,
    		Calendar startTime, Calendar endTime, int iconId, int iconColor, int level) {
        this(schedule, id, name, location, startTime, endTime, false, iconId, iconColor, level);
    }
    
    public WeekViewEvent(Schedule schedule, long id, String name,
		    Calendar startTime, Calendar endTime, int iconId, int iconColor2, int level) {
        // The schedule must be non-null, because updateDataFromSchedule reads it immediately.
        this(schedule, id, name, null, startTime, endTime, iconId, iconColor2, level);
        // Runs after the delegated constructor, so it replaces the name, color and icon id that
        // were passed in.
        updateDataFromSchedule();
    }
    
    public Calendar getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Calendar startTime) {
        this.mStartTime = startTime;
    }

    public Calendar getEndTime() {
        return mEndTime;
    }

    public void setEndTime(Calendar endTime) {
        this.mEndTime = endTime;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public boolean isAllDay() {
        return mAllDay;
    }

    public void setAllDay(boolean isAllDay) {
        this.mAllDay = isAllDay;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }
    
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		WeekViewEvent event = (WeekViewEvent) o;

		// Equality uses only the id. Pieces from splitWeekViewEvents keep the id, so they equal
		// each other and the original.
		return !(mId != event.mId);

	}

	@Override
	public int hashCode() {
		// Folds the high and low 32 bits of the id, which keeps this consistent with equals.
		return (int) (mId ^ (mId >>> 32));
	}
	
	/**
	 * Processes End time to determine whether to draw separate events with respect
	 * to weekdays
	 * @return List of WeekViewEvents
	 */
	public List<WeekViewEvent> splitWeekViewEvents() {
		List<WeekViewEvent> splittedWeekViewEvents = new ArrayList<WeekViewEvent>();
		// Check whether the event starts and ends on the same day.
		Calendar endTime = (Calendar) getEndTime().clone();
		// Treats the end as exclusive. For example, 22:00 to 00:00 the next day counts as one day
		// and is not split.
		endTime.add(Calendar.MILLISECOND, -1);
		if (!WeekViewUtil.isSameDay(getStartTime(), endTime)) {
			// The first day.
			Calendar endTime1 = (Calendar) getStartTime().clone();
			endTime1.set(Calendar.HOUR_OF_DAY, 23);
			endTime1.set(Calendar.MINUTE, 59);
			// The first piece shares this event's start Calendar object and ends at 23:59 on the
			// start day.
			WeekViewEvent weekViewEvent1 = new WeekViewEvent(schedule, getId(), getName(), getLocation(), getStartTime(), endTime1, isAllDay(), mIconId, mIconColor, level);
			weekViewEvent1.setColor(getColor());
			splittedWeekViewEvents.add(weekViewEvent1);

			// The days in between the first and last day.
			Calendar minDate = (Calendar) getStartTime().clone();
			minDate.add(Calendar.DATE, 1);
			// Each middle piece covers a full day, from 00:00 to 23:59.
			while (!WeekViewUtil.isSameDay(minDate, endTime)) {
				Calendar startTime2 = (Calendar) minDate.clone();
				startTime2.set(Calendar.HOUR_OF_DAY, 0);
				startTime2.set(Calendar.MINUTE, 0);
				Calendar endTime2 = (Calendar) minDate.clone();
				endTime2.set(Calendar.HOUR_OF_DAY, 23);
				endTime2.set(Calendar.MINUTE, 59);
				WeekViewEvent weekViewEvent2 = new WeekViewEvent(schedule, getId(), getName(), null, startTime2, endTime2, isAllDay(), mIconId, mIconColor, level);//setting null for location
				weekViewEvent2.setColor(getColor());
				splittedWeekViewEvents.add(weekViewEvent2);
				minDate.add(Calendar.DATE, 1);
			}

			// The last day.
			Calendar startTime3 = (Calendar) getEndTime().clone();
			startTime3.set(Calendar.HOUR_OF_DAY, 0);
			startTime3.set(Calendar.MINUTE, 0);
			if (!WeekViewUtil.isSameDay(startTime3, endTime)) startTime3.add(Calendar.DATE, -1);
			Calendar endTime3 = (Calendar) getEndTime().clone();
			WeekViewEvent weekViewEvent3 = new WeekViewEvent(schedule, getId(), getName(), getLocation(), startTime3, endTime3, isAllDay(), mIconId, mIconColor, level);
			weekViewEvent3.setColor(getColor());
			splittedWeekViewEvents.add(weekViewEvent3);
		} else {
			// Returns this same instance, not a copy, so callers that change the piece also change
			// the event.
			splittedWeekViewEvents.add(this);
		}
		return splittedWeekViewEvents;
	}

	public int getIconId() {
		return mIconId;
	}
	
	public void setIconId(int iconId) {
		this.mIconId = iconId;
	}
	
	public int getIconColor() {
		return mIconColor;
	}

	public void setIconColor(int iconColor) {
		this.mIconColor = iconColor;
	}

	public Schedule getSchedule() {
		return schedule;
	}

	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	public int getLevel() {
		return level;
	}
	
	private void updateDataFromSchedule() {
		Mode mode = schedule.getMode();
		if (mode != null) {
			setName(schedule.getScheduleName());
			// Color.parseColor throws IllegalArgumentException if modeColor cannot be parsed.
			setColor(Color.parseColor(mode.modeColor));
			// Any setting other than Comfort or Economy gets no badge. A null setting throws
			// NullPointerException in the switch.
			switch (schedule.getModeSetting()) {
			case Comfort:
				setIconId(R.drawable.comfort_badge);
				break;
			case Economy:
				setIconId(R.drawable.economy_badge);
				break;
			default:
				setIconId(0);
				break;
			}
		} else {
			// Without a mode, the name from the constructor is kept and only the color and icon
			// are reset.
			setColor(Color.parseColor(BBColors.Orange.getColorValue()));
			setIconId(0);
		}
	}
}
