/*
 * Drives one outbound call through the telemarketing SDK. doOutboundCall stores the context,
 * arguments and listener, then either places the call at once or starts a login chain: agent
 * login, extension lookup, outbound route rule check, doSignin, and finally Janus connection and
 * SIP login on delayed main-looper posts. After the first successful login, a STOMP observer is
 * registered. It keeps the login status in shared preferences and, while a call is pending,
 * invokes doCall. The flags needReRun, isCalling and callPending link these asynchronous paths,
 * and listener.onCallOver reports each outcome, with null sent just before the status activity
 * starts.
 */
package com.milara.flutter_kk_online.zc

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.Observer
import com.sobot.callbase.api.SobotCallBaseUrl
import com.sobot.callbase.janus.SobotJanusClient
import com.sobot.callbase.listener.SobotVoipCallListener
import com.sobot.callbase.listener.SobotVoipRegisterListener
import com.sobot.callbase.model.CallSipModel
import com.sobot.callbase.model.CallStompMsgModel
import com.sobot.callbase.model.SobotAgentStatusInfo
import com.sobot.callbase.model.SobotEventAgentLogin
import com.sobot.callbase.model.SobotExtensionEntity
import com.sobot.callbase.model.SobotOutboundRoutesEntity
import com.sobot.callbase.stomp.SobotStompClient
import com.sobot.callbase.utils.CallFastClickUtils
import com.sobot.callbase.utils.CommonUtils
import com.sobot.callbase.widget.floatwindow.SobotFloatWindow
import com.sobot.common.login.SobotLoginTools
import com.sobot.common.login.callback.SobotResultCode
import com.sobot.common.login.model.SobotServiceInfoModel
import com.sobot.gson.SobotGsonUtil
import com.sobot.network.http.callback.SobotResultCallBack
import com.sobot.telemarketing.SobotTMApi
import com.sobot.telemarketing.SobotTMOpenApi
import com.sobot.telemarketing.activity.SobotTMStatusActivity
import com.sobot.telemarketing.api.SobotTMServiceFactory
import com.sobot.telemarketing.listener.SobotTMPhoneStatusListener
import com.sobot.telemarketing.listener.SobotTMRegistrationListener
import com.sobot.telemarketing.service.SobotTMJanusService
import com.sobot.telemarketing.sip.SobotTMSipUtils
import com.sobot.telemarketing.utils.SobotTMSharedPreferencesUtils
import com.sobot.utils.SobotLogUtils
import com.sobot.utils.SobotStringUtils
import com.sobot.widget.livedatabus.SobotLiveEventBus
import com.sobot.widget.ui.toast.SobotToastUtil
import java.util.Locale

/**
 * Process-wide singleton reached through instance, so context, listener and the flags below live
 * across outbound calls. A call that needs login finishes asynchronously: the chain ends in SIP
 * registration. The call itself is started later from the STOMP observer, once an agent state
 * event arrives while a call is pending.
 */
class ZcManager {
    /**
     * When true, the next doOutboundCall runs the full login chain; when false, it goes straight
     * to doCall. It becomes false only when an agent event starts doCall. reset and the logout,
     * not-ready, error and connection-changed events set it back to true.
     */
    var needReRun = true
    /**
     * Set to true by doOutboundCall. Together with callPending, it decides whether agent events
     * and extension-query failures act on the current call.
     */
    var isCalling = false
    /** Set by doOutboundCall until doCall places that call or the SIP login gives up, so later agent events do not call again. */
    private var callPending = false
    /**
     * Makes sure the STOMP observer and SDK listeners are installed only once across repeated
     * successful logins. reset clears it so the next login installs them again.
     */
    private var initReceiver = false
    private lateinit var context: Context
    private lateinit var listener: ZcCallBack
    /**
     * In-memory copy of the extension number chosen by _getExtensionList. doSignin refuses to go
     * on while it is null or empty, even if the stored "sip_number" key is set.
     */
    private var sipNumber: String? = null
    private lateinit var arguments: Map<String, String>
    /**
     * Holds the jsep of the latest incoming call. The auto-answer callback clears it to an empty
     * string.
     */
    private var sessionDescription: String? = null
    /**
     * Reset to "" at each doOutboundCall and filled by EventDialing. onCallDisconnected reports
     * it, with null mapped to "".
     */
    private var callID: String? = null

