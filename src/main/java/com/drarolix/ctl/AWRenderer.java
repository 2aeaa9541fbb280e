/*
 * Renders the native game through a GLSurfaceView and schedules its native setup. When the surface
 * is created, the renderer marks itself created and forces onViewSizeChanged. That method queues
 * work onto the GL thread with view.queueEvent: native init before startup completes, glInit on a
 * forced call or after a resume, and resize when the size changes while keepOrientation is set.
 * Each frame, onDrawFrame calls native onPaint while holding the AWNDKLib.class lock, which every
 * queued job also holds, so init, resize and paint never overlap. A screenshot asked for through
 * the static requestScreenshot fields is written during the next painted frame. lastWidth and
 * lastHeight hold the size last handed to native code.
 */
package com.drarolix.ctl;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Environment;

import app.game.bridge.GameView;
import app.util.text.TextHelper;

import com.drarolix.ctl.util.AWTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import proguard.annotation.Keep;

@Keep
public class AWRenderer implements GLSurfaceView.Renderer {

    /**
     * The weak reference keeps the renderer from holding the view alive; callbacks that find the
     * reference cleared return early.
     */
    public AWRenderer(GameView view)
    {
        super();

        // Store a weak reference to the view being rendered
        viewRef = new WeakReference<>(view);
    }

    /**
     * This constructor leaves viewRef unset.
     */
    public AWRenderer()
    {
        super();
    }

    /**
     * A pending screenshot request is shared across threads through these static fields. A null
     * path means no request is waiting.
     */
    public static String screenshotPath;
    public static int screenshotWidth;
    public static int screenshotHeight;

    @Keep
    public static void requestScreenshot(String filename, int width, int height)
    {
        // This only records the request. The next frame that reaches onPaint captures it and then
        // clears screenshotPath, so a second call before that frame replaces the first.
        screenshotPath = filename;
        screenshotWidth = width;
        screenshotHeight = height;
    }

    public void captureScreenshot(GL10 gl, String filename)
    {
        // GL's window origin is the bottom-left corner, so (0,0) with the requested size reads the
        // bottom-left w x h block.
        int x = 0;
        int y = 0;
        int w = screenshotWidth;
        int h = screenshotHeight;

        // Save OpenGL pixel bits
        int bitmapSource[] = new int[w * h];
        // Each RGBA pixel takes 4 bytes, so a 320x240 capture needs 307200 bytes.
        ByteBuffer gbuf = ByteBuffer.allocateDirect(w * h * 4);
        gbuf.order(ByteOrder.nativeOrder()); // use the device hardware's native byte order
        gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, gbuf);
        // Each RGBA pixel is read as one int. With little-endian native order, the bytes R,G,B,A
        // form 0xAABBGGRR, which Bitmap reads as ARGB with red and blue exchanged; the swap loop
        // below corrects this.
        gbuf.asIntBuffer().get(bitmapSource);

        // Negative stride flips the image vertically
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        // glReadPixels returns the bottom row first. Starting at offset w*(h-1), the last source
        // row, with stride -w copies the rows upward. For example, with w=3 and h=2 the offset is
        // 3, so bitmap row 0 comes from source row 1.
        bmp.setPixels(bitmapSource, w * (h - 1), -w, 0, 0, w, h);

        // Swap the red and blue channels
        short buf2[] = new short[w * h];
        ShortBuffer shortBuffer = ShortBuffer.wrap(buf2);
        bmp.copyPixelsToBuffer(shortBuffer);
        // RGB_565 holds red in bits 11-15, green in bits 5-10 and blue in bits 0-4. The loop
        // exchanges the red and blue fields and keeps green. For example, 0x001F becomes 0x1F<<11
        // = 0xF800. Masking with the int 0xF800 drops the sign extension of the short.
        for (int i = 0; i < buf2.length; ++i) {
            short pix = buf2[i];
            int b = (pix & 0x001f) << 11;
            int g = pix & 0x07e0;
            int r = (pix & 0xF800) >> 11;
            buf2[i] = (short) (b | g | r);
        }
        // copyPixelsToBuffer advances the buffer position, so it must be rewound or
        // copyPixelsFromBuffer would start at the end.
        shortBuffer.rewind();
        bmp.copyPixelsFromBuffer(shortBuffer);

