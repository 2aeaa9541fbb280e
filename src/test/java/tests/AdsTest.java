package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarolix.ctl.AWAdManager;
import com.drarolix.ctl.AWAdProvider;

import engine.Engine;
import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void close() {
        AppHost.close();
    }

    private static File adDirectory(String name, int bytes) throws IOException {
        File directory = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        new File(directory, "cache").mkdirs();
        Files.write(new File(directory, "cache/ad.bin").toPath(), new byte[bytes]);
        return directory;
    }

    @Test
    public void largeDirectoriesAndANonEmptyAdcGo() throws IOException {
        AppHost.launched();
        File large = adDirectory("al", 200);
        File small = adDirectory(".vungle", 100);
        File adc = adDirectory("adc", 1);
        AWAdManager.removeAdvertisingDirectories(100);
        assertFalse(large.exists());
        assertTrue(small.exists());
        assertFalse(adc.exists());
    }

    @Test
    public void requestedRemovalClearsEverythingAtTheNextStart() throws IOException {
        AppHost.launched();
        File small = adDirectory("ad", 10);
        AWAdManager.requestRemoveAllAdvertisingDirectories();
        AppHost.controller.pause().stop();
        assertTrue(small.exists());
        AppHost.controller.restart();
        assertFalse(small.exists());
        File again = adDirectory("ad", 10);
        AppHost.controller.stop().restart();
        assertTrue(again.exists());
    }

    @Test
    public void providerStartAndAdRequestsReachTheEngineFromTheUiThread() throws InterruptedException {
        AppHost.launched();
        Thread engineThread = new Thread(() -> {
            AWAdManager.asyncInitialiseProviders();
            AWAdManager.asyncRequestAd();
        });
        engineThread.start();
        engineThread.join();
        assertTrue(Engine.calls("initialiseProviders").isEmpty());
        AppHost.runMainThread(10);
        assertEquals(1, Engine.calls("initialiseProviders").size());
        assertEquals(1, Engine.calls("nativeRequestAd").size());
    }

    private static AWAdProvider provider() {
        return new AWAdProvider() {
            public void init(String appId) { }
            public boolean isAvailable(String location) { return false; }
            public void requestAd(String location) { }
            public boolean showInterstitial(String location) { return false; }
        };
    }

    @Test
    public void eachProviderKeepsItsOwnState() {
        AWAdProvider first = provider();
        AWAdProvider second = provider();
        first.setState(AWAdProvider.AWADSTATE_READY);
        second.setState(AWAdProvider.AWADSTATE_FAILED);
        assertEquals(AWAdProvider.AWADSTATE_READY, first.getState());
        assertEquals(AWAdProvider.AWADSTATE_FAILED, second.getState());
    }
}
