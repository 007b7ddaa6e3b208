/* Stand-in for AMap's polygon options: it collects the points and colours. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions {

	private final List<LatLng> points = new ArrayList<>();
	private float strokeWidth;
	private int fillColor;

	public PolygonOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	/**
	 * Width and fill colour have no getters here, unlike AMap's.
	 */
	public PolygonOptions strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}

	public PolygonOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
