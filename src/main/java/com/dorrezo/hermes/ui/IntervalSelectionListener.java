/*
 * Reacts to profile spinner selection in GeneralSettings by showing or hiding the polling spinner,
 * the interval title and spinner, and the subject, description and push-polling views. Positions 0
 * and 1 hide everything, and 2 shows only the interval, and only when a sync schedule applies.
 * Position 3 shows the custom settings, while other positions hide the extra views but leave the
 * interval title and spinner as they were. The profile description and roaming state are refreshed
 * before any of this.
 */
package com.dorrezo.hermes.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.SyncScheduleChecker;

class IntervalSelectionListener implements AdapterView.OnItemSelectedListener {

    final GeneralSettings settings;

    IntervalSelectionListener(GeneralSettings settings) {
        this.settings = settings;
    }

    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        settings.showProfileDescription();
        settings.updateRoamingEnabled();
        TextView title = (TextView) settings.findViewById(R.id.interval_title);
        switch (position) {
            // Positions 0 and 1 share the same handling: every optional view, including the
            // interval title, is hidden.
            case 0:
                // fall through
            case 1:
                title.setVisibility(View.GONE);
                settings.pollingSpinner.setVisibility(View.GONE);
                settings.intervalSpinner.setVisibility(View.GONE);
                settings.subjectView.setVisibility(View.GONE);
                settings.descriptionView.setVisibility(View.GONE);
                settings.pushPollingView.setVisibility(View.GONE);
                break;
            case 2:
                settings.pollingSpinner.setVisibility(View.GONE);
                // the interval is only shown when a sync schedule applies
                if (SyncScheduleChecker.hasScheduledSync(settings, settings
                        .getItemId(position))) {
                    title.setVisibility(View.VISIBLE);
                    settings.intervalSpinner.setVisibility(View.VISIBLE);
                } else {
                    title.setVisibility(View.GONE);
                    settings.intervalSpinner.setVisibility(View.GONE);
                }
                settings.subjectView.setVisibility(View.GONE);
                settings.descriptionView.setVisibility(View.GONE);
                settings.pushPollingView.setVisibility(View.GONE);
                break;
            case 3:
                settings.pollingSpinner.setVisibility(View.VISIBLE);
                // Custom mode 1 selects polling entry 1 and shows the interval, the same pairing
                // TitleVisibilityListener applies when the polling spinner changes while position
                // 3 is selected; any other mode selects entry 0 and hides the interval.
                if (settings.getCustomOtherMode() == 1) {
                    settings.pollingSpinner.setSelection(1);
                    title.setVisibility(View.VISIBLE);
                    settings.intervalSpinner.setVisibility(View.VISIBLE);
                } else {
                    settings.pollingSpinner.setSelection(0);
                    title.setVisibility(View.GONE);
                    settings.intervalSpinner.setVisibility(View.GONE);
                }
                settings.updateAllDays();
                settings.subjectView.setVisibility(View.VISIBLE);
                settings.descriptionView.setVisibility(View.VISIBLE);
                settings.pushPollingView.setVisibility(View.VISIBLE);
                break;
            // Other positions leave the interval title and interval spinner untouched.
            default:
                settings.pollingSpinner.setVisibility(View.GONE);
                settings.subjectView.setVisibility(View.GONE);
                settings.descriptionView.setVisibility(View.GONE);
                settings.pushPollingView.setVisibility(View.GONE);
        }
    }

    public void onNothingSelected(AdapterView parent) {
    }
}
