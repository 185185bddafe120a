package com.dorrezo.hermes.ui.mail;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Date;

class DatePickerClickListener implements View.OnClickListener {
	
	final AttachmentInfo host;

	private Date date;
	
	private DatePickerDialog dialog;

	/**
	 * Constructor
	 * @param host The view that owns this listener
	 * @param date The date the picker starts with
	 */
	public DatePickerClickListener(AttachmentInfo host, Date date) {
		this.host = host;
		this.date = date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * The year is offset by 1900 and the month is 0-based, as DatePickerDialog expects. Each click
	 * builds a new dialog and replaces the stored one. date must be non-null.
	 */
	public void onClick(View view) {
		dialog = new DatePickerDialog(
				host.context, new DateSetListener(host, view), date.getYear() + 1900,
				date.getMonth(), date.getDate());
		dialog.show();
	}
}
