/*
 * Checks the tab host: the tab titles and their white text, the tab left out without a network,
 * the Settings preferences, the restart into German, the settings menu item, the rating prompt
 * counted in nbOfLoad, and the dialog shown after a purchase extra. Each test starts the tabs
 * through Screens only after committing any preference it depends on.
 */
package me.draritro.code.postal.allemagne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {
  private final android.app.Application app = RuntimeEnvironment.getApplication();
  private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

  @Before
  public void setUp() throws Exception {
    Screens.reset();
  }

  /**
   * Reads each tab's title view and fails at once if its text colour is not white.
   */
  private static List<String> titles(Tab_Activity tab) {
    TabWidget widget = tab.getTabHost().getTabWidget();
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < widget.getTabCount(); i++) {
      TextView title = widget.getChildTabViewAt(i).findViewById(android.R.id.title);
      assertEquals(Color.WHITE, title.getCurrentTextColor());
      titles.add(title.getText().toString());
    }
    return titles;
  }

  @Test
  public void startShowsTabsAndLocalityListsSample() {
    Tab_Activity tab = Screens.startTabs();
    assertEquals(List.of("Locality", "NPA", "My position", "Settings"), titles(tab));
    Locality_Activity locality = (Locality_Activity) tab.getLocalActivityManager().getActivity("Locality");
    ListView list = locality.findViewById(R.id.resultats);
    // Before anything is typed, the Locality list already holds 42 rows.
    assertEquals(42, list.getAdapter().getCount());
    assertTrue(Screens.shown(locality, R.id.resultats));
  }

  @Test
  public void withoutNetworkMyPositionTabIsLeftOut() {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);
    assertEquals(List.of("Locality", "NPA", "Settings"), titles(Screens.startTabs()));
  }

  @Test
  public void settingsTabStoresLanguageAndLocationMethod() {
    // The Settings tab's tag is the lower-case "settings", unlike its title.
    Settings_Activity settings = Screens.tab(Screens.startTabs(), "settings");
    ListPreference language = (ListPreference) settings.findPreference("language_selection");
    ListPreference gps = (ListPreference) settings.findPreference("gps_selection");
    assertEquals(List.of("English", "Deutsch"), List.of(language.getEntries()).stream().map(Object::toString).toList());
    assertEquals(4, gps.getEntries().length);
    assertEquals("0", gps.getValue());
    // ListPreference.setValue persists the value, so the default SharedPreferences show it at
    // once.
    language.setValue("de");
    gps.setValue("2");
    assertEquals("de", prefs.getString("language_selection", null));
    assertEquals("2", prefs.getString("gps_selection", null));
  }

  @Test
  public void chosenLanguageRestartsOnceInGerman() {
    prefs.edit().putString("language_selection", "de").commit();
    Tab_Activity first = Screens.startTabs();
    // With "de" stored, the first start finishes itself and starts a new Tab_Activity; the second
    // start must not restart again, which is checked by no further activity being queued.
    assertTrue(first.isFinishing());
    Tab_Activity second = Screens.startedFrom(Tab_Activity.class);
    assertFalse(second.isFinishing());
    assertNull(shadowOf(app).getNextStartedActivity());
    assertEquals(List.of("Ort", "PLZ", "Meine Position", "Einstellungen"), titles(second));
  }

  @Test
  public void settingsMenuItemSwitchesToSettingsTab() {
    Tab_Activity tab = Screens.startTabs();
    Menu menu = new RoboMenu(tab);
    tab.onCreateOptionsMenu(menu);
    assertTrue(tab.onOptionsItemSelected(menu.findItem(R.id.menu_settings)));
    assertEquals("settings", tab.getTabHost().getCurrentTabTag());
  }

  /**
   * Seeds the start counter, clears earlier dialogs, and returns the dialog shown on this start,
   * or null if none was shown.
   */
  private AlertDialog startWithLoads(int loads) {
    prefs.edit().putInt("nbOfLoad", loads).commit();
    ShadowAlertDialog.reset();
    Screens.startTabs();
    return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
  }

  @Test
  public void ratingPromptComesEveryFifthStart() {
    // From empty preferences one start gives a count of 1; a stored 4 becomes 5 with no prompt,
    // while a stored 5 or 10 brings the prompt.
    prefs.edit().clear().commit();
    Screens.startTabs();
    assertEquals(1, prefs.getInt("nbOfLoad", 0));
    assertNull(startWithLoads(4));
    assertEquals(5, prefs.getInt("nbOfLoad", 0));

    // The neutral button leaves the count rising: 5 becomes 6.
    startWithLoads(5).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    Screens.settle();
    assertEquals(6, prefs.getInt("nbOfLoad", 0));

    // The negative button stores -1, and a start at -1 shows no prompt.
    startWithLoads(10).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    Screens.settle();
    assertEquals(-1, prefs.getInt("nbOfLoad", 0));
    assertNull(startWithLoads(-1));

    shadowOf(app).clearNextStartedActivities();
    // The positive button also stores -1, and it opens a market: URI with ACTION_VIEW.
    startWithLoads(5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Screens.settle();
    assertEquals(-1, prefs.getInt("nbOfLoad", 0));
    Intent store = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("market", store.getData().getScheme());
  }

  @Test
  public void isBuyShowsPurchaseComplete() {
    // The "isBuy" extra with value "YES" brings up a dialog with the purchase_complete message.
    Screens.startTabs(new Intent(app, Tab_Activity.class).putExtra("isBuy", "YES"));
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(app.getString(R.string.purchase_complete), shadowOf(dialog).getMessage().toString());
  }
}
