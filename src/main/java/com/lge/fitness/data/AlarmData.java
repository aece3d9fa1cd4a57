/*
 * Holds one alarm's hour, minute, packed enabled/day int and snooze value, and turns them into a
 * localized title made of a 12-hour time, an AM/PM word and the repeat days. The packed int
 * follows the Constants.FITNESSBAND_ALARM_* layout: 0x80 marks the alarm on and the other bits
 * pick days. getAlarmTitle reads its words from Android string resources, so it needs a Context.
 */
package com.lge.fitness.data;

import android.content.Context;

import com.lge.fitness.R;
import com.lge.fitness.util.LLog;

import java.io.Serializable;

public class AlarmData implements Serializable {

	private int mId;
    private int mHour;
    private int mAmPm;
    private int mMin;
    private int mEnabled; 
    private int mSnooze;
    
    private boolean mVisible;

    public AlarmData() {
    	mId = 0;
    	mHour = 0;
    	mAmPm = 0;
    	mMin = 0;
    	mEnabled = 0;
    	mSnooze = 0;
    	mVisible = false;
    }
    
    public AlarmData(int hour, int min, int enabled, int snooze) {
    	mHour = hour;
    	mMin = min;
    	mEnabled = enabled;
    	mSnooze = snooze;
    }
    
    public int getRowId() { return mId; }
    public void setRowId(int id) {mId = id;}
    
    public int getHour() {return mHour;};
    public void setHour(int hour) {mHour =hour;}
    
    public int getMin() {return mMin;};
    public void setMin(int min) {mMin = min;}
    
    /**
     * Looks only at bit 0x80, so 0xC4 is enabled and 0x44 is not.
     */
    public boolean isEnabled() { return (mEnabled & 0x80) > 0;};
    public int getEnabled() {return mEnabled;}
    public void setEnabled(int enabled) {mEnabled = enabled;}
    
    public int getSnooze() {return mSnooze;}
    public void setSnooze(int snooze) {mSnooze = snooze;}
    
    /**
     * %2d pads with spaces, not zeros, so 7:05 gives " 7: 5".
     */
    public String getTimeString() {
    	return String.format("%2d:%2d", mHour, mMin);
    }
    
    public String getAlarmTitle(Context context) {
		String strAmPm;
		String strHour;
		String strMin = Integer.toString(mMin);
		
		StringBuilder str = new StringBuilder();
		// -2 means no day has been written yet, -1 means the last written day closed its run, and
		// 0 or more is the index of an open run's first day.
		int startpoint = -2;
		int dayweeks = 7;
		String[] days = new String[dayweeks];
        days[0] = context.getResources().getString(R.string.more_alarm_day_repeat_sun);
        days[1] = context.getResources().getString(R.string.more_alarm_day_repeat_mon);
        days[2] = context.getResources().getString(R.string.more_alarm_day_repeat_tue);
        days[3] = context.getResources().getString(R.string.more_alarm_day_repeat_wed);
        days[4] = context.getResources().getString(R.string.more_alarm_day_repeat_thu);
        days[5] = context.getResources().getString(R.string.more_alarm_day_repeat_fri);
        days[6] = context.getResources().getString(R.string.more_alarm_day_repeat_sat);

		// day flags in Sunday..Saturday order
		int[] boolarr = new int[dayweeks];
		boolarr[0] = mEnabled & 0x01;
		boolarr[1] = mEnabled & 0x40;
		boolarr[2] = mEnabled & 0x20;
		boolarr[3] = mEnabled & 0x10;
		boolarr[4] = mEnabled & 0x08;
		boolarr[5] = mEnabled & 0x04;
		boolarr[6] = mEnabled & 0x02;
		
		// Converts 24-hour to 12-hour time: 13 to 23 lose 12 and get PM, 12 stays and gets PM, 0
		// becomes 12 AM, and 1 to 11 stay AM. For example, 19:05 becomes 07:05 PM after padding.
		if(mHour > 12) {
			strHour = String.valueOf(mHour - 12);
			strAmPm = context.getResources().getString(R.string.more_alarm_time_pm);
		} else if (mHour == 12) {
			strHour = String.valueOf(mHour);
			strAmPm = context.getResources().getString(R.string.more_alarm_time_pm);
		} else if (mHour == 0) {
			strHour = String.valueOf(12);
			strAmPm = context.getResources().getString(R.string.more_alarm_time_am);
		} else {
			strHour = String.valueOf(mHour);
			strAmPm = context.getResources().getString(R.string.more_alarm_time_am);			
		}

		int newHour = Integer.valueOf(strHour);
		int newMinter = Integer.valueOf(strMin);

		if (newHour < 10) {
			strHour = "0"+strHour;	
		}
		if (newMinter < 10) {
			strMin = "0"+strMin;
		}	

		str.append(strHour).append(":").append(strMin).append(" ").append(strAmPm).append(" ");
		// consecutive days are joined with "~", separate runs with ","
		for(int i=0; i<boolarr.length; i++) {
			// Saturday has no next day to look at, so it either closes an open run with "~" or is
			// written alone.
			if (i == boolarr.length-1) {
				if(boolarr[i] != 0) {
					if(startpoint > -1) {
						str.append("~");
					}
					str.append(days[i]);
				}
				continue;
			}

			if(boolarr[i] != 0) {
				if(startpoint < 0) {
					// A set day followed by another set day opens a run, and the days inside it
					// are skipped, so Monday to Friday prints as Mon~Fri.
					if(boolarr[i+1] == 0) {
						startpoint = -1;
						str.append(days[i]);	
					} else {
						startpoint = i;
						str.append(days[i]);
					}
				} else {
					if(boolarr[i+1] == 0) {
						str.append("~").append(days[i]);
						startpoint = -1;
					} else {
						continue;
					}
				}
			} else {
				// A comma goes in only after a day has been written (startpoint -1, not the
				// initial -2) and only just before the next set day. Sunday and Tuesday therefore
				// give Sun,Tue with no leading comma. The loop does not wrap, so Saturday and
				// Sunday print as Sun,Sat.
				if(i != 0) {
					if (startpoint == -1) {
						if(boolarr[i+1] == 0) {
							continue;
						} else{
							str.append(",");
						}
					}
				}
			}
		}

		// With no day bits set, the title ends with the AM/PM word and a trailing space.
		return str.toString();
    }
    
    public void print() {
		LLog.e("AlarmData", "mHour : " + mHour);
		LLog.e("AlarmData", "mMin : " + mMin);
		LLog.e("AlarmData", "mEnabled : " + mEnabled);
		LLog.e("AlarmData", "mSnooze : " + mSnooze);
    }
}
