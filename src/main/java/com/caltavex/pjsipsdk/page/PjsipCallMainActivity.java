/*
 * Shows the default account's current call and lets the user control it. onCreate takes the call
 * from PjsipCore and closes at once when there is none; otherwise it builds the views and keypad,
 * then subscribes a CallListener and a "SpeakerphoneOn" receiver. State callbacks move to the main
 * thread and drive the label and chronometer, and state 4 closes the screen. Mute and speaker
 * buttons flip the setting through the account and repaint from the call's own flags. The keypad
 * sends DTMF digits, and onDestroy undoes the subscriptions made in onCreate.
 */
package com.caltavex.pjsipsdk.page;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.caltavex.pjsip.inter.CallListener;
import com.caltavex.pjsip.inter.OnComfirmDialogClickListener;
import com.caltavex.pjsip.views.InsideImageView;
import com.caltavex.pjsip.views.dialog.ComfirmDialog;
import com.caltavex.pjsipsdk.R;

import sip.PjsipCore;
import sip.SipAccount;
import sip.SipCall;

import util.FileUtils;

/**
 * 通话界面：号码、通话状态、通话时长；挂断、静音、免提与拨号键盘（DTMF）。
 * 显示默认账号的当前通话，通话结束（状态 4）时关闭。
 */
public class PjsipCallMainActivity extends AppCompatActivity {
    /**
     * One key per character, added to gl_keypad in this order; each key sends its own character as
     * DTMF.
     */
    private static final String DIGITS = "123456789*0#";

    /**
     * Set once in onCreate. account issues the mute, speaker and hangup commands, while call
     * supplies the current flags, state and duration.
     */
    private SipAccount account;
    private SipCall call;

    private TextView tv_state;
    private TextView tv_dtmf;
    private Chronometer mChronometer;
    private InsideImageView img_mute;
    private InsideImageView img_speaker;
    private GridLayout gl_keypad;

