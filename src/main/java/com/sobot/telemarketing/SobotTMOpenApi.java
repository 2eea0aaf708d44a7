/*
 * Offers a static facade for a call-centre agent on Android: SDK setup, account login, agent
 * check-in and check-out, call control, queries and speakerphone control. initWithConfig applies
 * host settings and sets an init flag in SobotTMApplication, and the three login methods refuse to
 * run without that flag. A successful login opens the STOMP connection. Most agent and call
 * methods then pass the isLogin guard, read the cached agent info from SobotLoginTools and send a
 * hand-built JSON frame to "/cc/app/request". Query methods use the HTTP API from
 * SobotTMApiUtils.getZhiChiApi instead, while WebRTC check-in, answer and hangup drive
 * SobotTMJanusSipPhoneUtils, and disConnnet tears down both channels.
 */
package com.sobot.telemarketing;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.sobot.callbase.api.SobotCallBaseUrl;
import com.sobot.callbase.listener.SobotCallOption;
import com.sobot.callbase.listener.SobotVoipCallListener;
import com.sobot.callbase.listener.SobotVoipRegisterListener;
import com.sobot.callbase.model.CallSipModel;
import com.sobot.callbase.model.QueueAgentCheckin;
import com.sobot.callbase.model.SobotBusyStatusEntity;
import com.sobot.callbase.model.SobotExtEntity;
import com.sobot.callbase.model.SobotExtensionEntity;
import com.sobot.callbase.model.SobotLoginBindEntity;
import com.sobot.callbase.model.SobotLoginStatusEntity;
import com.sobot.callbase.model.SobotOutboundRoutesEntity;
import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.callback.SobotResultBlock;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.common.utils.SobotCommonApi;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.telemarketing.janus.SobotTMJanusSipPhoneUtils;
import com.sobot.telemarketing.listener.SobotTMPhoneStatusListener;
import com.sobot.telemarketing.listener.SobotTMRegistrationListener;
import com.sobot.telemarketing.model.SobotTMAgentEntity;
import com.sobot.telemarketing.model.SobotTMConfigEntity;
import com.sobot.telemarketing.utils.SobotTMApiUtils;
import com.sobot.telemarketing.utils.SobotTMApplication;
import com.sobot.telemarketing.utils.SobotTMSharedPreferencesUtils;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own. Everything it needs lives in shared singletons: the init flag in
 * SobotTMApplication, preferences in SobotTMSharedPreferencesUtils, agent info in SobotLoginTools,
 * the STOMP client and the SIP helper. Most call-control methods follow one pattern: isLogin
 * guard, isConnected check, frame build, send, then an immediate callback.
 */
public class SobotTMOpenApi {

