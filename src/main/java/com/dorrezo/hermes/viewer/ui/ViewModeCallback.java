package com.dorrezo.hermes.viewer.ui;

/**
 * Told when the body view's full-screen control is pressed.
 */
public interface ViewModeCallback {
    void onModeChanged(int mode);
}
