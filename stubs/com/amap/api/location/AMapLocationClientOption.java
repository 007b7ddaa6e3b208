/* Stand-in for AMap's location options: mode, mock flag and interval. */
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Battery_Saving
	}

	private AMapLocationMode locationMode;
	private boolean mockEnable = true;
	private long interval = 2000;

	/**
	 * The mode is only stored here, while AMap's client uses it to choose how it locates.
	 */
	public void setLocationMode(AMapLocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setMockEnable(boolean mockEnable) {
		this.mockEnable = mockEnable;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public long getInterval() {
		return interval;
	}
}
