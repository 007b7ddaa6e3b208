/* Stand-in for AMap's marker: it carries its options on the map that made it. */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {

	private final AMap map;
	private final MarkerOptions options;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public MarkerOptions getOptions() {
		return options;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public void setTitle(String title) {
		options.title(title);
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public void setSnippet(String snippet) {
		options.snippet(snippet);
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public void setPosition(LatLng position) {
		options.position(position);
	}

	public void setIcon(BitmapDescriptor icon) {
		options.icon(icon);
	}

	public boolean isVisible() {
		return options.isVisible();
	}

	public void setVisible(boolean visible) {
		options.visible(visible);
	}

	/** Drawing order only; nothing is drawn. */
	public void setToTop() {
	}

	/**
	 * Without an info window adapter nothing is shown here, unlike AMap, which then draws a
	 * default window with the title and snippet.
	 */
	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}

	public void remove() {
		map.removeMarker(this);
	}

	public boolean isRemoved() {
		return !map.getMarkers().contains(this);
	}
}
