package com.caltavex.pjsipsdk.page;

import static com.caltavex.pjsipsdk.utils.PhoneTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.view.ViewGroup;

import com.caltavex.pjsipsdk.R;
import com.caltavex.pjsipsdk.utils.HollyPhoneManager;
import com.caltavex.pjsipsdk.utils.PhoneTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Call;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PjsipCallMainActivityTest {
    private PhoneTestSupport t;

    @After
    public void tearDown() {
        HollyPhoneManager.hangup();
        t.server.close();
    }

    @Test
    public void muteSpeakerAndDtmfReachTheCall() throws Exception {
        t = new PhoneTestSupport();
        PjsipCallMainActivity screen = t.liveCallScreen(params("loginName", "1001@acc", "password", "secret", "phoneNum", "10086"));
        AudioManager audio = (AudioManager) t.app.getSystemService(Context.AUDIO_SERVICE);

        screen.findViewById(R.id.img_mute_PjsipCallMainActivity).performClick();
        assertTrue(audio.isMicrophoneMute());
        screen.findViewById(R.id.img_speaker_PjsipCallMainActivity).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(screen.findViewById(R.id.img_speaker_PjsipCallMainActivity).isSelected());

        screen.findViewById(R.id.img_keypad_PjsipCallMainActivity).performClick();
        ViewGroup keypad = screen.findViewById(R.id.gl_keypad_PjsipCallMainActivity);
        keypad.getChildAt(4).performClick(); // "5"
        assertEquals("5", Call.lastCall().getSentDtmf());
    }
}
