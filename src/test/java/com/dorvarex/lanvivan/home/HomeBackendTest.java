package com.dorvarex.lanvivan.home;

import static org.junit.Assert.assertEquals;

import com.dorvarex.lanvivan.basesdk.http.CommonModel;
import com.dorvarex.lanvivan.home.repo.bean.SensitivityBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import ads.impl.base.SensitivityFetcher;
import backend.BackendServer;
import lanvivan.AppTestRunner;

/** The sensitivity presets' fetch strategies (cache, bundled asset, server), against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class HomeBackendTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Test
    public void presetsComeFromAssetCacheOrServerAndOnlyTheCheckedRemotePathFillsTheCache() {
        // The plain remote source answers but does not write the cache: the cache still gives the asset.
        assertEquals("DATA_FROM_REMOTE", SensitivityFetcher.INSTANCE.fetchData(1).blockingFirst().getMessage());
        assertEquals("DATA_FROM_ASSETS", SensitivityFetcher.INSTANCE.fetchData(4).blockingFirst().getMessage());

        // Cache first, then the server's presets (most popular first), which are then cached.
        List<? extends CommonModel<? extends List<? extends SensitivityBean>>> both = SensitivityFetcher.INSTANCE.fetchData(2).toList().blockingGet();
        assertEquals("DATA_FROM_ASSETS", both.get(0).getMessage());
        assertEquals("DATA_FROM_REMOTE", both.get(1).getMessage());
        assertEquals("s101", both.get(1).getData().get(0).getId());
        assertEquals("DATA_FROM_CACHE", SensitivityFetcher.INSTANCE.fetchData(4).blockingFirst().getMessage());
    }
}