        String packageName = AWTools.getActivity().getPackageName();
        // Files go under <external storage root>/Screenshots/<package>/<width>x<height>, for
        // example .../800x480.
        String root = Environment.getExternalStorageDirectory().toString() + "/Screenshots/" + packageName + "/" + bmp.getWidth() + "x" + bmp.getHeight();
        File myDir = new File(root);

        myDir.mkdirs();
        // A failed mkdirs is only logged. The write is still attempted, and a failure to open or
        // write the file is caught and traced at debug level.
        if (!myDir.isDirectory())
        {
            AWTools.trace(AWTools.AWTRACE_WARN, "Failed to create screenshot directory " + root);
        }

        File file = new File(myDir, filename);
        try {
            OutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            AWTools.trace(AWTools.AWTRACE_DEBUG, "Saved screenshot [" + file.getPath() + "]");
        } catch (FileNotFoundException e) {
            AWTools.trace(AWTools.AWTRACE_DEBUG, TextHelper.newBuilderFrom("").append(e.getMessage()).toString());
        } catch (IOException e) {
            AWTools.trace(AWTools.AWTRACE_DEBUG, TextHelper.newBuilderFrom("").append(e.getMessage()).toString());
        }
        // This releases the bitmap's pixel memory right away instead of waiting for garbage
        // collection.
        bmp.recycle();
    }

    @Keep
    static public void eglSwapBuffers()
    {
        // Called from the queued native jobs. It asks for a new frame only when the activity, view
        // and renderer all exist and the activity is not paused; otherwise it does nothing.
        AWActivity activity = AWTools.getActivity();
        if (activity != null)
        {
            GameView view = activity.gameView;
            if (view != null)
            {
                if (view.getRenderer() != null)
                {
                    if (!activity.paused)
                    {
                        view.requestRender();
                    }
                }
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        AWActivity activity = AWTools.getActivity();
        // No painting while quitting or paused, or while resumed is set. A queued glInit, init,
        // power or resize job clears resumed, so painting waits until one of those jobs has run.
        if (activity == null || activity.quitRequested || activity.resumed || activity.paused) {
            return;
        }

        // Make sure that changes do not occur to the backbuffer during a repaint
        synchronized (AWNDKLib.class) {
            // Check again now that we hold the lock
            activity = AWTools.getActivity();
            if (activity == null || activity.quitRequested || activity.resumed || activity.paused)
                return;

            AWNDKLib.onPaint();
            if (screenshotPath != null) {
                AWTools.trace(AWTools.AWTRACE_DEBUG, "AWRenderer.onDrawFrame: captureScreenshot");
                captureScreenshot(gl, screenshotPath);
                // Clearing the path after the capture makes each request produce exactly one file.
                screenshotPath = null;
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        // This callback only logs the view's real size and the current state; it makes no native
        // call, since sizing goes through onViewSizeChanged.
        GameView view = viewRef.get();
        if (view == null)
            return;

        int newWidth = view.getRealWidth();
        int newHeight =  view.getRealHeight();

        AWTools.trace(AWTools.AWTRACE_DEBUG, new StringBuilder().append("AWRenderer.onSurfaceChanged(").append(newWidth).append(",").append(newHeight).append(") : m_initialised").append(AWTools.getActivity().startupComplete ? "true" : "false").append(" : previous size(").append(lastWidth).append(",").append(lastHeight).append(") : rotation allowed ").append(!AWActivity.keepOrientation ? "false" : "true").toString());
    }

    public void onViewSizeChanged(boolean bForce)
    {
        // The default message stands when the renderer isn't created yet, and no size is read.
        String status = "AWRenderer.onViewSizeChanged: skipping as renderer hasn't been created yet";
        if (created) {
            GameView view = viewRef.get();
            if (view == null)
                return;

            int newWidth = view.getRealWidth();
            int newHeight = view.getRealHeight();

            AWTools.trace(AWTools.AWTRACE_DEBUG, new StringBuilder().append("AWRenderer.onViewSizeChanged(").append(newWidth).append(",").append(newHeight).append(") enters : m_initialised ").append(AWTools.getActivity().startupComplete ? "true" : "false").append(" : m_resume ").append(AWTools.getActivity().resumed).append(" : previous size(").append(lastWidth).append(",").append(lastHeight).append(") : rotation allowed ").append(!AWActivity.keepOrientation ? "false" : "true").toString());
            String device = AWTools.GetDeviceModel();
            // For these model prefixes, the view's reported size is replaced with the display
            // dimensions from AWTools.
            if (device.startsWith("SM-T71") || device.startsWith("SM-T81"))
            {
                AWTools.DisplayDimensions dim = AWTools.getDisplayDimensions();
                AWTools.trace(AWTools.AWTRACE_DEBUG, TextHelper.newBuilderFrom("AWRenderer.onViewSizeChanged(): Galaxy Tab S2 - replacing dimensions with real screen size ").append(dim.width).append(",").append(dim.height).toString());
                newWidth = dim.width;
                newHeight = dim.height;
            }

            // Before startup completes, the size is recorded and native init is queued, with no
            // comparison against the previous size.
            if (!AWTools.getActivity().startupComplete) {
                Runnable l_pRunnable;
                lastWidth = newWidth;
                lastHeight = newHeight;
                l_pRunnable = new Runnable() {
                    public void run()
                    {
                        // This runs on the OpenGL thread
                        AWTools.trace(AWTools.AWTRACE_DEBUG, "AWRenderer.onViewSizeChanged AWNDKLib.init");
                        synchronized (AWNDKLib.class) {
                            // The job reads lastWidth and lastHeight when it runs. If a later call
                            // updates them before the queue drains, init uses the newer size.
                            AWNDKLib.init(lastWidth, lastHeight);
                            AWTools.getActivity().resumed = false;
                            AWRenderer.eglSwapBuffers();
                        }
                        AWTools.trace(AWTools.AWTRACE_WARN, "AWRenderer.onViewSizeChanged AWNDKLib.init resume = false");
                    }
                };
                view.queueEvent(l_pRunnable);

                AWTools.trace(AWTools.AWTRACE_DEBUG, "AWRenderer.onViewSizeChanged: got " + newWidth + "x" + newHeight + ", requesting initialise");
                AWTools.getActivity().suppressRecovery = true;
            } else {
                // A forced call, as from onSurfaceCreated, records the size but queues glInit
                // rather than resize. onPowerEvent(true) is added only if resumed was set.
                if (bForce) {
                    Runnable l_pRunnable;
                    lastWidth = newWidth;
                    lastHeight = newHeight;
                    l_pRunnable = new Runnable() {
                        public void run()
                        {
                            AWTools.trace(AWTools.AWTRACE_DEBUG, "AWRenderer.onViewSizeChanged AWNDKLib.resize (being created)");
                            synchronized (AWNDKLib.class) {
                                AWNDKLib.glInit();
                                if (AWTools.getActivity().resumed) {
                                    AWNDKLib.onPowerEvent(true);
                                }
                                AWTools.getActivity().resumed = false;

                                AWRenderer.eglSwapBuffers();
                            }
                            AWTools.trace(AWTools.AWTRACE_WARN, "AWRenderer.onViewSizeChanged AWNDKLib.resize resume = false");
                        }
                    };
                    view.queueEvent(l_pRunnable);
                } else if (newWidth == lastWidth && newHeight == lastHeight) {
                    if (!AWTools.getActivity().resumed) {
                        AWTools.trace(AWTools.AWTRACE_DEBUG, "AWRenderer.onViewSizeChanged: ignoring");
                    } else {
                        Runnable l_pRunnable;
                        l_pRunnable = new Runnable() {
                            public void run()
                            {
                                // This runs on the OpenGL thread
                                AWTools.trace(AWTools.AWTRACE_DEBUG, "AWRenderer.onViewSizeChanged AWNDKLib.glInit");
                                synchronized (AWNDKLib.class) {
                                    AWNDKLib.glInit();
                                    AWTools.getActivity().resumed = false;
                                    AWRenderer.eglSwapBuffers();
                                }
                                AWTools.trace(AWTools.AWTRACE_WARN, "AWRenderer.onViewSizeChanged AWNDKLib.glInit resume = false");
                            }
                        };
                        view.queueEvent(l_pRunnable);

                        // When keepOrientationSaved is set, keepOrientation is restored and the
                        // requested orientation is released to unspecified.
                        if (AWActivity.keepOrientationSaved) {
                            AWActivity.keepOrientation = true;
                            AWTools.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }

                        l_pRunnable = new Runnable() {
                            public void run()
                            {
                                // This runs on the OpenGL thread
                                synchronized (AWNDKLib.class) {
                                    AWNDKLib.onPowerEvent(true);
                                    AWTools.getActivity().resumed = false;
                                    AWRenderer.eglSwapBuffers();
                                }
                                AWTools.trace(AWTools.AWTRACE_WARN, "AWRenderer.onViewSizeChanged onPowerEvent resume = false");
                            }
                        };
                        view.queueEvent(l_pRunnable);
                    }
                } else if (AWActivity.keepOrientation && (newWidth != lastWidth || newHeight != lastHeight)) {
                    Runnable l_pRunnable;
                    lastWidth = newWidth;
                    lastHeight = newHeight;
                    l_pRunnable = new Runnable() {
                        public void run()
                        {
                            // This runs on the OpenGL thread
                            AWTools.trace(AWTools.AWTRACE_DEBUG, "AWRenderer.onViewSizeChanged AWNDKLib.resize");
                            synchronized (AWNDKLib.class) {
                                AWNDKLib.resize(lastWidth, lastHeight);
                                AWTools.getActivity().resumed = false;
                                AWRenderer.eglSwapBuffers();
                            }
                            AWTools.trace(AWTools.AWTRACE_WARN, "AWRenderer.onViewSizeChanged AWNDKLib.resize resume = false");
                        }
                    };
                    view.queueEvent(l_pRunnable);
                }
            }

            // The exit message replaces the default only when the renderer was created and the
            // view was still available.
            status = "AWRenderer.onViewSizeChanged(" + newWidth + "," + newHeight + ") exits";
        }
        AWTools.trace(AWTools.AWTRACE_DEBUG, status);
    }

    @Override // GLSurfaceView.Renderer
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        AWTools.trace(AWTools.AWTRACE_DEBUG, "AWRenderer.onSurfaceCreated() enters");
        // Padding with spaces lets each extension check match a whole name, including the first
        // and last in the list.
        String extensions = " " + gl.glGetString(GL10.GL_EXTENSIONS) + " ";
        String version = gl.glGetString(GL10.GL_VERSION);
        String renderer = gl.glGetString(GL10.GL_RENDERER);

        boolean l_bSoftwareRenderer = renderer.contains("PixelFlinger");
        boolean supportsGLES11 = version.contains(" 1.0");
        boolean supportsDrawTexture = extensions.contains(" GL_OES_draw_texture ");
        boolean supportsPointSprites = extensions.contains(" GL_OES_point_sprite ");

        AWTools.trace(AWTools.AWTRACE_DEBUG, "GL INFO:: version=" + version + " renderer=" + renderer + " supports point sprites=" + supportsPointSprites);

        String[] l_pExtensions = extensions.split("\\s");
        // created must be set before the forced call, because onViewSizeChanged does nothing while
        // created is false.
        created = true;
        onViewSizeChanged(true);
        AWTools.trace(AWTools.AWTRACE_DEBUG, "AWRenderer.onSurfaceCreated() exits");
    }

    public WeakReference<GameView> viewRef;
    /**
     * This stays false until the first onSurfaceCreated, and until then onViewSizeChanged only
     * logs.
     */
    public boolean created = false;
    /**
     * This is the last size handed to native init or resize, 0x0 before the first one. Unforced
     * calls compare against it to tell a real resize from a repeat.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
}
