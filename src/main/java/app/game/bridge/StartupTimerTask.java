/*
 * Polls on a timer thread until the activity is ready to start the native game, then hands startup
 * to the GL thread. It cancels itself when the activity is gone, has asked to quit or is no longer
 * known to AWTools. While suppressRecovery is set and a view exists, it either queues
 * runNDKStartup once continueRun is clear, or, when an accelerometer reading is wanted, waits for
 * one and uses it to choose between showing the recovery dialog and clearing continueRun. The task
 * changes these activity fields directly, so each run sees the state the previous run left.
 */
package app.game.bridge;

import android.opengl.GLSurfaceView;

import com.drarolix.ctl.AWActivity;
import com.drarolix.ctl.util.AWTools;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public class StartupTimerTask extends TimerTask {
   public WeakReference<AWActivity> activityRef;

   @Override
   public void run() {
      Thread.currentThread().setName("AWStartupTimerTask Thread");
      if (this.activityRef.get() == null) {
         AWTools.trace(AWTools.AWTRACE_DEBUG, "AWStartupTimerTask.run: lost weak reference to activity - cancelling");
         this.cancel();
      } else if (this.activityRef.get().quitRequested) {
         AWTools.trace(AWTools.AWTRACE_DEBUG, "AWStartupTimerTask.run: quit requested - cancelling");
         this.cancel();
      } else if (AWTools.getActivity() == null) {
         AWTools.trace(AWTools.AWTRACE_DEBUG, "AWStartupTimerTask.run: AWTools reports null activity - cancelling");
         this.cancel();
      } else {
         AWActivity activity = this.activityRef.get();
         GLSurfaceView view = activity.gameView;
         // Without suppressRecovery or without a view there is nothing to do yet, and the run
         // returns without changing anything.
         if (activity.suppressRecovery && view != null) {
            if (!activity.continueRun) {
               // Clearing suppressRecovery keeps this branch from being entered again, so
               // runNDKStartup is queued once; the startup timer is cancelled as well.
               activity.startupTimer.cancel();
               activity.suppressRecovery = false;
               AWTools.trace(AWTools.AWTRACE_INFO, "AWStartupTimerTask.run: queuing runNDKStartup on view thread");
               view.queueEvent(new Runnable() {
                  public void run() {
                     // The activity is checked again because this runs later on the GL thread, by
                     // which time it may have been released or asked to quit.
                     if (StartupTimerTask.this.activityRef != null
                           && StartupTimerTask.this.activityRef.get() != null
                           && !StartupTimerTask.this.activityRef.get().quitRequested
                           && AWTools.getActivity() != null) {
                        activity.runNDKStartup();
                     } else {
                        AWTools.trace(AWTools.AWTRACE_DEBUG, "AWStartupTimerTask.run(delayed): null activity or quit requested - abort");
                     }

                  }
               });
            } else if (activity.accelerometerWanted) {
               // Reached only while continueRun is still set; with continueRun set and no
               // accelerometer wanted, a run does nothing.
               AWTools.trace(AWTools.AWTRACE_INFO, "AWStartupTimerTask.run: wait for accelerometer");
               // A reading is taken only once the accelerometer reports shaking; otherwise the
               // task keeps waiting until the timeout below.
               if (AWActivity.m_accelerometer != null && AWActivity.m_accelerometer.shaking) {
                  float[] values = new float[3];
                  AWActivity.m_accelerometer.getValues(values);
                  AWTools.trace(AWTools.AWTRACE_DEBUG, "AWStartupTimerTask.run: Accelerometer x=" + values[0] + " y=" + values[1] + " z=" + values[2]);
                  // A y reading at or below -7.0 shows the recovery-mode dialog and leaves
                  // continueRun set, so startup waits for something else to clear it.
                  if (values[1] <= -7.0F) {
                     activity.runOnUiThread(new Runnable() {
                        public void run() {
                           activity.showDialog(AWActivity.AW_DIALOG_RECOVERY_MODE);
                        }
                     });
                  } else {
                     // Clearing continueRun lets the next run take the startup branch above.
                     activity.continueRun = false;
                  }

                  // Whatever the reading, the accelerometer is turned off and the shared reference
                  // cleared, so it is read at most once.
                  activity.accelerometerWanted = false;
                  AWActivity.m_accelerometer.enable(false);
                  AWActivity.m_accelerometer = null;
               } else {
                  // Waits up to 100 ticks from accelerometerStartTicks: started at 1000, a run at
                  // 1050 returns to keep waiting, while a run at 1100 gives up and clears
                  // continueRun so startup can proceed.
                  if (AWTools.getTicks() - activity.accelerometerStartTicks < 100L) {
                     return;
                  }

                  AWTools.trace(AWTools.AWTRACE_ERROR, "AWStartupTimerTask.run: gave up waiting for accelerometer");
                  activity.accelerometerWanted = false;
                  activity.continueRun = false;
                  // Unlike the branch above, the accelerometer may be absent here, hence the null
                  // check.
                  if (AWActivity.m_accelerometer != null) {
                     AWActivity.m_accelerometer.enable(false);
                     AWActivity.m_accelerometer = null;
                  }
               }

            }
         } else {
            return;
         }
      }
   }

   public StartupTimerTask(AWActivity activity) {
      this.activityRef = new WeakReference(activity);
   }
}
