/*
 * Provides the OpenGL surface the game draws on and turns Android key and touch input into calls
 * on the native library. Key presses become characters and are posted straight to the GL thread
 * with queueEvent, each native call made while holding the AWNDKLib class lock. Touch input takes
 * a different path: the constructor wires the touch handler to a TouchEventCallback, whose
 * onTouchEvent appends to pendingEvents under eventLock, and dispatchPendingEvents later swaps
 * that list out and feeds each event to the native side. The view also reports size changes to its
 * AWRenderer and answers height queries with a correction for certain device models.
 */
package app.game.bridge;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.drarolix.ctl.AWNDKLib;
import com.drarolix.ctl.AWRenderer;
import com.drarolix.ctl.util.AWTools;

import app.game.bridge.touch.DefaultTouchHandler;
import app.game.bridge.touch.TouchEventHandler;

import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import proguard.annotation.Keep;

public class GameView extends GLSurfaceView {

    /**
     * Touch events waiting for the next dispatch; within this class it is read and written only
     * while eventLock is held, and it is replaced by a new Vector rather than cleared when
     * drained.
     */
    public Vector<Object> pendingEvents = new Vector();
    public ReentrantLock eventLock = new ReentrantLock();
    /**
     * Shared by all instances; each constructor replaces it and supportsMultiTouch reads it, so it
     * is null until a GameView has been built.
     */
    public static TouchEventHandler touchHandler;
    public AWRenderer renderer;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Call, end-call, volume and camera keys get the default handling; every other key is
        // consumed here and forwarded to the native side.
        if (keyCode != KeyEvent.KEYCODE_CALL && keyCode != KeyEvent.KEYCODE_ENDCALL
                && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                && keyCode != KeyEvent.KEYCODE_CAMERA) {
            // Map key codes to the characters the native side expects
            char ch = (char)event.getUnicodeChar();
            // Unlisted keys keep their Unicode character, which is 0 for keys that produce none,
            // so a 0 is still sent in that case.
            switch (keyCode) {

                case KeyEvent.KEYCODE_DPAD_UP:
                    ch = 'ｂ';
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    ch = 'ｄ';
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    ch = 'ｅ';
                    break;
                case KeyEvent.KEYCODE_DEL:
                    ch = '\b';   // backspace
                    break;
                case KeyEvent.KEYCODE_MENU:
                    ch = 'ą';
                    break;
                case KeyEvent.KEYCODE_BACK:
                    ch = '\u001b';   // escape
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    ch = 'ｃ';
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    ch = 13;    // enter
                    break;
            }
            // The switch reassigns ch, so a final copy is needed for the runnable to capture.
            final char keyChar = ch;
            // The native call runs on the GL thread under the AWNDKLib class lock, the same lock
            // RunningTimerTask holds around each timer tick.
            this.queueEvent(new Runnable() {
                public void run() {
                    synchronized (AWNDKLib.class) {
                        AWNDKLib.onKeyEvent(keyChar);
                    }
                }
            });
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        boolean result = false;

        // Handles several characters delivered as one event; each is queued as its own native key
        // call, in order, so "ab" yields a call for 'a' and then one for 'b'.
        if (event != null && event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            String characters = event.getCharacters();
            if (characters != null) {
                for(int i = 0; i < characters.length(); ++i) {
                    final char ch = characters.charAt(i);
                    this.queueEvent(new Runnable() {
                        public void run() {
                            synchronized (AWNDKLib.class) {
                                AWNDKLib.onKeyEvent(ch);
                            }
                        }
                    });
                    result = true;
                }
            }
        }

        // Falls back to the default handling when nothing was queued, including for a null or
        // empty character string.
        return result ? true : super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back and menu releases are reported as handled so they are not passed on; their presses
        // were already forwarded in onKeyDown.
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hands every event to the shared handler, whose touchListener the constructor set to a
        // TouchEventCallback; returning true keeps the rest of the gesture coming to this view.
        touchHandler.handleTouch(event);

        super.performClick();

        return true;
    }

    public GameView(Context context) {
        super(context);
        AWTools.trace(AWTools.AWTRACE_INFO, "AWNDKView.constructor enters");
        // Requests 8 bits each of red, green and blue, no alpha, a 16-bit depth buffer and no
        // stencil buffer.
        setEGLConfigChooser(8, 8, 8, 0, 16, 0);
        this.renderer = new AWRenderer(this);
        // setRenderMode is accepted by GLSurfaceView only after setRenderer, so this order must
        // stay.
        setRenderer(this.renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);  // RENDERMODE_WHEN_DIRTY means rendering only occurs when requested
        // Focus is needed both for key events and for dispatchPendingEvents, which discards touch
        // batches while the view lacks focus.
        setFocusable(true);
        setFocusableInTouchMode(true);
        TouchEventCallback listener = new TouchEventCallback();
        AWTools.trace(AWTools.AWTRACE_INFO, "*Multi touch handler*");
        // Replaces the shared static handler, so touches from then on are queued into the most
        // recently built view's pendingEvents.
        TouchEventHandler handler = new DefaultTouchHandler();
        handler.touchListener = listener;
        touchHandler = handler;
        setOnFocusChangeListener((view, hasFocus) ->
                AWTools.trace(AWTools.AWTRACE_DEBUG, hasFocus ? "game has focus" : "something stole focus"));
        AWTools.trace(AWTools.AWTRACE_INFO, "AWNDKView.constructor exits");
    }

    @Keep
    public static boolean supportsMultiTouch() {
        return touchHandler.supportsMultiTouch();
    }

