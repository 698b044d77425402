package com.zalsaza.mediarecord;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ads.impl.base.MediaListener;

/**
 * Runs ffmpeg commands ("ffmpeg -y -i ..."), given as one line with double-quoted paths, through
 * the machine's ffmpeg program, and reports progress from its frame count.
 */
public class MediaBase {
    private static final String TAG = "MediaBase";
    private static final Pattern FRAME = Pattern.compile("frame=\\s*(\\d+)");

    private int cmdId;
    private int totalFrame;
    private MediaListener listener;

    public void setExcuteCmdId(int cmdId) {
        this.cmdId = cmdId;
    }

    public void setTotalFrame(int totalFrame) {
        this.totalFrame = totalFrame;
    }

    public void setMediaListener(MediaListener listener) {
        this.listener = listener;
    }

    /** Runs the command to its end; a failure throws, with ffmpeg's exit code. */
    public void executeCmd(String cmd) {
        Log.i(TAG, "cmd " + cmdId + ": " + cmd);
        int result;
        try {
            Process process = new ProcessBuilder(split(cmd)).redirectErrorStream(true).start();
            try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line = output.readLine(); line != null; line = output.readLine()) {
                    Matcher frame = FRAME.matcher(line);
                    if (frame.find() && totalFrame > 0 && listener != null) {
                        listener.onProgress(Math.min(1f, Integer.parseInt(frame.group(1)) / (float) totalFrame));
                    }
                }
            }
            result = process.waitFor();
        } catch (IOException e) {
            throw new IllegalStateException("ffmpeg cannot run", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        if (listener != null) {
            listener.onEnd(result);
        }
        if (result != 0) {
            throw new IllegalStateException("ffmpeg failed: " + result);
        }
    }

    /** Splits on spaces outside double quotes; the quotes are dropped. */
    static List<String> split(String cmd) {
        List<String> args = new ArrayList<>();
        StringBuilder arg = new StringBuilder();
        boolean quoted = false;
        boolean inArg = false;
        for (char c : cmd.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                inArg = true;
            } else if (c == ' ' && !quoted) {
                if (inArg) {
                    args.add(arg.toString());
                    arg.setLength(0);
                    inArg = false;
                }
            } else {
                arg.append(c);
                inArg = true;
            }
        }
        if (inArg) {
            args.add(arg.toString());
        }
        return args;
    }
}
