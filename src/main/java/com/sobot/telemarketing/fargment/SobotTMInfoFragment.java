/*
 * Shows the details of one call, identified by the callID argument. initView requests the details
 * from zhiChiApi. On success it fills the record labels, wires a player for the main call
 * recording, builds one player row per leave-message recording and fills a list of per-party
 * records. Every player row drives the single AudioTools instance: the m_voice_* fields,
 * playingRecordingUrl and playingRecordingDuration track whichever row was last started, and one
 * Handler runnable refreshes that row's progress. Audio focus is released and requested again
 * before each fresh playback, and released on playback end and in onPause.
 */
package com.sobot.telemarketing.fargment;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sobot.callbase.CallPermissionManager;
import com.sobot.callbase.dialog.SobotActionItem;
import com.sobot.callbase.model.callinfo.CallDetailEntity;
import com.sobot.callbase.model.callinfo.CallLeaveMessageTrace;
import com.sobot.callbase.model.callinfo.CallMainCDRInfo;
import com.sobot.callbase.utils.CommonUtils;
import com.sobot.callbase.utils.SobotDateUtils;
import com.sobot.callbase.utils.SobotStringUtils;
import com.sobot.callbase.widget.voice.AudioInfoModel;
import com.sobot.callbase.widget.voice.AudioPlayCallBack;
import com.sobot.callbase.widget.voice.AudioPlayPresenter;
import com.sobot.callbase.widget.voice.AudioTools;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.adapter.SobotTMCallDetailsAdapter;
import com.sobot.telemarketing.dialog.SobotTMSpeedMenu;
import com.sobot.telemarketing.dialog.SobotTMTipDialog;
import com.sobot.utils.SobotDensityUtil;
import com.sobot.utils.SobotLogUtils;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 详情界面
 */
