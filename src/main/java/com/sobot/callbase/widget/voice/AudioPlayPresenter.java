package com.sobot.callbase.widget.voice;

import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;

import com.sobot.utils.SobotLogUtils;

/**
 * 播放录音
 * Plays a recording from its URL with AudioTools and reports start and end.
 */
public class AudioPlayPresenter {
    private final Context mContext;

    public AudioPlayPresenter(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Loads the model's URL and plays it from the start (whatever played before stops):
     * onPlayStart once it plays, onPlayEnd when it ends or cannot be played.
     */
    public void clickAudio(final AudioInfoModel model, final AudioPlayCallBack callBack) {
        final AudioTools player = AudioTools.getInstance();
        try {
            player.reset();
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            player.setDataSource(mContext, Uri.parse(model.getAudioUrl()));
            player.setOnPreparedListener(mp -> {
                mp.start();
                model.setVoideIsPlaying(true);
                callBack.onPlayStart(model);
            });
            player.setOnCompletionListener(mp -> {
                model.setVoideIsPlaying(false);
                callBack.onPlayEnd(model);
            });
            player.setOnErrorListener((mp, what, extra) -> {
                SobotLogUtils.e("录音播放失败 what=" + what + " extra=" + extra);
                model.setVoideIsPlaying(false);
                callBack.onPlayEnd(model);
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            SobotLogUtils.e("录音播放失败 " + e);
            model.setVoideIsPlaying(false);
            callBack.onPlayEnd(model);
        }
    }
}
