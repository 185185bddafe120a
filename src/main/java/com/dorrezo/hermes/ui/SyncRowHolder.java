package com.dorrezo.hermes.ui;

import android.widget.Button;
import android.widget.ImageButton;

/**
 * Views of one row of the day's time ranges and the range it shows.
 */
class SyncRowHolder {

    final SyncProfileAdapter adapter;

    Button startButton;
    Button endButton;
    ImageButton deleteButton;
    SyncTimeRange range;

    SyncRowHolder(SyncProfileAdapter adapter) {
        this.adapter = adapter;
    }
}
