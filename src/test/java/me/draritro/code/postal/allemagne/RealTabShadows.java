package me.draritro.code.postal.allemagne;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's built-in ShadowTabActivity / ShadowTabHost / ShadowTabSpec replace the real tab
 * machinery (getTabHost() returns a detached TabHost, addTab only records the spec, no child
 * activity is launched). Registering these empty shadows for the same classes via
 * {@code @Config(shadows = ...)} replaces the built-in ones, so the real framework code runs.
 */
public final class RealTabShadows {
  private RealTabShadows() {}

  @Implements(TabActivity.class)
  public static class RealTabActivity extends ShadowActivityGroup {}

  @Implements(TabHost.class)
  public static class RealTabHost extends ShadowViewGroup {}

  @Implements(TabHost.TabSpec.class)
  public static class RealTabSpec {}

  /**
   * ActivityThread.performLaunchActivity (reached through LocalActivityManager.startActivity) asks
   * this hidden class with ActivityThread.mSystemContext, which is null under Robolectric.
   */
  @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
      isInAndroidSdk = false)
  public static class NoSdkSandbox {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
      return false;
    }
  }
}
