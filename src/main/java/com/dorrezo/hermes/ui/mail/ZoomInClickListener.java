package com.dorrezo.hermes.ui.mail;

import android.view.View;

/**
 * Zooms the web view in; zoom in stays enabled while the view can zoom further.
 */
class ZoomInClickListener implements View.OnClickListener {
	final ZoomController controller;

	ZoomInClickListener(ZoomController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		boolean more = controller.webView.zoomIn();
		controller.zoomControls.setIsZoomInEnabled(more);
		controller.zoomControls.setIsZoomOutEnabled(true);
		controller.scheduleHide(ZoomController.ZOOM_TIMEOUT);
	}
}
