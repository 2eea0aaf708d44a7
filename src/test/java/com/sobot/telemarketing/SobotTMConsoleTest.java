/*
 * Drives the console screens end to end against a CallCentre that each test starts fresh and stops
 * in its finally block. Each test opens the console through the TMScreens helpers and acts on real
 * views and dialogs under Robolectric. It then polls with waitFor until the server's agent record
 * and the screen agree. The tests cover the login entries that open the console, the signed-out
 * header and tabs, sign-in with its type and extension pickers, sign-out from the info screen, the
 * state menu and the dial pad.
 */
package com.sobot.telemarketing;

import static com.sobot.telemarketing.TMScreens.click;
import static com.sobot.telemarketing.TMScreens.count;
import static com.sobot.telemarketing.TMScreens.open;
import static com.sobot.telemarketing.TMScreens.openConsole;
import static com.sobot.telemarketing.TMScreens.popupRow;
import static com.sobot.telemarketing.TMScreens.row;
import static com.sobot.telemarketing.TMScreens.signIn;
import static com.sobot.telemarketing.TMScreens.started;
import static com.sobot.telemarketing.TMScreens.text;
import static com.sobot.telemarketing.TMTestSupport.AGENT1;
import static com.sobot.telemarketing.TMTestSupport.app;
import static com.sobot.telemarketing.TMTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.sobot.callbase.model.CallStompMsgModel;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.telemarketing.activity.SobotTMActivity;
import com.sobot.telemarketing.activity.SobotTMNumberActivity;
import com.sobot.telemarketing.activity.SobotTMSignInActivity;
import com.sobot.telemarketing.activity.SobotTMSignInInfoActivity;
import com.sobot.telemarketing.activity.SobotTMStatusActivity;
import com.sobot.widget.livedatabus.SobotLiveEventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.callcentre.CallCentre;

