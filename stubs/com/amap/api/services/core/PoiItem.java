/* Stand-in for AMap search's point of interest: id, type code, title and place. */
package com.amap.api.services.core;

public class PoiItem {

	private final String poiId;
	private final String typeCode;
	private final String title;
	private final LatLonPoint latLonPoint;

	public PoiItem(String poiId, String typeCode, String title, LatLonPoint latLonPoint) {
		this.poiId = poiId;
		this.typeCode = typeCode;
		this.title = title;
		this.latLonPoint = latLonPoint;
	}

	public String getPoiId() {
		return poiId;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public String getTitle() {
		return title;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}
}
