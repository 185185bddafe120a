package com.dorrezo.hermes.ui;

import android.view.View;

/**
 * A section header is not a suggestion: its clicks are taken here so they select nothing.
 */
class HeaderClickListener implements View.OnClickListener {

    final RecipientDropdownAdapter adapter;

    HeaderClickListener(RecipientDropdownAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
    }
}
