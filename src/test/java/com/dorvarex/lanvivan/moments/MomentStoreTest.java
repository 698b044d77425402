package com.dorvarex.lanvivan.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dorvarex.lanvivan.objectbox.entity.MomentEntity;
import com.dorvarex.lanvivan.objectbox.entity.MomentEntityBox;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

import lanvivan.AppTestRunner;

/** The moment store (ObjectBox, x86_64 only) as the app's start opens it. */
@RunWith(AppTestRunner.class)
public class MomentStoreTest {

    @Test
    public void storeOpenedAtStartKeepsEveryPropertyAndRemovesInBatches() {
        MomentEntityBox box = MomentEntityBox.INSTANCE;
        assertTrue(box.getAllMoment().isEmpty());

        MomentEntity video = new MomentEntity(0, 1_600_000_000_000L, "a.mp4", "/sdcard/DCIM/LanviVan/a.mp4",
                12_000, "/sdcard/a.png", "a.png", "720p", 4096, 1, 0, 0);
        MomentEntity image = new MomentEntity(0, 1_600_100_000_000L, "b.png", "/sdcard/DCIM/LanviVan/b.png",
                0, null, null, null, 10, 2, 1, 1);
        box.saveMoment(video);
        box.saveMoment(image);
        assertNotEquals(0, video.getId());

        List<MomentEntity> stored = box.getAllMoment();
        assertEquals(Arrays.asList(video, image), stored);

        box.removeBatchMoments(Arrays.asList(video));
        assertEquals(Arrays.asList(image), box.getAllMoment());
    }
}