public class SobotTMInfoFragment extends SobotTMBaseFragment implements View.OnClickListener{
    /**
     * The single progress ticker. voiceRunnable removes any earlier one before posting a new one,
     * so at most one is scheduled on handler. Pause, playback end, transient focus loss and
     * onDestroyView remove it and set it to null. That null is what the focus-gain branch checks
     * when deciding whether to restart it.
     */
    private Runnable runnable;
    /**
     * Labels of the three tab headers and of the details panel. initView binds them all. The
     * success callback fills the detail labels and writes "- -" wherever a value is missing or a
     * code is not recognised.
     */
    private TextView tv_call_record,tv_agent_call_details,tv_associated_records,
            tv_time_start, tv_customer_no,tv_belonging_place,tv_relay_number,tv_answering_seat,tv_call_duration,tv_call_results,
            tv_call_type,tv_call_id, tv_source_type,tv_source_number;
    /**
     * ll_sound_recording holds the main recording player and is made visible only when the record
     * has a recording URL and the playback permission is held. ll_sound_leavemsg receives one row,
     * built at runtime, per leave-message trace.
     */
    private LinearLayout ll_call_details, ll_agent_call_details, ll_associated_records,ll_sound_recording,ll_sound_leavemsg;
    /**
     * Panel of the call-record tab. onClick toggles it against ll_agent_call_details and
     * ll_associated_records, so exactly one of the three is visible after any tab tap.
     */
    private ScrollView sv_call_record;
    private ImageView iv_agent_call_details, iv_call_id_copy,iv_customer_no_copy;
    /**
     * Given a layout manager and adapter only when the response has party records; otherwise it
     * stays empty.
     */
    private RecyclerView rv_agent_call_details;
    private SobotTMCallDetailsAdapter mAdapter;
    /**
     * Holds the speed menu most recently opened from any row, so each menu's item callback
     * dismisses whichever popup was shown last.
     */
    private PopupWindow popupWindow;
    /**
     * zone is read once in onCreate; it formats the start time and is passed to the party-record
     * adapter. callID comes from setArguments and is an empty string when the key is absent.
     */
    private String zone = "", callID;
    /**
     * The first entry of the main record list, set in the success callback. Besides feeding the
     * labels, a non-null value makes the time labels show the total as playingRecordingDuration
     * formatted by formatCallTimeDurationTwo, instead of the player's own duration.
     */
    public CallMainCDRInfo callMainCDRInfo; //详情


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before onCreateView runs, so the value is ready when the start-time label and the
        // adapter are built after the request returns.
        zone = CommonUtils.getTimeZone();

    }

    /**
     * Formats a millisecond position as minutes and seconds. For 125000, 125000 / 60000 = 2 and
     * 125000 / 1000 % 60 = 5, giving "02:05". Minutes are not wrapped, so 3600000 gives "60:00".
     */
    private String parseTime(long m) {
        return String.format(Locale.US, "%02d:%02d", m / 60000, m / 1000 % 60);
    }

    /**
     * Created when the fragment is constructed, so it posts to the looper of the constructing
     * thread. The ticker runs there and updates views.
     */
    Handler handler = new Handler();
    /**
     * Fetched lazily by initAudioManager or requestAudioFocus and set back to null by
     * abandonAudioFocus, so a later playback fetches it again.
     */
    public AudioManager audioManager = null;//音频焦点
    // 声音焦点改变监听
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;
    /**
     * Media usage with music content type, built in initAudioManager and attached to
     * mFocusRequest.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private AudioAttributes mAttribute;

    /**
     * Transient focus request, rebuilt on every initAudioManager call on API 26 and later.
     * abandonAudioFocus releases this same object, which is why clickPlayAudio abandons before
     * rebuilding: that way the old request is the one released.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private AudioFocusRequest mFocusRequest;

    /**
     * Controls of the row currently bound to the player. voiceRunnable rebinds them; onPlayEnd,
     * onPause and the focus-gain branch act on whatever they point to at that moment.
     */
    private TextView m_voice_time;
    private SeekBar m_voice_schedule;
    private ImageView m_voice_play, m_voice_pause;
    private TextView m_voice_play_frequency;
    private boolean isPauseLeavemsgRecording;
    /**
     * Set by the pause button of any row and cleared when playback ends. The play buttons combine
     * it with playingRecordingUrl to choose between resuming and a fresh load.
     */
    private boolean isPauseRecording;
    /**
     * Total duration of the bound clip, shown after the slash in the time label when
     * callMainCDRInfo is set.
     */
    private long playingRecordingDuration;
    /**
     * URL of the clip last bound by voiceRunnable, including the token query. It is null until the
     * first play, which TextUtils.isEmpty treats as empty.
     */
    private String playingRecordingUrl;
    private boolean isPlayLeavemsgRecording;

    /**
     * Binds the player UI to one row and starts the progress ticker. The row's play icon is hidden
     * and its pause icon shown. The last parameter is not read in the body.
     */
    public void voiceRunnable(String mVoiceUrl, long mDuration, ImageView m_voice_play, ImageView m_voice_pause, SeekBar m_voice_schedule, TextView m_voice_time, TextView m_voice_play_frequency) {
        // When a different clip was bound before, that row's controls are reset to their idle look
        // (zero elapsed, play icon, progress 0) before the fields are reassigned. Rebinding the
        // same URL skips this reset.
        if (!TextUtils.isEmpty(playingRecordingUrl) && !playingRecordingUrl.equals(mVoiceUrl)) {

            if (this.m_voice_time != null && callMainCDRInfo != null) {
                this.m_voice_time.setText("00:00/" + SobotDateUtils.formatCallTimeDurationTwo(playingRecordingDuration));
            }
            if (this.m_voice_play != null) {
                this.m_voice_play.setVisibility(View.VISIBLE);
            }
            if (this.m_voice_pause != null) {
                this.m_voice_pause.setVisibility(View.GONE);
            }

            if (this.m_voice_schedule != null) {
                this.m_voice_schedule.setProgress(0);

            }
        }

        // From here the shared fields point at the new row, which onPlayEnd, onPause and the
        // ticker then use.
        this.m_voice_time = m_voice_time;
        this.m_voice_schedule = m_voice_schedule;
        this.m_voice_play = m_voice_play;
        this.m_voice_play.setVisibility(View.GONE);
        this.m_voice_pause = m_voice_pause;
        this.m_voice_pause.setVisibility(View.VISIBLE);

        playingRecordingUrl = mVoiceUrl;
        playingRecordingDuration = mDuration;
        // Removing the old ticker first keeps only one scheduled; two tickers would both keep
        // reposting.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
        // Each tick reschedules itself before doing any work, so it runs every 200 ms until
        // removed, even while nothing plays.
        runnable = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, 200);
                // Position and duration come from the player in the same unit, and the bar's max
                // is set to that duration. A progress value can therefore be passed straight back
                // to seekTo.
                if (AudioTools.getInstance().isPlaying()) {
                    int currentPosition = AudioTools.getInstance().getCurrentPosition();

                    int duration = AudioTools.getInstance().getDuration();
                    SobotLogUtils.i("Current position: " + currentPosition + " duration: " + duration+"播放进度");

                    SobotTMInfoFragment.this.m_voice_schedule.setProgress(currentPosition);
                    SobotTMInfoFragment.this.m_voice_schedule.setMax(duration);
                    if (callMainCDRInfo != null) {
                        // With a call record present, the total shown is the bound duration
                        // formatted by formatCallTimeDurationTwo, not the player's duration. At
                        // 65000 ms the left part reads "01:05".
                        SobotTMInfoFragment.this.m_voice_time.setText(parseTime(currentPosition) + "/" + SobotDateUtils.formatCallTimeDurationTwo(playingRecordingDuration));
                    } else {
                        SobotTMInfoFragment.this.m_voice_time.setText(parseTime(currentPosition) + "/" + parseTime(duration));
                    }
                } else {
                    if (callMainCDRInfo != null) {
                        SobotTMInfoFragment.this.m_voice_time.setText("00:00/" + SobotDateUtils.formatCallTimeDurationTwo(playingRecordingDuration));
                    }
                    SobotTMInfoFragment.this.m_voice_schedule.setProgress(0);
                }
            }
        };
        // First tick after 100 ms, then every 200 ms through the self-repost.
        handler.postDelayed(runnable, 100);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound and the detail request starts as soon as the layout is inflated.
        View view = inflater.inflate(R.layout.tm_fragment_call_info, container, false);
        initView(view);
        return view;
    }


    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        callID = args.getString("callID", "");
    }

    /**
     * Binds the static views, wires the tab headers and copy icons, then requests the call
     * details. Everything that depends on the response is built inside the callback.
     */
    public void initView(View view) {
        tv_call_type= view.findViewById(R.id.tv_call_type);
        tv_call_record = view.findViewById(R.id.tv_call_record);
        tv_agent_call_details = view.findViewById(R.id.tv_agent_call_details);
        ll_call_details = view.findViewById(R.id.ll_call_details);
        iv_agent_call_details = view.findViewById(R.id.iv_agent_call_details);
        tv_associated_records = view.findViewById(R.id.tv_associated_records);
        sv_call_record = view.findViewById(R.id.sv_call_record);
        ll_agent_call_details = view.findViewById(R.id.ll_agent_call_details);
        ll_associated_records = view.findViewById(R.id.ll_associated_records);
        tv_call_record.setOnClickListener(this);
        tv_associated_records.setOnClickListener(this);
        ll_call_details.setOnClickListener(this);
        iv_agent_call_details.setOnClickListener(this);
        // The agent-details and associated-records panels start hidden; the tab headers reveal
        // them through onClick.
        ll_agent_call_details.setVisibility(View.GONE);
        ll_associated_records.setVisibility(View.GONE);

        ll_sound_recording = view.findViewById(R.id.ll_sound_recording);//通话录音
        ll_sound_leavemsg = view.findViewById(R.id.ll_sound_leavemsg);//留言录音


        tv_time_start = view.findViewById(R.id.tv_time_start);
        tv_customer_no = view.findViewById(R.id.tv_customer_no); //对方号码
        iv_customer_no_copy = view.findViewById(R.id.iv_customer_no_copy);//复制
        iv_customer_no_copy.setOnClickListener(this);
        tv_belonging_place = view.findViewById(R.id.tv_belonging_place);//归属地
        tv_relay_number = view.findViewById(R.id.tv_relay_number);//中继号码
        tv_answering_seat = view.findViewById(R.id.tv_answering_seat);//应答坐席
        tv_call_duration = view.findViewById(R.id.tv_call_duration);//通话时长
        tv_call_results = view.findViewById(R.id.tv_call_results);//通话结果
        tv_call_id = view.findViewById(R.id.tv_call_id);//通话id
        iv_call_id_copy = view.findViewById(R.id.iv_call_id_copy);//复制
        iv_call_id_copy.setOnClickListener(this);
        tv_source_type = view.findViewById(R.id.tv_source_type);//通话来源
        tv_source_number = view.findViewById(R.id.tv_source_number);//来源号码

        rv_agent_call_details = view.findViewById(R.id.rv_agent_call_details);

        //获取通话详情
        zhiChiApi.getCallDetails(this, callID, new SobotResultCallBack<CallDetailEntity>() {
            // Does nothing when the entity is null. Main-record handling and party-list handling
            // are independent: either can run without the other.
            @Override
            public void onSuccess(CallDetailEntity callDetailEntity) {
                if (callDetailEntity != null) {
                    // Only the first main record is shown; any further entries are ignored.
                    if (callDetailEntity.getMainCDRInfoList() != null && callDetailEntity.getMainCDRInfoList().size() > 0) {
                        callMainCDRInfo = callDetailEntity.getMainCDRInfoList().get(0);
                        // The main player is wired and shown only when a recording URL exists and
                        // the permission check for "scc-thxq-lybf" passes. Otherwise
                        // ll_sound_recording keeps the visibility from the layout.
                        if (!SobotStringUtils.isEmpty(callMainCDRInfo.getRecordUrl())) {
                            if (CallPermissionManager.isHasPermission("scc-thxq-lybf")){
                                TextView tv_voice_play_frequency = view.findViewById(R.id.tv_voice_play_frequency);
                                TextView tv_voice_time = view.findViewById(R.id.tv_voice_time);
                                SeekBar sb_voice_schedule = view.findViewById(R.id.sb_voice_schedule);
                                ImageView iv_voice_play = view.findViewById(R.id.iv_voice_play);
                                ImageView iv_voice_pause = view.findViewById(R.id.iv_voice_pause);
                                //播放实体类
                                AudioInfoModel audioInfo = new AudioInfoModel();
                                // The login token is appended as an Authorization query parameter.
                                // This full string is what playingRecordingUrl stores and what
                                // every URL equality check compares.
                                audioInfo.setAudioUrl(callMainCDRInfo.getRecordUrl() + "?Authorization=" + SobotLoginTools.getInstance().getToken());
                                audioInfo.setDuration(callMainCDRInfo.getDuration());
                                ll_sound_recording.setVisibility(View.VISIBLE);
                                // Initial label: zero elapsed, then the record's total duration.
                                tv_voice_time.setText("00:00/" + SobotDateUtils.formatCallTimeDurationTwo(callMainCDRInfo.getDuration()));
                                iv_voice_pause.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Pausing keeps the clip loaded and stops the ticker, so
                                        // the label and bar freeze at the current position until
                                        // play is tapped again.
                                        isPauseRecording = true;
                                        iv_voice_play.setVisibility(View.VISIBLE);
                                        iv_voice_pause.setVisibility(View.GONE);
                                        AudioTools.getInstance().pause();
                                        if (handler != null && runnable != null) {
                                            handler.removeCallbacks(runnable);
                                            runnable = null;
                                        }
                                    }
                                });
                                iv_voice_play.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        iv_voice_play.setVisibility(View.GONE);
                                        iv_voice_pause.setVisibility(View.VISIBLE);
                                        audioInfo.setVoideIsPlaying(true);
                                        // Resume happens only after a pause, and only when the
                                        // loaded clip is this one or none is recorded yet. For
                                        // example, pausing the main recording and then tapping
                                        // play on a leave-message row fails the URL check, so that
                                        // row loads fresh through clickPlayAudio.
                                        if (isPauseRecording && (TextUtils.isEmpty(playingRecordingUrl) || playingRecordingUrl.equals(audioInfo.getAudioUrl()))) {
                                            AudioTools.getInstance().start();
                                        } else {
                                            clickPlayAudio(audioInfo);
                                        }
                                        // Runs after either branch, so the shared fields and the
                                        // ticker follow this row from now on.
                                        voiceRunnable(audioInfo.getAudioUrl(), audioInfo.getDuration(), iv_voice_play, iv_voice_pause, sb_voice_schedule, tv_voice_time, tv_voice_play_frequency);
                                    }
                                });
                                //播放倍速
                                tv_voice_play_frequency.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Five fixed speeds. The title becomes the label text
                                        // after "x ", and obj carries the float multiplier.
                                        List<SobotActionItem> dialogList = new ArrayList<>();
                                        dialogList.add(new SobotActionItem("0.5", false, 0.5f));
                                        dialogList.add(new SobotActionItem("1.0", false, 1.0f));
                                        dialogList.add(new SobotActionItem("1.25", false, 1.25f));
                                        dialogList.add(new SobotActionItem("1.5", false, 1.5f));
                                        dialogList.add(new SobotActionItem("2.0", false, 2.0f));
                                        // The menu is 100 dp wide and is shown 50 dp to the left
                                        // of the speed label.
                                        SobotTMSpeedMenu menu = new SobotTMSpeedMenu(getContext(), dialogList, SobotDensityUtil.dp2px(getSobotActivity(), 100), new SobotTMSpeedMenu.PopItemClick() {
                                            @RequiresApi(api = Build.VERSION_CODES.M)
                                            @Override
                                            public void onPopItemClick(SobotActionItem item, int position) {
                                                if (item != null) {
                                                    // 播放速度乘数
                                                    audioInfo.setSpeed((float) item.obj);
                                                    tv_voice_play_frequency.setText("x " + item.mTitle);
                                                    // The chosen speed is kept on the model for later
                                                    // loads. If this clip is already playing it also gets
                                                    // it now, but only on API 23 and later, where PlaybackParams
                                                    // exists.
                                                    if (AudioTools.getInstance().isPlaying() && audioInfo.getAudioUrl().equals(playingRecordingUrl)) {
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                            AudioTools.getInstance().setPlaybackParams(new PlaybackParams().setSpeed((float) item.obj));
                                                        }
                                                    }
                                                }
                                                // Dismissed whether or not an item was delivered.
                                                popupWindow.dismiss();
                                            }
                                        });
                                        popupWindow = menu.getPopWindow();
                                        popupWindow.showAsDropDown(tv_voice_play_frequency, SobotDensityUtil.dp2px(getSobotActivity(), -50), 0);
                                    }
                                });
                                //播放进度监听
                                sb_voice_schedule.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                                        // Only user drags seek, and only when this row's clip is
                                        // the one loaded. Updates from the ticker arrive with the
                                        // flag false and are ignored, so the ticker never seeks on
                                        // its own.
                                        if (b && audioInfo.getAudioUrl().equals(playingRecordingUrl)) {
                                            try {
                                                AudioTools.getInstance().seekTo(seekBar.getProgress());
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {
                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {
                                    }
                                });
                            }
                        }


                        // Leave-message rows need both a non-empty trace list and the same
                        // playback permission. If either is missing, ll_sound_leavemsg is hidden.
                        if (callMainCDRInfo.getLeaveMessageTraces() != null && callMainCDRInfo.getLeaveMessageTraces().size() > 0&&CallPermissionManager.isHasPermission("scc-thxq-lybf")) {
                            // Each non-null trace produces a player row plus a work-order line
                            // below it. Null entries are skipped without adding any view.
                            for (int i = 0; i < callMainCDRInfo.getLeaveMessageTraces().size(); i++) {
                                CallLeaveMessageTrace mCallLeaveMessageTrace = callMainCDRInfo.getLeaveMessageTraces().get(i);

                                if (mCallLeaveMessageTrace != null) {
                                    //播放实体类
                                    AudioInfoModel audioInfo = new AudioInfoModel();
                                    // Same token suffix as the main recording, so URL comparisons
                                    // with playingRecordingUrl stay consistent across rows.
                                    audioInfo.setAudioUrl(mCallLeaveMessageTrace.getRecordUrl() + "?Authorization=" + SobotLoginTools.getInstance().getToken());
                                    audioInfo.setDuration(mCallLeaveMessageTrace.getRecordDuration());
                                    // Row layout, left to right: play icon, hidden pause icon, a
                                    // seek bar taking the remaining width by weight 1, a time
                                    // label with an 8 dp right margin, and a 40 dp speed label
                                    // that starts at "x 1.0".
                                    LinearLayout linearLayout = new LinearLayout(getSobotActivity());

                                    LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    linearLayout.setPadding(SobotDensityUtil.dp2px(getSobotActivity(), 15), SobotDensityUtil.dp2px(getSobotActivity(), 15), SobotDensityUtil.dp2px(getSobotActivity(), 15), SobotDensityUtil.dp2px(getSobotActivity(), 15));
                                    linearLayout.setBackground(getResources().getDrawable(R.drawable.draw_call_arrange_ractangle_gray_bg));
                                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    linearLayout.setGravity(Gravity.CENTER_VERTICAL);

                                    ImageView iv_leavemsg_voice_play = new ImageView(getSobotActivity());
                                    LinearLayout.LayoutParams params_play = new LinearLayout.LayoutParams(
                                            SobotDensityUtil.dp2px(getSobotActivity(), 24),
                                            SobotDensityUtil.dp2px(getSobotActivity(), 24));
                                    iv_leavemsg_voice_play.setLayoutParams(params_play);
                                    iv_leavemsg_voice_play.setBackgroundResource(R.drawable.call_icon_play);
                                    linearLayout.addView(iv_leavemsg_voice_play);
                                    ImageView iv_leavemsg_voice_pause = new ImageView(getSobotActivity());
                                    LinearLayout.LayoutParams params_pause = new LinearLayout.LayoutParams(
                                            SobotDensityUtil.dp2px(getSobotActivity(), 24),
                                            SobotDensityUtil.dp2px(getSobotActivity(), 24));
                                    iv_leavemsg_voice_pause.setLayoutParams(params_pause);
                                    iv_leavemsg_voice_pause.setBackgroundResource(R.drawable.call_icon_pause);
                                    iv_leavemsg_voice_pause.setVisibility(View.GONE);
                                    linearLayout.addView(iv_leavemsg_voice_pause);
                                    // Inflated from tm_item_leave_track, whose root has to be a
                                    // SeekBar for this cast to succeed.
                                    SeekBar sb_leavemsg_voice_schedule = (SeekBar) View.inflate(getSobotActivity(), R.layout.tm_item_leave_track, null);
                                    LinearLayout.LayoutParams params_seekbar = new LinearLayout.LayoutParams(0,
                                            LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                                    sb_leavemsg_voice_schedule.setLayoutParams(params_seekbar);
                                    linearLayout.addView(sb_leavemsg_voice_schedule);

                                    TextView tv_leavemsg_voice_time = new TextView(getSobotActivity());
                                    tv_leavemsg_voice_time.setTextSize(12);
                                    tv_leavemsg_voice_time.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
                                    LinearLayout.LayoutParams params_voice_time = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    params_voice_time.setMargins(0, 0, SobotDensityUtil.dp2px(getSobotActivity(), 8), 0);
                                    tv_leavemsg_voice_time.setLayoutParams(params_voice_time);
                                    linearLayout.addView(tv_leavemsg_voice_time);
                                    TextView tv_leavemsg_voice_play_frequency = new TextView(getSobotActivity());
                                    tv_leavemsg_voice_play_frequency.setTextSize(10);
                                    tv_leavemsg_voice_play_frequency.setTextColor(getResources().getColor(R.color.call_wenzi_gray3));
                                    LinearLayout.LayoutParams params_voice_play_frequency = new LinearLayout.LayoutParams(
                                            SobotDensityUtil.dp2px(getSobotActivity(), 40),
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    tv_leavemsg_voice_play_frequency.setLayoutParams(params_voice_play_frequency);
                                    tv_leavemsg_voice_play_frequency.setBackground(getResources().getDrawable(R.drawable.draw_call_ractangle_gray2_bg));
                                    tv_leavemsg_voice_play_frequency.setGravity(Gravity.CENTER);
                                    tv_leavemsg_voice_play_frequency.setPadding(SobotDensityUtil.dp2px(getSobotActivity(), 2), SobotDensityUtil.dp2px(getSobotActivity(), 2), SobotDensityUtil.dp2px(getSobotActivity(), 2), SobotDensityUtil.dp2px(getSobotActivity(), 2));
                                    tv_leavemsg_voice_play_frequency.setText("x 1.0");
                                    linearLayout.addView(tv_leavemsg_voice_play_frequency);
                                    // The row is added before its work-order line, so each trace
                                    // appears in ll_sound_leavemsg as row, then line.
                                    ll_sound_leavemsg.addView(linearLayout);
                                    TextView tv_leavemsg_work_order = new TextView(getSobotActivity());
                                    tv_leavemsg_work_order.setTextSize(12);
                                    tv_leavemsg_work_order.setTextColor(getResources().getColor(R.color.sobot_call_theme_color));
                                    // These params receive margins only in the work-order branch
                                    // further down.
                                    LinearLayout.LayoutParams params_work_order = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    ll_sound_leavemsg.addView(tv_leavemsg_work_order);

                                    tv_leavemsg_voice_time.setText("00:00/" + SobotDateUtils.formatCallTimeDurationTwo(mCallLeaveMessageTrace.getRecordDuration()));

                                    //播放监听
                                    iv_leavemsg_voice_pause.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Uses the same isPauseRecording flag as the main
                                            // player; on play, the URL check is what tells the
                                            // rows apart.
                                            isPauseRecording = true;
                                            iv_leavemsg_voice_play.setVisibility(View.VISIBLE);
                                            iv_leavemsg_voice_pause.setVisibility(View.GONE);
                                            AudioTools.getInstance().pause();
                                            if (handler != null && runnable != null) {
                                                handler.removeCallbacks(runnable);
                                                runnable = null;
                                            }
                                        }
                                    });
                                    iv_leavemsg_voice_play.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Same resume-or-load rule as the main player, applied
                                            // to this row's own controls and model.
                                            iv_leavemsg_voice_play.setVisibility(View.GONE);
                                            iv_leavemsg_voice_pause.setVisibility(View.VISIBLE);
                                            audioInfo.setVoideIsPlaying(true);
                                            if (isPauseRecording && (TextUtils.isEmpty(playingRecordingUrl) || playingRecordingUrl.equals(audioInfo.getAudioUrl()))) {
                                                AudioTools.getInstance().start();
                                            } else {
                                                clickPlayAudio(audioInfo);
                                            }
                                            voiceRunnable(audioInfo.getAudioUrl(), audioInfo.getDuration(), iv_leavemsg_voice_play, iv_leavemsg_voice_pause, sb_leavemsg_voice_schedule, tv_leavemsg_voice_time, tv_leavemsg_voice_play_frequency);
                                        }
                                    });
                                    //播放倍速
                                    tv_leavemsg_voice_play_frequency.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            List<SobotActionItem> dialogList = new ArrayList<>();
                                            dialogList.add(new SobotActionItem("0.5", false, 0.5f));
                                            dialogList.add(new SobotActionItem("1.0", false, 1.0f));
                                            dialogList.add(new SobotActionItem("1.25", false, 1.25f));
                                            dialogList.add(new SobotActionItem("1.5", false, 1.5f));
                                            dialogList.add(new SobotActionItem("2.0", false, 2.0f));
                                            // Same speed menu as the main player. A speed chosen
                                            // while another clip plays is only stored on this
                                            // row's model; onPlayStart applies it when this row is
                                            // next loaded.
                                            SobotTMSpeedMenu menu = new SobotTMSpeedMenu(getContext(), dialogList, SobotDensityUtil.dp2px(getSobotActivity(), 100), new SobotTMSpeedMenu.PopItemClick() {
                                                @RequiresApi(api = Build.VERSION_CODES.M)
                                                @Override
                                                public void onPopItemClick(SobotActionItem item, int position) {
                                                    if (item != null) {
                                                        // 播放速度乘数
                                                        audioInfo.setSpeed((float) item.obj);
                                                        tv_leavemsg_voice_play_frequency.setText("x " + item.mTitle);
                                                        if (AudioTools.getInstance().isPlaying() && audioInfo.getAudioUrl().equals(playingRecordingUrl)) {
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                                AudioTools.getInstance().setPlaybackParams(new PlaybackParams().setSpeed((float) item.obj));
                                                            }
                                                        }
                                                    }
                                                    popupWindow.dismiss();
                                                }
                                            });
                                            popupWindow = menu.getPopWindow();
                                            popupWindow.showAsDropDown(tv_leavemsg_voice_play_frequency, SobotDensityUtil.dp2px(getSobotActivity(), -50), 0);
                                        }
                                    });
                                    //播放进度监听
                                    sb_leavemsg_voice_schedule.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                        @Override
                                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                                            // Same rule as the main seek bar: user drags only, and
                                            // only on the loaded clip.
                                            if (b && audioInfo.getAudioUrl().equals(playingRecordingUrl)) {
                                                try {
                                                    AudioTools.getInstance().seekTo(seekBar.getProgress());
                                                } catch (IllegalStateException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onStartTrackingTouch(SeekBar seekBar) {
                                        }

                                        @Override
                                        public void onStopTrackingTouch(SeekBar seekBar) {
                                        }
                                    });

                                    // A work-order line shows only for destination 1 with a
                                    // non-empty result code. A code of "A1" reads as the
                                    // associated-work-order string followed by " #A1".
                                    if (mCallLeaveMessageTrace.getDestination() == 1 && !TextUtils.isEmpty(mCallLeaveMessageTrace.getDestinationResultCode())) {
                                        tv_leavemsg_work_order.setText(getSobotActivity().getResources().getString(R.string.call_str_associated_work_0rder) + " #" + mCallLeaveMessageTrace.getDestinationResultCode());
                                        tv_leavemsg_work_order.setVisibility(View.VISIBLE);
                                        tv_leavemsg_work_order.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                //去到工单
                                                Intent intent = new Intent();
                                                // Opening the work order is left to whatever
                                                // receives this broadcast action. The extra carries
                                                // the destination result id, passed through
                                                // checkStringIsNull, not the displayed code.
                                                intent.setAction("call_open_wordorder");
                                                intent.putExtra("orderId", SobotStringUtils.checkStringIsNull(mCallLeaveMessageTrace.getDestinationResultId()));
                                                getSobotActivity().sendBroadcast(intent);
                                            }
                                        });
                                        // When the work-order line shows, it is the last view of
                                        // the entry, so it takes the 20 dp bottom gap. With three
                                        // traces, indices 0 and 1 get the gap and index 2 gets
                                        // none.
                                        if (i < callMainCDRInfo.getLeaveMessageTraces().size() - 1) {
                                            params_work_order.setMargins(0, SobotDensityUtil.dp2px(getSobotActivity(), 5), 0, SobotDensityUtil.dp2px(getSobotActivity(), 20));
                                            tv_leavemsg_work_order.setLayoutParams(params_work_order);
                                        } else {
                                            params_work_order.setMargins(0, SobotDensityUtil.dp2px(getSobotActivity(), 5), 0, 0);
                                            tv_leavemsg_work_order.setLayoutParams(params_work_order);
                                        }
                                        linearLayout.setLayoutParams(ll_params);

                                    } else {
                                        // Without a work-order line the row itself is the last
                                        // view, so the 20 dp bottom margin goes on the row
                                        // instead. It is again skipped for the final trace.
                                        if (i < callMainCDRInfo.getLeaveMessageTraces().size() - 1) {
                                            ll_params.setMargins(0, 0, 0, SobotDensityUtil.dp2px(getSobotActivity(), 20));
                                        }
                                        linearLayout.setLayoutParams(ll_params);
                                        tv_leavemsg_work_order.setVisibility(View.GONE);
                                    }
                                }

                            }
                            // Shown after the loop even if every trace was null, in which case the
                            // container has no rows.
                            ll_sound_leavemsg.setVisibility(View.VISIBLE);
                        } else {
                            ll_sound_leavemsg.setVisibility(View.GONE);
                        }
                        //通话记录
                        tv_time_start.setText(SobotDateUtils.formatYMDHM(callMainCDRInfo.getStartTime(), zone));
                        tv_customer_no.setText(TextUtils.isEmpty(callMainCDRInfo.getScreenNumber()) ? "- -" : callMainCDRInfo.getScreenNumber());
                        //归属地
                        if (TextUtils.isEmpty(callMainCDRInfo.getAreaProvince()) && TextUtils.isEmpty(callMainCDRInfo.getAreaCity())) {
                            tv_belonging_place.setText("- -");
                        } else if (!TextUtils.isEmpty(callMainCDRInfo.getAreaProvince()) && !TextUtils.isEmpty(callMainCDRInfo.getAreaCity())) {
                            tv_belonging_place.setText(callMainCDRInfo.getAreaProvince() + "-" + callMainCDRInfo.getAreaCity());
                        } else if (TextUtils.isEmpty(callMainCDRInfo.getAreaCity())) {
                            tv_belonging_place.setText(callMainCDRInfo.getAreaProvince());
                        } else if (TextUtils.isEmpty(callMainCDRInfo.getAreaProvince())) {
                            tv_belonging_place.setText(callMainCDRInfo.getAreaCity());
                        }
                        //中继号码
                        String mGatewayNumberStr;//外显号昵称
                        // A present nickname is appended in parentheses after the number: number
                        // "100" and nickname "N" give "100 (N)". With no number the label is "- -"
                        // and the nickname is dropped.
                        if (SobotStringUtils.isEmpty(callMainCDRInfo.getGatewayNumberNick())) {
                            mGatewayNumberStr = "";
                        } else {
                            mGatewayNumberStr = " (" + callMainCDRInfo.getGatewayNumberNick() + ")";
                        }
                        tv_relay_number.setText(TextUtils.isEmpty(callMainCDRInfo.getGatewayNumber()) ? "- -" : callMainCDRInfo.getGatewayNumber() + mGatewayNumberStr);

                        //应答坐席
                        if (TextUtils.isEmpty(callMainCDRInfo.getBelongAgentName())) {
                            tv_answering_seat.setText("- -");
                        } else {
                            tv_answering_seat.setText(callMainCDRInfo.getBelongAgentName() + (!TextUtils.isEmpty(callMainCDRInfo.getBelongAgentID()) ? "(" + callMainCDRInfo.getBelongAgentID() + ")" : ""));

                        }
                        //通话时长
                        tv_call_duration.setText(SobotDateUtils.formatCallTimeDuration(callMainCDRInfo.getDuration()));
                        //通话类型
                        if (callMainCDRInfo.getCallType() == 1) {
                            // Call types 1, 2 and 3 each map to one string resource; any other
                            // value shows "- -".
                            tv_call_type.setText(getResources().getString(R.string.sobot_custom_tnternal_call));

                        } else if (callMainCDRInfo.getCallType() == 2) {
                            tv_call_type.setText(getResources().getString(R.string.sobot_call_record_in));
                        } else if (callMainCDRInfo.getCallType() == 3) {
                            tv_call_type.setText(getResources().getString(R.string.call_pick_type_out));
                        } else {
                            tv_call_type.setText("- -");
                        }
                        //通话结果
                        if (callMainCDRInfo.getCallResult() == 1) {
                            // Results 1 through 10, 21 and 22 each map to one string resource.
                            // Codes 11 to 20 and any other value fall through to "- -".
                            tv_call_results.setText(getSobotActivity().getResources().getString(R.string.call_str_other_reasons));
                        } else if (callMainCDRInfo.getCallResult() == 2) {
                            tv_call_results.setText(getSobotActivity().getResources().getString(R.string.call_str_arrears));
                        } else if (callMainCDRInfo.getCallResult() == 3) {
                            tv_call_results.setText(getSobotActivity().getResources().getString(R.string.call_str_customer_number_blacklist));
                        } else if (callMainCDRInfo.getCallResult() == 4) {
                            tv_call_results.setText(getSobotActivity().getResources().getString(R.string.call_str_seat_side_not_found));
                        } else if (callMainCDRInfo.getCallResult() == 5) {
                            tv_call_results.setText(getSobotActivity().getResources().getString(R.string.call_str_customer_quick_hang));
                        } else if (callMainCDRInfo.getCallResult() == 6) {
                            tv_call_results.setText(getSobotActivity().getResources().getString(R.string.call_str_seat_side_not_answering));
                        } else if (callMainCDRInfo.getCallResult() == 7) {
                            tv_call_results.setText(getSobotActivity().getResources().getString(R.string.call_str_customer_not_answering));
                        } else if (callMainCDRInfo.getCallResult() == 8) {
                            tv_call_results.setText(getSobotActivity().getResources().getString(R.string.call_str_both_answered));
                        } else if (callMainCDRInfo.getCallResult() == 9) {
                            tv_call_results.setText(getSobotActivity().getResources().getString(R.string.call_str_relay_number_disabled));
                        } else if (callMainCDRInfo.getCallResult() == 10) {
                            tv_call_results.setText(getSobotActivity().getResources().getString(R.string.call_result_not_assigned));
                        } else if (callMainCDRInfo.getCallResult() == 21) {
                            tv_call_results.setText(getSobotActivity().getResources().getString(R.string.call_result_customer_answered));
                        } else if (callMainCDRInfo.getCallResult() == 22) {
                            tv_call_results.setText(getSobotActivity().getResources().getString(R.string.cal_result_system_unanswered));
                        } else {
                            tv_call_results.setText("- -");
                        }
                        //通话id
                        tv_call_id.setText(TextUtils.isEmpty(callMainCDRInfo.getCallID()) ? "- -" : callMainCDRInfo.getCallID());
                        //通话来源
                        //通话来源：1录音  2工单  3会话录音  4外呼任务  5计划外呼  6呼损回呼  7清单号码
                        if (callMainCDRInfo.getSourceType() == 1) {
                            // Each of the seven listed source types maps to one string resource;
                            // any other value shows "- -".
                            tv_source_type.setText(getSobotActivity().getResources().getString(R.string.sobot_call_record));
                        } else if (callMainCDRInfo.getSourceType() == 2) {
                            tv_source_type.setText(getSobotActivity().getResources().getString(R.string.call_str_order));
                        } else if (callMainCDRInfo.getSourceType() == 3) {
                            tv_source_type.setText(getSobotActivity().getResources().getString(R.string.call_str_session_recording));
                        } else if (callMainCDRInfo.getSourceType() == 4) {
                            tv_source_type.setText(getSobotActivity().getResources().getString(R.string.call_out_task));
                        } else if (callMainCDRInfo.getSourceType() == 5) {
                            tv_source_type.setText(getSobotActivity().getResources().getString(R.string.sobot_call_plan));
                        } else if (callMainCDRInfo.getSourceType() == 6) {
                            tv_source_type.setText(getSobotActivity().getResources().getString(R.string.call_str_call_loss_call));
                        } else if (callMainCDRInfo.getSourceType() == 7) {
                            tv_source_type.setText(getSobotActivity().getResources().getString(R.string.call_str_message_number));
                        } else {
                            tv_source_type.setText("- -");
                        }
                        // A present source code is shown in the theme color. The placeholder keeps
                        // the color from the layout.
                        if (!SobotStringUtils.isEmpty(callMainCDRInfo.getSourceCode())) {
                            tv_source_number.setText(callMainCDRInfo.getSourceCode());
                            tv_source_number.setTextColor(getResources().getColor(R.color.sobot_call_theme_color));
                        } else {
                            tv_source_number.setText("- -");
                        }
                    }
                    // Party records fill the agent-details list with a vertical layout manager,
                    // and the adapter also receives zone.
                    if (callDetailEntity.getPartyCDRInfoList() != null && callDetailEntity.getPartyCDRInfoList().size() > 0) {
                        rv_agent_call_details.setLayoutManager(new LinearLayoutManager(getSobotActivity()));
                        mAdapter = new SobotTMCallDetailsAdapter(getSobotActivity(), callDetailEntity.getPartyCDRInfoList(), zone);
                        rv_agent_call_details.setAdapter(mAdapter);
                    }
                }
            }

            // Failures are ignored: the labels keep their layout text and no player rows are
            // added.
            @Override
            public void onFailure(Exception e, String msg) {
            }
        });


    }

    /**
     * Handles the three tab headers, the info icon and the two copy icons, telling them apart by
     * reference comparison.
     */
    @Override
    public void onClick(View view) {
        // Each tab branch sets all three panels and all three header styles, so the result does
        // not depend on which tab was active before.
        if (view == tv_call_record) {//通话录音页面
            sv_call_record.setVisibility(View.VISIBLE);
            ll_agent_call_details.setVisibility(View.GONE);
            ll_associated_records.setVisibility(View.GONE);
            tv_call_record.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
            tv_call_record.setBackgroundResource(R.drawable.draw_call_ractangle_theme_bg);
            tv_agent_call_details.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
            iv_agent_call_details.setImageResource(R.drawable.call_icon_info);
            ll_call_details.setBackgroundResource(R.color.sobot_call_transparent);
            tv_associated_records.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
            tv_associated_records.setBackgroundResource(R.color.sobot_call_transparent);
        } else if (view == ll_call_details) {//坐席通话详单页面
            sv_call_record.setVisibility(View.GONE);
            ll_agent_call_details.setVisibility(View.VISIBLE);
            ll_associated_records.setVisibility(View.GONE);
            tv_call_record.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
            tv_call_record.setBackgroundResource(R.color.sobot_call_transparent);
            tv_agent_call_details.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
            ll_call_details.setBackgroundResource(R.drawable.draw_call_ractangle_theme_bg);
            iv_agent_call_details.setImageResource(R.drawable.call_icon_info_white);
            tv_associated_records.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
            tv_associated_records.setBackgroundResource(R.color.sobot_call_transparent);
        } else if (view == tv_associated_records) {//关联记录页面
            sv_call_record.setVisibility(View.GONE);
            ll_agent_call_details.setVisibility(View.GONE);
            ll_associated_records.setVisibility(View.VISIBLE);
            tv_call_record.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
            tv_call_record.setBackgroundResource(R.color.sobot_call_transparent);
            tv_agent_call_details.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
            iv_agent_call_details.setImageResource(R.drawable.call_icon_info);
            ll_call_details.setBackgroundResource(R.color.sobot_call_transparent);
            tv_associated_records.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
            tv_associated_records.setBackgroundResource(R.drawable.draw_call_ractangle_theme_bg);
        } else if (view == iv_agent_call_details) {//坐席通话记录弹框
            // Shows a cancelable tip dialog with the agent-details title and explanation strings.
            SobotTMTipDialog dialog = new SobotTMTipDialog(getSobotActivity().getResources().getString(R.string.call_str_agent_call_details_title), getSobotActivity().getResources().getString(R.string.call_str_agent_call_details_tip));
            dialog.setCancelable(true);
            dialog.show(getFragmentManager(), "tipDialog");

        } else if (view == iv_call_id_copy) {//通话id
            // The "- -" placeholder also passes this check, so that text is copied when no ID was
            // set.
            if (!TextUtils.isEmpty(tv_call_id.getText().toString())) {
                // Uses the android.text ClipboardManager from the application context. A toast
                // confirms the copy.
                ClipboardManager cmb = (ClipboardManager) getSobotActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(tv_call_id.getText().toString()); //将ID复制到剪切板
                cmb.getText();
                SobotToastUtil.showCustomToast(getSobotActivity(), getSobotActivity().getResources().getString(R.string.sobot_ctrl_v_success));
            }
        } else if (view == iv_customer_no_copy) {//复制对方号码
            // Same rule as the ID copy: any non-empty label text, placeholder included, is copied.
            if (!TextUtils.isEmpty(tv_customer_no.getText().toString())) {
                ClipboardManager cmb = (ClipboardManager) getSobotActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(tv_customer_no.getText().toString()); //将号码复制到剪切板
                cmb.getText();
                SobotToastUtil.showCustomToast(getSobotActivity(), getSobotActivity().getResources().getString(R.string.sobot_ctrl_v_success));
            }
        }

    }

    @Override
    public void onPause() {
        // Acts only when a clip is playing: it pauses the clip and resets the bound row to its
        // idle look. The ticker stays posted and, with nothing playing, keeps the bar at 0 until
        // the view is destroyed.
        if (AudioTools.getInstance().isPlaying()) {
            AudioTools.getInstance().pause();

            if (this.m_voice_time != null && callMainCDRInfo != null) {
                this.m_voice_time.setText("00:00/" + SobotDateUtils.formatCallTimeDurationTwo(playingRecordingDuration));
            }
            if (this.m_voice_play != null) {
                this.m_voice_play.setVisibility(View.VISIBLE);
            }
            if (this.m_voice_pause != null) {
                this.m_voice_pause.setVisibility(View.GONE);
            }

            if (this.m_voice_schedule != null) {
                m_voice_schedule.setProgress(0);

            }
        }
        // Focus is released even when nothing was playing. This does nothing when audioManager is
        // already null.
        abandonAudioFocus();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Stops the ticker so it no longer updates views that are being torn down.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
        super.onDestroyView();
    }



    /**
     * Created on the first fresh playback, on the application context, and reused afterwards.
     */
    AudioPlayPresenter mAudioPlayPresenter = null;
    /**
     * Built once. It always acts on the shared m_voice_* fields, so its end handling applies to
     * whichever row voiceRunnable bound last; the play listeners call voiceRunnable right after
     * clickPlayAudio.
     */
    AudioPlayCallBack mAudioPlayCallBack = null;

    /**
     * 播放录音
     */
    public void clickPlayAudio(final AudioInfoModel audioInfoModel) {
        // Loads and plays a clip from the start. It stops anything playing, cycles audio focus,
        // then hands the model and the shared callback to the presenter. Abandoning before
        // initAudioManager means the old request or listener is released before new ones replace
        // them.
        if (AudioTools.getInstance().isPlaying()) {
            AudioTools.getInstance().stop();
        }
        abandonAudioFocus();
        initAudioManager();
        requestAudioFocus();
        if (mAudioPlayPresenter == null) {
            mAudioPlayPresenter = new AudioPlayPresenter(getSobotActivity().getApplicationContext());
        }
        if (mAudioPlayCallBack == null) {
            mAudioPlayCallBack = new AudioPlayCallBack() {
                @Override
                public void onPlayStart(AudioInfoModel model) {

                    // Applies the model's stored speed when playback starts, on API 23 and later
                    // only, so a speed picked before playing takes effect here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        AudioTools.getInstance().setPlaybackParams(new PlaybackParams().setSpeed(model.getSpeed()));
                    }

                }

                @Override
                public void onPlayEnd(AudioInfoModel model) {
                    // End of playback clears the pause flag, so the next tap on play loads the
                    // clip fresh instead of resuming.
                    isPauseRecording = false;
                    abandonAudioFocus();
                    if (handler != null && runnable != null) {
                        handler.removeCallbacks(runnable);
                        runnable = null;
                    }
                    if (callMainCDRInfo != null) {
                        // Resets the bound row using the ended model's duration as the total.
                        m_voice_time.setText("00:00/" + SobotDateUtils.formatCallTimeDurationTwo(model.getDuration()));
                    }
                    m_voice_schedule.setProgress(0);
                    m_voice_play.setVisibility(View.VISIBLE);
                    m_voice_pause.setVisibility(View.GONE);
                }
            };
        }
        mAudioPlayPresenter.clickAudio(audioInfoModel, mAudioPlayCallBack);

    }


    /**
     * Prepares the focus objects for the next request. It fetches the AudioManager if needed and
     * builds a new focus listener on each call. It builds media attributes on API 21+, and on API
     * 26+ a transient request that pauses when ducked, accepts delayed gain and delivers changes
     * on a Handler of the calling thread.
     */
    public void initAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSobotActivity().getSystemService(Context.AUDIO_SERVICE);
        }
        audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Transient loss only stops the ticker; playback itself is not paused here. Other
                // focus changes besides gain are ignored.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    if (handler != null && runnable != null) {
                        handler.removeCallbacks(runnable);
                        runnable = null;
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    // On regaining focus, the ticker restarts for the bound row if it was stopped
                    // and a clip is playing. voiceRunnable does not read its last argument, so
                    // null is passed.
                    if (runnable == null && m_voice_play != null && AudioTools.getInstance().isPlaying()) {
                        voiceRunnable(playingRecordingUrl, playingRecordingDuration, m_voice_play, m_voice_pause, m_voice_schedule, m_voice_time, null);
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAttribute = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).setWillPauseWhenDucked(true).setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(audioFocusChangeListener, new Handler()).setAudioAttributes(mAttribute).build();
        }

    }

    /**
     * 音频焦点
     */
    public void requestAudioFocus() {
        // Returns early on API 7 and below, which is ECLAIR_MR1.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
            return;
        }
        if (audioManager == null) {
            // Falls back to getContext() when abandonAudioFocus has cleared the manager.
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            // API 26+ uses the request built in initAudioManager; older versions pass the listener
            // with the music stream and transient gain. Either path does nothing if
            // initAudioManager has not yet built its object.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mFocusRequest != null) {
                    audioManager.requestAudioFocus(mFocusRequest);
                }
            } else {
                if (audioFocusChangeListener != null) {
                    audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }
            }
        }
    }

    /**
     * 释放焦点
     */
    public void abandonAudioFocus() {
        // Same version floor as requestAudioFocus.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
            return;
        }
        // Nothing to release when no manager is held, for example in onPause before any playback.
        if (audioManager == null) {
            return;
        }
        // Releases through the same object the request used: the request object on API 26+, the
        // listener below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mFocusRequest != null) {
                audioManager.abandonAudioFocusRequest(mFocusRequest);
            }
        } else {
            if (audioFocusChangeListener != null) {
                audioManager.abandonAudioFocus(audioFocusChangeListener);
            }

        }
        // Clearing the manager makes the next initAudioManager or requestAudioFocus fetch it
        // again. A second abandon in a row becomes a no-op.
        audioManager = null;

    }



}
