/*
 * Checks the map screens: markers, info window texts, camera zoom and map type on the map, address
 * search through StaticGeocoderShadow, the region spinner, location updates for each gps_selection
 * value, the notification shown while waiting for a fix, and cleanup when the screen is left. The
 * My position tab is reached through Screens.startTabs after gps_selection is written to the
 * default preferences, so the value must be committed before the tabs start. Map screens opened
 * from a row, or with explicit extras, are built from an intent that carries the Localite fields
 * as strings. The icon hue of a marker tells a row (green), a searched address (cyan) and the
 * device position (red) apart.
 */
package me.draritro.code.postal.allemagne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Used to seed last known locations before a screen starts; listener checks go through
   * requests(screen) instead.
   */
  private final ShadowLocationManager locations =
      shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
  private final NotificationManager notifications =
      (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

  @Before
  public void setUp() throws Exception {
    Screens.reset();
  }

  /**
   * One address with its first address line, postal code, locality, state and coordinates set,
   * used as the answer both to a name search and to a reverse lookup.
   */
  private static Address marienplatz() {
    Address address = new Address(Locale.GERMANY);
    address.setAddressLine(0, "Marienplatz 1, 80331 München");
    address.setPostalCode("80331");
    address.setLocality("München");
    address.setAdminArea("Bayern");
    address.setLatitude(48.1374);
    address.setLongitude(11.5755);
    return address;
  }

  /**
   * A fix for the named provider at the same coordinates as marienplatz().
   */
  private static Location fix(String provider) {
    Location fix = new Location(provider);
    fix.setLatitude(48.1374);
    fix.setLongitude(11.5755);
    fix.setTime(1000);
    return fix;
  }

  private static GoogleMap map(FragmentActivity screen) {
    return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
  }

  /**
   * Takes the most recently added marker and throws IndexOutOfBoundsException when the map has
   * none.
   */
  private static Marker last(FragmentActivity screen) {
    List<Marker> markers = map(screen).getMarkers();
    return markers.get(markers.size() - 1);
  }

  /** The info window on show: address (or "-" when hidden), commune, canton. */
  private static String infoWindow(Activity screen) {
    // For example, the Würzburg row, whose address view is hidden, gives "-|97070
    // Würzburg|Kreisfreie Stadt Würzburg\nUnterfranken\nBayern".
    String address = Screens.shown(screen, R.id.address) ? Screens.text(screen, R.id.address) : "-";
    return address + "|" + Screens.text(screen, R.id.commune) + "|" + Screens.text(screen, R.id.canton);
  }

  private Map_Activity myPosition(String gpsSelection) {
    // commit() writes synchronously, so the preference is in place before the tab's activity is
    // created.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gps_selection", gpsSelection).commit();
    return Screens.tab(Screens.startTabs(), "My_position");
  }

  private static void search(Map_Activity screen, String text) {
    ((EditText) screen.findViewById(R.id.txtSearch)).setText(text);
    screen.findViewById(R.id.btSearch).performClick();
  }

  @Test
  public void rowShowsGreenMarkerWithLocality() {
    Locality_Activity list = Screens.tab(Screens.startTabs(), "Locality");
    ((EditText) list.findViewById(R.id.txtSearch)).setText("Wür");
    Screens.settle();
    ListView rows = list.findViewById(R.id.resultats);
    // A null view is passed, and the click goes by position 0, the first row.
    rows.performItemClick(null, 0, 0);
    Screens.settle();
    Map_Activity screen = Screens.startedFrom(Map_Activity.class);
    Marker marker = map(screen).getMarkers().get(0);
    assertEquals(BitmapDescriptorFactory.HUE_GREEN, marker.getIcon().hue, 0);
    // The canton text stacks admin_name3, admin_name2 and admin_name1 on separate lines, and the
    // commune is the postal code followed by the place name.
    assertEquals("-|97070 Würzburg|Kreisfreie Stadt Würzburg\nUnterfranken\nBayern", infoWindow(screen));
    assertEquals(10f, map(screen).getCameraZoom(), 0);
    assertEquals(49.7939, map(screen).getCameraTarget().latitude, 1e-9);
  }

  @Test
  public void addressSearchPlacesCyanMarkerOrShowsNoResult() {
    Map_Activity screen = myPosition("0");
    int before = map(screen).getMarkers().size();
    // A one-letter query is expected to make no geocoder call at all, which leaves lastName null
    // and the marker count unchanged.
    search(screen, "M");
    assertNull(StaticGeocoderShadow.lastName);
    assertEquals(before, map(screen).getMarkers().size());

    StaticGeocoderShadow.setFromLocationName(List.of(marienplatz()));
    ((EditText) screen.findViewById(R.id.txtSearch)).setText("Marienplatz 1");
    ((EditText) screen.findViewById(R.id.txtSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    // With no region chosen, the geocoder receives the text, an empty region and "Deutschland",
    // joined by ", ".
    assertEquals("Marienplatz 1, , Deutschland", StaticGeocoderShadow.lastName);
    assertEquals(BitmapDescriptorFactory.HUE_CYAN, last(screen).getIcon().hue, 0);
    assertEquals("Marienplatz 1, 80331 München|80331 München|Bayern", infoWindow(screen));
    assertEquals(13f, map(screen).getCameraZoom(), 0);

    // An empty geocoder answer must bring up the noResult view, and tapping that view hides it
    // again.
    StaticGeocoderShadow.setFromLocationName(new ArrayList<>());
    search(screen, "Nirgendwo");
    assertTrue(Screens.shown(screen, R.id.noResult));
    screen.findViewById(R.id.noResult).performClick();
    assertFalse(Screens.shown(screen, R.id.noResult));
  }

  @Test
  public void moreButtonShowsRegionsThatNarrowTheSearch() {
    Map_Activity screen = myPosition("0");
    ImageButton more = screen.findViewById(R.id.btMore);
    Spinner regions = screen.findViewById(R.id.canton_spinner);
    more.performClick();
    assertTrue(Screens.shown(screen, R.id.canton_spinner));
    // The button shows the inverse icon while the spinner is open and the plain icon once it is
    // closed.
    assertEquals(R.drawable.ic_menu_more_inverse, shadowOf(more.getDrawable()).getCreatedFromResId());
    // There are sixteen entries with "All of Germany" first; position 2 is Oberbayern, which the
    // next search puts in the middle slot of the geocoder query.
    assertEquals(16, regions.getCount());
    assertEquals("All of Germany", regions.getItemAtPosition(0));
    assertEquals("Mittelfranken", regions.getItemAtPosition(1));
    regions.setSelection(2);
    search(screen, "Marienplatz 1");
    assertEquals("Marienplatz 1, Oberbayern, Deutschland", StaticGeocoderShadow.lastName);

    more.performClick();
    assertFalse(Screens.shown(screen, R.id.canton_spinner));
    // Closing the spinner also resets the selection to "All of Germany".
    assertEquals(0, regions.getSelectedItemPosition());
    assertEquals(R.drawable.ic_menu_more, shadowOf(more.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void lastLocationGetsRedMarkerWithAddress() {
    // A last known network location plus a reverse-geocoder answer let the screen place its red
    // marker at once, with no notification expected.
    locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER));
    StaticGeocoderShadow.setFromLocation(List.of(marienplatz()));
    Map_Activity screen = myPosition("0");
    assertEquals(BitmapDescriptorFactory.HUE_RED, last(screen).getIcon().hue, 0);
    assertEquals("Marienplatz 1, 80331 München|80331 München|Bayern", infoWindow(screen));
    assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(screen).getMapType());
    assertEquals(18f, map(screen).getCameraZoom(), 0);
    assertEquals(0, shadowOf(notifications).size());
  }

  @Test
  public void noLastLocationSaysLocationError() {
    Map_Activity screen = myPosition("0");
    // With gps_selection "0" and no last known location, only a toast appears: no marker and no
    // notification.
    assertEquals("Location error", ShadowToast.getTextOfLatestToast());
    assertEquals(0, shadowOf(notifications).size());
    assertTrue(map(screen).getMarkers().isEmpty());
  }

  /**
   * Reads the listeners from the given screen's own LocationManager.
   */
  private static ShadowLocationManager requests(Activity screen) {
    return shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE));
  }

  @Test
  public void networkAndGpsUpdatesStopAtFirstFix() {
    // Value "1" registers one listener on the network provider and one on GPS, and posts one
    // notification while waiting.
    Map_Activity screen = myPosition("1");
    ShadowLocationManager locations = requests(screen);
    assertEquals(1, shadowOf(notifications).size());
    assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
    assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    // After the first fix both listeners are removed and the notification is gone, even though
    // only GPS delivered the fix.
    locations.simulateLocation(fix(LocationManager.GPS_PROVIDER));
    Screens.settle();
    assertTrue(locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    // With no reverse-geocoder answer, the address reads "?????", the commune is a single space
    // and the canton is empty.
    assertEquals("?????| |", infoWindow(screen));
    assertEquals(0, shadowOf(notifications).size());
  }

  @Test
  public void networkOnlyAndGpsOnlyAskOneProvider() {
    // Value "2" asks only the network provider, and value "3" asks only GPS.
    ShadowLocationManager locations = requests(myPosition("2"));
    assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
    assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).get(0).onLocationChanged(fix("network"));
    locations = requests(myPosition("3"));
    assertTrue(locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
  }

  @Test
  public void mapTypeButtons() {
    Map_Activity screen = myPosition("0");
    screen.findViewById(R.id.btSatellite).performClick();
    assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(screen).getMapType());
    screen.findViewById(R.id.btHybrid).performClick();
    assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(screen).getMapType());
    screen.findViewById(R.id.btNormal).performClick();
    assertEquals(GoogleMap.MAP_TYPE_NORMAL, map(screen).getMapType());
  }

  @Test
  public void voiceSearchFillsFieldAndSearches() {
    Map_Activity screen = myPosition("0");
    screen.findViewById(R.id.btRecognize).performClick();
    Intent asked = shadowOf(app).getNextStartedActivity();
    assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
    shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent()
        .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("Marienplatz", "Max"))));
    assertEquals("Marienplatz", Screens.text(screen, R.id.txtSearch));
    assertEquals("Marienplatz, , Deutschland", StaticGeocoderShadow.lastName);
  }

  /**
   * Extras for a Kiel row; admin_name2 is empty, which shows as a blank middle line in the canton
   * text.
   */
  private Intent kiel(Class<? extends Activity> screen) {
    return new Intent(app, screen).putExtra("postal_code", "24103")
        .putExtra("place_name", "Kiel").putExtra("admin_name1", "Schleswig-Holstein").putExtra("admin_name2", "")
        .putExtra("admin_name3", "Kreisfreie Stadt Kiel").putExtra("latitude", "54.3233").putExtra("longitude", "10.1228");
  }

  @Test
  public void leavingBeforeAFixStopsUpdatesAndNotification() {
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gps_selection", "1").commit();
    // Both map screen classes get the same check: one notification while waiting, then, after
    // pause, stop and destroy, no listener on either provider and no notification.
    for (Class<? extends Activity> type : List.of(Map_Activity.class, Map_Activity_OLD.class)) {
      ActivityController<? extends Activity> map = Robolectric.buildActivity(type, kiel(type)).setup();
      ShadowLocationManager locations = requests(map.get());
      assertEquals(1, shadowOf(notifications).size());
      map.pause().stop().destroy();
      assertTrue(locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
      assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
      assertEquals(0, shadowOf(notifications).size());
    }
  }

  @Test
  public void rowWithoutCoordinatesSaysMapError() {
    // A null latitude extra is expected to give a "Map error" toast, and the lifecycle must still
    // run through to destroy without throwing.
    Intent row = kiel(Map_Activity.class).putExtra("latitude", (String) null);
    Robolectric.buildActivity(Map_Activity.class, row).setup().pause().stop().destroy();
    assertEquals("Map error", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void oldMapShowsLocalityFromExtras() {
    Map_Activity_OLD screen = Robolectric.buildActivity(Map_Activity_OLD.class, kiel(Map_Activity_OLD.class)).setup().get();
    assertEquals(BitmapDescriptorFactory.HUE_GREEN, map(screen).getMarkers().get(0).getIcon().hue, 0);
    // The expected canton text for kiel() is "Kreisfreie Stadt Kiel", then the empty admin_name2,
    // then "Schleswig-Holstein", one per line.
    assertEquals("-|24103 Kiel|Kreisfreie Stadt Kiel\n\nSchleswig-Holstein", infoWindow(screen));
  }
}