    companion object {
        /**
         * The SYNCHRONIZED lazy builds the instance under a lock on first access, so first calls
         * from different threads still get one shared object.
         */
        val instance: ZcManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ZcManager()
        }
    }

    /**
     * The agent logout runs only when an observer was installed. Its callback clears the stored
     * login info. The finally block resets the flags even if removal throws, so the next
     * doOutboundCall logs in again and the next login reinstalls the observer.
     */
    fun reset() {
        try {
            if (stompMsgObserver != null) {
                SobotLiveEventBus
                    .get("receive_stomp_msg", CallStompMsgModel::class.java)
                    .removeObserver(stompMsgObserver!!)

                // An observer exists only after a successful login, and that login needs
                // doOutboundCall to have set the lateinit context first. So context is already
                // initialized here.
                SobotTMOpenApi.agentLogout(context) { code, msg, data ->
                    SobotLoginTools.getInstance().clearLoginInfo()
                }
            }
        } catch (_: Exception) {

        } finally {
            needReRun = true
            initReceiver = false
            stompMsgObserver = null
        }
    }

    /**
     * Expects the argument keys loginUser, loginPwd and otherDN. Storing context, arguments and
     * listener replaces those of any earlier call, so callbacks from an earlier chain that is
     * still running now report to this listener.
     */
    fun doOutboundCall(context: Context, arguments: Map<String, String>, listener: ZcCallBack) {
        this.context = context
        this.arguments = arguments
        this.listener = listener
        callID = ""
        isCalling = true
        // Set before branching, so the agent event that ends the login chain finds isCalling &&
        // callPending true and starts the call.
        callPending = true
        // Example: the first call has needReRun true and logs in. After EventAgentLogin runs
        // doCall, needReRun is false, so a second call goes straight to doCall and relies on the
        // stored login status.
        if (needReRun) {
            doLogin(arguments["loginUser"], arguments["loginPwd"])
        } else {
            doCall()
        }
    }

    /**
     * A null or empty user or password ends the call before any request is made. On success, the
     * observer is installed once and the extension lookup starts. On failure, the SDK message is
     * appended to the reported text.
     */
    private fun doLogin(loginUser: String?, loginPwd: String?) {
        if (loginUser.isNullOrEmpty() || loginPwd.isNullOrEmpty()) {
            listener.onCallOver("登录异常：账户、密码信息异常")
            return
        }
        SobotTMApi.loginUser(context, loginUser, loginPwd, false) { code, msg, initModel ->
            if (code == SobotResultCode.CODE_SUCCEEDED) {
                // A login can succeed again while initReceiver is still true, for example after an
                // event set needReRun without reset. The guard stops a second observer from being
                // registered, which would handle each event twice.
                if (!initReceiver) {
                    initReceiver = true
                    this._initBrocastReceiver()
                }
                _getExtensionList()
            } else {
                listener.onCallOver("登录异常：$msg")
            }
        }
    }

    /**
     * Stores login status "0" first, so doCall rejects the call until an agent event writes a
     * newer status. It then checks the stored extension and the network. Under a 1000 ms throttle,
     * it starts the SIP service, reconnects STOMP if needed, stores phone type 2, the bound
     * extension and call model type 2, and schedules SIP registration.
     */
    internal fun doSignin() {
        SobotTMSharedPreferencesUtils.getInstance(context)
            .put("sobot_call_loginStatus", "0")
        val loginSipNumber: String? =
            SobotTMSharedPreferencesUtils.getInstance(context).get("sip_number")
        // "sip_number" is written by _getExtensionList, which runs before this method in the login
        // chain.
        if (TextUtils.isEmpty(loginSipNumber)) {
            listener.onCallOver("未获取分机号，请配置分机号")
            return
        }
        if (!CommonUtils.isNetWorkConnected(context)) {
            listener.onCallOver("当前网络不可用，请检查您的网络设置!")
            return
        }
        // Repeats that the throttle rejects get a message instead of starting the service again.
        // _getExtensionList starts route setup once, after scanning all bound extensions.
        if (CallFastClickUtils.isCanClick(1000)) {
            if (sipNumber.isNullOrEmpty()) {
                listener.onCallOver("请选择分机账号")
                return
            }
            SobotTMSipUtils.startService(context)
            if (!SobotStompClient.getInstance(context).isConnected()) {
                // Agent events that later trigger doCall arrive over STOMP, so a dropped
                // connection is re-opened here before registration.
                SobotStompClient.getInstance(context).connectStomp(1)
                SobotLogUtils.i("SobotStompClient 再次链接")
            }
            SobotTMSharedPreferencesUtils.getInstance(context)
                .put("AgentLoginInput.phoneType", 2)
            SobotTMSharedPreferencesUtils.getInstance(context)
                .put("AgentLoginInput.bindExt", sipNumber) // 绑定分机
            // 本地保存 的话务模式
            SobotTMSharedPreferencesUtils.getInstance(context)
                .put("sp_key_call_model_type", 2)

            // Registration runs 300 ms later on the main looper. The credentials are read back
            // from preferences instead of from the sipNumber field, so whatever was last stored
            // under these keys is what gets registered.
            Handler(Looper.getMainLooper()).postDelayed({
                val sipNumber: String? =
                    SobotTMSharedPreferencesUtils.getInstance(context).get("sip_number")
                val sipPwd: String? =
                    SobotTMSharedPreferencesUtils.getInstance(context).get("sip_pwd")
                val loginSipIP: String? =
                    SobotTMSharedPreferencesUtils.getInstance(context).get("sip_service_ip")
                val sipModel = CallSipModel()
                sipModel.agentNumber = sipNumber
                sipModel.agentPwd = sipPwd
                sipModel.serverIP = loginSipIP
                // Passes line status "1" with its display name. _registerSipLongin copies both
                // onto the registration listener.
                this._registerSipLongin(sipModel, "1", "在线")
            }, 300)
        } else {
            listener.onCallOver("请勿频繁操作!")
        }

    }

    /**
     * callPending is cleared first, even if this attempt then fails. That way a later agent event
     * or the delayed 2000 ms retry cannot place the call again.
     */
    internal fun doCall() {
        callPending = false
        if (!CommonUtils.isNetWorkConnected(context)) {
            listener.onCallOver("网络错误，请检查网络后重试")
            return
        }
        // An unset key defaults to "0", which is handled the same as the stored value "0".
        val loginStatus = SobotTMSharedPreferencesUtils.getInstance(context)
            .get("sobot_call_loginStatus", "0")
        // Only "0", "4" and "98" end the call here, each with its own message. Any other stored
        // value, such as "1", "2" or a stored reason code, falls through and the call goes ahead.
        when (loginStatus) {
            "0" -> {
                // 未登录
                listener.onCallOver("请检查座席状态！")
                return
            }
            "4" -> {
                // 请稍后
                listener.onCallOver("请稍后，座席正在话后小结中")
                return
            }
            "98" -> {
                // 坐席被锁定不能外呼
                listener.onCallOver("您已被系统锁定，锁定状态下不能外呼。请先将登录状态改为「在线」。")
                return
            }
        }
        // 弹窗显示
        if (SobotFloatWindow.get("call_status") != null && SobotFloatWindow.get("call_status")
                .isShowing
        ) {
            listener.onCallOver("座席正在话务中!")
            return
        }
        // Posted to the main looper, so the success signal onCallOver(null) and the activity
        // launch both run on the main thread, with the signal first. arguments["otherDN"] is null
        // if the key was not passed.
        Handler(Looper.getMainLooper()).post {
            listener.onCallOver(null)
            val intent = SobotTMStatusActivity.initIntent(context, "", arguments["otherDN"])
            // NEW_TASK lets a non-Activity context start the activity. CLEAR_TOP with SINGLE_TOP
            // reuses an existing status activity in the task, closing anything above it, instead
            // of stacking a new one.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        }
    }

    /**
     * Non-null from _initBrocastReceiver until reset. reset uses it to decide whether to
     * unregister and log out.
     */
    private var stompMsgObserver: Observer<CallStompMsgModel>? = null

    /**
     * Builds an observer that handles each STOMP message by its id and registers it. It also
     * installs the SDK registration and VoIP call listeners. A message is acted on only when both
     * its content and its id are non-empty.
     */
    private fun _initBrocastReceiver() {
        stompMsgObserver = Observer { stompMsgModel ->
            val serviceInfo: SobotServiceInfoModel? = SobotLoginTools.getInstance().serviceInfo
            SobotLogUtils.i(
                " SobotCallInterfaceTestActivity 收到stomp 消息:" + SobotStringUtils.checkStringIsNull(
                    stompMsgModel.stompMessageID
                )
            )
            val id: String = SobotStringUtils.checkStringIsNull(stompMsgModel.stompMessageID)
            val content: String =
                SobotStringUtils.checkStringIsNull(stompMsgModel.stompMessageContent)
            val agentStatusInfo: String =
                SobotStringUtils.checkStringIsNull(stompMsgModel.agentStatusInfo)
            val agentCallStatusInfo: String =
                SobotStringUtils.checkStringIsNull(stompMsgModel.agentCallStatusInfo)
            val clientType: String = SobotStringUtils.checkStringIsNull(stompMsgModel.clientType)
            val retMSG: String = SobotStringUtils.checkStringIsNull(stompMsgModel.retMsg)
            if (!TextUtils.isEmpty(content)) {
                if (!TextUtils.isEmpty(id)) {
                    // Agent state 1 or 2 is stored as status "1" or "2". Other states, or content
                    // that fails to parse, leave the stored status unchanged. In every case a
                    // pending call then runs doCall, which decides from the stored status.
                    if ("EventAgentLogin" == id) {
                        val eventAgentLogin = SobotGsonUtil.jsonToBean(
                            content, SobotEventAgentLogin::class.java
                        )
                        if (eventAgentLogin != null) {
                            if (eventAgentLogin.agentState == 1) {
                                SobotTMRegistrationListener.getInstance().isLogin = true
                                SobotTMSharedPreferencesUtils.getInstance(context)
                                    .put("sobot_call_loginStatus", "1")
                                SobotLogUtils.i("$id $content")
                            } else if (eventAgentLogin.agentState == 2) {
                                SobotTMSharedPreferencesUtils.getInstance(context)
                                    .put("sobot_call_loginStatus", "2")
                                SobotLogUtils.i("$id $content")
                            }
                        }
                        if (isCalling && callPending) {
                            // From now on the next doOutboundCall skips login until an event or
                            // reset sets the flag back.
                            needReRun = false
                            doCall()
                        }
                    } else if ("EventAgentLogout" == id) {
                        needReRun = true
                        listener.onCallOver("坐席迁出")
                        SobotStompClient.getInstance(context).disconnect()
                        // 本地保存 的登录状态
                        SobotTMSharedPreferencesUtils.getInstance(context)
                            .put("sobot_call_loginStatus", "0")
                        SobotLogUtils.i("$id $content")
                        val currentModeType = SobotTMSharedPreferencesUtils.getInstance(context)
                            .get("sp_key_call_model_type", 3)
                        // The default is 3. SIP logout and extension logout happen only in mode 2,
                        // which doSignin and a webrtc session event store.
                        if (currentModeType == 2) {
                            // 注销分机
                            SobotTMRegistrationListener.getInstance().isLogin = false
                            if (serviceInfo != null) {
                                SobotTMSipUtils.logoutUser()
                                SobotTMSipUtils.stopService(context)
                            }
                        }
                        // This stop runs for any call model whenever service info exists, so in
                        // mode 2 stopService is called twice.
                        if (serviceInfo != null) {
                            SobotTMSipUtils.stopService(context)
                        }
                    } else if ("EventAgentReady" == id) {
                        // Marks the agent logged in and stores status "1". Unlike EventAgentLogin,
                        // it does not start a pending call.
                        SobotTMRegistrationListener.getInstance().isLogin = true
                        // 本地保存 的登录状态
                        SobotTMSharedPreferencesUtils.getInstance(context)
                            .put("sobot_call_loginStatus", "1")
                        SobotLogUtils.i("$id $content")
                    } else if ("EventAgentNotReady" == id) {
                        // 示忙
                        needReRun = true
                        val eventAgentLogin = SobotGsonUtil.jsonToBean(
                            content, SobotEventAgentLogin::class.java
                        )
                        if (eventAgentLogin != null) {
                            SobotTMSharedPreferencesUtils.getInstance(context)
                                .put("sobot_call_loginStatus", eventAgentLogin.reasonCode.toString())
                            SobotLogUtils.i("$id $content")
                        }
                    } else if (id.lowercase(Locale.getDefault()).contains("error")) {
                        // 异常
                        SobotLoginTools.getInstance().clearLoginInfo()
                        needReRun = true
                        val eventAgentLogin = SobotGsonUtil.jsonToBean(
                            content, SobotEventAgentLogin::class.java
                        )
                        if (eventAgentLogin != null) {
                            listener.onCallOver(eventAgentLogin.errorMessage)
                        } else {
                            listener.onCallOver("坐席异常，请稍后重试")
                        }
                    } else if ("EventDialing" == id) {
                        // Parses the content as SobotEventDialing and keeps its call id, which
                        // onCallDisconnected later reports.
                        val entity = SobotGsonUtil.jsonToBean(
                            content, SobotEventDialing::class.java
                        )
                        callID = entity.callID
                    } else if ("EventWebSocketSession" == id) {
                        // Reads agentStatusInfo instead of content and acts only for clientType
                        // "SysAppAndroid". phoneType "webrtc" stores call model 2; "pstn" stores
                        // model 3.
                        if (!TextUtils.isEmpty(agentStatusInfo)) {
                            val entity = SobotGsonUtil.jsonToBean(
                                agentStatusInfo, SobotAgentStatusInfo::class.java
                            )
                            if (entity != null) {
                                if ("SysAppAndroid" == clientType) {
                                    if ("webrtc" == entity.phoneType) {
                                        // 服务端返回的状态
                                        SobotTMSharedPreferencesUtils.getInstance(context)
                                            .put("sp_key_call_model_type", 2)
                                        if ("1" == entity.agentState || "2" == entity.agentState) {
                                            // For agent state "1" or "2", queries unused
                                            // extensions and rewrites the stored SIP number,
                                            // password, server and scheme from the first bound
                                            // entry.
                                            SobotTMOpenApi.queryUnusedExts(
                                                context,
                                                object : SobotResultCallBack<List<SobotExtensionEntity>?> {
                                                    override fun onSuccess(extensionModelList: List<SobotExtensionEntity>?) {
                                                        if (extensionModelList != null) {
                                                            val size = extensionModelList.size
                                                            for (i in 0 until size) {
                                                                val model = extensionModelList[i]
                                                                if (model.bindStatus == 1) {
                                                                    // 当前分机已绑定
                                                                    // 本地保存 分机号
                                                                    SobotTMSharedPreferencesUtils.getInstance(
                                                                        context
                                                                    ).put("sip_number", model.ext)
                                                                    // 本地保存 分机密码
                                                                    SobotTMSharedPreferencesUtils.getInstance(
                                                                        context
                                                                    ).put("sip_pwd", model.password)
                                                                    // 本地保存 分机服务器
                                                                    SobotTMSharedPreferencesUtils.getInstance(
                                                                        context
                                                                    ).put("sip_service_ip", model.domain)
                                                                    // 本地保存 分机连接方式
                                                                    SobotTMSharedPreferencesUtils.getInstance(
                                                                        context
                                                                    ).put("sip_rerver_scheme", "2")

                                                                    val sipModel = CallSipModel()
                                                                    sipModel.agentNumber = model.ext
                                                                    sipModel.agentPwd = model.password
                                                                    sipModel.serverIP = model.domain
                                                                    // State "1" stores status "1". State "2" stores the
                                                                    // reasonCode if it is non-empty, otherwise "2".
                                                                    // Example: state "2" with an empty reasonCode stores
                                                                    // "2".
                                                                    if ("1" == entity.agentState) {
                                                                        // 登录成功
                                                                        // 本地保存 的登录状态
                                                                        SobotTMSharedPreferencesUtils.getInstance(
                                                                            context
                                                                        ).put(
                                                                            "sobot_call_loginStatus",
                                                                            "1"
                                                                        )
                                                                        if (SobotTMJanusService.isServiceRunning()) {
                                                                            SobotTMJanusService.isRegistedSuccess()
                                                                        }
                                                                    } else if ("2" == entity.agentState) {
                                                                        if (!SobotStringUtils.isEmpty(
                                                                                entity.reasonCode
                                                                            )
                                                                        ) {
                                                                            // 本地保存 的登录状态
                                                                            SobotTMSharedPreferencesUtils.getInstance(
                                                                                context
                                                                            ).put(
                                                                                "sobot_call_loginStatus",
                                                                                entity.reasonCode
                                                                            )
                                                                        } else {
                                                                            // 本地保存 的登录状态
                                                                            SobotTMSharedPreferencesUtils.getInstance(
                                                                                context
                                                                            ).put(
                                                                                "sobot_call_loginStatus",
                                                                                "2"
                                                                            )
                                                                        }
                                                                        if (SobotTMJanusService.isServiceRunning()) {
                                                                            SobotTMJanusService.isRegistedSuccess()
                                                                        }
                                                                    }
                                                                    SobotLogUtils.i("$id $content")
                                                                    // While a call is pending, doCall runs 2000 ms
                                                                    // later. callPending is checked again at that point
                                                                    // because doCall or a failed SIP login may have
                                                                    // cleared it in the meantime, which stops the call
                                                                    // from being placed twice.
                                                                    if (isCalling && callPending) {
                                                                        val handler =
                                                                            Handler(Looper.getMainLooper())
                                                                        // 延时2秒拨打电话
                                                                        handler.postDelayed({
                                                                            if (callPending) {
                                                                                needReRun = false
                                                                                doCall()
                                                                            }
                                                                        }, 2000)
                                                                    }
                                                                    // Only the first bound extension is used here, while
                                                                    // _getExtensionList keeps the last one.
                                                                    break
                                                                }
                                                            }
                                                        }
                                                    }

                                                    override fun onFailure(
                                                        e: Exception, des: String
                                                    ) {
                                                        // The failure is reported only while a call is
                                                        // pending. Otherwise it is silent.
                                                        if (isCalling && callPending) {
                                                            listener.onCallOver("获取分机账号异常，请稍后重试")
                                                        }
                                                    }
                                                })
                                        }
                                    }
                                    // A pstn session only stores the call model and a status of
                                    // "1" or "2". It queries no extension and starts no pending
                                    // call.
                                    if ("pstn" == entity.phoneType) {
                                        SobotTMSharedPreferencesUtils.getInstance(context)
                                            .put("sp_key_call_model_type", 3)
                                        if ("1" == entity.agentState || "2" == entity.agentState) {
                                            // 登录成功或者示 忙
                                            if ("1" == entity.agentState) {
                                                // 本地保存 的登录状态
                                                SobotTMSharedPreferencesUtils.getInstance(context)
                                                    .put("sobot_call_loginStatus", "1")
                                            } else if ("2" == entity.agentState) {
                                                // 示忙 本地保存 的登录状态
                                                SobotTMSharedPreferencesUtils.getInstance(context)
                                                    .put("sobot_call_loginStatus", "2")
                                            }
                                            SobotLogUtils.i("$id $content")
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("EventAgentConnectionChanged" == id) {
                        // Clears the login info, disconnects STOMP, stores status "0", and logs
                        // out of SIP in mode 2. It then broadcasts "sobot_exit_go_to_login" and,
                        // unlike logout, does not call onCallOver.
                        SobotLoginTools.getInstance().clearLoginInfo()
                        needReRun = true
                        SobotStompClient.getInstance(context).disconnect()
                        // 本地保存 的登录状态
                        SobotTMSharedPreferencesUtils.getInstance(context)
                            .put("sobot_call_loginStatus", "0")
                        val currentModeType = SobotTMSharedPreferencesUtils.getInstance(context)
                            .get("sp_key_call_model_type", 3)
                        if (currentModeType == 2) {
                            // 注销分机
                            SobotTMRegistrationListener.getInstance().isLogin = false
                            if (serviceInfo != null) {
                                SobotTMSipUtils.logoutUser()
                                SobotTMSipUtils.stopService(context)
                            }
                        }
                        SobotLogUtils.i("$id $content")
                        // 需要直接跳转到登录页面
                        val intent = Intent()
                        intent.action = "sobot_exit_go_to_login"
                        context.sendBroadcast(intent)
                    }
                }
            }
        }
        // observeForever keeps the observer active without a lifecycle owner. Delivery stops only
        // when reset or removeBrocastReceiver removes it.
        SobotLiveEventBus
            .get("receive_stomp_msg", CallStompMsgModel::class.java)
            .observeForever(stompMsgObserver!!)

        // The registration callbacks only write log lines. The outcome of the call chain does not
        // depend on them.
        SobotTMOpenApi.setRegistrationListener(object : SobotVoipRegisterListener {
            override fun registrationOK() {
                SobotLogUtils.d("SobotVoipRegisterListener == registrationOK")
            }

            override fun registrationFailed() {
                SobotLogUtils.d("SobotVoipRegisterListener == registrationFailed")
            }

            override fun registrationCleared() {
                SobotLogUtils.d("SobotVoipRegisterListener == registrationCleared")
            }
        })

        SobotTMOpenApi.setVoipCallListener(object : SobotVoipCallListener {
            // Stores the jsep of the incoming call. When isCallPhone is false, it answers
            // automatically, clears the stored jsep in the answer callback and shows the returned
            // message as a toast. Otherwise it only stores the jsep.
            override fun onCallIncoming(jsep: String, isCallPhone: Boolean, userPhoneNumber: String) {
                sessionDescription = jsep
                SobotLogUtils.e("SobotVoipCallListener == onCallIncoming  用户手机号$userPhoneNumber")
                if (!isCallPhone) {
                    SobotTMOpenApi.answer(
                        context, jsep
                    ) { code, msg, data ->
                        sessionDescription = ""
                        SobotToastUtil.showToast(context, msg)
                    }
                }
            }

            override fun onCallConnected() {
                SobotLogUtils.e("SobotVoipCallListener == onCallConnected")
            }

            override fun onCallDisconnected() {
                SobotLogUtils.e("SobotVoipCallListener == onCallDisconnected")
                // Sends "" when no EventDialing set a call id for this call.
                listener.onCallDisconnected(callID ?: "")
            }
        })
    }

    /**
     * Unregisters the observer but, unlike reset, leaves stompMsgObserver and initReceiver as they
     * are.
     */
    private fun removeBrocastReceiver() {
        try {
            if (stompMsgObserver != null) {
                SobotLiveEventBus
                    .get("receive_stomp_msg", CallStompMsgModel::class.java)
                    .removeObserver(stompMsgObserver!!)
            }
        } catch (_: Exception) {

        }
    }

    /**
     * Every bound extension overwrites the stored number, password, server and language; one
     * route-rule query starts after the scan. With several bound entries, the last one stays
     * stored. No bound extension, or a failed request, ends the call with a message.
     */
    private fun _getExtensionList() {
        // Without service info there is no service id for the request, so the call ends here.
        val serviceInfo: SobotServiceInfoModel? = SobotLoginTools.getInstance().serviceInfo
        if (serviceInfo == null) {
            listener.onCallOver("获取服务信息失败，请稍后重试")
            return
        }
        SobotTMServiceFactory.createZhiChiApi(context).getExtensionList(
            this, serviceInfo.serviceId, "1", object : SobotResultCallBack<List<SobotExtensionEntity>?> {
                override fun onSuccess(data: List<SobotExtensionEntity>?) {
                    var isSuccess = false
                    if (data != null) {
                        val size = data.size
                        for (i in 0 until size) {
                            val model = data[i]
                            if (model.bindStatus == 1) {
                                isSuccess = true
                                // 当前分机已绑定
                                // 本地保存 分机号
                                sipNumber = model.ext
                                SobotTMSharedPreferencesUtils.getInstance(context)
                                    .put("sip_number", model.ext)
                                SobotTMSharedPreferencesUtils.getInstance(context)
                                    .put("langCodeTxt", model.langCodeTxt)
                                // 本地保存 分机密码
                                SobotTMSharedPreferencesUtils.getInstance(context)
                                    .put("sip_pwd", model.password)
                                // 本地保存 分机服务器
                                SobotTMSharedPreferencesUtils.getInstance(context)
                                    .put("sip_service_ip", model.domain)
                                // 本地保存 分机连接方式
                                SobotTMSharedPreferencesUtils.getInstance(context)
                                    .put("sip_rerver_scheme", "2")
                            }
                        }
                    }
                    if (!isSuccess) {
                        listener.onCallOver("未绑定分机账号，请检查配置")
                    } else {
                        // Runs once after the loop, only when at least one bound entry was found.
                        _setOutBoudRoutesRules()
                    }
                }

                override fun onFailure(e: Exception, des: String) {
                    listener.onCallOver("获取分机账号异常，请稍后重试")
                }
            })
    }

    /**
     * 查询外呼规则
     */
    private fun _setOutBoudRoutesRules() {
        val infoModel: SobotServiceInfoModel? = SobotLoginTools.getInstance().serviceInfo
        if (infoModel == null) {
            listener.onCallOver("获取服务信息失败，请稍后重试")
            return
        }
        SobotTMServiceFactory.createZhiChiApi(context).queryOutBoudRoutesRules(
            context, infoModel.serviceId, object : SobotResultCallBack<SobotOutboundRoutesEntity?> {
                override fun onSuccess(data: SobotOutboundRoutesEntity?) {
                    // Starts as true. Only null data or an empty explicitSchema list turn it
                    // false.
                    var isSuccess = true
                    if (data != null) {
                        val explicitSchema = data.explicitSchema
                        if (explicitSchema != null && explicitSchema.isNotEmpty()) {
                            val schemeList =
                                explicitSchema.filter { it.isHasSet }
                            // If any schema is already set, signing in starts at once. Otherwise a
                            // default rule is set up first.
                            if (schemeList.isNotEmpty()) {
                                doSignin()
                            } else {
                                // 设置默认外呼规则
                                SobotTMServiceFactory.createZhiChiApi(context)
                                    .switchOutBoudRoutesRules(
                                        context,
                                        infoModel.serviceId,
                                        if (data.explicitRule.size > 0) data.explicitRule[0].code else "",
                                        if (data.explicitSchema.size > 0) data.explicitSchema[0].code else "",
                                        if (data.explicitNumbers.size > 0) data.explicitNumbers[0].number else "",
                                        object :
                                            SobotResultCallBack<SobotOutboundRoutesEntity> {
                                            // Signing in continues only after the switch succeeds.
                                            // A failed switch ends the call with its own message.
                                            override fun onSuccess(data: SobotOutboundRoutesEntity?) {
                                                // 登录分机
                                                doSignin()
                                            }

                                            override fun onFailure(e: Exception, des: String) {
                                                listener.onCallOver("外呼规则切换异常，请稍后重试")
                                            }
                                        })
                            }
                        } else {
                            isSuccess = false
                        }
                    } else {
                        isSuccess = false
                    }
                    // Fires only for null data or an empty schema list. When a switch is still in
                    // progress, isSuccess stays true and its callbacks report the result.
                    if (!isSuccess) {
                        listener.onCallOver("未设置外显规则，请检查配置")
                    }
                }

                override fun onFailure(e: Exception, des: String) {
                    listener.onCallOver("外呼规则查询异常，请稍后重试")
                }
            })
    }

    /**
     * 登录SIP
     */
    fun _registerSipLongin(sipModel: CallSipModel?, lineStatus: String?, lineStatusName: String?) {
        SobotLogUtils.i("registerSipLongin")
        // A null model or empty agent number ends the call before anything is posted.
        if (sipModel == null || TextUtils.isEmpty(sipModel.agentNumber)) {
            listener.onCallOver("坐席号码不存在，请稍后重试")
            return
        }
        // There are two main-looper posts. At 500 ms, Janus connects if it is not already
        // connected. At 1500 ms, the listener singletons are configured and SIP login runs only if
        // Janus is connected by then.
        try {
            // 先连接janus
            Handler(Looper.getMainLooper()).postDelayed({
                // 直接连接断开 的janus
                if (!SobotJanusClient.getInstance().isConnected) {
                    SobotLogUtils.i("SobotJanusClient 再次链接")
                    SobotJanusClient.getInstance()
                        .connect(context.applicationContext, SobotCallBaseUrl.getJanusSocketUri())
                }
            }, 500)
            // 直接链接socket
            Handler(Looper.getMainLooper()).postDelayed({
                val registrationListener = SobotTMRegistrationListener.getInstance()
                // The registration listener is a shared singleton, so its context, line status and
                // SIP model are overwritten on each registration.
                registrationListener.context = context.applicationContext
                registrationListener.lineStatus = lineStatus
                registrationListener.lineStatusName = lineStatusName
                registrationListener.setSipModel(sipModel)
                // Cleared on each registration, whatever an earlier run left in it.
                registrationListener.isUnbindExtOnLogout = false
                val serviceInfo = SobotLoginTools.getInstance().serviceInfo
                val phoneCallBack = SobotTMPhoneStatusListener.getInstance()
                phoneCallBack.context = context
                if (serviceInfo != null) {
                    // If Janus is still not connected after 1500 ms, this run starts another
                    // connect and ends the call with a message; no SIP login happens in this run.
                    if (!SobotJanusClient.getInstance().isConnected) {
                        SobotLogUtils.i("SobotJanusClient 没有连上 需要再次链接")
                        SobotJanusClient.getInstance().connect(
                            context.applicationContext, SobotCallBaseUrl.getJanusSocketUri()
                        )
                        // Clearing callPending stops a later agent event from starting a call
                        // after this failure has been reported.
                        callPending = false
                        listener.onCallOver("电话服务连接失败，请稍后重试")
                    } else {
                        // Listeners are added and the account is set before login, so login uses
                        // these credentials and reports state to these listeners.
                        SobotTMSipUtils.addPhoneCallStatesback(registrationListener, phoneCallBack)
                        SobotTMSipUtils.setAccount(
                            sipModel.agentNumber, sipModel.agentPwd, sipModel.serverIP
                        )
                        // This block runs later on the main looper, so the try around the posting
                        // does not cover an exception thrown here.
                        SobotTMSipUtils.login(context)
                    }
                }
            }, 1500)
        } catch (e: Exception) {
            // Only exceptions thrown while creating the handlers or posting reach this catch.
            e.printStackTrace()
        }
    }
}
