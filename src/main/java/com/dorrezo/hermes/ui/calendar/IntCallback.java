/*
 * Single-method callback that hands an int index to onIndexChanged.
 */
package com.dorrezo.hermes.ui.calendar;

public interface IntCallback {
    public void onIndexChanged(int index);
}