    public AWRenderer getRenderer() {
        return this.renderer;
    }

    /// Provides the width of the view; no device specific correction is applied.
    public int getRealWidth() {
        int width = GameView.this.getWidth();
        GameView.this.getHeight();
        AWTools.GetDeviceModel();
        return width;
    }

    /// Provides the height of the view, corrected for some Samsung tablet models.
    public int getRealHeight() {
        int width = GameView.this.getWidth();
        int height = GameView.this.getHeight();
        String deviceModel = AWTools.GetDeviceModel();
        // Matches a 1152 by 1536 surface in either orientation; for models whose name starts with
        // either prefix, a height of 1152 becomes 1536 and 1536 becomes 2048, so a 1536 by 1152
        // view reports 1536 and a 1152 by 1536 view reports 2048. Any other size or model returns
        // the view height as is.
        boolean isA52 = (width == 1152 && height == 1536) || (width == 1536 && height == 1152);
        if (isA52) {
            if (deviceModel.startsWith("SM-T71") || deviceModel.startsWith("SM-T81")) {
                if (height == 1152) {
                    height = 1536;
                } else {
                    height = 2048;
                }
            }
        }
        return height;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        AWTools.trace(AWTools.AWTRACE_INFO, "AWNDKView.onSizeChanged: old (" + oldW + "," + oldH + ") new (" + w + "," + h + ")");
        // The renderer is told only when the size differs from the one it last recorded, so a
        // layout pass that keeps the size does nothing.
        if (this.renderer.lastWidth != w || this.renderer.lastHeight != h) {
            AWTools.trace(AWTools.AWTRACE_INFO, "AWNDKView.onSizeChanged: resetting surface holder size");
            this.renderer.onViewSizeChanged(false);
        }
    }

    // Takes the queued touch events under the lock and passes them to the native side
    public void dispatchPendingEvents() {
        boolean locked = false;
        Vector<Object> tempList = null;

        try {
            // Waits at most one second; on timeout or interruption tempList stays null, nothing is
            // dispatched and the queued events remain for the next call.
            locked = this.eventLock.tryLock(1, TimeUnit.SECONDS);

            if (locked) {
                // Swapping in a fresh Vector lets the touch callback keep queuing while this batch
                // is sent to the native side without holding the lock.
                tempList = this.pendingEvents;
                this.pendingEvents = new Vector();
            }
        } catch (InterruptedException e) {
            AWTools.trace(AWTools.AWTRACE_ERROR, "AWTouchCallback.runEventList: failed to lock event list: " + e);
        } finally {
            if (locked) {
                this.eventLock.unlock();
            }
        }

        int j;
        if (tempList != null && tempList.size() > 0) {
            // The batch has already been taken out of pendingEvents, so returning here discards
            // those events rather than deferring them.
            if (!this.hasFocus()) {
                AWTools.trace(AWTools.AWTRACE_WARN, "AWTouchCallback.runEventList aborted - view does not have focus");
                return;
            }

            for(j = 0; j < tempList.size(); ++j) {
                Object event = tempList.elementAt(j);
                // Entries of any other type are skipped.
                if (event instanceof TouchEventData) {
                    TouchEventData eventData = (TouchEventData)event;
                    AWNDKLib.onTouchEvent(eventData.pointerId, eventData.action, eventData.x, eventData.y);
                }
            }
        }

    }

    /**
     * Receives touches from the handler and queues them for dispatchPendingEvents, which
     * RunningTimerTask calls on each timer tick.
     */
    public class TouchEventCallback implements TouchEventHandler.TouchListener {

        public void onTouchEvent(int action, int x, int y, int pointerId) {
            boolean locked = false;
            try {
                locked = eventLock.tryLock(1, TimeUnit.SECONDS);
                if (locked) {
                    // Coalescing example: with a queued MOVE of pointer 0 at (10,10), a new MOVE
                    // of pointer 0 at (12,15) rewrites that entry to (12,15); a MOVE of pointer 1
                    // or any other action is appended instead.
                    if (!pendingEvents.isEmpty()) {
                        Object lastEvent = pendingEvents.lastElement();
                        // A move of the same pointer replaces the previously queued move
                        if (lastEvent instanceof TouchEventData &&
                                (action == MotionEvent.ACTION_MOVE) &&
                                (((TouchEventData) lastEvent).action == MotionEvent.ACTION_MOVE) &&
                                (((TouchEventData) lastEvent).pointerId == pointerId)) {
                            ((TouchEventData) lastEvent).x = x;
                            ((TouchEventData) lastEvent).y = y;
                            return;
                        }
                    }

                    TouchEventData newEvent = new TouchEventData();
                    newEvent.action = action;
                    newEvent.x = x;
                    newEvent.y = y;
                    newEvent.pointerId = pointerId;
                    pendingEvents.add(newEvent);
                    return;
                }
            } catch (InterruptedException e) {
                AWTools.trace(AWTools.AWTRACE_ERROR, "AWTouchCallback.onAWTouchEvent: failed to lock event list: " + e);
            } finally {
                // Runs on both return paths, so the lock is released after coalescing as well as
                // after appending.
                if (locked) {
                    eventLock.unlock();
                }

            }
        }
    }

    /**
     * Mutable record of one touch: MotionEvent action code, integer coordinates and pointer id; a
     * queued entry may be updated in place by coalescing.
     */
    public static class TouchEventData {
        public int action;
        public int x;
        public int y;
        public int pointerId;
    }
}
