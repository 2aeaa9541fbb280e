/*
 * Drives the native game tick from a timer thread. Each run checks that the activity is still
 * reachable, has not asked to quit and is still known to AWTools, and cancels the task otherwise;
 * when all hold, it posts runTimerTick to the GameView's GL thread. The tick dispatches queued
 * touch events and then advances the native timer, all under the AWNDKLib class lock that key
 * input also takes. The activity is held only through a weak reference, so the task does not keep
 * it reachable.
 */
package app.game.bridge;

import com.drarolix.ctl.AWActivity;
import com.drarolix.ctl.AWNDKLib;
import com.drarolix.ctl.util.AWTools;

import app.util.text.TextHelper;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public class RunningTimerTask extends TimerTask {
    public WeakReference<AWActivity> activityRef;

    @Override
    public void run() {
        Thread.currentThread().setName("AWRunningTimerTask Thread");
        if (this.activityRef.get() == null) {
            AWTools.trace(AWTools.AWTRACE_DEBUG, "AWRunningTimerTask.run: lost weak reference to activity - cancelling");
            this.cancel();
        } else if (this.activityRef.get().quitRequested) {
            AWTools.trace(AWTools.AWTRACE_DEBUG, "AWRunningTimerTask.run: quit requested - cancelling");
            this.cancel();
        } else if (AWTools.getActivity() == null) {
            AWTools.trace(AWTools.AWTRACE_DEBUG, "AWRunningTimerTask.run: AWTools reports null activity - cancelling");
            this.cancel();
        } else {
            try {
                AWActivity activity = this.activityRef.get();
                GameView gameView = null;
                if (activity != null) {
                    gameView = activity.gameView;
                }

                if (gameView != null) {
                    // The tick itself runs on the GL thread; with no view, nothing is posted and
                    // the task stays scheduled.
                    gameView.queueEvent(this::runTimerTick);
                }
            } catch (Exception e) {
                // A failure while posting finishes the activity and stops the task.
                AWTools.trace(AWTools.AWTRACE_FATAL, TextHelper.newBuilderFrom("AWRunningTimerTask.run caught exception: ").append(e.toString()).toString());
                e.printStackTrace();
                if (this.activityRef != null && this.activityRef.get() != null) {
                    this.activityRef.get().finish();
                }

                this.cancel();
            }

        }
    }

    public final void runTimerTick() {
        try {
            synchronized (AWNDKLib.class) {
                AWActivity activity = this.activityRef.get();
                if (activity != null && !activity.quitRequested) {
                    GameView gameView = activity.gameView;
                    if (gameView == null) {
                        return;
                    } else {
                        // Touch input collected since the last tick reaches the native side before
                        // the timer step.
                        gameView.dispatchPendingEvents();
                        // A runTimer result of -11 starts shutdown; quitRequested is set first so
                        // later runs of this task cancel themselves and no second shutdown starts.
                        if (AWNDKLib.runTimer() == -11 && !activity.quitRequested) {
                            AWTools.trace(AWTools.AWTRACE_INFO, "AWRunningTimerTask.doTimerTick: setting quitRequested");
                            activity.quitRequested = true;
                            // onStop and deleteRunFlag are queued behind the current GL work
                            // rather than run inside this tick, and take the AWNDKLib lock again
                            // themselves.
                            gameView.queueEvent(() -> {
                                synchronized (AWNDKLib.class) {
                                    AWTools.trace(AWTools.AWTRACE_DEBUG, "AWRunningTimerTask.doTimerTick(delayed) AWNDKLib.onStop");
                                    AWNDKLib.onStop();
                                    activity.deleteRunFlag();
                                }
                            });
                            activity.finish();
                        }

                    }
                }
            }
        } catch (Exception e) {
            // A failure in the tick also finishes the activity and cancels the task.
            AWTools.trace(AWTools.AWTRACE_FATAL, TextHelper.newBuilderFrom("AWRunningTimerTask.doTimerTick caught exception: ").append(e.toString()).toString());
            e.printStackTrace();
            if (this.activityRef != null && this.activityRef.get() != null) {
                this.activityRef.get().finish();
            }

            this.cancel();
        }
    }

    public RunningTimerTask(AWActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }
}
