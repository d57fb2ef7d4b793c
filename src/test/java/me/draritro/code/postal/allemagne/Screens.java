/*
 * Helpers shared by the Robolectric tests: reset clears static app state and installs a paused
 * executor for AsyncTasks, settle drains that executor and the main looper, and startTabs, tab and
 * startedFrom build screens and settle them before returning. reset must run first, because settle
 * uses the executor that reset creates.
 */
package me.draritro.code.postal.allemagne;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.time.Duration;
import me.draritro.code.postal.allemagne.project_class.Global;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helpers: starts the app as Android does and runs what it leaves pending. */
final class Screens {
  /**
   * Null until reset runs, so settle, and tests that call runAll directly, would throw
   * NullPointerException before then.
   */
  static PausedExecutorService tasks;

  private Screens() {}

  /** Global's statics outlive a test inside one Robolectric sandbox; a new process starts without them. */
  static void reset() throws Exception {
    // The field is private, so it is cleared through reflection before the database is closed and
    // its handle dropped.
    Field file = Global.class.getDeclaredField("file_database");
    file.setAccessible(true);
    file.set(null, null);
    Global.dbClose();
    Global.db = null;
    Global.isFirstTimeInterstitial = true;
    tasks = new PausedExecutorService();
    ShadowPausedAsyncTask.overrideExecutor(tasks);
  }

  /** Runs the background searches and the main thread until nothing is left. */
  static void settle() {
    // Four rounds cover chains where a finished task posts UI work that starts another task; each
    // round runs the queued tasks, then 100 ms of main-looper time.
    for (int i = 0; i < 4; i++) {
      tasks.runAll();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }

  static Tab_Activity startTabs(Intent intent) {
    Tab_Activity tab = Robolectric.buildActivity(Tab_Activity.class, intent).setup().get();
    settle();
    return tab;
  }

  static Tab_Activity startTabs() {
    return startTabs(new Intent(RuntimeEnvironment.getApplication(), Tab_Activity.class));
  }

  @SuppressWarnings("unchecked")
  static <T extends Activity> T tab(Tab_Activity tabs, String tag) {
    tabs.getTabHost().setCurrentTabByTag(tag);
    settle();
    // Returns null for a tag whose activity was never started; the cast is unchecked, so a wrong
    // target type fails only where the result is used.
    return (T) tabs.getLocalActivityManager().getActivity(tag);
  }

  static <T extends Activity> T startedFrom(Class<T> type) {
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    T activity = Robolectric.buildActivity(type, next).setup().get();
    settle();
    return activity;
  }

  static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  static boolean shown(Activity activity, int id) {
    return activity.findViewById(id).getVisibility() == View.VISIBLE;
  }
}
