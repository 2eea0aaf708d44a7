/*
 * Checks the console's call-records tab against 28 seeded records: paging, pull-to-refresh, search
 * by number, the filter screens, and the details screen with its recording and remark. The test
 * opens each filter screen from the intent that started it. It hands each result back by hand with
 * receiveResult to the screen that started that one, so the calendar's result goes to the pick
 * screen and the pick screen's goes to the console. The debounce helper lets the search box's
 * delayed query run, and tapToday computes where today's cell sits on the calendar grid.
 */
package com.sobot.telemarketing;

import static com.caltavex.pjsipsdk.utils.PhoneTestSupport.shown;
import static com.sobot.telemarketing.TMScreens.click;
import static com.sobot.telemarketing.TMScreens.count;
import static com.sobot.telemarketing.TMScreens.drag;
import static com.sobot.telemarketing.TMScreens.fragment;
import static com.sobot.telemarketing.TMScreens.layout;
import static com.sobot.telemarketing.TMScreens.open;
import static com.sobot.telemarketing.TMScreens.openConsole;
import static com.sobot.telemarketing.TMScreens.row;
import static com.sobot.telemarketing.TMScreens.started;
import static com.sobot.telemarketing.TMScreens.text;
import static com.sobot.telemarketing.TMTestSupport.app;
import static com.sobot.telemarketing.TMTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sobot.callbase.widget.voice.AudioTools;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.telemarketing.activity.SobotTMActivity;
import com.sobot.telemarketing.activity.SobotTMCalenderActivity;
import com.sobot.telemarketing.activity.SobotTMCustomPickActivity;
import com.sobot.telemarketing.activity.SobotTMDetailsActivity;
import com.sobot.telemarketing.fargment.SobotTMFollowupFragment;
import com.sobot.telemarketing.fargment.SobotTMHistoryFragment;
import com.sobot.telemarketing.fargment.SobotTMInfoFragment;
import com.sobot.widget.refresh.layout.SobotRefreshLayout;
import com.sobot.widget.ui.calenderview.CalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

import standin.callcentre.CallCentre;

