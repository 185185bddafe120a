/*
 * Shows or hides the interval title and spinner when the polling spinner changes, but only while
 * the profile spinner is at position 3.
 */
package com.dorrezo.hermes.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorrezo.hermes.R;

class TitleVisibilityListener implements AdapterView.OnItemSelectedListener {

    final GeneralSettings settings;

    TitleVisibilityListener(GeneralSettings settings) {
        this.settings = settings;
    }

    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        TextView title = (TextView) settings.findViewById(R.id.interval_title);
        if (settings.profileSpinner
                .getSelectedItemPosition() == 3) {
            // Position 0 hides the interval and 1 shows it. Any other position changes nothing,
            // and outside profile position 3 the listener does nothing at all.
            switch (position) {
                case 0:
                    title.setVisibility(View.GONE);
                    settings.intervalSpinner.setVisibility(View.GONE);
                    break;

                case 1:
                    title.setVisibility(View.VISIBLE);
                    settings.intervalSpinner.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    public void onNothingSelected(AdapterView parent) {
    }
}
