/* Stand-in for AMap's UI settings: the setters only store, since nothing is drawn. */
package com.amap.api.maps;

public class UiSettings {

	private boolean tiltGesturesEnabled = true;
	private boolean zoomControlsEnabled = true;
	private boolean rotateGesturesEnabled = true;
	private int logoBottomMargin;

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setLogoBottomMargin(int margin) {
		logoBottomMargin = margin;
	}
}
