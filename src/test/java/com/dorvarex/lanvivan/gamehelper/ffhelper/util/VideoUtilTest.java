package com.dorvarex.lanvivan.gamehelper.ffhelper.util;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lanvivan.AppTestRunner;

/** The highlight's sound mix as the preview's save calls it: ffmpeg (the machine's program) over real files. */
@RunWith(AppTestRunner.class)
public class VideoUtilTest {

    @Test
    public void mixAudioPutsTheGameSoundUnderTheClippedVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = new File(app.getCacheDir(), "clip.mp4");
        File music = new File(app.getCacheDir(), "highlight_back.mp4");
        AssetCopier.copyAssetToFile("highlight_end.mp4", clip.getAbsolutePath());
        AssetCopier.copyAssetToFile("highlight_back.mp4", music.getAbsolutePath());
        File out = new File(app.getExternalCacheDir(), "LanviVan/out.mp4");
        out.getParentFile().mkdirs();

        VideoUtil.mixAudio(clip.getAbsolutePath(), music.getAbsolutePath(), 2, out.getAbsolutePath());

        String boxes = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(boxes.contains("moov") && boxes.contains("vide") && boxes.contains("soun"));
        assertTrue(new File(app.getCacheDir(), "mix_audio.mp4").length() > 0);

        // a clip that is not there: the save falls back to the clip without music
        try {
            VideoUtil.mixAudio(new File(app.getCacheDir(), "none.mp4").getAbsolutePath(), music.getAbsolutePath(), 2, out.getAbsolutePath());
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
