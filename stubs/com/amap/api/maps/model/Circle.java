/* Stand-in for AMap's circle: it knows which points lie within its radius. */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;

public class Circle {

	private final AMap map;
	private final CircleOptions options;

	public Circle(AMap map, CircleOptions options) {
		this.map = map;
		this.options = options;
	}

	public LatLng getCenter() {
		return options.getCenter();
	}

	/** true when the point is at most the radius, in metres, from the centre. */
	public boolean contains(LatLng point) {
		return AMapUtils.calculateLineDistance(options.getCenter(), point) <= options.getRadius();
	}

	public void remove() {
		map.removeCircle(this);
	}
}
