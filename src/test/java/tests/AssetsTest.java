package tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.drarolix.ctl.AWNDKDefaultView;
import com.drarolix.ctl.util.AWAssetManager;
import com.drarolix.ctl.util.AWEncryption;
import com.drarolix.sudokuotd.MainActivity;

import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    @After
    public void close() {
        AppHost.close();
    }

    @Test
    public void pngAssetOpensWithItsSizeAndPixels() {
        AppHost.launched();
        AWAssetManager assets = AWAssetManager.getAssetManager();
        Bitmap image = assets.openImage("/image.png");
        assertEquals(2, assets.getWidth(image));
        assertEquals(1, assets.getHeight(image));
        int[] pixels = new int[2];
        assets.getPixels(image, pixels);
        assertArrayEquals(new int[] {Color.RED, Color.BLUE}, pixels);
        assertNull(assets.openBitmapFromAsset("missing.png"));
    }

    @Test
    public void encryptionRoundTripsAndRefusesDataWithoutItsHeader() {
        byte[] secret = "the solution".getBytes(StandardCharsets.UTF_8);
        byte[] key = "passphrase".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = AWEncryption.encrypt(secret, key);
        assertEquals("Salted__", new String(encrypted, 0, 8, StandardCharsets.US_ASCII));
        assertArrayEquals(secret, AWEncryption.decrypt(encrypted, key));
        encrypted[0] = 'X';
        assertNull(AWEncryption.decrypt(encrypted, key));
    }

    @Test
    public void loadingScreenShowsTheEngineMessageAsTextOnly() {
        MainActivity activity = AppHost.launch(null);
        AWNDKDefaultView loading = activity.defaultView;
        AWNDKDefaultView.sSetMessage("Preparing puzzles", "50%");
        assertEquals("Preparing puzzles", loading.title);
        assertEquals("50%", loading.subtitle);
        assertNull(loading.splashBitmap);
        assertNull(loading.background);
        assertEquals(11, loading.textSize);
    }
}
