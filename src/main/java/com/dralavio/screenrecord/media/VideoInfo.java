package com.dralavio.screenrecord.media;

/** A video's frame size and rotation in degrees. */
public class VideoInfo {
    public int width;
    public int height;
    public int rotation;
}
