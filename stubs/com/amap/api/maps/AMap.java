/*
 * Stand-in for AMap's map controller: nothing is drawn. It keeps what it is given (markers,
 * circles, camera, listeners, location source, settings) as plain objects, and shows one info
 * window at a time by placing the adapter's view in the map view.
 */
package com.amap.api.maps;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final TextureMapView mapView;
	private final List<Marker> markers = new ArrayList<>();
	private final List<Circle> circles = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapClickListener onMapClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private LocationSource locationSource;
	private Location myLocation;
	private Marker infoWindowMarker;
	private View infoWindow;
	private int renderFps;
	private int renderMode;
	private float minZoomLevel;
	private String customMapStylePath;
	private boolean mapCustomEnable;
	private boolean buildings = true;
	private boolean mapText = true;

	AMap(TextureMapView mapView) {
		this.mapView = mapView;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(this, options);
		circles.add(circle);
		return circle;
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** The circles on the map, in the order they were added. */
	public List<Circle> getCircles() {
		return circles;
	}

	public void removeMarker(Marker marker) {
		hideInfoWindow(marker);
		markers.remove(marker);
	}

	public void removeCircle(Circle circle) {
		circles.remove(circle);
	}

	/** Asks the adapter for the marker's window and puts it in the map view, in place of any other. */
	public void showInfoWindow(Marker marker) {
		if (infoWindowAdapter == null) {
			return;
		}
		View view = infoWindowAdapter.getInfoWindow(marker);
		if (infoWindow != null && infoWindow != view) {
			mapView.removeView(infoWindow);
		}
		if (view != null && view.getParent() != mapView) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			// Added at the view's top-left, not drawn over the marker as AMap does.
			mapView.addView(view);
		}
		infoWindow = view;
		infoWindowMarker = marker;
	}

	public void hideInfoWindow(Marker marker) {
		if (marker == infoWindowMarker && infoWindow != null) {
			mapView.removeView(infoWindow);
			infoWindow = null;
			infoWindowMarker = null;
		}
	}

	/** The marker whose info window is shown, or null. */
	public Marker getInfoWindowMarker() {
		return infoWindowMarker;
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.cameraPosition;
	}

	/**
	 * Jumps at once, where AMap moves the camera gradually.
	 */
	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.cameraPosition;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/**
	 * Stored only: no tap reaches this map, so neither click listener is ever called, unlike AMap.
	 */
	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** true activates the location source at once, with a listener that keeps the last fix; false deactivates it. */
	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource == null) {
			return;
		}
		if (enabled) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					myLocation = location;
				}
			});
		} else {
			locationSource.deactivate();
		}
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setRenderFps(int fps) {
		renderFps = fps;
	}

	public void setRenderMode(int mode) {
		renderMode = mode;
	}

	public void setMinZoomLevel(float level) {
		minZoomLevel = level;
	}

	public void setCustomMapStylePath(String path) {
		customMapStylePath = path;
	}

	public void setMapCustomEnable(boolean enable) {
		mapCustomEnable = enable;
	}

	public void showBuildings(boolean show) {
		buildings = show;
	}

	public void showMapText(boolean show) {
		mapText = show;
	}

	/** Nothing is drawn, so there is no frame to force. */
	public void runOnDrawFrame() {
	}
}
