package com.dorvarex.lanvivan.basesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvarex.lanvivan.basesdk.hiido.HiidoInitialization;
import com.dorvarex.lanvivan.basesdk.utils.Logger;
import com.yy.hiidostatis.api.HiidoSDK;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ads.impl.base.MmkvStore;
import lanvivan.AppContext;
import lanvivan.AppTestRunner;
import util.BundleMessage;

/** What the app's start sets up for the shared SDK pieces. */
@RunWith(AppTestRunner.class)
public class SdkStartTest {

    @Test
    public void multiProcessPrefsShareTheStoreOpenedAtStart() {
        MultiProcessSharedPref prefs = MultiProcessSharedPref.Companion.getInstance();
        MmkvStore.putBoolean("sdk_flag", true);
        assertTrue(prefs.getBoolean("sdk_flag", false));
        assertEquals(7, prefs.getInt("sdk_missing", 7));

        prefs.putString("sdk_text", "abc");
        assertEquals("abc", MmkvStore.getString("sdk_text", null));
    }

    @Test
    public void hiidoIsStartedWithTheProductKeyAndTheBuildChannel() {
        HiidoSDK sdk = HiidoSDK.instance();
        assertTrue(sdk.isStarted());
        assertEquals(HiidoInitialization.HIIDO_APP_KEY_PRODUCT, sdk.getBasicArgs().getAppKey());
        assertEquals(AppChannel.getChannel(), sdk.getBasicArgs().getFrom());
        assertEquals(110, sdk.getOptions().o);
    }

    @Test
    public void logMessagesAreWrittenToTheLogFile() throws Exception {
        Logger.info("SdkStartTest", "written to the file");
        Logger.error(this, "with %d args", new IllegalStateException("boom"), 2);
        CountDownLatch flushed = new CountDownLatch(1);
        Logger.flush(done -> flushed.countDown());
        assertTrue(flushed.await(5, TimeUnit.SECONDS));

        File log = new File(AppContext.getContext().getFilesDir(), "logs/app.txt");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("I/SdkStartTest: written to the file"));
        assertTrue(text, text.contains("E/SdkStartTest: with 2 args\njava.lang.IllegalStateException: boom"));
    }
}
