/*
 * Declares callbacks a listener receives as an AWActivity is started, resumed, paused, stopped and
 * destroyed.
 */
package app.game.bridge;

import com.drarolix.ctl.AWActivity;

public interface ActivityLifecycleListener {
   void onActivityDestroyed(AWActivity activity);

   void onActivityPaused(AWActivity activity);

   void onActivityResumed(AWActivity activity);

   void onActivityStarted(AWActivity activity);

   void onActivityStopped(AWActivity activity);
}
