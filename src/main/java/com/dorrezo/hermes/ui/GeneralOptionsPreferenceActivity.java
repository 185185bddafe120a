package com.dorrezo.hermes.ui;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockPreferenceActivity;

/**
 * General options: the category switches per kind and the colours of the message view. The
 * colours are kept as int preferences (webview_background_color, webview_text_color), which
 * the list entries write.
 */
public class GeneralOptionsPreferenceActivity extends LockPreferenceActivity
        implements Preference.OnPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.general_options);
        bindColor("webview_background_color_choice", "webview_background_color", -1);
        bindColor("webview_text_color_choice", "webview_text_color", -16777216);
    }

    private void bindColor(String choiceKey, String key, int defaultColor) {
        ListPreference choice = (ListPreference) findPreference(choiceKey);
        int color = PreferenceManager.getDefaultSharedPreferences(this).getInt(key, defaultColor);
        choice.setValue(String.valueOf(color));
        choice.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = "webview_background_color_choice".equals(preference.getKey())
                ? "webview_background_color" : "webview_text_color";
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt(key, Integer.parseInt((String) newValue)).commit();
        return true;
    }
}
