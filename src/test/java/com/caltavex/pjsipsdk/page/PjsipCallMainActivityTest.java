/*
 * Drives the live call screen built by PhoneTestSupport. It clicks mute, speaker and keypad, then
 * checks what reached the AudioManager and the call's sent DTMF. It also checks that on a small
 * phone screen the open keypad and the call controls are all fully visible. The support object is
 * made inside the test, and tearDown relies on it to hang up and close its server.
 */
package com.caltavex.pjsipsdk.page;

import static com.caltavex.pjsipsdk.utils.PhoneTestSupport.params;
import static com.caltavex.pjsipsdk.utils.PhoneTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.View;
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
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void muteSpeakerAndDtmfReachTheCall() throws Exception {
        t = new PhoneTestSupport();
        PjsipCallMainActivity screen = t.liveCallScreen(params("loginName", "1001@acc", "password", "secret", "phoneNum", "10086"));
        AudioManager audio = (AudioManager) t.app.getSystemService(Context.AUDIO_SERVICE);

        // Each control is clicked through shown, so a hidden button fails the test rather than
        // being clicked silently.
        shown(screen.findViewById(R.id.img_mute_PjsipCallMainActivity)).performClick();
        assertTrue(audio.isMicrophoneMute());
        shown(screen.findViewById(R.id.img_speaker_PjsipCallMainActivity)).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(screen.findViewById(R.id.img_speaker_PjsipCallMainActivity).isSelected());

        shown(screen.findViewById(R.id.img_keypad_PjsipCallMainActivity)).performClick();
        ViewGroup keypad = screen.findViewById(R.id.gl_keypad_PjsipCallMainActivity);
        // on a 360x640 dp screen the open keypad's twelve keys show whole, the call's number, state and controls too
        assertEquals(12, keypad.getChildCount());
        for (int i = 0; i < 12; i++) {
            whole(shown(keypad.getChildAt(i)));
        }
        int[] others = {R.id.tv_phone_PjsipCallMainActivity, R.id.tv_state_PjsipCallMainActivity, R.id.img_mute_PjsipCallMainActivity,
                R.id.img_keypad_PjsipCallMainActivity, R.id.img_speaker_PjsipCallMainActivity, R.id.img_hangup_PjsipCallMainActivity};
        for (int id : others) {
            whole(shown(screen.findViewById(id)));
        }
        keypad.getChildAt(4).performClick(); // "5"
        assertEquals("5", Call.lastCall().getSentDtmf());
    }

    /**
     * getGlobalVisibleRect returns false when nothing of the view is visible. The visible rect
     * matches the view's own width and height only when no edge is clipped by a parent or the
     * screen, so a partly cut-off key or control also fails.
     */
    private static void whole(View v) {
        Rect r = new Rect();
        assertTrue(v + " off screen", v.getGlobalVisibleRect(r) && r.width() == v.getWidth() && r.height() == v.getHeight());
    }
}
