// Stand-in for Google Maps' UiSettings: the map stand-in draws no controls, so these only record.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean compass, zoomControls, zoomGestures, myLocationButton, indoorLevelPicker;

	public void setCompassEnabled(boolean enabled) { compass = enabled; }
	public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
	public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }
	public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
	public void setIndoorLevelPickerEnabled(boolean enabled) { indoorLevelPicker = enabled; }
}
