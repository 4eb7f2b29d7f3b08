/*
 * Wraps a DatePickerDialog that opens on a date parsed from text and reports the pick as a string
 * formatted with the same DateFormat, plus the raw year, zero-based month and day. Call create
 * before show; create dismisses and drops any earlier dialog, so only one is held at a time. Text
 * that fails to parse opens the picker on the current date.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.picture;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class JYOcrDateDialog {

	private Activity act = null;
	private DateFormat df = null;
	private DatePickDialog dialog = null;

	public JYOcrDateDialog(Activity act) {
		this.act = act;
		// Default pattern yyyy-MM-dd, the same one JYOcrDialog uses to validate a register date.
		df = getDateFormat("yyyy-MM-dd");
	}

	public JYOcrDateDialog(Activity act, String formatString) {
		this.act = act;
		df = getDateFormat(formatString);
	}

	public JYOcrDateDialog(Activity act, DateFormat df) {
		this.act = act;
		this.df = df;
	}
	
	public static DateFormat getDateFormat(String formatString){
		return new SimpleDateFormat(formatString);
	}

	public JYOcrDateDialog create(String text, final OnDateSelect onSelect) {
		dismiss();
		Calendar cal = toCalendar(text);
		dialog = new DatePickDialog(act, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based as in Calendar and is passed on unchanged; the string
				// gets the formatted date.
				if(onSelect!=null) onSelect.onSelect(getDateString(year, monthOfYear, dayOfMonth), year, monthOfYear, dayOfMonth);
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		return this;
	}

	private String getDateString(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// clear drops the time fields, so the formatted string depends only on year, month and
		// day.
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		return df.format(cal.getTime());
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	public void dismiss() {
		if (dialog != null)
			dialog.dismiss();
		dialog = null;
	}

	private Calendar toCalendar(String text) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		try {
			// Null text or text the format cannot parse lands in the catch, which opens the picker
			// on today.
			cal.setTime(df.parse(text));
		} catch (Exception e) {
			cal.setTime(new Date(System.currentTimeMillis()));
		}
		return cal;
	}

	private class DatePickDialog extends DatePickerDialog {

		public DatePickDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		/**
		 * The empty body replaces DatePickerDialog's own onStop, so nothing from the superclass
		 * runs when the dialog stops.
		 */
		@Override
		protected void onStop() {
		}

	}

	/**
	 * month is zero-based, matching Calendar.MONTH.
	 */
	public interface OnDateSelect {
		public void onSelect(String date, int year, int month, int day);
	}

}
