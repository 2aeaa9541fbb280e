/*
 * Checks, under Robolectric with native graphics, how the game view and its renderer drive the
 * engine. It covers resizing on layout, the order of engine calls after a new surface, a height
 * correction for one tablet model, and saving a screenshot. Each test launches the app through
 * AppHost and reads back the engine calls collected in Engine.calls. close() shuts the host and
 * clears the static keepOrientation flag after every test, so a rotation lock set by one test does
 * not carry into the next.
 */
package tests;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import app.game.bridge.GameView;

import com.drarolix.ctl.AWActivity;
import com.drarolix.ctl.AWRenderer;
import com.drarolix.sudokuotd.MainActivity;

import engine.Engine;
import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderTest {

    @After
    public void close() {
        AppHost.close();
        AWActivity.keepOrientation = false;
    }

    /**
     * Turns the recorded calls into strings such as "onPaint[]" (the name plus deepToString of the
     * arguments). runTimer entries are dropped so that the order check below sees only the GL-side
     * calls, however many timer ticks fall between them.
     */
    private static List<String> glCalls() {
        return Engine.calls.stream().filter(c -> !c.name.equals("runTimer")).map(Object::toString).collect(Collectors.toList());
    }

    @Test
    public void sizeChangeResizesOnlyWhileRotationIsAllowed() {
        GameView view = AppHost.launched().gameView;
        view.layout(0, 0, 400, 300);
        AWActivity.keepOrientation = true;
        view.layout(0, 0, 300, 400);
        // The resize reaches the engine asynchronously, so the test waits for the first one before
        // counting.
        AppHost.waitFor(() -> !Engine.calls("resize").isEmpty());
        // Exactly one resize must be recorded, and it must carry the second layout's 300x400 size;
        // the earlier 400x300 layout adds none.
        assertEquals(1, Engine.calls("resize").size());
        assertEquals("resize[300, 400]", Engine.calls("resize").get(0).toString());
    }

    @Test
    public void newSurfaceAfterResumeReinitialisesGlThenPower() {
        MainActivity activity = AppHost.launched();
        AppHost.controller.pause().resume();
        // Clearing here leaves only the calls caused by the recreated surface below.
        Engine.calls.clear();
        GL10 gl = AppHost.gl(null);
        // onSurfaceCreated is run on the GL thread through queueEvent, as it would be when the
        // platform recreates the surface.
        activity.gameView.queueEvent(() -> activity.gameView.getRenderer().onSurfaceCreated(gl, null));
        AppHost.waitFor(() -> glCalls().contains("onPowerEvent[true]"));
        AppHost.drawFrame(activity, gl);
        AppHost.waitFor(() -> glCalls().contains("onPaint[]"));
        // Expected order: GL setup first, then the power state, then the first paint.
        assertEquals(List.of("glInit[]", "onPowerEvent[true]", "onPaint[]"), glCalls().subList(0, 3));
    }

    @Test
    public void tabletHeightIsCorrected() {
        // From here on Build.MODEL reports this tablet model.
        ShadowBuild.setModel("SM-T810");
        GameView view = AppHost.launched().gameView;
        view.layout(0, 0, 1536, 1152);
        // With this model a 1536x1152 layout reports 1536, a 1152x1536 layout reports 2048, and a
        // 1152x1500 layout keeps its 1500, so only the exact portrait size is changed.
        assertEquals(1536, view.getRealHeight());
        view.layout(0, 0, 1152, 1536);
        assertEquals(2048, view.getRealHeight());
        view.layout(0, 0, 1152, 1500);
        assertEquals(1500, view.getRealHeight());
    }

    @Test
    public void screenshotSavesTheNextFrameUprightAsPng() throws Exception {
        MainActivity activity = AppHost.launched();
        AWRenderer.requestScreenshot("shot.png", 2, 2);
        // The GL frame's bottom row is red and its top row blue, read back as RGBA bytes.
        GL10 gl = AppHost.gl((proxy, method, args) -> {
            // The seventh glReadPixels argument is the destination buffer. The handler writes into
            // a duplicate so the caller's buffer keeps its own position; the 16 bytes fill the 2x2
            // RGBA frame.
            if (method.getName().equals("glReadPixels")) {
                ((ByteBuffer) args[6]).duplicate().put(new byte[] {-1, 0, 0, -1, -1, 0, 0, -1, 0, 0, -1, -1, 0, 0, -1, -1});
            }
            return null;
        });
        AppHost.drawFrame(activity, gl);
        // The test takes screenshotPath going back to null as the sign that the file has been
        // written.
        AppHost.waitFor(() -> AWRenderer.screenshotPath == null);
        // Screenshots are stored under Screenshots/<package>/<width>x<height>/<name> on external
        // storage.
        File file = new File(Environment.getExternalStorageDirectory(), "Screenshots/com.drarolix.sudokuotd/2x2/shot.png");
        byte[] png = Files.readAllBytes(file.toPath());
        Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Pixel (0, 0) is the image's top-left, so it must hold GL's top row; this shows the rows
        // were flipped from GL's bottom-up order.
        assertEquals(Color.BLUE, shot.getPixel(0, 0));
        assertEquals(Color.RED, shot.getPixel(1, 1));
        // One request must leave exactly one file in its folder.
        assertEquals(1, new File(file.getParent()).list().length);
    }
}
