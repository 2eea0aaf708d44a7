/*
 * Follows a task from the console's tasks tab to a call and to saved contact fields. The seed puts
 * the first campaign in state 2 and gives each contact two choice fields. The test calls the first
 * contact from the All tab and checks that the task page shows the last call once the far side
 * hangs up. It then edits three fields on the contact page, saves them, and reads them back from
 * the server through field. Each screen is opened from the intent the app used to start it, in
 * that order.
 */
package com.sobot.telemarketing;

import static com.caltavex.pjsipsdk.utils.PhoneTestSupport.shown;
import static com.sobot.telemarketing.TMScreens.count;
import static com.sobot.telemarketing.TMScreens.fragment;
import static com.sobot.telemarketing.TMScreens.open;
import static com.sobot.telemarketing.TMScreens.openConsole;
import static com.sobot.telemarketing.TMScreens.row;
import static com.sobot.telemarketing.TMScreens.signIn;
import static com.sobot.telemarketing.TMScreens.started;
import static com.sobot.telemarketing.TMScreens.text;
import static com.sobot.telemarketing.TMTestSupport.AGENT1;
import static com.sobot.telemarketing.TMTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.telemarketing.activity.SobotTMActivity;
import com.sobot.telemarketing.activity.SobotTMStatusActivity;
import com.sobot.telemarketing.activity.SobotTMTaskContactDetailActivity;
import com.sobot.telemarketing.activity.SobotTMTaskDetailsActivity;
import com.sobot.telemarketing.fargment.SobotTMTaskDetailFragment;
import com.sobot.telemarketing.fargment.SobotTMTaskDetailsAllFragment;
import com.sobot.telemarketing.fargment.SobotTMTaskListFragment;
import com.sobot.telemarketing.fargment.SobotTMTaskRocordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.callcentre.CallCentre;

