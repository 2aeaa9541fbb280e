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
import org.robolectric.res.android.Registries;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Map;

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
        int open = openAssets();
        Bitmap image = assets.openImage("/image.png");
        assertEquals(2, assets.getWidth(image));
        assertEquals(1, assets.getHeight(image));
        int[] pixels = new int[2];
        assets.getPixels(image, pixels);
        assertArrayEquals(new int[] {Color.RED, Color.BLUE}, pixels);
        assertNull(assets.openBitmapFromAsset("missing.png"));
        assertEquals(2, assets.getWidth(assets.openBitmapFromAsset("image.png")));
        // Not a PKM file, so the texture fails after its stream is open.
        assertNull(assets.openETC1Texture("image.png"));
        assertEquals(open, openAssets());
    }

    private static int openAssets() {
        return ((Map<?, ?>) ReflectionHelpers.getField(Registries.NATIVE_ASSET_REGISTRY, "nativeObjToIdMap")).size();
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
