/*
 * Applies a date chosen in a date picker to the start or the end of the owner's search range. The
 * target view decides which end changes. The changed end is clamped to today, and the other end is
 * moved when needed so that start does not lie after end. If a date really changes while
 * updatingDates is false, lastSearchId is cleared and the search is flagged as changed. The date
 * buttons are refreshed at the end.
 */
package com.dorrezo.hermes.ui.mail;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.dorrezo.hermes.R;

import java.util.Date;

class DateSetListener implements DatePickerDialog.OnDateSetListener
{
    final AttachmentInfo owner;
    
    /**
     * Holds the view that opened the picker; comparing it with the start_date button selects which
     * end of the range is edited.
     */
    View target;

    public DateSetListener(AttachmentInfo owner, View target)
    {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        Date today = new Date();

        Button startDateButton = (Button) owner.rootView.findViewById(R.id.start_date);

        // Any target other than the start_date button is treated as the end date.
        if (target == startDateButton)
        {
            if (!owner.updatingDates)
            {
                // Date.getYear counts from 1900, so a picked year Y is compared as Y - 1900.
                // DatePicker months and Date months are both 0-based, so month is compared as
                // given.
                if ((owner.startDate.getYear() != (year - 1900)) || (owner.startDate.getMonth() != month)
                        || (owner.startDate.getDate() != day))
                {
                    owner.lastSearchId = -1;
                    owner.setSearchChanged(true);
                }
            }
            // The day is set to 1 first so that changing the year and month cannot roll over. For
            // example, on the 31st, moving to a 30-day month would push the date into the
            // following month before the real day is set.
            owner.startDate.setDate(1);
            owner.startDate.setYear(year - 1900);
            owner.startDate.setMonth(month);
            owner.startDate.setDate(day);

            // A start after today is pulled back to today, and the end is also set to today,
            // leaving a one-day range.
            if (owner.startDate.after(today))
            {
                owner.startDate.setDate(1);
                owner.startDate.setYear(today.getYear());
                owner.startDate.setMonth(today.getMonth());
                owner.startDate.setDate(today.getDate());
                owner.endDate.setDate(1);
                owner.endDate.setYear(today.getYear());
                owner.endDate.setMonth(today.getMonth());
                owner.endDate.setDate(today.getDate());
            }
            else if (owner.startDate.after(owner.endDate))
            {
                // A start later than the end moves the end up to the start's day, so the range
                // stays ordered.
                owner.endDate.setDate(1);
                owner.endDate.setYear(owner.startDate.getYear());
                owner.endDate.setMonth(owner.startDate.getMonth());
                owner.endDate.setDate(owner.startDate.getDate());
            }
        }
        else
        {
            // Same change check as for the start date, applied to the end date.
            if (!owner.updatingDates)
            {
                if ((owner.endDate.getYear() != (year - 1900))
                        || (owner.endDate.getMonth() != month) || (owner.endDate.getDate() != day))
                {
                    owner.lastSearchId = -1;
                    owner.setSearchChanged(true);
                }
            }
            
            owner.endDate.setDate(1);
            owner.endDate.setYear(year - 1900);
            owner.endDate.setMonth(month);
            owner.endDate.setDate(day);
            
            // An end after today is clamped to today; this branch does not check the start.
            if (owner.endDate.after(today))
            {
                owner.endDate.setDate(1);
                owner.endDate.setYear(today.getYear());
                owner.endDate.setMonth(today.getMonth());
                owner.endDate.setDate(today.getDate());
            }
            else if (owner.endDate.before(owner.startDate))
            {
                // An end earlier than the start moves the start back to the end's day.
                owner.startDate.setDate(1);
                owner.startDate.setYear(owner.endDate.getYear());
                owner.startDate.setMonth(owner.endDate.getMonth());
                owner.startDate.setDate(owner.endDate.getDate());
            }
        }
        // The buttons are refreshed after every adjustment, so they show the clamped values rather
        // than the values that were picked.
        owner.updateDateButtons();
    }
}
