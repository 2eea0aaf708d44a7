/*
 * A mutable bean for one recording, which AudioPlayPresenter carries through playback and hands
 * back to AudioPlayCallBack.
 */
package com.sobot.callbase.widget.voice;

/**
 * 一段录音：地址、时长（秒）、倍速、是否在播放
 * One recording: URL, duration (s), playback speed and whether it is playing.
 */
public class AudioInfoModel {
    private String audioUrl;
    private long duration;
    /**
     * Defaults to 1.0f; setSpeed stores any value without a range check.
     */
    private float speed = 1.0f;
    /**
     * AudioPlayPresenter sets this true once playback starts, and false on completion, on a
     * playback error or when the start fails; this class has no getter for it.
     */
    private boolean voideIsPlaying;

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setVoideIsPlaying(boolean voideIsPlaying) {
        this.voideIsPlaying = voideIsPlaying;
    }
}
