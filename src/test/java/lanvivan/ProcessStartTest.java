package lanvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.OwnedPurchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ads.impl.base.MmkvStore;
import ads.impl.base.Purchases;
import ads.impl.base.RemoteConfigManager;

@RunWith(AppTestRunner.class)
public class ProcessStartTest {

    @After
    public void tearDown() {
        OwnedPurchases.clear();
    }

    @Test
    public void processStartOpensStoreFetchesConfigAndStoresAdsVipState() {
        // VInitProvider ran AppContext.init before the application was created.
        assertNotNull(AppContext.getContext());
        assertEquals("month_vip", RemoteConfigManager.getInstance().getSubsId());

        // The fetch completes, then the billing provider answers: unpaid, stored as false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MmkvStore.getBoolean("is_ads_vip", true));
    }

    @Test
    public void publishedConfigIsActivatedAndAnOwnedCheckedSubscriptionGrantsAdsVip() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        File published = new File(AppContext.getContext().getFilesDir(), "firebase_remote_config.json");
        Files.write(published.toPath(), "{\"premium_subs_checkidlist\":\"gold/silver\"}".getBytes(StandardCharsets.UTF_8));
        OwnedPurchases.add("silver");

        RemoteConfigManager.getInstance().fetchConfig();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("silver", RemoteConfigManager.getInstance().getCheckIdList().get(1));
        assertTrue(MmkvStore.getBoolean("is_ads_vip", false));
    }

    @Test
    public void onPurchasedGrantsOnlyACheckedSkuAndOnResultSetsOrClears() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Purchases.PurchaseProvider provider = Purchases.getProvider();
        Field field = provider.getClass().getDeclaredField("listener");
        field.setAccessible(true);
        Purchases.PurchaseListener listener = (Purchases.PurchaseListener) field.get(provider);

        listener.onPurchased("other_sku");
        assertFalse(MmkvStore.getBoolean("is_ads_vip", false));
        listener.onPurchased("year_vip");
        assertTrue(MmkvStore.getBoolean("is_ads_vip", false));
        listener.onResult(false);
        assertFalse(MmkvStore.getBoolean("is_ads_vip", true));
        listener.onResult(true);
        assertTrue(MmkvStore.getBoolean("is_ads_vip", false));
    }
}
