// Stand-in for Google Maps' Marker: a marker kept by the GoogleMap stand-in.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap map;
	private final MarkerOptions options;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public String getTitle() { return options.getTitle(); }
	public String getSnippet() { return options.getSnippet(); }
	public BitmapDescriptor getIcon() { return options.getIcon(); }

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}
}
