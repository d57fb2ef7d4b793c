/*
 * Static result lists shared by every Geocoder instance, set by tests and cleared by the
 * Robolectric resetter between tests. Each lookup returns a fresh copy cut to maxResults, and a
 * name lookup records its query in lastName.
 */
package me.draritro.code.postal.allemagne;

import android.location.Address;
import android.location.Geocoder;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Replaces Robolectric's ShadowGeocoder (whose results are per Geocoder instance and which does not
 * shadow the synchronous getFromLocationName(String, int)) with static, test-configured results.
 */
@Implements(Geocoder.class)
public class StaticGeocoderShadow {
  static List<Address> byName = new ArrayList<>();
  static List<Address> byLocation = new ArrayList<>();
  /**
   * Null until a name lookup runs, which lets tests check that no lookup happened.
   */
  static String lastName;

  public static void setFromLocationName(List<Address> r) { byName = r; }
  public static void setFromLocation(List<Address> r) { byLocation = r; }

  @Implementation
  protected static boolean isPresent() { return true; }

  @Implementation
  protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
    lastName = name;
    // Copying the slice keeps the configured list intact if a caller changes the result; for
    // example, three addresses with maxResults 1 give a list of one.
    return new ArrayList<>(byName.subList(0, Math.min(maxResults, byName.size())));
  }

  @Implementation
  protected List<Address> getFromLocation(double lat, double lon, int maxResults) throws IOException {
    return new ArrayList<>(byLocation.subList(0, Math.min(maxResults, byLocation.size())));
  }

  @Resetter
  public static void reset() {
    byName = new ArrayList<>();
    byLocation = new ArrayList<>();
    lastName = null;
  }
}
