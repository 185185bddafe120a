/*
 * A preference category drawn with its own layout, whose scanning text view is set visible or
 * invisible from the scanning field each time the row is bound.
 */
package com.dorrezo.hermes.smime;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;

import com.dorrezo.hermes.R;

/**
 * A preference category that may display a progress indicator alongside its title.
 */
public class ProgressCategory extends PreferenceCategory {
    private boolean scanning = false;

    public ProgressCategory(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutResource(R.layout.preference_progress_category);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        // INVISIBLE rather than GONE keeps the text's space reserved, so the title stays put when
        // the indicator toggles.
        view.findViewById(R.id.scanning_text).setVisibility(
                scanning ? View.VISIBLE : View.INVISIBLE);
    }
}
