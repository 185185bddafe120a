package com.dorrezo.hermes.ui.calendar;

import android.view.View;
import android.widget.AdapterView;

/**
 * Follows the calendar spinner of the editor: meetings can only be made in the default calendar
 * (position 0), so the attendee section shows only while it is selected.
 */
class CalendarOptions implements AdapterView.OnItemSelectedListener {
    final EditEvent editor;

    CalendarOptions(EditEvent editor) {
        this.editor = editor;
    }

    void onDefaultSelected() {
        editor.attendeeComposer.show();
    }

    void onNonDefaultSelected() {
        editor.attendeeComposer.hide();
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        if (position == 0) {
            onDefaultSelected();
        } else {
            onNonDefaultSelected();
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