    /**
     * 1、初始化
     * 必须初始化
     *
     * @param application
     * @param configEntity
     * @param callback
     */
    public static void initWithConfig(final Application application, SobotTMConfigEntity configEntity, final SobotResultBlock callback) {

        // A null application is the only hard failure. It is reported through callback when one is
        // given and otherwise only logged, and the method returns before any teardown or init, so
        // the init flag stays unset.
        if (application == null) {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "initWithConfig 参数 application不能为空", null);
            } else {
                SobotLogUtils.e("initWithConfig 参数 application不能为空");
            }
            return;
        }
        // Each host is overridden only when the config supplies a non-empty value, so a null
        // config or empty fields keep SobotCallBaseUrl's current values. They must be applied
        // before the SobotCommonApi.init call below, which reads all three of its hosts back from
        // SobotCallBaseUrl and passes them concatenated.
        if (configEntity != null) {
            if (!TextUtils.isEmpty(configEntity.getOpenApiHost())) {
                SobotCallBaseUrl.setOpenApiHost(configEntity.getOpenApiHost());
            }
            if (!TextUtils.isEmpty(configEntity.getCallApiHost())) {
                SobotCallBaseUrl.setCallApiHost(configEntity.getCallApiHost());
            }
            if (!TextUtils.isEmpty(configEntity.getStompSocketUri())) {
                SobotCallBaseUrl.setStompSocketUri(configEntity.getStompSocketUri());
            }
            if (!TextUtils.isEmpty(configEntity.getSipProxy())) {
                SobotCallBaseUrl.setSipProxy(configEntity.getSipProxy());
            }
            if (!TextUtils.isEmpty(configEntity.getJanusSocketUri())) {
                SobotCallBaseUrl.setJanusSocketUri(configEntity.getJanusSocketUri());
            }
        }

        //1.注销之前的操作
        disConnnet(application);
        //2.清除缓存
        SobotTMSharedPreferencesUtils.getInstance(application).clearAll();
        //3.初始化
        SobotCommonApi.init(application, SobotCallBaseUrl.getOpenApiHost() + SobotCallBaseUrl.getCallApiHost() + SobotCallBaseUrl.getStompSocketUri());
        // The flag is set only after disConnnet, clearAll and SobotCommonApi.init have run. The
        // three login methods read this key and cast it to Boolean. Calling initWithConfig again
        // disconnects STOMP and SIP first and wipes all stored preferences, including any saved
        // check-in parameters.
        SobotTMApplication.getmInstance().put("sobot_call_key_init", true);
        // Success is reported synchronously once the steps above have returned; the result object
        // is null.
        if (callback != null) {
            callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "初始化成功", null);
        }
    }

    /**
     * 1-1、用户账号登录
     *
     * @param context
     * @param userId
     * @param userPwd
     */
    public static void loginWithAcount(final Context context, String userId, String userPwd, final SobotResultBlock block) {
        // The flag is read once here for the null test and again below for the cast. A missing key
        // (init never ran) and a false value take different failure branches with different
        // messages, and both hand the raw flag value back as the result object.
        Object isInit = SobotTMApplication.getmInstance().get("sobot_call_key_init");
        if (isInit != null) {

            if ((Boolean) SobotTMApplication.getmInstance().get("sobot_call_key_init")) {
                // false is passed through to SobotTMApi.loginUser unchanged. The wrapping callback
                // forwards the result to the caller first, then records the SDK model type, and
                // only on success opens the STOMP connection.
                SobotTMApi.loginUser(context, userId, userPwd, false, new SobotResultBlock() {
                    @Override
                    public void resultBolok(SobotResultCode code, String msg, Object obj) {
                        if (block != null) {
                            block.resultBolok(code, msg, obj);
                        }
                        // This runs before the result code is tested, so 1 is stored under
                        // sp_key_sdk_model_type even when login fails.
                        SobotTMSharedPreferencesUtils.getInstance(context).put("sp_key_sdk_model_type", 1);

                        // connectStomp is skipped when the client already reports a connection, so
                        // repeated successful logins do not start another connect attempt.
                        if (SobotResultCode.CODE_SUCCEEDED.equals(code)) { //登陆成功
                            if (!SobotStompClient.getInstance(context).isConnected()) {
                                SobotStompClient.getInstance(context).connectStomp(1);
                            }
                        }
                    }
                });
            } else {
                if (block != null) {
                    block.resultBolok(SobotResultCode.CODE_FAILED, "未初始化：请在Application中调用【SobotCallOpenApi.initWithConfig()】来初始化SDK!", isInit);
                } else {
                    SobotLogUtils.e("未初始化：请在Application中调用【SobotCallOpenApi.initWithConfig()】来初始化SDK!");
                }
            }
        } else {
            if (block != null) {
                block.resultBolok(SobotResultCode.CODE_FAILED, "请在Application中调用【SobotCallOpenApi.initWithConfig()】来初始化SDK!", isInit);
            } else {
                SobotLogUtils.e("请在Application中调用【SobotCallOpenApi.initWithConfig()】来初始化SDK!");
            }
        }
    }

    /**
     * 1-2、公司Token登录
     *
     * @param context
     * @param companyId
     * @param companyToken
     */
    public static void loginWithToken(final Context context, String companyId, String companyToken, final SobotResultBlock block) {
        // Same flow as loginWithAcount but through SobotTMApi.loginWithCompanyToken. When init has
        // not run, both failure branches only write a log line; block is never invoked, so callers
        // get no answer in that case.
        if (SobotTMApplication.getmInstance().get("sobot_call_key_init") != null) {

            if ((Boolean) SobotTMApplication.getmInstance().get("sobot_call_key_init")) {
                SobotTMApi.loginWithCompanyToken(context, companyId, companyToken, false, new SobotResultBlock() {
                    @Override
                    public void resultBolok(SobotResultCode code, String msg, Object obj) {
                        if (block != null) {
                            block.resultBolok(code, msg, obj);
                        }
                        // As in the account login, the model type is written before the result
                        // code is checked, so it is stored for failures too.
                        SobotTMSharedPreferencesUtils.getInstance(context).put("sp_key_sdk_model_type", 1);
                        // STOMP is connected only for CODE_SUCCEEDED, and only when not already
                        // connected.
                        if (SobotResultCode.CODE_SUCCEEDED.equals(code)) { //登陆成功
                            if (!SobotStompClient.getInstance(context).isConnected()) {
                                SobotStompClient.getInstance(context).connectStomp(1);
                            }
                        }
                    }
                });
            } else {
                SobotLogUtils.e("请在Application中调用【SobotCallOpenApi.initWithConfig()】来初始化SDK!");
            }
        } else {
            SobotLogUtils.e("请在Application中调用【SobotCallOpenApi.initWithConfig()】来初始化SDK!");
        }

    }

    /**
     * 1-3、appKey登录
     *
     * @param context
     * @param appKey
     * @param userId
     * @param userPwd
     */
    public static void loginWithAppkey(final Context context, String appKey, String userId, String userPwd, final SobotResultBlock block) {
        // AppKey variant of the same flow, via SobotTMApi.loginWithAppkey. Again, the two
        // not-initialised branches only log and never call block.
        if (SobotTMApplication.getmInstance().get("sobot_call_key_init") != null) {

            if ((Boolean) SobotTMApplication.getmInstance().get("sobot_call_key_init")) {
                SobotTMApi.loginWithAppkey(context, appKey, userId, userPwd, false, new SobotResultBlock() {
                    @Override
                    public void resultBolok(SobotResultCode code, String msg, Object obj) {
                        if (block != null) {
                            block.resultBolok(code, msg, obj);
                        }
                        // The order is the same as in the other logins: forward the result, store
                        // the model type, then connect STOMP on success.
                        SobotTMSharedPreferencesUtils.getInstance(context).put("sp_key_sdk_model_type", 1);
                        if (SobotResultCode.CODE_SUCCEEDED.equals(code)) { //登陆成功
                            if (!SobotStompClient.getInstance(context).isConnected()) {
                                SobotStompClient.getInstance(context).connectStomp(1);
                            }
                        }
                    }
                });
            } else {
                SobotLogUtils.e("请在Application中调用【SobotCallOpenApi.initWithConfig()】来初始化SDK!");
            }
        } else {
            SobotLogUtils.e("请在Application中调用【SobotCallOpenApi.initWithConfig()】来初始化SDK!");
        }
    }

    /**
     * 2、 登录后本地获取座席信息，未登录时返回 null
     *
     */
    public static SobotServiceInfoModel getServiceVoInfos(Context context) {
        // Reads the agent info that SobotLoginTools caches after login; no request is made. A null
        // result means nothing is cached; the method then writes a log line and returns null, and
        // callers that pass isLogin use the value directly.
        SobotServiceInfoModel serviceInfo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceInfo != null) {
            return serviceInfo;
        } else {
            SobotLogUtils.e("请先调用【 SobotCallOpenApi.loginWithToken() 或者 SobotCallOpenApi.loginWithAcount() 】 方法登录获取座席信息");
        }

        return null;
    }

    /**
     * 查询分机列表
     * 3、 获取空闲分机
     *
     * @param context
     * @param callback
     */
    public static void queryUnusedExts(final Context context, final SobotResultBlock callback) {
        // On a false result isLogin has already reported through callback or the log, so this
        // method only returns.
        if (!isLogin(context, "SobotCallOpenApi queryUnusedExts", callback)) {
            return;
        }
        // The cached agent info supplies the service id that keys the extension request.
        SobotServiceInfoModel modelInfo = getServiceVoInfos(context);

        // "1" is passed to getExtensionList unchanged. The list becomes the result object as is;
        // agentLogin later casts it back to List<SobotExtensionEntity>, so the result type here
        // must stay that list.
        SobotTMApiUtils.getZhiChiApi(context).getExtensionList(context, modelInfo.getServiceId(), "1", new SobotResultCallBack<List<SobotExtensionEntity>>() {

            @Override
            public void onSuccess(List<SobotExtensionEntity> extensions) {
                if (callback != null) {
                    callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "调用成功", extensions);
                }
            }

            @Override
            public void onFailure(Exception e, String des) {
                // On failure the server description string is the result object, not null.
                if (callback != null) {
                    callback.resultBolok(SobotResultCode.CODE_FAILED, "调用失败", des);
                }
            }
        });
    }

    /**
     * 查询分机列表
     * 3、 获取空闲分机，结果直接交给 SobotResultCallBack
     *
     * @param context
     * @param callback
     */
    public static void queryUnusedExts(final Context context, final SobotResultCallBack<List<SobotExtensionEntity>> callback) {
        // This overload passes null to isLogin, so a failed guard is only logged and callback is
        // never called. Otherwise the caller's SobotResultCallBack receives the raw list or
        // failure directly, with no wrapping.
        if (!isLogin(context, "SobotCallOpenApi queryUnusedExts", null)) {
            return;
        }
        SobotServiceInfoModel modelInfo = getServiceVoInfos(context);
        SobotTMApiUtils.getZhiChiApi(context).getExtensionList(context, modelInfo.getServiceId(), "1", callback);
    }

    /**
     * 查询电话类型
     *
     * @param context
     * @param callback
     */
    public static void queryPhoneType(final Context context, final SobotResultBlock callback) {
        if (!isLogin(context, "SobotCallOpenApi queryPhoneType", callback)) {
            return;
        }
        SobotServiceInfoModel modelInfo = getServiceVoInfos(context);
        // Uses the same service id and "1" argument as the extension query. On success only
        // entity.getJson() is handed back, not the entity itself.
        SobotTMApiUtils.getZhiChiApi(context).phoneTypes(context, modelInfo.getServiceId(), "1", new SobotResultCallBack<SobotTMAgentEntity>() {
            @Override
            public void onSuccess(SobotTMAgentEntity entity) {
                if (callback != null) {
                    callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "调用成功", entity.getJson());
                }
            }

            @Override
            public void onFailure(Exception e, String s) {
                if (callback != null) {
                    callback.resultBolok(SobotResultCode.CODE_FAILED, "调用失败", s);
                }
            }
        });
    }

    /**
     * 查询登录状态列表
     *
     * @param context
     * @param callback
     */
    public static void queryStates(final Context context, final SobotResultBlock callback) {
        if (!isLogin(context, "SobotCallOpenApi queryStates", callback)) {
            return;
        }
        // Unlike the other queries, no service id is sent. The login-state list is returned
        // unchanged as the result object.
        SobotTMApiUtils.getZhiChiApi(context).getLoginStatus(context, new SobotResultCallBack<List<SobotLoginStatusEntity>>() {
            @Override
            public void onSuccess(List<SobotLoginStatusEntity> loginStatuses) {
                if (callback != null) {
                    callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "调用成功", loginStatuses);
                }
            }

            @Override
            public void onFailure(Exception e, String s) {
                if (callback != null) {
                    callback.resultBolok(SobotResultCode.CODE_FAILED, "调用失败", s);
                }
            }
        });
    }


    /**
     * Shared guard used by most public methods. It returns false for a null context or when
     * SobotLoginTools reports no login, and apiName only feeds the message text. Callers return at
     * once on false, so each failure yields one callback or, without a callback, one log line.
     */
    public static boolean isLogin(final Context context, String apiName, SobotResultBlock callback) {
        if (context == null) {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, apiName + "接口 context 不能为空", null);
            } else {
                SobotLogUtils.e(apiName + "接口 context 不能为空");
            }
            return false;
        }

        // Login state comes from SobotLoginTools, not from the STOMP connection or the init flag.
        // A method can therefore pass this guard and still fail later at its isConnected check.
        boolean login = SobotLoginTools.getInstance().isLogin();
        if (!login) {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, " 调用 " + apiName + " 接口失败", null);
            } else {
                SobotLogUtils.e(" 调用 " + apiName + " 接口失败");
            }
            return false;
        }
        return true;
    }

    /**
     * 注册监听
     *
     * @param listener
     */
    public static void setRegistrationListener(SobotVoipRegisterListener listener) {
        // A null listener is ignored rather than clearing the earlier one, so this method cannot
        // unset it. The listener lives in a static field of SobotCallOption and is shared
        // process-wide.
        if (listener != null) {
            SobotCallOption.voipRegisterListener = listener;
        }
    }

    /**
     * 设置外呼监听
     *
     * @param listener
     */
    public static void setVoipCallListener(SobotVoipCallListener listener) {
        // Same rule as setRegistrationListener: null is ignored and the static SobotCallOption
        // field keeps its previous value.
        if (listener != null) {
            SobotCallOption.voipCallListener = listener;
        }
    }


    /**
     * 请求座席登录-座席签入
     *
     * @param context       必传
     * @param agentState    登录时候的状态(1:正常（示闲）  2：置忙  必传)
     * @param phoneType     接听方式:  webrtc ：网页 pstn：手机
     * @param bindExt       分机号，必传，分机号在 queryUnusedExts 接口中
     * @param bindMobile    如果是座席登录方式是 pstn 需要绑定电话号码
     * @param callback      回调中有登录是否成功
     */
    public static void agentLogin(final Context context, final String agentState, final String phoneType, final String bindExt, String bindMobile, final SobotResultBlock callback) {
        // Validation runs in this order: login, non-empty phoneType, non-empty bindExt, then
        // bindMobile for "pstn". Because phoneType is tested for emptiness first, the equals calls
        // below never see null.
        if (!isLogin(context, "签入 agentLogin ", callback)) {
            return;
        }
        if (TextUtils.isEmpty(phoneType)) {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "签入 agentLogin " + " 接口 phoneType 接听方式 不能为空", null);
            } else {
                SobotLogUtils.e("签入 agentLogin " + " 接口 phoneType 接听方式 不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(bindExt)) {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "签入 agentLogin " + " 接口 参数bindExt 绑定分机账号 不能为空", null);
            } else {
                SobotLogUtils.e("签入 agentLogin " + " 接口 参数bindExt 绑定分机账号 不能为空");
            }
            return;
        } else if (phoneType.equals("pstn") && TextUtils.isEmpty(bindMobile)) {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "签入 agentLogin " + " 接口,手机登录方式 参数bindMobile 绑定电话号码 不能为空", null);
            } else {
                SobotLogUtils.e("签入 agentLogin " + " 接口,手机登录方式 参数bindMobile 绑定电话号码  不能为空");
            }
            return;
        } else if (phoneType.equals("webrtc") && TextUtils.isEmpty(bindExt)) {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "签入 agentLogin " + " 接口,sip登录方式 参数bindExt 分机账号不能为空", null);
            } else {
                SobotLogUtils.e("签入 agentLogin " + " 接口,sip登录方式 参数bindExt 分机账号不能为空 不能为空");
            }
            return;
        }

        //保存登录参数
        SobotTMSharedPreferencesUtils.getInstance(context).put("AgentLoginInput.phoneType", phoneType);
        // All three inputs are written to preferences before the phoneType branch. They are
        // therefore saved even when phoneType is neither supported value and the final else fails.
        SobotTMSharedPreferencesUtils.getInstance(context).put("AgentLoginInput.bindExt", bindExt);
        SobotTMSharedPreferencesUtils.getInstance(context).put("AgentLoginInput.bindMobile", bindMobile);

        // Only the exact strings "webrtc" and "pstn" are accepted, compared case-sensitively;
        // "WebRTC" goes to the unsupported branch.
        if ("webrtc".equals(phoneType)) {
            // This branch records 2 under sp_key_call_model_type; the pstn branch records 3.
            SobotTMSharedPreferencesUtils.getInstance(context).put("sp_key_call_model_type", 2);
            //开启后台服务
            SobotTMJanusSipPhoneUtils.startService(context);
            //先获取分机 判该分机是否存在
            queryUnusedExts(context, new SobotResultBlock() {
                @Override
                public void resultBolok(SobotResultCode code, String msg, Object obj) {
                    // Any non-success result of the extension query is reported with the same
                    // "extension not found" message.
                    if (code == SobotResultCode.CODE_SUCCEEDED) {//调用成功
                        SobotExtensionEntity extEntity = null;
                        List<SobotExtensionEntity> extensionList = new ArrayList<>();
                        // A null result leaves the empty list in place, so the loop finds nothing
                        // and the not-found branch runs.
                        if (obj != null) {
                            extensionList = (List<SobotExtensionEntity>) obj;
                        }
                        // A linear scan with no break compares each entry's getExt() with bindExt.
                        // If several entries share the number, the last match wins.
                        for (int i = 0; i < extensionList.size(); i++) {
                            if (extensionList.get(i).getExt().equals(bindExt)) {
                                extEntity = extensionList.get(i);
                            }
                        }
                        if (extEntity != null) {
                            final SobotExtensionEntity finalExtEntity = extEntity;
                            // new Handler() binds to the Looper of the thread running this
                            // callback, and the SIP setup runs 1500 ms later on that thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The shared registration listener singleton is configured
                                    // with the application context, line status, status name and
                                    // SIP account before login starts.
                                    SobotTMRegistrationListener sobotRegListener = SobotTMRegistrationListener.getInstance();
                                    sobotRegListener.setContext(context.getApplicationContext());
                                    sobotRegListener.setLineStatus(agentState);
                                    // agentState "2" picks the sobot_custom_do_not_disturb string;
                                    // any other value, including "1", picks sobot_custom_v6_free.
                                    if ("2".equals(agentState)) {
                                        sobotRegListener.setLineStatusName(context.getResources().getString(R.string.sobot_custom_do_not_disturb));
                                    } else {
                                        sobotRegListener.setLineStatusName(context.getResources().getString(R.string.sobot_custom_v6_free));
                                    }

                                    // The SIP account is built from bindExt plus the matched
                                    // extension's domain and password. The same three values are
                                    // then copied into SobotTMJanusSipPhoneUtils.setAccount below.
                                    CallSipModel sipModel = new CallSipModel();
                                    sipModel.setAgentNumber(bindExt);
                                    sipModel.setServerIP(finalExtEntity.getDomain());
                                    sipModel.setAgentPwd(finalExtEntity.getPassword());
                                    sobotRegListener.setSipModel(sipModel);

                                    //获取的座席登录信息
                                    SobotServiceInfoModel serviceVoInfos = SobotLoginTools.getInstance().getServiceInfo();
                                    SobotTMPhoneStatusListener.getInstance().setContext(context);

                                    // SIP login is skipped when no agent info is cached at the
                                    // moment the delayed task runs. No error is reported in that
                                    // case, because the caller's callback has already fired.
                                    if (serviceVoInfos != null) {
                                        SobotTMJanusSipPhoneUtils.setAccount(sipModel.getAgentNumber(), sipModel.getAgentPwd(), sipModel.getServerIP());
                                        //登录sip
                                        SobotTMJanusSipPhoneUtils.login(context.getApplicationContext());
                                    }
                                }
                            }, 1500);
                            // Success is reported right after scheduling and before the delayed
                            // SIP login runs, so it confirms only that the extension was found.
                            if (callback != null) {
                                callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "签入 agentLogin " + " 调用成功", null);
                            }
                        } else {
                            if (callback != null) {
                                callback.resultBolok(SobotResultCode.CODE_FAILED, "签入 agentLogin " + " 接口：未查询到该分机号", null);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.resultBolok(SobotResultCode.CODE_FAILED, "签入 agentLogin " + " 接口：未查询到该分机号", null);
                        }
                    }
                }
            });
        } else if ("pstn".equals(phoneType)) {  //手机
            // pstn check-in uses STOMP only; no SIP service is started, and 3 is recorded as the
            // call model type.
            SobotTMSharedPreferencesUtils.getInstance(context).put("sp_key_call_model_type", 3);
            //先看是否有连接上
            if (SobotStompClient.getInstance(context).isConnected()) {
                sentLoginToStomp(context, agentState, phoneType, bindExt, bindMobile, callback);
            } else {
                //尝试连一下先
                SobotStompClient.getInstance(context).connectStomp(1);
                //暂时延迟发出去
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //再看是否有连接上
                        if (SobotStompClient.getInstance(context).isConnected()) {
                            sentLoginToStomp(context, agentState, phoneType, bindExt, bindMobile, callback);
                        } else {
                            if (callback != null) {
                                // This failure reaches the caller asynchronously, about 1500 ms
                                // after agentLogin has returned.
                                callback.resultBolok(SobotResultCode.CODE_FAILED, "调用 SobotCallOpenApi login 失败，原因：Stomp 没有连接上", null);
                            }
                        }
                    }
                }, 1500);
            }
        } else {
            // Reached for any other phoneType, e.g. "PSTN" or "sip", after the inputs were already
            // persisted above.
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "接听方式 只支持 pstn：手机 和 webrtc：网页", null);
            } else {
                SobotLogUtils.e("接听方式 只支持 pstn：手机 和 webrtc：网页");
            }
            return;
        }


    }

    /**
     * Builds a RequestAgentLogin frame by string concatenation and sends it to /cc/app/request.
     * agentID comes from the cached agent info, while agentState, phoneType, bindExt and
     * bindMobile are embedded exactly as given. A null bindMobile, allowed for webrtc, would
     * appear as the quoted text "null".
     */
    private static void sentLoginToStomp(final Context context, final String agentState, final String phoneType, final String bindExt, String bindMobile, final SobotResultBlock callback) {

        //通过 Stomp 发送座席签入请求
        SobotServiceInfoModel serviceVoInfos = getServiceVoInfos(context);
        // One timestamp is taken, so referenceID and creationTime carry the same millisecond
        // value. Both are written as bare numbers; the other fields are quoted strings.
        String time = System.currentTimeMillis() + "";
        StringBuilder sbSipParam = new StringBuilder();
        sbSipParam.append("{");
        sbSipParam.append("\n    \"messageID\": \"RequestAgentLogin\",");
        sbSipParam.append("\n    \"referenceID\": " + time + ",");
        sbSipParam.append("\n    \"agentID\": \"" + serviceVoInfos.getServiceId() + "\",");
        sbSipParam.append("\n    \"agentType\": \"1\",");
        sbSipParam.append("\n    \"agentState\": \"" + agentState + "\",");
        sbSipParam.append("\n    \"phoneType\": \"" + phoneType + "\",");
        sbSipParam.append("\n    \"bindExt\": \"" + bindExt + "\",");
        sbSipParam.append("\n    \"bindMobile\": \"" + bindMobile + "\",");
        // These fixed fields and the userData block are sent unchanged on every check-in.
        sbSipParam.append("\n    \"unbindExtOnLogout\": \"false\",");
        sbSipParam.append("\n\"edgeOut\": \"1\",");
        sbSipParam.append("    \"userData\": {");
        sbSipParam.append("\n        \"__fromChannel\": \"SobotMobilePhone\"");
        sbSipParam.append("    },");
        sbSipParam.append("\n    \"creationTime\": " + time);
        sbSipParam.append("\n}\n");

        // subscribe() is called with no handlers, so this method does not observe whether the send
        // succeeds. The success callback below means only that the frame was issued, not that the
        // server accepted the check-in.
        SobotStompClient.getInstance(context).send("/cc/app/request",
                sbSipParam.toString()
        ).subscribe();
        if (callback != null) {
            callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "调用 SobotCallOpenApi login 成功", null);
        }
    }

    /**
     * 请求座席退出-座席签出
     *
     * @param context
     * @param callback 回调中有登出是否成功
     */
    public static void agentLogout(final Context context, final SobotResultBlock callback) {
        // Logout needs a live STOMP connection. Unlike pstn check-in, no reconnect is attempted,
        // and the caller gets a failure at once.
        if (!isLogin(context, "SobotCallOpenApi logout", callback)) {
            return;
        }
        if (SobotStompClient.getInstance(context).isConnected()) {
            //获取的登录账号
            SobotServiceInfoModel serviceVoInfos = getServiceVoInfos(context);
            String time = System.currentTimeMillis() + "";
            StringBuilder sbSipParam = new StringBuilder();
            // This frame layout is shared by the simple agent requests: messageID, referenceID,
            // companyId, agentID, agentType "1" and creationTime. Only messageID and any extra
            // fields change across agentReady, resetLogout, holdCall and the rest.
            sbSipParam.append("{");
            sbSipParam.append("\n    \"messageID\": \"RequestAgentLogout\",");
            sbSipParam.append("\n    \"referenceID\": " + time + ",");
            sbSipParam.append("\n    \"companyId\": \"" + serviceVoInfos.getCompanyId() + "\",");
            sbSipParam.append("\n    \"agentID\": \"" + serviceVoInfos.getServiceId() + "\",");
            sbSipParam.append("\n    \"agentType\": \"1\",");
            sbSipParam.append("\n    \"creationTime\": " + time);
            sbSipParam.append("\n}\n");

            SobotStompClient.getInstance(context).send("/cc/app/request",
                    sbSipParam.toString()
            ).subscribe();
            // As with every STOMP request here, success is reported straight after the send is
            // issued, with no server reply awaited.
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "调用 SobotCallOpenApi logout  成功", null);
            }
        } else {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "调用SobotCallOpenApi logout 失败，原因：Stomp 没有连接上", null);
            }
        }
    }


    /**
     * 请求示闲
     *
     * @param context
     * @param callback 回调中有调用是否成功
     */
    public static void agentReady(Context context, final SobotResultBlock callback) {
        // The callback only says whether the request was sent. Any agent-state change arrives, if
        // at all, through the STOMP connection rather than here.
        if (!isLogin(context, "SobotCallOpenApi ready", callback)) {
            return;
        }
        // Sends RequestAgentReady. finishCallAfterWork builds an identical frame apart from its
        // timestamps.
        if (SobotStompClient.getInstance(context).isConnected()) {
            //获取的座席登录信息
            // 获取到坐席id
            SobotServiceInfoModel serviceVoInfos = getServiceVoInfos(context);
            String time = System.currentTimeMillis() + "";
            StringBuilder sbSipParam = new StringBuilder();
            sbSipParam.append("{");
            sbSipParam.append("\n    \"messageID\": \"RequestAgentReady\",");
            sbSipParam.append("\n    \"referenceID\": " + time + ",");
            sbSipParam.append("\n    \"companyId\": \"" + serviceVoInfos.getCompanyId() + "\",");
            sbSipParam.append("\n    \"agentID\": \"" + serviceVoInfos.getServiceId() + "\",");
            sbSipParam.append("\n    \"agentType\": \"1\",");
            sbSipParam.append("\n    \"creationTime\": " + time);
            sbSipParam.append("\n}\n");

            SobotStompClient.getInstance(context).send("/cc/app/request",
                    sbSipParam.toString()
            ).subscribe();
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "调用 SobotCallOpenApi ready  成功", null);
            }
        } else {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "调用SobotCallOpenApi ready 失败，原因：Stomp 没有连接上", null);
            }
        }
    }

    /**
     * 查询当前登录绑定信息
     *
     * @param context
     * @param callback
     */
    public static void queryLoginBindingInfo(final Context context, final SobotResultBlock callback) {
        // Besides the isLogin guard, this method checks the cached agent info for null and returns
        // a generic failure before any request is made.
        if (!isLogin(context, "SobotCallOpenApi queryBusyStatus", callback)) {
            return;
        }
        SobotServiceInfoModel modelInfo = getServiceVoInfos(context);
        if (modelInfo == null) {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "调用失败", null);
            }
            return;
        }
        // The service id keys the query. On success the result object is bindInfo.getJson(), not
        // the entity.
        SobotTMApiUtils.getZhiChiApi(context).queryLoginBindingInfo(context, modelInfo.getServiceId(), new SobotResultCallBack<SobotLoginBindEntity>() {

            @Override
            public void onSuccess(SobotLoginBindEntity bindInfo) {
                if (callback != null) {
                    callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "调用成功", bindInfo.getJson());
                }
            }

            @Override
            public void onFailure(Exception e, String des) {
                if (callback != null) {
                    callback.resultBolok(SobotResultCode.CODE_FAILED, "调用失败", des);
                }
            }
        });
    }

    /**
     * 查询可签入技能组
     *
     * @param context
     * @param callback
     */
    public static void queryAvailableQueues(final Context context, final SobotResultBlock callback) {
        if (!isLogin(context, "查询座席可签入的技能组: queryAvailableQueues ", callback)) {
            return;
        }
        SobotServiceInfoModel modelInfo = getServiceVoInfos(context);
        // The same null check as queryLoginBindingInfo, with a message naming this query.
        if (modelInfo == null) {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "查询座席可签入的技能组: queryAvailableQueues " + "调用失败", null);
            }
            return;
        }
        // Returns the list of skill groups the agent may check in to, unchanged, as the result
        // object.
        SobotTMApiUtils.getZhiChiApi(context).queryAvailableQueues(context, modelInfo.getServiceId(), new SobotResultCallBack<List<QueueAgentCheckin>>() {

            @Override
            public void onSuccess(List<QueueAgentCheckin> queueAgentCheckin) {
                if (callback != null) {
                    callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "查询座席可签入的技能组: queryAvailableQueues " + "调用成功", queueAgentCheckin);
                }
            }

            @Override
            public void onFailure(Exception e, String des) {
                if (callback != null) {
                    // Unlike the sibling queries, the server description is appended to the
                    // message text, and the result object is null.
                    callback.resultBolok(SobotResultCode.CODE_FAILED, "查询座席可签入的技能组: queryAvailableQueues " + "调用失败:" + des, null);
                }
            }
        });
    }

    /**
     * 查询置忙状态
     *
     * @param context
     * @param callback
     */
    public static void queryBusyStatus(final Context context, final SobotResultBlock callback) {
        if (!isLogin(context, "SobotCallOpenApi queryBusyStatus", callback)) {
            return;
        }
        SobotServiceInfoModel modelInfo = getServiceVoInfos(context);
        if (modelInfo == null) {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "调用失败", null);
            }
            return;
        }
        // Returns the busy-status list unchanged. On failure the description string becomes the
        // result object.
        SobotTMApiUtils.getZhiChiApi(context).queryBusyStatuses(context, modelInfo.getServiceId(), new SobotResultCallBack<List<SobotBusyStatusEntity>>() {

            @Override
            public void onSuccess(List<SobotBusyStatusEntity> unReadyReasons) {
                if (callback != null) {
                    callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "调用 queryBusyStatus 成功", unReadyReasons);
                }
            }

            @Override
            public void onFailure(Exception e, String s) {
                if (callback != null) {
                    callback.resultBolok(SobotResultCode.CODE_FAILED, "调用失败", s);
                }
            }
        });
    }

    /**
     * 查询可用的分机
     *
     * @param context
     * @param callback
     */
    public static void queryAvailableExts(final Context context, final SobotResultBlock callback) {
        if (!isLogin(context, "SobotCallOpenApi queryBusyStatus", callback)) {
            return;
        }
        SobotServiceInfoModel modelInfo = getServiceVoInfos(context);
        if (modelInfo == null) {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "调用失败", null);
            }
            return;
        }
        // Uses a different endpoint and entity type (SobotExtEntity) from queryUnusedExts, so the
        // two extension lists are not interchangeable for agentLogin's cast.
        SobotTMApiUtils.getZhiChiApi(context).queryAvailableExts(context, modelInfo.getServiceId(), new SobotResultCallBack<List<SobotExtEntity>>() {

            @Override
            public void onSuccess(List<SobotExtEntity> extensions) {
                if (callback != null) {
                    callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "调用成功", extensions);
                }
            }

            @Override
            public void onFailure(Exception e, String des) {
                if (callback != null) {
                    callback.resultBolok(SobotResultCode.CODE_FAILED, "调用失败", des);
                }
            }
        });
    }

    /**
     * 请求置忙
     *
     * @param context
     * @param reasonCode 置忙原因
     */
    public static void agentNotReady(Context context, String reasonCode, final SobotResultBlock callback) {
        if (!isLogin(context, "SobotCallOpenApi notReady", callback)) {
            return;
        }

        // reasonCode only has to be non-empty. Its value is embedded as a quoted string with no
        // further checks, and this test comes before the connection check, so an empty code fails
        // even offline.
        if (TextUtils.isEmpty(reasonCode)) {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "notReady接口 参数reasonCode 置忙原因 不能为空", null);
            } else {
                SobotLogUtils.e("notReady接口 参数reasonCode 置忙原因 不能为空");
            }
            return;
        }
        // Sends RequestAgentNotReady, which is the ready frame plus the reasonCode field.
        if (SobotStompClient.getInstance(context).isConnected()) {
            //获取的座席登录信息
            // 获取到坐席id
            SobotServiceInfoModel serviceVoInfos = getServiceVoInfos(context);
            String time = System.currentTimeMillis() + "";
            StringBuilder sbSipParam = new StringBuilder();
            sbSipParam.append("{");
            sbSipParam.append("\n    \"messageID\": \"RequestAgentNotReady\",");
            sbSipParam.append("\n    \"referenceID\": " + time + ",");
            sbSipParam.append("\n    \"companyId\": \"" + serviceVoInfos.getCompanyId() + "\",");
            sbSipParam.append("\n    \"agentID\": \"" + serviceVoInfos.getServiceId() + "\",");
            sbSipParam.append("\n    \"agentType\": \"1\",");
            sbSipParam.append("\n    \"reasonCode\": \"" + reasonCode + "\",");
            sbSipParam.append("\n    \"creationTime\": " + time);
            sbSipParam.append("\n}\n");

            SobotStompClient.getInstance(context).send("/cc/app/request",
                    sbSipParam.toString()
            ).subscribe();
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "调用 SobotCallOpenApi notReady  成功", null);
            }
        } else {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "调用SobotCallOpenApi notReady 失败，原因：Stomp 没有连接上", null);
            }
        }

    }


    /**
     * 重连重签出
     *
     * @param context
     * @param callback 回调中有调用是否成功
     */
    public static void resetLogout(Context context, final SobotResultBlock callback) {
        if (!isLogin(context, "SobotCallOpenApi resetLogout", callback)) {
            return;
        }
        // Sends RequestAgentResetLogout with the common field set. Like agentLogout, it fails at
        // once when STOMP is down.
        if (SobotStompClient.getInstance(context).isConnected()) {
            //获取的座席登录信息
            // 获取到坐席id
            SobotServiceInfoModel serviceVoInfos = getServiceVoInfos(context);
            String time = System.currentTimeMillis() + "";
            StringBuilder sbSipParam = new StringBuilder();
            sbSipParam.append("{");
            sbSipParam.append("\n    \"messageID\": \"RequestAgentResetLogout\",");
            sbSipParam.append("\n    \"referenceID\": " + time + ",");
            sbSipParam.append("\n    \"companyId\": \"" + serviceVoInfos.getCompanyId() + "\",");
            sbSipParam.append("\n    \"agentID\": \"" + serviceVoInfos.getServiceId() + "\",");
            sbSipParam.append("\n    \"agentType\": \"1\",");
            sbSipParam.append("\n    \"creationTime\": " + time);
            sbSipParam.append("\n}\n");

            SobotStompClient.getInstance(context).send("/cc/app/request",
                    sbSipParam.toString()
            ).subscribe();
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "调用 SobotCallOpenApi resetLogout 成功", null);
            }
        } else {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "调用SobotCallOpenApi resetLogout 失败，原因：Stomp 没有连接上", null);
            }
        }
    }


    /**
     * 请求呼出
     * 7、 外呼
     *
     * @param context
     * @param otherDn
     * @param privacyNumber       隐私号，为空时不传
     * @param ani                 外显号
     * @param outboundPlanCode    动态外显外呼方案编码
     * @param agentANI
     * @param callback
     */
    public static void makeCall(final Context context, String otherDn, String privacyNumber, String ani, String outboundPlanCode, String agentANI, final SobotResultBlock callback) {
        if (!isLogin(context, "外呼 makeCall ", callback)) {
            return;
        }
        // Agent info, timestamp and userData are prepared before the connection test, unlike
        // agentLogout, which reads them only when connected.
        SobotServiceInfoModel serviceVoInfos = getServiceVoInfos(context);
        String time = System.currentTimeMillis() + "";
        String userData = "";
        // userData is JSON text spliced in without quotes. A non-empty privacyNumber "123" gives
        // the one-entry map serialised by SobotGsonUtil, e.g. {"privacyNumber":"123"}; otherwise
        // the literal {} is used.
        if (!TextUtils.isEmpty(privacyNumber)) {
            Map<String, String> userDataMap = new HashMap<>();
            userDataMap.put("privacyNumber", privacyNumber);
            userData = SobotGsonUtil.beanToJson(userDataMap);
        } else {
            userData = "{}";
        }
        if (SobotStompClient.getInstance(context).isConnected()) {
            StringBuilder sbSipParam = new StringBuilder();
            sbSipParam.append("{");
            sbSipParam.append("\n    \"messageID\": \"RequestMakeCall\",");
            sbSipParam.append("\n    \"referenceID\": " + time + ",");
            sbSipParam.append("\n    \"companyId\": \"" + serviceVoInfos.getCompanyId() + "\",");
            sbSipParam.append("\n    \"agentID\": \"" + serviceVoInfos.getServiceId() + "\",");
            sbSipParam.append("\n    \"agentType\": \"1\",");
            // otherDn, ani, outboundPlanCode and agentANI are not validated and are written as
            // quoted strings. A null value appears as "null" text.
            sbSipParam.append("\n    \"otherDN\": \"" + otherDn + "\",");
            sbSipParam.append("\n    \"ANI\": \"" + ani + "\",");
            sbSipParam.append("\n    \"outboundPlanCode\": \"" + outboundPlanCode + "\",");
            sbSipParam.append("\n    \"agentANI\": \"" + agentANI + "\",");
            sbSipParam.append("\n    \"userData\": " + userData + ",");
            sbSipParam.append("\n    \"creationTime\": " + time);
            sbSipParam.append("\n}\n");
            SobotStompClient.getInstance(context).send("/cc/app/request",
                    sbSipParam.toString()
            ).subscribe();
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "外呼 makeCall " + "调用成功", null);
            }
        } else {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "外呼 makeCall " + "调用失败，原因：Stomp 没有连接上", null);
            }
        }
    }

    /**
     * 外呼
     *
     * @param context
     * @param otherDN
     * @param privacyNumber       隐私号，为空时不传
     * @param ani
     * @param outboundPlanCode
     * @param agentANI
     * @param userDataMapCode     作为 userData 一起发送
     * @param callback
     */
    public static void makeCall(final Context context, String otherDN, String privacyNumber, String ani, String outboundPlanCode, String agentANI, Map<String, String> userDataMapCode, final SobotResultBlock callback) {
        if (!isLogin(context, "外呼 makeCall ", callback)) {
            return;
        }
        SobotServiceInfoModel serviceVoInfos = getServiceVoInfos(context);
        String time = System.currentTimeMillis() + "";
        Map<String, String> userDataMap = new HashMap<>();
        // Caller entries are copied into a fresh map, so the caller's map is left unchanged. A
        // null map is treated as empty.
        if (userDataMapCode != null) {
            userDataMap.putAll(userDataMapCode);
        }
        if (!TextUtils.isEmpty(privacyNumber)) {
            // privacyNumber is added after the caller entries, so it replaces a caller entry with
            // the same key. Example: {"k":"v"} plus privacyNumber "9" yields both keys; a null map
            // with an empty privacyNumber yields {}.
            userDataMap.put("privacyNumber", privacyNumber);
        }
        String userData = "";
        // An empty map is written as the literal {} and skips serialisation.
        if (userDataMap.isEmpty()) {
            userData = "{}";
        } else {
            userData = SobotGsonUtil.beanToJson(userDataMap);
        }
        if (SobotStompClient.getInstance(context).isConnected()) {
            StringBuilder sbSipParam = new StringBuilder();
            sbSipParam.append("{");
            sbSipParam.append("\n    \"messageID\": \"RequestMakeCall\",");
            sbSipParam.append("\n    \"referenceID\": " + time + ",");
            sbSipParam.append("\n    \"companyId\": \"" + serviceVoInfos.getCompanyId() + "\",");
            sbSipParam.append("\n    \"agentID\": \"" + serviceVoInfos.getServiceId() + "\",");
            sbSipParam.append("\n    \"agentType\": \"1\",");
            sbSipParam.append("\n    \"otherDN\": \"" + otherDN + "\",");
            sbSipParam.append("\n    \"ANI\": \"" + ani + "\",");
            sbSipParam.append("\n    \"outboundPlanCode\": \"" + outboundPlanCode + "\",");
            sbSipParam.append("\n    \"agentANI\": \"" + agentANI + "\",");
            sbSipParam.append("\n    \"userData\": " + userData + ",");
            sbSipParam.append("\n    \"creationTime\": " + time);
            sbSipParam.append("\n}\n");
            SobotStompClient.getInstance(context).send("/cc/app/request",
                    sbSipParam.toString()
            ).subscribe();
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "外呼 makeCall " + "调用成功", null);
            }
        } else {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "外呼 makeCall " + "调用失败，原因：Stomp 没有连接上", null);
            }
        }
    }

    /**
     * 挂机 请求挂机,不等同于挂断电话
     *
     * @param context
     */
    public static void rejectCall(Context context, SobotResultBlock callback) {
        // rejectCall sends RequestHangup over STOMP without a companyId field. hangup(context,
        // callback) ends the local SIP call instead, and the three-argument hangup sends
        // RequestHangup with companyId.
        if (!isLogin(context, "rejectCall", callback)) {
            return;
        }
        //获取的座席登录信息
        SobotServiceInfoModel serviceVoInfos = getServiceVoInfos(context);
        String time = System.currentTimeMillis() + "";
        if (SobotStompClient.getInstance(context).isConnected()) {
            StringBuilder sbSipParam = new StringBuilder();
            sbSipParam.append("{");
            sbSipParam.append("\n    \"messageID\": \"RequestHangup\",");
            sbSipParam.append("\n    \"referenceID\": " + time + ",");
            sbSipParam.append("\n    \"agentID\": \"" + serviceVoInfos.getServiceId() + "\",");
            sbSipParam.append("\n    \"agentType\": \"1\",");
            sbSipParam.append("\n    \"creationTime\": " + time);
            sbSipParam.append("\n}\n");
            SobotStompClient.getInstance(context).send("/cc/app/request",
                    sbSipParam.toString()
            ).subscribe();
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "调用 rejectCall 成功", null);
            }
        } else {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "调用 rejectCall 失败，原因：Stomp 没有连接上", null);
            }
        }
    }

    /**
     * 接听
     *
     * @param context
     * @param sessionDescription 会话描述信息
     * @param callback
     */
    public static void answer(Context context, String sessionDescription, SobotResultBlock callback) {
        if (!isLogin(context, "answer", callback)) {
            return;
        }
        // sessionDescription must be non-empty, and there is no log fallback. Without a callback,
        // an empty value is dropped silently.
        if (TextUtils.isEmpty(sessionDescription)) {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, " 接听接口answer SessionDescription 不能为空", null);
            }
            return;
        }
        // The description is handed to the SIP helper, and success is reported as soon as accept
        // returns.
        SobotTMJanusSipPhoneUtils.accept(context, sessionDescription);
        if (callback != null) {
            callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "调用 answer 成功", null);
        }
    }

    /**
     * 挂机（实际上就是断电话）
     *
     * @param context
     * @param callback
     */
    public static void hangup(Context context, SobotResultBlock callback) {
        if (!isLogin(context, "hangup", callback)) {
            return;
        }
        // Ends the call through the SIP helper only. No STOMP frame is sent, so the result does
        // not depend on the connection state.
        SobotTMJanusSipPhoneUtils.hangUp();
        if (callback != null) {
            callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "调用 hangup 成功", null);
        }
    }

    /**
     * 通过 Stomp 请求挂机，使用传入的座席信息
     *
     * @param context
     * @param serviceInfoModel
     * @param callback
     */
    public static void hangup(Context context, SobotServiceInfoModel serviceInfoModel, SobotResultBlock callback) {
        // No isLogin guard is applied. The caller supplies the agent info, so SobotLoginTools is
        // not consulted. Its service id and company id fill agentID and companyId.
        String time = System.currentTimeMillis() + "";
        if (SobotStompClient.getInstance(context).isConnected()) {
            StringBuilder sbSipParam = new StringBuilder();
            sbSipParam.append("{");
            sbSipParam.append("\n    \"messageID\": \"RequestHangup\",");
            sbSipParam.append("\n    \"referenceID\": " + time + ",");
            sbSipParam.append("\n    \"agentID\": \"" + serviceInfoModel.getServiceId() + "\",");
            sbSipParam.append("\n    \"companyId\": \"" + serviceInfoModel.getCompanyId() + "\",");
            sbSipParam.append("\n    \"agentType\": \"1\",");
            sbSipParam.append("\n    \"creationTime\": " + time);
            sbSipParam.append("\n}\n");
            SobotStompClient.getInstance(context).send("/cc/app/request",
                    sbSipParam.toString()
            ).subscribe();

            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "hangup" + " 调用成功", null);
            }
        } else {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "hangup" + " 调用失败，原因：Stomp 没有连接上", null);
            }
        }
    }

    /**
     * 保持
     *
     * @param context
     * @param callback
     */
    public static void holdCall(Context context, SobotResultBlock callback) {
        if (!isLogin(context, "holdCall", callback)) {
            return;
        }
        SobotServiceInfoModel serviceVoInfos = getServiceVoInfos(context);
        String time = System.currentTimeMillis() + "";
        if (SobotStompClient.getInstance(context).isConnected()) {
            StringBuilder sbSipParam = new StringBuilder();
            sbSipParam.append("{");
            // Sends RequestHoldCall; retrieveCall or cancalHoldCall sends the matching
            // RequestRetrieveCall.
            sbSipParam.append("\n    \"messageID\": \"RequestHoldCall\",");
            sbSipParam.append("\n    \"referenceID\": " + time + ",");
            sbSipParam.append("\n    \"companyId\": \"" + serviceVoInfos.getCompanyId() + "\",");
            sbSipParam.append("\n    \"agentID\": \"" + serviceVoInfos.getServiceId() + "\",");
            sbSipParam.append("\n    \"agentType\": \"1\",");
            sbSipParam.append("\n    \"creationTime\": " + time);
            sbSipParam.append("\n}\n");
            SobotStompClient.getInstance(context).send("/cc/app/request",
                    sbSipParam.toString()
            ).subscribe();
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "调用 holdCall 成功", null);
            }
        } else {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "调用 holdCall 失败，原因：Stomp 没有连接上", null);
            }
        }
    }

    /**
     * 取回
     *
     * @param context
     * @param callback
     */
    public static void retrieveCall(Context context, SobotResultBlock callback) {
        if (!isLogin(context, "retrieveCall", callback)) {
            return;
        }
        SobotServiceInfoModel serviceVoInfos = getServiceVoInfos(context);
        String time = System.currentTimeMillis() + "";
        if (SobotStompClient.getInstance(context).isConnected()) {
            StringBuilder sbSipParam = new StringBuilder();
            sbSipParam.append("{");
            // Sends RequestRetrieveCall. cancalHoldCall builds the same message, so the two
            // methods differ only in their callback text.
            sbSipParam.append("\n    \"messageID\": \"RequestRetrieveCall\",");
            sbSipParam.append("\n    \"referenceID\": " + time + ",");
            sbSipParam.append("\n    \"companyId\": \"" + serviceVoInfos.getCompanyId() + "\",");
            sbSipParam.append("\n    \"agentID\": \"" + serviceVoInfos.getServiceId() + "\",");
            sbSipParam.append("\n    \"agentType\": \"1\",");
            sbSipParam.append("\n    \"creationTime\": " + time);
            sbSipParam.append("\n}\n");
            SobotStompClient.getInstance(context).send("/cc/app/request",
                    sbSipParam.toString()
            ).subscribe();

            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "retrieveCall" + "调用成功", null);
            }
        } else {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "retrieveCall" + "调用失败，原因：Stomp 没有连接上", null);
            }
        }
    }

    /**
     * 静音
     *
     * @param context
     * @param callback
     */
    public static void muteCall(Context context, SobotResultBlock callback) {
        if (!isLogin(context, "muteCall", callback)) {
            return;
        }
        SobotServiceInfoModel serviceVoInfos = getServiceVoInfos(context);
        String time = System.currentTimeMillis() + "";
        if (SobotStompClient.getInstance(context).isConnected()) {
            StringBuilder sbSipParam = new StringBuilder();
            sbSipParam.append("{");
            // Sends RequestMute with the common fields; unMuteCall sends the paired RequestUnmute.
            sbSipParam.append("\n    \"messageID\": \"RequestMute\",");
            sbSipParam.append("\n    \"referenceID\": " + time + ",");
            sbSipParam.append("\n    \"companyId\": \"" + serviceVoInfos.getCompanyId() + "\",");
            sbSipParam.append("\n    \"agentID\": \"" + serviceVoInfos.getServiceId() + "\",");
            sbSipParam.append("\n    \"agentType\": \"1\",");
            sbSipParam.append("\n    \"creationTime\": " + time);
            sbSipParam.append("\n}\n");
            SobotStompClient.getInstance(context).send("/cc/app/request",
                    sbSipParam.toString()
            ).subscribe();
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "muteCall" + " 调用成功", null);
            }
        } else {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "muteCall" + " 调用失败，原因：Stomp 没有连接上", null);
            }
        }
    }

    /**
     * 通话时取消静音
     *
     * @param context
     * @param callback
     */
    public static void unMuteCall(Context context, SobotResultBlock callback) {
        if (!isLogin(context, "unMuteCall", callback)) {
            return;
        }
        SobotServiceInfoModel serviceVoInfos = getServiceVoInfos(context);
        String time = System.currentTimeMillis() + "";
        if (SobotStompClient.getInstance(context).isConnected()) {
            StringBuilder sbSipParam = new StringBuilder();
            sbSipParam.append("{");
            // Sends RequestUnmute; the frame is the same as muteCall's apart from messageID.
            sbSipParam.append("\n    \"messageID\": \"RequestUnmute\",");
            sbSipParam.append("\n    \"referenceID\": " + time + ",");
            sbSipParam.append("\n    \"companyId\": \"" + serviceVoInfos.getCompanyId() + "\",");
            sbSipParam.append("\n    \"agentID\": \"" + serviceVoInfos.getServiceId() + "\",");
            sbSipParam.append("\n    \"agentType\": \"1\",");
            sbSipParam.append("\n    \"creationTime\": " + time);
            sbSipParam.append("\n}\n");
            SobotStompClient.getInstance(context).send("/cc/app/request",
                    sbSipParam.toString()
            ).subscribe();

            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "unMuteCall" + " 调用成功", null);
            }
        } else {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "unMuteCall" + " 调用失败，原因：Stomp 没有连接上", null);
            }
        }
    }

    /**
     * 取消保持，实际上也是调用的取回接口
     *
     * @param context
     * @param callback
     */
    public static void cancalHoldCall(Context context, SobotResultBlock callback) {
        if (!isLogin(context, "cancalHoldCall", callback)) {
            return;
        }
        SobotServiceInfoModel serviceVoInfos = getServiceVoInfos(context);
        String time = System.currentTimeMillis() + "";
        if (SobotStompClient.getInstance(context).isConnected()) {
            StringBuilder sbSipParam = new StringBuilder();
            sbSipParam.append("{");
            // Sends the same RequestRetrieveCall message as retrieveCall.
            sbSipParam.append("\n    \"messageID\": \"RequestRetrieveCall\",");
            sbSipParam.append("\n    \"referenceID\": " + time + ",");
            sbSipParam.append("\n    \"companyId\": \"" + serviceVoInfos.getCompanyId() + "\",");
            sbSipParam.append("\n    \"agentID\": \"" + serviceVoInfos.getServiceId() + "\",");
            sbSipParam.append("\n    \"agentType\": \"1\",");
            sbSipParam.append("\n    \"creationTime\": " + time);
            sbSipParam.append("\n}\n");
            SobotStompClient.getInstance(context).send("/cc/app/request",
                    sbSipParam.toString()
            ).subscribe();

            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "cancalHoldCall" + " 调用成功", null);
            }
        } else {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "cancalHoldCall" + " 调用失败，原因：Stomp 没有连接上", null);
            }
        }
    }

    /**
     * 满意度调查，主动评价
     *
     * @param context
     * @param autoSatisfy 为 1 时发送 1，其他值发送 0
     * @param callback
     */
    public static void sendSatisfacion(Context context, final int autoSatisfy, final SobotResultBlock callback) {
        if (!isLogin(context, "sendSatisfacion", callback)) {
            return;
        }
        SobotServiceInfoModel serviceVoInfos = getServiceVoInfos(context);
        String time = System.currentTimeMillis() + "";
        if (SobotStompClient.getInstance(context).isConnected()) {
            StringBuilder sbSipParam = new StringBuilder();
            sbSipParam.append("{");
            // The messageID is RequestHangup, so this frame is the three-argument hangup frame
            // plus autoSatisfy.
            sbSipParam.append("\n    \"messageID\": \"RequestHangup\",");
            sbSipParam.append("\n    \"referenceID\": " + time + ",");
            sbSipParam.append("\n    \"companyId\": \"" + serviceVoInfos.getCompanyId() + "\",");
            sbSipParam.append("\n    \"agentID\": \"" + serviceVoInfos.getServiceId() + "\",");
            sbSipParam.append("\n    \"agentType\": \"1\",");
            // autoSatisfy is normalised: 1 sends 1, and any other value (0, 2, -1) sends 0. It is
            // written as a bare number.
            sbSipParam.append("\n    \"autoSatisfy\": " + (autoSatisfy == 1 ? 1 : 0) + ",");
            sbSipParam.append("\n    \"creationTime\": " + time);
            sbSipParam.append("\n}\n");
            SobotStompClient.getInstance(context).send("/cc/app/request",
                    sbSipParam.toString()
            ).subscribe();
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "sendSatisfacion" + " 调用成功", null);
            }
        } else {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "sendSatisfacion" + " 调用失败，原因：Stomp 没有连接上", null);
            }
        }
    }

    /**
     * 延长整理时长
     *
     * @param context
     * @param delayTime 整理延长时长，秒为单位，范围 30-900
     * @param callback
     */
    public static void delayCallAfterWork(Context context, int delayTime, final SobotResultBlock callback) {
        if (!isLogin(context, "delayCallAfterWork", callback)) {
            return;
        }
        // Inclusive range check: 30 and 900 pass, 29 and 901 fail. It runs before the connection
        // test, so an out-of-range value fails even when STOMP is down.
        if (delayTime > 900 || delayTime < 30) {
            String msg = "座席可以延长整理时长范围30-900秒";
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, msg, null);
            } else {
                SobotLogUtils.e(msg);
            }
            return;
        }
        SobotServiceInfoModel serviceVoInfos = getServiceVoInfos(context);
        String time = System.currentTimeMillis() + "";
        if (SobotStompClient.getInstance(context).isConnected()) {

            StringBuilder sbSipParam = new StringBuilder();
            sbSipParam.append("{");
            sbSipParam.append("\n    \"messageID\": \"RequestDelayCallAfterWork\",");
            sbSipParam.append("\n    \"referenceID\": " + time + ",");
            sbSipParam.append("\n    \"companyId\": \"" + serviceVoInfos.getCompanyId() + "\",");
            sbSipParam.append("\n    \"agentID\": \"" + serviceVoInfos.getServiceId() + "\",");
            sbSipParam.append("\n    \"agentType\": \"1\",");
            // delayTime is sent as a bare number of seconds, already known to lie within 30 to
            // 900.
            sbSipParam.append("\n    \"delayTime\": " + delayTime + ",");
            sbSipParam.append("\n    \"creationTime\": " + time);
            sbSipParam.append("\n}\n");
            SobotStompClient.getInstance(context).send("/cc/app/request",
                    sbSipParam.toString()
            ).subscribe();

            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "delayCallAfterWork" + " 调用成功", null);
            }
        } else {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "delayCallAfterWork" + " 调用失败，原因：Stomp 没有连接上", null);
            }
        }
    }

    /**
     * 完成整理
     *
     * @param context
     * @param callback
     *
     */
    public static void finishCallAfterWork(Context context, SobotResultBlock callback) {
        if (!isLogin(context, "finishCallAfterWork", callback)) {
            return;
        }
        if (SobotStompClient.getInstance(context).isConnected()) {
            SobotServiceInfoModel serviceVoInfos = getServiceVoInfos(context);
            String time = System.currentTimeMillis() + "";
            StringBuilder sbSipParam = new StringBuilder();
            sbSipParam.append("{");
            // Sends RequestAgentReady with the same fields as agentReady, so ending after-call
            // work and going ready produce the same frame.
            sbSipParam.append("\n    \"messageID\": \"RequestAgentReady\",");
            sbSipParam.append("\n    \"referenceID\": " + time + ",");
            sbSipParam.append("\n    \"companyId\": \"" + serviceVoInfos.getCompanyId() + "\",");
            sbSipParam.append("\n    \"agentID\": \"" + serviceVoInfos.getServiceId() + "\",");
            sbSipParam.append("\n    \"agentType\": \"1\",");
            sbSipParam.append("\n    \"creationTime\": " + time);
            sbSipParam.append("\n}\n");
            SobotStompClient.getInstance(context).send("/cc/app/request",
                    sbSipParam.toString()
            ).subscribe();

            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "finishCallAfterWork" + " 调用成功", null);
            }
        } else {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "finishCallAfterWork" + " 调用失败，原因：Stomp 没有连接上", null);
            }
        }

    }

    /**
     * 整理后置忙
     *
     * @param context
     * @param callback
     */
    public static void finishCallAfterWorkAndBusy(Context context, SobotResultBlock callback) {
        if (!isLogin(context, "finishCallAfterWorkAndBusy", callback)) {
            return;
        }
        if (SobotStompClient.getInstance(context).isConnected()) {
            SobotServiceInfoModel serviceVoInfos = getServiceVoInfos(context);
            String time = System.currentTimeMillis() + "";
            StringBuilder sbSipParam = new StringBuilder();
            sbSipParam.append("{");
            sbSipParam.append("\n    \"messageID\": \"RequestAgentReady\",");
            sbSipParam.append("\n    \"referenceID\": " + time + ",");
            sbSipParam.append("\n    \"companyId\": \"" + serviceVoInfos.getCompanyId() + "\",");
            sbSipParam.append("\n    \"agentID\": \"" + serviceVoInfos.getServiceId() + "\",");
            sbSipParam.append("\n    \"agentType\": \"1\",");
            // The only difference from finishCallAfterWork is this userData object, with
            // endACW2Busy set to the string "true", not a boolean.
            sbSipParam.append("\n    \"userData\": {");
            sbSipParam.append("\n       \"endACW2Busy\": \"true\"");
            sbSipParam.append("\n    },");
            sbSipParam.append("\n    \"creationTime\": " + time);
            sbSipParam.append("\n}\n");
            SobotStompClient.getInstance(context).send("/cc/app/request",
                    sbSipParam.toString()
            ).subscribe();

            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "finishCallAfterWorkAndBusy" + " 调用成功", null);
            }
        } else {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "finishCallAfterWorkAndBusy" + " 调用失败，原因：Stomp 没有连接上", null);
            }
        }

    }


    /**
     * 通话中按键  一次只能发一个键值
     *
     * @param context
     * @param input
     * @param callback
     */
    public static void sendDtmf(Context context, String input, SobotResultBlock callback) {
        if (!isLogin(context, "sendDtmf", callback)) {
            return;
        }
        // Empty input fails before the length check.
        if (SobotStringUtils.isEmpty(input)) {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "按键值为空，请重新输入", null);
            } else {
                SobotLogUtils.e("按键值为空，请重新输入");
            }
            return;
        }
        // Exactly one character is allowed: "5" passes, "" and "12" fail. length() counts UTF-16
        // units, and the character is not restricted to digits.
        if (input.length() > 1) {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "按键值输入异常，一次只能发送一个按键值", null);
            } else {
                SobotLogUtils.e("按键值输入异常，一次只能发送一个按键值");
            }
            return;
        }


        if (SobotStompClient.getInstance(context).isConnected()) {
            SobotServiceInfoModel serviceVoInfos = getServiceVoInfos(context);
            String time = System.currentTimeMillis() + "";

            StringBuilder sbSipParam = new StringBuilder();
            sbSipParam.append("{");
            sbSipParam.append("\n    \"messageID\": \"RequestSendDtmf\",");
            sbSipParam.append("\n    \"referenceID\": " + time + ",");
            sbSipParam.append("\n    \"companyId\": \"" + serviceVoInfos.getCompanyId() + "\",");
            sbSipParam.append("\n    \"agentID\": \"" + serviceVoInfos.getServiceId() + "\",");
            sbSipParam.append("\n    \"agentType\": \"1\",");
            // The single character is quoted and embedded as is in dtmfDigits.
            sbSipParam.append("\n    \"dtmfDigits\": \"" + input + "\",");
            sbSipParam.append("\n    \"creationTime\": " + time);
            sbSipParam.append("\n}\n");
            SobotStompClient.getInstance(context).send("/cc/app/request",
                    sbSipParam.toString()
            ).subscribe();

            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "sendDtmf" + " 调用成功", null);
            }
        } else {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "sendDtmf" + " 调用失败，原因：Stomp 没有连接上", null);
            }
        }
    }


    /**
     * 查询外显规则
     *
     * @param context
     * @param callback
     */
    public static void queryOutBoudRoutesRules(final Context context, final SobotResultBlock callback) {
        if (!isLogin(context, "queryOutBoudRoutesRules", callback)) {
            return;
        }
        SobotServiceInfoModel modelInfo = getServiceVoInfos(context);
        // Fetches the routing rules for the cached service id. On success the result is
        // routes.getJson(); on failure the description is folded into the message and the result
        // is null.
        SobotTMApiUtils.getZhiChiApi(context).queryOutBoudRoutesRules(context, modelInfo.getServiceId(), new SobotResultCallBack<SobotOutboundRoutesEntity>() {

            @Override
            public void onSuccess(SobotOutboundRoutesEntity routes) {
                if (callback != null) {
                    callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "queryOutBoudRoutesRules" + " 调用成功", routes.getJson());
                }
            }

            @Override
            public void onFailure(Exception e, String des) {
                if (callback != null) {
                    callback.resultBolok(SobotResultCode.CODE_FAILED, "queryOutBoudRoutesRules" + "：" + des, null);
                }
            }
        });
    }


    /**
     * 修改外显规则
     *
     * @param context
     * @param ruleType
     * @param planCode
     * @param ruleName
     * @param callback
     */
    public static void switchOutBoudRoutesRules(final Context context, String ruleType, String planCode, String ruleName, final SobotResultBlock callback) {
        if (!isLogin(context, "switchOutBoudRoutesRules", callback)) {
            return;
        }
        // ruleType is required for every rule.
        if (SobotStringUtils.isEmpty(ruleType)) {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "外显规则必填项，不能为空", null);
            } else {
                SobotLogUtils.e("外显规则必填项，不能为空");
            }
            return;
        }
        // Only ruleType "2" also requires planCode: ("2", "") fails while ("1", "") passes.
        // ruleName is never checked.
        if (ruleType.equals("2") && SobotStringUtils.isEmpty(planCode)) {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "外显规则为动态外显号码方案时，动态外显方案编码不能为空", null);
            } else {
                SobotLogUtils.e("外显规则为动态外显号码方案时，动态外显方案编码不能为空");
            }
            return;
        }
        SobotServiceInfoModel modelInfo = getServiceVoInfos(context);
        // On success the updated rules come back as routes.getJson(), and failures put the
        // description in the message, as in the query above.
        SobotTMApiUtils.getZhiChiApi(context).switchOutBoudRoutesRules(context, modelInfo.getServiceId(), ruleType, planCode, ruleName, new SobotResultCallBack<SobotOutboundRoutesEntity>() {

            @Override
            public void onSuccess(SobotOutboundRoutesEntity routes) {
                if (callback != null) {
                    callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "switchOutBoudRoutesRules" + " 调用成功", routes.getJson());
                }
            }

            @Override
            public void onFailure(Exception e, String des) {
                if (callback != null) {
                    callback.resultBolok(SobotResultCode.CODE_FAILED, "switchOutBoudRoutesRules" + "：" + des, null);
                }
            }
        });
    }


    /**
     * 注销
     *
     * @param context
     */
    public static void disConnnet(Context context) {
        // The STOMP client is disconnected first, before the context null check, so a null context
        // returns early without touching SIP.
        if (SobotStompClient.getInstance(context) != null) {
            SobotStompClient.getInstance(context).disconnect();
        }
        if(context==null){
            return;
        }
        if (SobotLoginTools.getInstance().getServiceInfo() != null) {
            // SIP teardown runs only when the background service reports running. The order is
            // logoutUser, clearing the registration listener's isLogin flag, then stopService, and
            // it is the same whether or not agent info is cached.
            if (SobotTMJanusSipPhoneUtils.isServiceRun()) {
                SobotTMJanusSipPhoneUtils.logoutUser();
                SobotTMRegistrationListener.getInstance().isLogin = false;
                SobotTMJanusSipPhoneUtils.stopService(context);
            }
        } else {
            if (SobotTMJanusSipPhoneUtils.isServiceRun()) {
                SobotTMJanusSipPhoneUtils.logoutUser();
                SobotTMRegistrationListener.getInstance().isLogin = false;
                SobotTMJanusSipPhoneUtils.stopService(context);
            }
        }
    }


    /**
     * 满意度调查，主动评价
     *
     * @param context
     * @param autoSatisfy 原样发送
     * @param callback
     */
    public static void sendSatisfaction(final Context context, final int autoSatisfy, final SobotResultBlock callback) {
        if (!isLogin(context, "SobotCallOpenApi logout", callback)) {
            return;
        }
        if (SobotStompClient.getInstance(context).isConnected()) {
            //获取的座席登录信息
            // 获取到坐席id
            SobotServiceInfoModel serviceVoInfos = getServiceVoInfos(context);
            String time = System.currentTimeMillis() + "";
            StringBuilder sbSipParam = new StringBuilder();
            sbSipParam.append("{");
            sbSipParam.append("\n    \"messageID\": \"RequestHangup\",");
            sbSipParam.append("\n    \"referenceID\": " + time + ",");
            sbSipParam.append("\n    \"companyId\": \"" + serviceVoInfos.getCompanyId() + "\",");
            sbSipParam.append("\n    \"agentID\": \"" + serviceVoInfos.getServiceId() + "\",");
            sbSipParam.append("\n    \"agentType\": \"1\",");
            // Unlike sendSatisfacion, autoSatisfy is written exactly as given, e.g. 2 is sent as
            // 2. The messageID is again RequestHangup.
            sbSipParam.append("\n    \"autoSatisfy\": " + autoSatisfy + ",");
            sbSipParam.append("\n    \"creationTime\": " + time);
            sbSipParam.append("\n}\n");
            SobotStompClient.getInstance(context).send("/cc/app/request",
                    sbSipParam.toString()
            ).subscribe();

            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "调用 SobotCallOpenApi logout  成功", null);
            }
        } else {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "调用SobotCallOpenApi logout 失败，原因：Stomp 没有连接上", null);
            }
        }
    }


    /**
     * 开启/关闭免提
     *
     * @param context
     * @param enable   true 打开   false  关闭
     * @param callback 回调中有当前是否开启免提
     */
    public static void changedPlayCategory(Context context, boolean enable, final SobotResultBlock callback) {
        // This method has no isLogin guard, so the speakerphone can be toggled without an agent
        // login; only a null context is rejected.
        if (context == null) {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "开启/关闭免提 changedPlayCategory接口 context 不能为空", null);
            } else {
                SobotLogUtils.e("开启/关闭免提 changedPlayCategory接口 context 不能为空");
            }
            return;
        }
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // If getSystemService returns null, nothing is reported: neither the callback nor the
            // log runs.
            if (audioManager != null) {
                // isOpen starts true and is set false only in the disable branch. It therefore
                // mirrors enable rather than reading the audio state back.
                boolean isOpen = true;
                if (!enable) {
                    //如果之前开着  先关闭免提
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), AudioManager.FLAG_PLAY_SOUND);
                    } else {
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), AudioManager.FLAG_PLAY_SOUND);
                    }
                    audioManager.setSpeakerphoneOn(false);
                    isOpen = false;
                } else {
                    //打开免提
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), AudioManager.FLAG_PLAY_SOUND);
                    audioManager.setSpeakerphoneOn(true);
                }
                //是否打开   是为true  否为false
                if (callback != null) {
                    // The result object is the Boolean isOpen; without a callback the state is
                    // only written to the log.
                    callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "开启/关闭免提 changedPlayCategory接口 成功", isOpen);
                } else {
                    SobotLogUtils.e("开启/关闭免提 changedPlayCategory接口 成功，当前：" + isOpen);
                }
            }
        } catch (Exception e) {
            // Any exception from the audio calls is turned into CODE_FAILED with a null result,
            // and the stack trace is printed.
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "开启/关闭免提 changedPlayCategory接口 失败", null);
            } else {
                SobotLogUtils.e("开启/关闭免提 changedPlayCategory接口 失败");
            }
            e.printStackTrace();
        }
    }

    /**
     * 查询是否开启免提
     *
     * @param context
     * @param callback
     */
    public static void searchPlayCategory(Context context, final SobotResultBlock callback) {
        // Like changedPlayCategory, it needs only a non-null context and no login. Its messages
        // reuse the changedPlayCategory label.
        if (context == null) {
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "开启/关闭免提 changedPlayCategory接口 context 不能为空", null);
            } else {
                SobotLogUtils.e("开启/关闭免提 changedPlayCategory接口 context 不能为空");
            }
            return;
        }
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            //查询是否是开着免提的情况
            if (audioManager != null) {
                if (callback != null) {
                    // The result object is AudioManager.isSpeakerphoneOn() as a Boolean. Without a
                    // callback only a success line is logged, without the value.
                    callback.resultBolok(SobotResultCode.CODE_SUCCEEDED, "开启/关闭免提 changedPlayCategory接口 成功", audioManager.isSpeakerphoneOn());
                } else {
                    SobotLogUtils.e("开启/关闭免提 changedPlayCategory接口 成功");
                }
            }
        } catch (Exception e) {
            // Failure to read the audio state is reported through the callback.
            if (callback != null) {
                callback.resultBolok(SobotResultCode.CODE_FAILED, "开启/关闭免提 changedPlayCategory接口 失败:未获取到声音配置", null);
            } else {
                SobotLogUtils.e("开启/关闭免提 changedPlayCategory接口 失败:未获取到声音配置");
            }
            e.printStackTrace();
        }
    }


}
