/*
 * Drives the Locality and NPA tabs through Robolectric: text is typed into the search field,
 * Screens.settle runs the paused background executor and the main looper, and the adapter rows are
 * read back as "first|second|third" strings. The tests cover name and postal-code prefixes, the
 * empty-result view, a search replaced before it finishes, voice input, and opening the map from a
 * tapped row with and without a network. Screens.reset runs before each test, so the database
 * handle and the first-interstitial flag start afresh.
 */
package me.draritro.code.postal.allemagne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalityActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    Screens.reset();
  }

  /**
   * Setting the text only queues work; settle then runs the queued search and the UI update, so
   * the rows match the typed text when this returns.
   */
  private static void type(Activity screen, String text) {
    ((EditText) screen.findViewById(R.id.txtSearch)).setText(text);
    Screens.settle();
  }

  /** Each row's three texts, as shown. */
  private static List<String> rows(Activity screen) {
    ListView list = screen.findViewById(R.id.resultats);
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Each row view is built fresh with a null convertView, so the texts come straight from the
      // adapter and not from whatever the ListView has on screen.
      View row = list.getAdapter().getView(i, null, list);
      rows.add(((TextView) row.findViewById(R.id.locality_name)).getText() + "|"
          + ((TextView) row.findViewById(R.id.locality_number)).getText() + "|"
          + ((TextView) row.findViewById(R.id.locality_canton)).getText());
    }
    return rows;
  }

  @Test
  public void placeNamePrefixListsRowsByName() {
    Locality_Activity screen = Screens.tab(Screens.startTabs(), "Locality");
    assertTrue(((LinearLayout) screen.findViewById(R.id.ad_layout)).getChildAt(0) instanceof AdView);
    type(screen, "Ber");
    // Equal place names stay together and are ordered by postal code, as the four Berlin rows from
    // 10115 to 10178 show.
    assertEquals(List.of("Berchtesgaden|83471|Bayern", "Bergheim|50126|Nordrhein-Westfalen",
        "Bergisch Gladbach|51465|Nordrhein-Westfalen", "Berlin|10115|Berlin", "Berlin|10117|Berlin",
        "Berlin|10119|Berlin", "Berlin|10178|Berlin"), rows(screen));
    assertTrue(Screens.shown(screen, R.id.resultats));
    assertFalse(Screens.shown(screen, R.id.noResult));
  }

  @Test
  public void postalCodePrefixListsRowsByCodeFirst() {
    // On the NPA tab a row's first text is the postal code and its second the place name, the
    // reverse of the Locality tab.
    Locality_Activity screen = Screens.tab(Screens.startTabs(), "NPA");
    type(screen, "80");
    assertEquals(List.of("80331|München|Bayern", "80333|München|Bayern", "80335|München|Bayern"), rows(screen));
  }

  @Test
  public void noMatchShowsNoResultAndQuoteIsEscaped() {
    Locality_Activity screen = Screens.tab(Screens.startTabs(), "Locality");
    // A lone apostrophe must not break the query: the empty-result view is expected, and a normal
    // search on the same screen must then work again.
    type(screen, "l'");
    assertTrue(Screens.shown(screen, R.id.noResult));
    assertFalse(Screens.shown(screen, R.id.resultats));
    type(screen, "Kie");
    assertEquals(List.of("Kiel|24103|Schleswig-Holstein"), rows(screen));
    assertFalse(Screens.shown(screen, R.id.noResult));
  }

  @Test
  public void supersededSearchShowsNoRows() {
    Locality_Activity screen = Screens.tab(Screens.startTabs(), "Locality");
    EditText field = screen.findViewById(R.id.txtSearch);
    // Running only the executor lets the "B" search finish in the background while its result
    // still waits on the main looper.
    field.setText("B");
    Screens.tasks.runAll();
    field.setText("Bre");
    // Idling the looper delivers the stale "B" result after "Bre" was typed, and the list must
    // stay hidden rather than show those rows.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(Screens.shown(screen, R.id.resultats));
    Screens.settle();
    assertEquals(List.of("Bremen|28195|Bremen"), rows(screen));
  }

  @Test
  public void voiceSearchTakesFirstResult() {
    Tab_Activity tabs = Screens.startTabs();
    Locality_Activity screen = Screens.tab(tabs, "Locality");
    screen.findViewById(R.id.btRecognize).performClick();
    Intent asked = shadowOf(app).getNextStartedActivity();
    assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
    // Two candidates are returned, and only the first fills the field and drives the search.
    ArrayList<String> heard = new ArrayList<>(List.of("Regensburg", "Rendsburg"));
    shadowOf(screen).receiveResult(asked, Activity.RESULT_OK,
        new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
    Screens.settle();
    assertEquals("Regensburg", Screens.text(screen, R.id.txtSearch));
    assertEquals(List.of("Regensburg|93047|Bayern"), rows(screen));
  }

  @Test
  public void voiceSearchWithoutRecogniserSaysSo() {
    // With activity checking on, starting an intent that no installed activity handles throws,
    // which is how a device without a recogniser is simulated.
    shadowOf(app).checkActivities(true);
    Locality_Activity screen = Screens.tab(Screens.startTabs(), "Locality");
    screen.findViewById(R.id.btRecognize).performClick();
    assertEquals("This functionality doesn't work on your device", ShadowToast.getTextOfLatestToast());
  }

  private Intent tapRow(Locality_Activity screen, int position) {
    ListView list = screen.findViewById(R.id.resultats);
    // Clearing earlier started intents makes the returned intent the one this tap produced.
    shadowOf(app).clearNextStartedActivities();
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    Screens.settle();
    return shadowOf(app).getNextStartedActivity();
  }

  @Test
  public void rowOpensMapAfterInterstitialFails() {
    Locality_Activity screen = Screens.tab(Screens.startTabs(), "Locality");
    type(screen, "Wür");
    Intent map = tapRow(screen, 0);
    assertEquals(Map_Activity.class.getName(), map.getComponent().getClassName());
    // Each of the twelve columns is expected as a string extra keyed by its column name, and
    // joining them in order checks all values at once.
    assertEquals("DE|97070|Würzburg|Bayern|Unterfranken|Kreisfreie Stadt Würzburg|BY|096|09663|49.7939|9.9294|4",
        String.join("|", List.of("country_code", "postal_code", "place_name", "admin_name1", "admin_name2",
            "admin_name3", "admin_code1", "admin_code2", "admin_code3", "latitude", "longitude", "accuracy")
            .stream().map(map::getStringExtra).toList()));
  }

  @Test
  public void rowOpensMapDirectlyWithoutNetwork() {
    Locality_Activity screen = Screens.tab(Screens.startTabs(), "Locality");
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);
    type(screen, "Kas");
    Intent map = tapRow(screen, 0);
    assertEquals("34117", map.getStringExtra("postal_code"));
  }
}
