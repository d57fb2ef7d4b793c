// Stand-in for Google Maps' GoogleMap: no map is drawn here. It keeps map type, camera, padding and
// markers, and shows a marker's info window in the map fragment's view, as the adapter builds it.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final SupportMapFragment fragment;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final int[] padding = new int[4];
	private int mapType = MAP_TYPE_NORMAL;
	private LatLng cameraTarget;
	private float cameraZoom;
	private InfoWindowAdapter infoWindowAdapter;

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	public void setMapType(int mapType) { this.mapType = mapType; }
	public int getMapType() { return mapType; }
	public UiSettings getUiSettings() { return uiSettings; }
	public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
	public List<Marker> getMarkers() { return markers; }
	public LatLng getCameraTarget() { return cameraTarget; }
	public float getCameraZoom() { return cameraZoom; }

	public void setPadding(int left, int top, int right, int bottom) {
		padding[0] = left;
		padding[1] = top;
		padding[2] = right;
		padding[3] = bottom;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public void animateCamera(CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
	}

	/** Asks the adapter for the window, else for its contents, and shows that view alone. */
	public void showInfoWindow(Marker marker) {
		View window = infoWindowAdapter.getInfoWindow(marker);
		if (window == null) window = infoWindowAdapter.getInfoContents(marker);
		ViewGroup container = (ViewGroup) fragment.getView();
		container.removeAllViews();
		if (window.getParent() != null) ((ViewGroup) window.getParent()).removeView(window);
		container.addView(window);
	}
}
