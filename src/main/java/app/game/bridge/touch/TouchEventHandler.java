package app.game.bridge.touch;

import android.view.MotionEvent;

/**
 * Turns MotionEvents into per-pointer calls on touchListener.
 */
public abstract class TouchEventHandler {

    public TouchListener touchListener;

    public abstract void handleTouch(MotionEvent event);

    public abstract boolean supportsMultiTouch();

    /**
     * Receives one call per pointer: the masked action, the pointer's coordinates and its id.
     */
    public interface TouchListener {
        void onTouchEvent(int action, int x, int y, int pointerId);
    }
}
