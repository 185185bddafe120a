/*
 * Callback for a picker: a chosen date-time string, a cancel, or a dismiss.
 */
package com.dorrezo.hermes.ui.common;

public interface SelectionCallback {
    void onSelect(String datetime);
    void onCancel();
    void onDismiss();
}