/** The call-records tab (SobotTMHistoryFragment), its filter screens and the call details against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SobotTMHistoryTest {

    /** 25 calls of today and 3 of five days ago; every 5th is inbound (2, else outbound 3), every 4th unanswered (2, else 3). */
    private static JsonArray records(String recordHost) {
        JsonArray out = new JsonArray();
        long now = System.currentTimeMillis();
        for (int i = 27; i >= 0; i--) { // the newest last, as the stand-in keeps them
            JsonObject r = new JsonObject();
            // Indices below 25 start i seconds before now, so c0 is the newest record. Indices 25
            // to 27 start five days earlier, so for example c26 starts at now minus five days
            // minus 26 s.
            long start = i < 25 ? now - i * 1000L : now - 5 * 86400000L - i * 1000L;
            boolean answered = i % 4 != 0;
            r.addProperty("callID", "c" + i);
            // For example, i=5 gives an inbound answered call, i=20 an inbound unanswered one (20
            // % 4 == 0) and i=7 an outbound answered one.
            r.addProperty("callType", i % 5 == 0 ? 2 : 3);
            r.addProperty("callResult", answered ? 3 : 2);
            r.addProperty("dialType", 1);
            // With i=7 the pattern gives "13900000007"; all 28 numbers have eleven digits and are
            // distinct.
            r.addProperty("customerNumber", String.format("139000000%02d", i));
            r.addProperty("screenNumber", String.format("139000000%02d", i));
            r.addProperty("encryptCustomerNumber", String.format("139000000%02d", i));
            r.addProperty("customerNick", "Customer " + i);
            r.addProperty("areaProvince", "北京");
            r.addProperty("areaCity", "北京");
            r.addProperty("belongAgentID", "a0001");
            r.addProperty("belongAgentName", "Agent One");
            r.addProperty("startTime", start);
            // Unanswered calls get bridgeTime 0, duration 0 and an empty recordUrl, so only
            // answered calls carry a recording.
            r.addProperty("bridgeTime", answered ? start + 1000 : 0);
            r.addProperty("endTime", start + 61000);
            r.addProperty("duration", answered ? 60 : 0);
            r.addProperty("recordUrl", answered ? recordHost + "records/c" + i + ".wav" : "");
            r.addProperty("remark", "");
            out.add(r);
        }
        return out;
    }

    @Test
    public void recordsLoadPageFilterAndOpenDetails() throws Exception {
        // The record host given here is the prefix the details step later rebuilds for the
        // recording URL.
        CallCentre cc = TMTestSupport.start(TMScreens.seed(s -> s.add("callRecords", records("http://localhost/"))));
        try {
            SobotTMActivity console = openConsole();
            SobotTMHistoryFragment history = fragment(console, SobotTMHistoryFragment.class);
            View page = history.getView();
            RecyclerView list = page.findViewById(R.id.sobot_rv_history_list);
            SobotRefreshLayout refresh = page.findViewById(R.id.sobot_srl_call_record);
            // The first page holds 20 of the 28 records, newest first, so Customer 0 is the top
            // row.
            waitFor("the first page", () -> count(list) == 20);
            assertEquals("Customer 0", text(row(list, 0), R.id.tv_call_custom_name));

            // the next page, when the list is pulled up at its end
            row(list, 19);
            layout(refresh);
            drag(refresh, 1500, 300);
            waitFor("the second page", () -> count(list) == 28);
            // refreshing starts again from the first page
            refresh.autoRefresh();
            waitFor("the first page again", () -> count(list) == 20);

            // a search by number
            EditText search = page.findViewById(R.id.et_search_input);
            // Only c7 has this number, since every seeded number is distinct and has the same
            // length.
            search.setText("13900000007");
            debounce();
            waitFor("the one call", () -> count(list) == 1 && "Customer 7".equals(text(row(list, 0), R.id.tv_call_custom_name)));
            // Clearing the search brings back the unfiltered first page of 20.
            shown(page.findViewById(R.id.iv_clear)).performClick();
            debounce();
            waitFor("all calls", () -> count(list) == 20);

            // filter: today only, inbound, answered
            shown(page.findViewById(R.id.iv_search_condition)).performClick();
            Intent pickIntent = started(SobotTMCustomPickActivity.class);
            SobotTMCustomPickActivity pick = TMTestSupport.open(SobotTMCustomPickActivity.class, pickIntent);
            click(pick, R.id.tv_pick_time);
            Intent calIntent = started(SobotTMCalenderActivity.class);
            SobotTMCalenderActivity cal = TMTestSupport.open(SobotTMCalenderActivity.class, calIntent);
            CalendarView days = cal.findViewById(R.id.calendarView);
            // Two taps on the same cell, for a range that starts and ends today.
            tapToday(days);
            tapToday(days);
            click(cal, R.id.done_button);
            shadowOf(pick).receiveResult(calIntent, shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
            click(pick, R.id.tv_type_in);
            click(pick, R.id.tv_status_answered);
            click(pick, R.id.btn_confirm);
            shadowOf(console).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
            // Today's inbound records are c0, c5, c10, c15 and c20. c0 and c20 are unanswered
            // because their index is divisible by 4, which leaves c5, c10 and c15, with c5, the
            // newest of the three, at the top.
            waitFor("today's answered inbound calls", () -> count(list) == 3);
            assertEquals("Customer 5", text(row(list, 0), R.id.tv_call_custom_name));

            // details of a call: the call, its recording, a remark
            String url = "http://localhost/records/c5.wav?Authorization=" + SobotLoginTools.getInstance().getToken();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
            row(list, 0).performClick();
            Intent detailsIntent = started(SobotTMDetailsActivity.class);
            SobotTMDetailsActivity details = TMTestSupport.open(SobotTMDetailsActivity.class, detailsIntent);
            View info = fragment(details, SobotTMInfoFragment.class).getView();
            waitFor("the call's details", () -> "c5".equals(text(info, R.id.tv_call_id)));
            assertEquals("13900000005", text(info, R.id.tv_customer_no));
            // The province and city are shown joined by a hyphen.
            assertEquals("北京-北京", text(info, R.id.tv_belonging_place));
            assertEquals(details.getString(R.string.sobot_call_record_in), text(info, R.id.tv_call_type));
            assertEquals(details.getString(R.string.call_str_both_answered), text(info, R.id.tv_call_results));
            assertTrue(info.findViewById(R.id.ll_sound_recording).getVisibility() == View.VISIBLE);
            shown(info.findViewById(R.id.iv_voice_play)).performClick();
            waitFor("the recording playing", () -> AudioTools.getInstance().isPlaying());
            assertEquals(View.VISIBLE, info.findViewById(R.id.iv_voice_pause).getVisibility());

            ((ViewPager) details.findViewById(R.id.vp_call_viewpager)).setCurrentItem(1, false);
            View follow = fragment(details, SobotTMFollowupFragment.class).getView();
            // An empty remark is shown as "--".
            waitFor("no remark yet", () -> "--".equals(text(follow, R.id.tv_remark_value)));
            shown(follow.findViewById(R.id.tv_edit)).performClick();
            ((EditText) follow.findViewById(R.id.ed_remark)).setText("回访：有意向");
            shown(follow.findViewById(R.id.btn_save)).performClick();
            // The save is checked against the server's own c5 record, not the screen.
            waitFor("the remark on the stand-in", () -> cc.callRecords().stream().anyMatch(
                    r -> "c5".equals(r.get("callID").getAsString()) && "回访：有意向".equals(r.get("remark").getAsString())));
            details.finish();
            // Handing back the details result makes the list reload, and the filter still holds,
            // so the same 3 rows return.
            shadowOf(console).receiveResult(detailsIntent, shadowOf(details).getResultCode(), null);
            waitFor("the list again", () -> count(list) == 3);
            row(list, 0).performClick();
            // The reopened screen reads the remark from the server, which shows that the save
            // persisted.
            SobotTMDetailsActivity again = open(SobotTMDetailsActivity.class);
            ((ViewPager) again.findViewById(R.id.vp_call_viewpager)).setCurrentItem(1, false);
            View follow2 = fragment(again, SobotTMFollowupFragment.class).getView();
            waitFor("the saved remark", () -> "回访：有意向".equals(text(follow2, R.id.tv_remark_value)));
        } finally {
            // The shared AudioTools player is reset even when the test fails, so playback does not
            // carry into other tests.
            AudioTools.getInstance().reset();
            TMTestSupport.stop(cc);
        }
    }

    /** Lets the search box's 500 ms debounce pass both on the wall clock (it compares System.currentTimeMillis) and on the main looper. */
    private static void debounce() throws InterruptedException {
        // Order matters here: the delayed task compares wall-clock time, so the real clock must
        // move on before the looper runs that task.
        Thread.sleep(600);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }

    /** Taps today's cell (in the agent's zone) on the calendar grid: 7 columns from Sunday, a 32 dp weekday row, 46 dp rows. */
    private static void tapToday(CalendarView days) {
        // The view is laid out first so that getWidth is not zero.
        layout(days);
        float density = days.getResources().getDisplayMetrics().density;
        String zone = com.sobot.callbase.utils.CommonUtils.getTimeZone();
        // An empty agent zone falls back to the device's default zone.
        Calendar c = Calendar.getInstance(zone.isEmpty() ? java.util.TimeZone.getDefault() : java.util.TimeZone.getTimeZone(zone));
        int day = c.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);
        // This is today's index in the grid, counted from the Sunday column of the first row. For
        // a month starting on Wednesday (DAY_OF_WEEK 4), the 10th gives 4 - 1 + 10 - 1 = 12, which
        // is row 1, column 5.
        int cell = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
        float x = days.getWidth() / 7f * (cell % 7 + 0.5f);
        // Both coordinates aim at the cell's centre. For cell 12, x = width / 7 × 5.5 and y = 32
        // dp + 46 dp × 1.5.
        float y = 32 * density + 46 * density * (cell / 7 + 0.5f);
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make a tap.
        days.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        days.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
