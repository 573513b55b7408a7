// Stand-in for Google Play services' map view (a renderer, not rebuilt here): a plain solid
// background that hands its GoogleMap stand-in to the caller.
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final GoogleMap map = new GoogleMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFD7E4C9);
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		// Calls back at once; Play services delivers it later.
		callback.onMapReady(map);
	}
}
