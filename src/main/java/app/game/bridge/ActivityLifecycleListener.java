package app.game.bridge;

import com.drarolix.ctl.AWActivity;

/**
 * Receives lifecycle callbacks of AWActivity, one method per state change.
 */
public interface ActivityLifecycleListener {
   void onActivityDestroy(AWActivity activity);

   void onActivityPause(AWActivity activity);

   void onActivityResume(AWActivity activity);

   void onActivityStart(AWActivity activity);

   void onActivityStop(AWActivity activity);
}
