/*
 * Starts the app through the package manager's launch intent, so whichever activity is declared as
 * launcher gets built, cast to Tab_Activity and given about a second of main-looper time. The tab
 * titles and the visible texts of the current tab are then printed to standard output. Nothing is
 * asserted.
 */
package me.draritro.code.postal.allemagne;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start (no test): launches the launcher activity as Android does and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
  @Test
  public void start() throws Exception {
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    // The cast throws ClassCastException if the launcher activity is any class other than
    // Tab_Activity.
    Tab_Activity tab = (Tab_Activity) Robolectric.buildActivity(
        Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup().get();
    // Fifty rounds of 20 ms of looper time plus 20 ms of real sleep give queued work and
    // background threads roughly one second to finish.
    for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); Thread.sleep(20); }
    TabWidget tabs = tab.getTabHost().getTabWidget();
    StringBuilder out = new StringBuilder("Tabs:");
    for (int i = 0; i < tabs.getTabCount(); i++)
      out.append(" [").append(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText()).append(']');
    out.append("\nTab ").append(tab.getTabHost().getCurrentTabTag()).append(":\n");
    print(tab.getTabHost().getCurrentView(), out);
    System.out.println(out);
  }

  private static void print(View v, StringBuilder out) {
    // A hidden or gone view ends the walk for its whole subtree, and a TextView with empty text
    // prints nothing.
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append("  ").append(((TextView) v).getText()).append('\n');
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), out);
  }
}