/** The console (SobotTMActivity / SobotTMFragment), sign-in, the state menu and the dial pad against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SobotTMConsoleTest {

    @Test
    public void consoleOpensWithStateAndTabs_wrongPasswordStaysOnCaller() throws Exception {
        CallCentre cc = TMTestSupport.start();
        try {
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            TMTestSupport.Result bad = new TMTestSupport.Result();
            // A wrong password must fail through the callback and carry the server's own message.
            SobotTMApi.startWithAcount(caller, AGENT1, "wrong-pass", bad);
            assertFalse(bad.await().ok());
            assertEquals("账号或密码错误", bad.msg);
            // On failure no activity is started, so the caller stays where it is and the console
            // never opens.
            assertNull(shadowOf(app()).getNextStartedActivity());

            // the company-token and appkey entries open the console too
            TMTestSupport.Result byToken = new TMTestSupport.Result();
            SobotTMApi.startWithToken(caller, AGENT1, "standin-company-token", byToken);
            assertTrue(byToken.toString(), byToken.await().ok());
            started(SobotTMActivity.class);
            // Login info is cleared after each successful entry so that the next entry logs in
            // again and does not reuse the stored login.
            SobotLoginTools.getInstance().clearLoginInfo();
            TMTestSupport.Result byAppkey = new TMTestSupport.Result();
            SobotTMApi.startWithAppkey(caller, AGENT1, "standin-secret", "standin-appid", byAppkey);
            assertTrue(byAppkey.toString(), byAppkey.await().ok());
            started(SobotTMActivity.class);
            SobotLoginTools.getInstance().clearLoginInfo();

            // This console is signed out, which the header and tab checks below depend on.
            SobotTMActivity console = openConsole();
            // offline agent: the header offers sign-in, the tabs are call records and tasks
            waitFor("the header", () -> console.findViewById(R.id.sobot_call_title_login).isShown());
            assertFalse(console.findViewById(R.id.sobot_call_title_status).isShown());
            ViewPager pager = console.findViewById(R.id.vp_call_viewpager);
            // Signed out, the pager has two pages: call records at index 0 and tasks at index 1.
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(console.getString(R.string.sobot_call_record), pager.getAdapter().getPageTitle(0));
            assertEquals(console.getString(R.string.call_out_task), pager.getAdapter().getPageTitle(1));

            // a queue added without attached data still gets its notice
            CallStompMsgModel tier = new CallStompMsgModel();
            tier.setStompMessageID("EventTierAdded");
            // The content "{}" carries no queue data, yet the notice must still appear.
            tier.setStompMessageContent("{}");
            SobotLiveEventBus.get("receive_stomp_msg", CallStompMsgModel.class).post(tier);
            // The expected text is call_event_tier_add formatted with an empty argument, matching
            // a tier event without data.
            String notice = String.format(console.getString(R.string.call_event_tier_add), "");
            waitFor("the notice", () -> notice.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TMTestSupport.stop(cc);
        }
    }

    @Test
    public void signInOffersTypesExtensionsAndMobile_signInfoSignsOut() throws Exception {
        CallCentre cc = TMTestSupport.start();
        try {
            SobotTMActivity console = openConsole();
            SobotTMSignInActivity signIn = TMScreens.openSignIn(console);
            // The sign-in screen fills the extension and mobile fields from the server after it
            // opens, so both are polled together before anything is tapped.
            waitFor("what the stand-in reports", () -> "1001".equals(text(signIn, R.id.tv_ext_num))
                    && "13800000001".equals(text(signIn, R.id.tv_mobile)));
            // The type starts as the app source without any choice by the user.
            assertEquals(signIn.getString(R.string.call_source_app), text(signIn, R.id.tv_type));

            click(signIn, R.id.tv_type);
            Dialog types = ShadowDialog.getLatestDialog();
            // The type picker lists two choices and is dismissed without picking one.
            assertEquals(2, count(types.findViewById(R.id.rv_list)));
            types.dismiss();
            click(signIn, R.id.tv_ext_num);
            Dialog exts = ShadowDialog.getLatestDialog();
            RecyclerView extList = exts.findViewById(R.id.rv_list);
            // The extensions load into the dialog after it opens, hence the wait for two rows.
            waitFor("the extensions", () -> count(extList) == 2);
            row(extList, 0).performClick();
            // Picking a row closes the dialog and writes the choice back; row 0 is 1001, the
            // extension already shown.
            assertFalse(exts.isShowing());
            assertEquals("1001", text(signIn, R.id.tv_ext_num));

            // Once signIn completes, the server has the agent on webrtc and extension 1001
            // registered.
            signIn(signIn, console, cc);
            assertEquals("webrtc", cc.agent(AGENT1).phoneType());
            assertTrue(cc.isRegistered("1001"));

            click(console, R.id.sobot_call_title_more);
            // The more button opens the sign-in info screen, which reads the binding back from the
            // server: extension 1001 and code zh.
            SobotTMSignInInfoActivity info = open(SobotTMSignInInfoActivity.class);
            waitFor("the binding", () -> "1001".equals(text(info, R.id.tv_ext_num)) && "zh".equals(text(info, R.id.tv_code)));
            assertEquals(info.getString(R.string.call_source_app), text(info, R.id.tv_type));
            click(info, R.id.btn_outline);
            // Sign-out first asks in a DialogFragment tagged "dialog", and its left button
            // confirms.
            DialogFragment confirm = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("dialog");
            confirm.getDialog().findViewById(R.id.btn_left).performClick();
            // Confirming moves the agent to state 0 and closes the info screen, and then the
            // console header returns to its sign-in button.
            waitFor("the agent offline", () -> cc.agentState(AGENT1) == 0 && info.isFinishing());
            assertEquals(info.getString(R.string.call_offline_success), ShadowToast.getTextOfLatestToast());
            waitFor("the header offline", () -> console.findViewById(R.id.sobot_call_title_login).isShown());
        } finally {
            TMTestSupport.stop(cc);
        }
    }

    @Test
    public void stateMenuSetsEachStateOnTheStandInAndInTheHeader() throws Exception {
        // The seed adds an enabled state with code "0" to loginStates, so the menu has a row for
        // the final step.
        CallCentre cc = TMTestSupport.start(TMScreens.seed(s -> {
            JsonObject offline = new JsonObject();
            offline.addProperty("code", "0");
            offline.addProperty("name", "离线");
            offline.addProperty("enabled", 1);
            s.getAsJsonArray("loginStates").add(offline);
        }));
        try {
            SobotTMActivity console = openConsole();
            signIn(console, cc);
            // Each step holds the menu label, the reason code the server must record, and the name
            // of the string resource the header must then show.
            String[][] steps = {{"忙碌", "2", "sobot_custom_do_not_disturb"}, {"小休", "11", "sobot_custom_little_rest"},
                    {"空闲", "0", "sobot_custom_v6_free"}};
            for (String[] step : steps) {
                click(console, R.id.sobot_call_title_status);
                popupRow(step[0]).performClick();
                // The id is looked up by name at run time because the steps hold names; an unknown
                // name gives 0, and getString(0) would then throw.
                int textId = console.getResources().getIdentifier(step[2], "string", console.getPackageName());
                // The server's reason code and the header text must both match before the next
                // step starts, so the steps never overlap.
                waitFor(step[0], () -> cc.agent(AGENT1).reasonCode().equals(step[1])
                        && console.getString(textId).equals(text(console, R.id.sobot_call_title_status)));
            }
            // The three states leave the agent in state 1, and only the seeded state takes it to 0
            // and brings back the sign-in header.
            assertEquals(1, cc.agentState(AGENT1));
            click(console, R.id.sobot_call_title_status);
            popupRow("离线").performClick();
            waitFor("offline", () -> cc.agentState(AGENT1) == 0 && console.findViewById(R.id.sobot_call_title_login).isShown());
        } finally {
            TMTestSupport.stop(cc);
        }
    }

    @Test
    public void dialPadCallsATypedNumber_refusesAnEmptyOne() throws Exception {
        CallCentre cc = TMTestSupport.start();
        try {
            SobotTMActivity console = openConsole();
            signIn(console, cc);
            // The keypad entry is shown only once sign-in has gone through.
            waitFor("the keypad", () -> console.findViewById(R.id.ll_open_keyword).isShown());
            click(console, R.id.ll_open_keyword);
            SobotTMNumberActivity pad = open(SobotTMNumberActivity.class);

            // Calling with no number only raises a toast and starts nothing.
            click(pad, R.id.btn_call);
            assertEquals(pad.getString(R.string.sobot_please_input_phone_number), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app()).getNextStartedActivity());

            TableLayout keys = pad.findViewById(R.id.tl_dial_pad);
            // The digits are entered by tapping keys found by their labels, eleven taps for
            // "13900000009".
            for (char digit : "13900000009".toCharArray()) {
                key(keys, String.valueOf(digit)).performClick();
            }
            assertEquals("13900000009", text(pad, R.id.tv_number));
            click(pad, R.id.btn_call);
            // With a number, the pad finishes and starts the call screen, which the test then
            // opens from its intent.
            assertTrue(pad.isFinishing());
            TMTestSupport.open(SobotTMStatusActivity.class, started(SobotTMStatusActivity.class));
            // The call counts as placed once the server's agent holds a call whose other party is
            // the typed number.
            waitFor("the call on the stand-in", () -> cc.agent(AGENT1).call() != null
                    && "13900000009".equals(cc.agent(AGENT1).call().otherDN()));
            // The far side hangs up, and the test idles 500 ms so the call screen can handle the
            // release before the server stops.
            cc.hangupFromFarSide(AGENT1);
            TMTestSupport.idle(500);
        } finally {
            TMTestSupport.stop(cc);
        }
    }

    /**
     * Searches the table row by row and returns the first key whose text equals the label. Every
     * row must be a ViewGroup and every cell a TextView, or the casts throw ClassCastException,
     * and a label that no key carries fails the test with an AssertionError.
     */
    private static View key(TableLayout keys, String label) {
        for (int i = 0; i < keys.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) keys.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (label.equals(((TextView) row.getChildAt(j)).getText().toString())) {
                    return row.getChildAt(j);
                }
            }
        }
        throw new AssertionError("no key " + label);
    }
}
