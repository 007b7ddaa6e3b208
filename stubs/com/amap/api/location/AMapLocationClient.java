/*
 * Stand-in for AMap's location client (a device service): it hands on to Android's LocationManager
 * (network provider, the option's interval, on the main looper) and turns each fix into an
 * AMapLocation with error code 0. Without the location permission it delivers a failed fix instead.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient implements LocationListener {

	/** The error code of a fix that failed because the app may not locate. */
	public static final int ERROR_NO_PERMISSION = 1;

	private final Context context;
	private final LocationManager locationManager;
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			final AMapLocation failed = new AMapLocation(LocationManager.NETWORK_PROVIDER);
			failed.setErrorCode(ERROR_NO_PERMISSION);
			failed.setErrorInfo("no location permission");
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					onFix(failed);
				}
			});
			return;
		}
		// Always the network provider: the option's mode and mock flag are ignored, while AMap's
		// client acts on both.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, option.getInterval(), 0, this, Looper.getMainLooper());
	}

	public void stopLocation() {
		locationManager.removeUpdates(this);
	}

	public void onDestroy() {
		stopLocation();
	}

	@Override
	public void onLocationChanged(Location location) {
		onFix(new AMapLocation(location));
	}

	private void onFix(AMapLocation location) {
		if (listener != null) {
			listener.onLocationChanged(location);
		}
	}
}