/** The tasks tab (SobotTMTaskListFragment), a task's contacts, a contact's details and a call to it against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SobotTMTaskTest {

    @Test
    public void tasksOpenContactsWhoseFieldsSaveAndWhoAreCalled() throws Exception {
        CallCentre cc = TMTestSupport.start(TMScreens.seed(s -> {
            JsonObject campaign = s.getAsJsonArray("campaigns").get(0).getAsJsonObject();
            campaign.addProperty("state", 2); // executing: its contacts can be called
            JsonObject level = new JsonObject();
            level.addProperty("templateFieldId", "tf2");
            level.addProperty("fieldName", "等级");
            // Type 6 takes one choice from a picker and type 7 several with a confirm. The choices
            // arrive as a JSON string of dataId and dataName pairs; the screen shows the names and
            // the server stores the ids.
            level.addProperty("fieldType", 6);
            level.addProperty("fieldValue", "");
            level.addProperty("fieldData", "[{\"dataId\":\"d1\",\"dataName\":\"A\"},{\"dataId\":\"d2\",\"dataName\":\"B\"}]");
            // The copy leaves level unchanged while interests takes its own id, name, type and
            // choices.
            JsonObject interests = level.deepCopy();
            interests.addProperty("templateFieldId", "tf3");
            interests.addProperty("fieldName", "兴趣");
            interests.addProperty("fieldType", 7);
            interests.addProperty("fieldData", "[{\"dataId\":\"e1\",\"dataName\":\"X\"},{\"dataId\":\"e2\",\"dataName\":\"Y\"},{\"dataId\":\"e3\",\"dataName\":\"Z\"}]");
            // Each contact gets its own copies, so that no single Gson element is added to two
            // arrays.
            for (JsonElement c : campaign.getAsJsonArray("contacts")) {
                c.getAsJsonObject().getAsJsonArray("dataFields").add(level.deepCopy());
                c.getAsJsonObject().getAsJsonArray("dataFields").add(interests.deepCopy());
            }
        }));
        try {
            SobotTMActivity console = openConsole();
            signIn(console, cc);
            ((ViewPager) console.findViewById(R.id.vp_call_viewpager)).setCurrentItem(1, false);
            // The tasks tab is page 1 of the console pager and loads after sign-in.
            RecyclerView tasks = fragment(console, SobotTMTaskListFragment.class).getView().findViewById(R.id.sobot_rv_call_task);
            waitFor("the task", () -> count(tasks) == 1);
            assertEquals("Standin Campaign", text(row(tasks, 0), R.id.call_task_name));

            row(tasks, 0).performClick();
            SobotTMTaskDetailsActivity task = open(SobotTMTaskDetailsActivity.class);
            ViewPager tabs = task.findViewById(R.id.vp_call_viewpager);
            // Each tab title carries a count: the not-yet-called tab shows 2, and the executed
            // tab's title ends in a space with no count after it.
            waitFor("the tab counts", () -> (task.getString(R.string.call_str_unexecuted) + " 2").equals(tabs.getAdapter().getPageTitle(1)));
            assertEquals(task.getString(R.string.call_all_string), tabs.getAdapter().getPageTitle(0));
            assertEquals(task.getString(R.string.call_str_executed) + " ", tabs.getAdapter().getPageTitle(2));

            // a call to the first contact from the All tab
            tabs.setCurrentItem(0, false);
            RecyclerView all = fragment(task, SobotTMTaskDetailsAllFragment.class).getView().findViewById(R.id.sobot_rv_record_list);
            waitFor("the contacts", () -> count(all) == 2);
            // Calls contact 0 from its call button, and the server must show the call to
            // 13900000001 established before the hangup.
            shown(row(all, 0).findViewById(R.id.iv_call_out)).performClick();
            TMTestSupport.open(SobotTMStatusActivity.class, started(SobotTMStatusActivity.class));
            waitFor("the call on the stand-in", () -> cc.agent(AGENT1).call() != null
                    && "13900000001".equals(cc.agent(AGENT1).call().otherDN()) && cc.agent(AGENT1).call().established());
            TMTestSupport.idle(500);
            assertTrue(cc.hangupFromFarSide(AGENT1));
            // the task page hears the release and shows the last call
            waitFor("the last call shown", () -> task.findViewById(R.id.ssl_last_call).getVisibility() == View.VISIBLE);
            assertEquals("Zhang San", text(task, R.id.tv_customer_nick));

            // the contact: its fields, edited and saved; its calls
            row(all, 0).performClick();
            SobotTMTaskContactDetailActivity contact = open(SobotTMTaskContactDetailActivity.class);
            assertEquals("Zhang San", text(contact, R.id.tv_contact_name));
            View detail = fragment(contact, SobotTMTaskDetailFragment.class).getView();
            android.widget.LinearLayout fields = detail.findViewById(R.id.work_order_user_cusfield);
            // The row tagged tf2 appearing means the contact's fields have been built.
            waitFor("the contact's fields", () -> fields.findViewWithTag("tf2") != null);
            // ll_normal_s is tapped before the single-line text of tf1 is edited.
            detail.findViewById(R.id.ll_normal_s).performClick();
            ((EditText) fields.findViewWithTag("tf1").findViewById(R.id.call_customer_field_text_single)).setText("有意向");
            View levelRow = fields.findViewWithTag("tf2");
            assertTrue(levelRow.findViewById(R.id.call_customer_field_text).isShown());
            levelRow.findViewById(R.id.call_customer_field_text).performClick();
            Dialog choices = ShadowDialog.getLatestDialog();
            RecyclerView options = choices.findViewById(R.id.rv_list);
            assertEquals(2, count(options));
            row(options, 1).performClick();
            // Picking row 1 shows its name, B.
            assertEquals("B", text(levelRow, R.id.call_customer_date_text_click));
            View interestRow = fields.findViewWithTag("tf3");
            interestRow.findViewById(R.id.call_customer_field_text).performClick();
            Dialog several = ShadowDialog.getLatestDialog();
            RecyclerView checks = several.findViewById(R.id.rv_list);
            row(checks, 0).performClick();
            row(checks, 2).performClick();
            several.findViewById(R.id.btn_confirm).performClick();
            // Rows 0 and 2, once confirmed, show as their names joined with a comma.
            assertEquals("X,Z", text(interestRow, R.id.call_customer_date_text_click));
            detail.findViewById(R.id.btn_save).performClick();
            // The server holds ids, not names: B is saved as d2, and X and Z are saved as e1,e3 in
            // the same order.
            waitFor("the fields on the stand-in", () -> "有意向".equals(field(cc, "tf1")) && "d2".equals(field(cc, "tf2"))
                    && "e1,e3".equals(field(cc, "tf3")));
            // After the save, the level row shows B in its single-line text view.
            waitFor("the saved fields shown", () -> "B".equals(text(fields.findViewWithTag("tf2"), R.id.call_customer_field_text_single)));
            TMTestSupport.idle(1000); // the contact is read again after the save

            ((ViewPager) contact.findViewById(R.id.vp_call_viewpager)).setCurrentItem(1, false);
            RecyclerView calls = fragment(contact, SobotTMTaskRocordFragment.class).getView().findViewById(R.id.sobot_rv_history_list);
            waitFor("the contact's call", () -> count(calls) == 1);
            // The contact's calls tab on page 1 holds the one outbound call placed above.
            assertEquals(contact.getString(R.string.call_pick_type_out), text(row(calls, 0), R.id.tv_call_type));
        } finally {
            TMTestSupport.stop(cc);
        }
    }

    /** A field value of contact r1, read back from the stand-in. */
    private static String field(CallCentre cc, String id) {
        // Reads contact r1 of campaign cmp1 with the login token as a bearer token. It returns the
        // fieldValue of the first field whose templateFieldId matches, or null if none does.
        // try-with-resources closes the response, and an IOException is rethrown as an
        // AssertionError.
        Request get = new Request.Builder().url(cc.callApiHost() + "callservice/tm/tm-outbound/campaigns/cmp1/details/r1")
                .header("authorization", "Bearer " + SobotLoginTools.getInstance().getToken()).build();
        try (Response r = new OkHttpClient().newCall(get).execute()) {
            for (JsonElement f : JsonParser.parseString(r.body().string()).getAsJsonObject()
                    .getAsJsonObject("data").getAsJsonArray("dataFields")) {
                if (id.equals(f.getAsJsonObject().get("templateFieldId").getAsString())) {
                    return f.getAsJsonObject().get("fieldValue").getAsString();
                }
            }
            return null;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
