// Stand-in for Google Maps' UiSettings: the map stand-in draws no controls, so these change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
	public void setCompassEnabled(boolean enabled) {}
	public void setZoomControlsEnabled(boolean enabled) {}
	public void setZoomGesturesEnabled(boolean enabled) {}
	public void setMyLocationButtonEnabled(boolean enabled) {}
	public void setIndoorLevelPickerEnabled(boolean enabled) {}
}
