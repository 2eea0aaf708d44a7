/*
 * A MediaPlayer subclass with one lazily built, process-wide instance, so every recording shares
 * one player. The private constructor blocks other instances, and the volatile double-checked
 * getInstance keeps other threads from seeing a partly built one.
 */
package com.sobot.callbase.widget.voice;

import android.media.MediaPlayer;

/**
 * 录音播放器（单例）
 * The one MediaPlayer that plays recordings.
 */
public class AudioTools extends MediaPlayer {
    private static volatile AudioTools instance;

    public static AudioTools getInstance() {
        if (instance == null) {
            synchronized (AudioTools.class) {
                if (instance == null) {
                    instance = new AudioTools();
                }
            }
        }
        return instance;
    }

    private AudioTools() {
    }
}
