package com.sobot.callbase.widget.voice;

/**
 * 录音播放回调（主线程）
 * Start and end of a recording's playback, on the main thread.
 */
public interface AudioPlayCallBack {
    void onPlayStart(AudioInfoModel model);

    void onPlayEnd(AudioInfoModel model);
}
