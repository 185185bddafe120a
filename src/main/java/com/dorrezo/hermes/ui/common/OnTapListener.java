/*
 * Single-method callback for a tap, used by the signature icon view's gestures.
 */
package com.dorrezo.hermes.ui.common;

public interface OnTapListener {

	void onTap();
}
