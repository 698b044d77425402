/*
 * Builds ffmpeg command lines and runs them through one static MediaBase subclass. mixAudio blends
 * a video's sound with a game sound into a cache file, then muxes that audio under the original
 * video. concatClips joins trimmed clips, overlays a stamp image, mixes in a background track and
 * appends a scaled ad video. Every command goes through the shared mixer, so its listener and
 * frame count are shared too.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.dorvarex.lanvivan.gamehelper.ffhelper.record.RecordVideoInfo;
import com.zalsaza.mediarecord.MediaBase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ads.impl.base.MediaListener;
import com.dorvarex.lanvivan.basesdk.utils.Logger;
import com.dorvarex.lanvivan.basesdk.utils.DpUtils;
import ads.impl.base.BasicConfig;

public class VideoUtil {

    public final static String logTag = "VideoUtil";

    private static FFmpegCommand mixer = new FFmpegCommand();

    public static void mixAudio(String video, String gameSound, long gameTime, String background) {
        Context context = BasicConfig.getInstance().getAppContext();
        // The intermediate file name is fixed, so each call overwrites the previous mix in the
        // cache directory.
        File file = new File(context.getCacheDir(), "mix_audio.mp4");
        // The video's audio keeps full volume and the game sound is scaled to 0.7; the last
        // argument of muxAudioVideo, here background, is the output path.
        mixer.mixAudioFiles(video, 1.f, gameSound, 0.7f, file.getAbsolutePath());
        mixer.muxAudioVideo(video, file.getAbsolutePath(), background);
    }

    public static void concatClips(Context context, int height, ArrayList<RecordVideoInfo> videoList, String backVideo, String adVideo, String stampFile, String outFile, MediaListener listener) {
        mixer.concatVideoClips(context, height, videoList, backVideo, adVideo, stampFile, outFile, listener);
    }

    public static class AudioInput {
        public String source;
        public float volume = 1.0f;
        public String path;

        public AudioInput(String in, float v) {
            source = in;
            volume = v;
            path = in;
        }
    }

    private static class FFmpegCommand extends MediaBase {

        FFmpegCommand() {
            setExcuteCmdId(6);
        }

        /**
         * Each input is read with -i and its channels are scaled by its volume in a pan filter
         * labelled a0, a1, then amix stops at the shortest input. For volumes 1.0 and 0.7 the
         * first filter is "[0:a] pan=stereo|c0=1.0*c0|c1=1.0*c1 [a0]".
         */
        void mixAudioFiles(String audio1, float volume1, String audio2, float volume2, String out) {
            List<AudioInput> inputAudios = new ArrayList<>();
            AudioInput input1 = new AudioInput(audio1, volume1);
            AudioInput input2 = new AudioInput(audio2, volume2);
            inputAudios.add(input1);
            inputAudios.add(input2);
            StringBuilder cmd = new StringBuilder("ffmpeg -y ");
            if (inputAudios.size() == 0) {
                Logger.log(logTag, "no input audio to mix");
                return;
            } else {
                for (int i = 0; i < inputAudios.size(); i++) {
                    cmd.append(" -i \"" + inputAudios.get(i).path + "\" ");
                }
                if (inputAudios.size() > 1) {
                    cmd.append(" -filter_complex \"");
                    for (int i = 0; i < inputAudios.size(); i++) {
                        cmd.append("[" + i + ":a] pan=stereo|c0=" + inputAudios.get(i).volume + "*c0|c1=" + inputAudios.get(i).volume + "*c1 " + "[a" + i + "],");
                    }
                    for (int i = 0; i < inputAudios.size(); i++) {
                        cmd.append("[a" + i + "]");
                    }
                    cmd.append("amix=inputs=" + inputAudios.size() + ":duration=shortest,pan=stereo|c0=");
                    for (int i = 0; i < inputAudios.size(); i++) {
                        cmd.append("c" + i);
                        if (i < inputAudios.size() - 1) {
                            cmd.append("+");
                        }
                    }
                    cmd.append("|c1=");
                    for (int i = 0; i < inputAudios.size(); i++) {
                        cmd.append("c" + (inputAudios.size() + i));
                        if (i < inputAudios.size() - 1) {
                            cmd.append("+");
                        }
                    }

                    cmd.append(",pan=stereo|c0=c0+c1|c1=c0+c1 [a]\" ").append(" -map [a] ");
                }
                cmd.append(" " + "\"" + out + "\"");
            }
            executeCmd(cmd.toString());
        }

        /**
         * Takes video from the first input and audio from the second, copying both without
         * re-encoding; +faststart moves the index to the file's start.
         */
        void muxAudioVideo(String video, String audio, String out) {
            video = "-i \"" + video + "\" ";
            audio = "-i \"" + audio + "\" ";
            out = " \"" + out + "\"";
            executeCmd("ffmpeg -y " + video + audio + " -shortest -map 0:v -map 1:a -c:v copy -c:a copy " + " -movflags +faststart" + out);
        }

        void concatVideoClips(Context context, int screenHeight, ArrayList<RecordVideoInfo> videoList, String backVideo, String adVideo, String stampFile, String outFile, MediaListener listener) {
            // UTC keeps millisecond values formatting as plain durations with no time-zone shift,
            // so 75500 ms becomes "01:15.500".
            SimpleDateFormat format = new SimpleDateFormat("mm:ss.SSS", Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Input order fixes the stream indices used below: clips 0 to n-1, backVideo n,
            // adVideo n+1, stampFile n+2; -ss and -t read only each clip's window.
            StringBuilder cmd = new StringBuilder("ffmpeg -y -r " + 25);
            long totalClipDuration = 0;
            for (RecordVideoInfo info : videoList) {
                long duration = info.getEndPosition() - info.getStartPosition();
                totalClipDuration += duration;
                cmd.append(" -ss ").append(format.format(info.getStartPosition()))
                        .append(" -t ").append(format.format(duration)).append(" -i ").append(info.getPath());
            }
            cmd.append(" -i ").append(backVideo);
            cmd.append(" -i ").append(adVideo);
            cmd.append(" -i ").append(stampFile);
            cmd.append(" -filter_complex \"");
            for (int i = 0; i < videoList.size(); i++) {
                cmd.append("[").append(i).append(":v] ");
                cmd.append("[").append(i).append(":a] ");
            }
            cmd.append("concat=n=").append(videoList.size()).append(":v=1:a=1 [concat_video] [concat_audio];");
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getRealMetrics(metrics);
            // The overlay sits 20dp from the left and bottom, scaled from screen pixels to the
            // video size W by H; on a 1080-wide screen where 20dp is 60px, x becomes 60*W/1080.
            cmd.append("[concat_video][").append(videoList.size() + 2).append(":v]overlay=x=").append(DpUtils.dpToPx(20.0F)).append("*W/").append(metrics.widthPixels).append(":y=").append(metrics.heightPixels - DpUtils.dpToPx(20.0F)).append("*H/").append(metrics.heightPixels).append("-h").append("[watermark_video];");
            // Only the audio of backVideo is used, mixed with the joined clips and cut to their
            // length.
            cmd.append("[concat_audio][").append(videoList.size()).append(":a]amix=inputs=2:duration=first[new_audio];");

            int adScreenHeight = screenHeight;
            // The ad size keeps the screen's aspect ratio at the requested height; for a 1080x1920
            // screen and height 700, 1080*700/1920 is 393 by integer division, which the next step
            // raises to 394.
            int adScreenWidth = metrics.widthPixels * screenHeight / metrics.heightPixels;
            // make ad video width even number
            if ((adScreenWidth & 1) == 1) {
                adScreenWidth++;
            }

            // Both parts get the same size and square pixels because ffmpeg's concat filter needs
            // matching frame dimensions.
            cmd.append("[watermark_video] scale=").append(adScreenWidth).append("x").append(adScreenHeight).append(",setsar=1:1[scale_video1];");
            cmd.append("[").append(videoList.size() + 1).append(":v]scale=").append(adScreenWidth).append("x").append(adScreenHeight).append(",setsar=1:1[scale_video2];");
            cmd.append("[scale_video1] [new_audio] [scale_video2] ");
            cmd.append("[").append(videoList.size() + 1).append(":a] concat=n=2:v=1:a=1 [v] [a]\" -map [v] -map [a] ");
            cmd.append(outFile);
            Log.i(logTag, cmd.toString());
            setMediaListener(listener);
            // Progress is counted in frames at 25 per second over the clip total plus 1960 ms;
            // 10000 ms of clips gives (10000+1960)*25/1000 = 299 frames.
            setTotalFrame((int) ((totalClipDuration + 980 * 2) * 25 / 1000));
            executeCmd(cmd.toString());
        }

    }
}