    /** 由 pjsip 线程回调（挂断时在调用线程），转到主线程刷新 */
    private final CallListener callListener = new CallListener() {
        @Override
        public void onCallState(final int callState) {
            // showState touches views, which Android allows only on the main thread.
            FileUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showState(callState);
                }
            });
        }
    };

    /** 耳机插拔后服务切换了扬声器 */
    private final BroadcastReceiver speakerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repaints from the call's flags and ignores the intent's contents.
            showAudioState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pjsip_call_main);
        account = PjsipCore.getInstance().getAccount();
        // A null account and an account with no current call both leave call null and end here.
        call = account != null ? account.getCurrentCall() : null;
        // Returning before bindViews and registerReceiver matters. onDestroy unregisters only when
        // call is non-null, and unregistering a receiver that was never registered throws.
        if (call == null) {
            finish();
            return;
        }
        bindViews();
        call.addListener(callListener);
        // From API 33 this flag keeps broadcasts from other apps away from the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(speakerReceiver, new IntentFilter("SpeakerphoneOn"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(speakerReceiver, new IntentFilter("SpeakerphoneOn"));
        }
        // Paints the call's present state so the screen is right before the first callback
        // arrives; a call already in state 4 closes the screen here.
        showState(call.getCallState());
        showAudioState();
    }

    private void bindViews() {
        TextView tv_phone = findViewById(R.id.tv_phone_PjsipCallMainActivity);
        // The number is read once; the label does not follow later changes.
        tv_phone.setText(call.getOtherCallInfo().getPhone());
        tv_state = findViewById(R.id.tv_state_PjsipCallMainActivity);
        tv_dtmf = findViewById(R.id.tv_dtmf_PjsipCallMainActivity);
        mChronometer = findViewById(R.id.mChronometer_PjsipCallMainActivity);
        img_mute = findViewById(R.id.img_mute_PjsipCallMainActivity);
        img_speaker = findViewById(R.id.img_speaker_PjsipCallMainActivity);
        gl_keypad = findViewById(R.id.gl_keypad_PjsipCallMainActivity);

        img_mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the current flag from the call and sets its opposite through the account;
                // showAudioState then repaints from what the call reports.
                account.setMicrophoneMute(!call.isMicrophoneMute());
                showAudioState();
            }
        });
        img_speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                account.setSpeakerphoneOn(!call.isSpeakerphoneOn());
                showAudioState();
            }
        });
        findViewById(R.id.img_keypad_PjsipCallMainActivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between VISIBLE and GONE; any other visibility counts as hidden and
                // becomes VISIBLE.
                gl_keypad.setVisibility(gl_keypad.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(R.id.img_hangup_PjsipCallMainActivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hangup();
            }
        });

        for (int i = 0; i < DIGITS.length(); i++) {
            final String digit = String.valueOf(DIGITS.charAt(i));
            TextView key = new TextView(this);
            key.setText(digit);
            key.setTextSize(26);
            key.setTextColor(getResources().getColor(R.color.caltavex_call_text));
            key.setGravity(Gravity.CENTER);
            key.setBackgroundResource(R.drawable.phone_key_background_normal);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // 64 dp converted to pixels for the screen density so keys keep their size across
            // screens; the margins of 12 are raw pixels.
            params.width = FileUtils.dipToPixels(this, 64);
            params.height = FileUtils.dipToPixels(this, 64);
            params.setMargins(12, 12, 12, 12);
            key.setLayoutParams(params);
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the key's single character as DTMF and echoes it to tv_dtmf, which
                    // keeps growing for the life of the screen.
                    call.sendDtmf(digit);
                    tv_dtmf.append(digit);
                }
            });
            gl_keypad.addView(key);
        }
    }

    /** 1 呼叫中, 2 来电, 3 通话中, 4 结束 */
    private void showState(int callState) {
        switch (callState) {
            case 2:
                tv_state.setText("来电");
                break;
            case 3:
                tv_state.setText("通话中");
                // Back-dates the base by the call's duration so the timer continues instead of
                // restarting at zero. For example, a duration of 90 gives a base 90 000 ms in the
                // past and shows 01:30. The 1000L keeps the product in long.
                mChronometer.setBase(SystemClock.elapsedRealtime() - call.getTotalDuration() * 1000L);
                mChronometer.setVisibility(View.VISIBLE);
                mChronometer.start();
                break;
            case 4:
                tv_state.setText("通话结束");
                mChronometer.stop();
                // Every state-4 report, whether from the listener or from onCreate, closes the
                // screen here.
                finish();
                break;
            // State 1 and any value not listed show as calling.
            default:
                tv_state.setText("正在呼叫…");
                break;
        }
    }

    private void showAudioState() {
        // The selected state drives the buttons' look.
        img_mute.setSelected(call.isMicrophoneMute());
        img_speaker.setSelected(call.isSpeakerphoneOn());
    }

    private void hangup() {
        // 挂断时状态 4 同步回调并关闭界面；没有可挂断的通话时直接关闭
        if (!account.hangup()) {
            finish();
        }
    }

    /** 通话中返回：选择挂断或留在后台通话（离开界面后显示悬浮窗） */
    @Override
    public void onBackPressed() {
        // When there is no active call, Back behaves normally.
        if (call == null || !call.isCalling()) {
            super.onBackPressed();
            return;
        }
        new ComfirmDialog(this, "提示", "是否挂断当前通话？", "后台通话", "挂断", new OnComfirmDialogClickListener() {
            @Override
            public void onLeftClick(Dialog dialog) {
                dialog.dismiss();
                // Keeps the activity alive in the background, so its listener still updates it and
                // state 4 still closes it.
                moveTaskToBack(true);
            }

            @Override
            public void onRightClick(Dialog dialog) {
                dialog.dismiss();
                hangup();
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips cleanup when onCreate ended early and subscribed nothing.
        if (call != null) {
            // Stops callbacks from reaching a destroyed screen.
            call.removeListener(callListener);
            unregisterReceiver(speakerReceiver);
            mChronometer.stop();
        }
    }
}
