package com.lanlato;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * A DatePickerDialog whose last three arguments give the earliest date that can be picked
 * (month from 0); 0,0,0 gives no lower bound.
 */
public class CustomDatePickerDialog extends DatePickerDialog {

	public CustomDatePickerDialog(Context context, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth, int minYear, int minMonth, int minDay) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		if (minYear != 0 || minMonth != 0 || minDay != 0) {
			Calendar min = Calendar.getInstance();
			min.clear();
			min.set(minYear, minMonth, minDay);
			getDatePicker().setMinDate(min.getTimeInMillis());
		}
	}
}
