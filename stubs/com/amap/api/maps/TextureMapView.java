/*
 * Stand-in for AMap's map view (a native renderer that cannot load here). A FrameLayout that layouts
 * inflate; it draws no tiles, and shows a marker's info window as a child view so its buttons can be
 * clicked. The lifecycle calls are taken and do nothing.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {

	private final AMap map = new AMap(this);

	public TextureMapView(Context context) {
		super(context);
	}

	public TextureMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
