/*
 * Opens a date picker seeded with the current date for the out-of-office screen. The picked value
 * is reported through a DatePickerSetListener bound to the tapped view.
 */
package com.dorrezo.hermes.ui.mail;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Date;

class OutOfOfficeDateClickListener implements View.OnClickListener {
	
	final OutOfOfficeActivity activity;
	private Date date;

    public OutOfOfficeDateClickListener(OutOfOfficeActivity activity, Date date) {
    	this.activity = activity;
        this.date = date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Date.getYear counts from 1900, so 1900 is added back; getMonth is zero-based, as
     * DatePickerDialog expects. date must be non-null by this point.
     */
    public void onClick(View v) {
        new DatePickerDialog(this.activity, new DatePickerSetListener(
        		this.activity, v), date.getYear() + 1900,
                this.date.getMonth(), this.date.getDate()).show();
    }
}
