package app.game.bridge.touch;

import android.view.MotionEvent;

/**
 * Multi-touch handler. Down, pointer-down, up and pointer-up report the acting pointer only;
 * move and cancel report every pointer of the event.
 */
public class DefaultTouchHandler extends TouchEventHandler {

    @Override
    public void handleTouch(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                report(event, action, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < event.getPointerCount(); ++i) {
                    report(event, action, i);
                }
                break;
        }
    }

    private void report(MotionEvent event, int action, int index) {
        touchListener.onTouchEvent(action, (int) event.getX(index), (int) event.getY(index), event.getPointerId(index));
    }

    @Override
    public boolean supportsMultiTouch() {
        return true;
    }
}
