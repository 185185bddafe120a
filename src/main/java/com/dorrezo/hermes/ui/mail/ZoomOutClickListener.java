package com.dorrezo.hermes.ui.mail;

import android.view.View;

/**
 * Zooms the web view out; zoom out stays enabled while the view can zoom further.
 */
class ZoomOutClickListener implements View.OnClickListener {
	final ZoomController controller;

	ZoomOutClickListener(ZoomController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		boolean more = controller.webView.zoomOut();
		controller.zoomControls.setIsZoomOutEnabled(more);
		controller.zoomControls.setIsZoomInEnabled(true);
		controller.scheduleHide(ZoomController.ZOOM_TIMEOUT);
	}
}
