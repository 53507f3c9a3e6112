package com.lanlato;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * A TimePickerDialog that keeps the chosen time at or after the time given to setMin.
 */
public class RangeTimePickerDialog extends TimePickerDialog {
	private int minHour = 0;
	private int minMinute = 0;
	private int currentHour;
	private int currentMinute;

	public RangeTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay,
			int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
		currentHour = hourOfDay;
		currentMinute = minute;
	}

	public void setMin(int hour, int minute) {
		minHour = hour;
		minMinute = minute;
		onTimeChanged(null, currentHour, currentMinute);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// A time before the minimum puts the picker back to the minimum.
		if (hourOfDay * 60 + minute < minHour * 60 + minMinute) {
			updateTime(minHour, minMinute);
		} else {
			currentHour = hourOfDay;
			currentMinute = minute;
		}
	}
}
