/*
 * Entry point of the telemarketing SDK, through static methods that share state held in
 * SobotCallBaseUrl, SobotTMApplication and SobotTMSharedPreferencesUtils. init must run first. It
 * registers lifecycle callbacks, starts the common network layer with a host string built from
 * SobotCallBaseUrl, tears down old connections, wipes stored preferences and sets the init flag.
 * The start* methods check that flag and then call the login* methods. The login* methods check
 * their arguments, store login source 0, call SobotLoginTools, and on success may fetch login
 * status and open SobotTMActivity before they report to the caller's SobotResultBlock. setHost
 * overrides URL parts, while out and disConnnet undo the session and connection state.
 */
package com.sobot.telemarketing;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.sobot.callbase.api.SobotCallBaseUrl;
import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.callback.SobotResultBlock;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.common.utils.SobotCommonApi;
import com.sobot.telemarketing.activity.SobotTMActivity;
import com.sobot.telemarketing.api.SobotTMService;
import com.sobot.telemarketing.api.SobotTMServiceFactory;
import com.sobot.telemarketing.listener.SobotTMRegistrationListener;
import com.sobot.telemarketing.model.SobotTMConfigEntity;
import com.sobot.telemarketing.sip.SobotTMSipUtils;
import com.sobot.telemarketing.utils.SobotTMActivityLifeCycle;
import com.sobot.telemarketing.utils.SobotTMApiUtils;
import com.sobot.telemarketing.utils.SobotTMApplication;
import com.sobot.telemarketing.utils.SobotTMSharedPreferencesUtils;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotSystemUtils;
import com.sobot.widget.SobotWidgetApi;
import com.sobot.widget.ui.SobotMarkConfig;

import java.util.HashMap;

/**
 * 公司连接类
 */
public class SobotTMApi {
    /**
     * 初始化接口 （必须在Application中调用本接口去初始化SDK）
     *
     * @param application
     */
    public static void init(Application application) {
        // A null Application returns before the init flag is set, so later start* calls only log
        // an error.
        if (application == null) {
            SobotLogUtils.e("init 参数 application不能为空");
            return;
        }
        application.registerActivityLifecycleCallbacks(SobotTMActivityLifeCycle.getInstance());
        // The host argument joins three values: the open API host, the call API host and the STOMP
        // socket URI, as SobotCallBaseUrl holds them now.
        SobotCommonApi.init(application, SobotCallBaseUrl.getOpenApiHost() + SobotCallBaseUrl.getCallApiHost() + SobotCallBaseUrl.getStompSocketUri());
        // Drops any STOMP connection and running SIP service first, then wipes the stored
        // preferences, so each init begins with no saved login data.
        disConnnet(application);
        SobotTMSharedPreferencesUtils.getInstance(application).clearAll();
        // startWithAcount, startWithToken and startWithAppkey read this flag; when it is missing
        // they log an error and never log in.
        SobotTMApplication.getmInstance().put("sobot_call_key_init", true);
        // Sets mark switch 16 directly through SobotWidgetApi, without the power-of-two check in
        // setSwitchMarkStatus.
        SobotWidgetApi.setSwitchMarkStatus(16,true);
    }

    /**
     * 初始化接口 （必须在Application中调用本接口去初始化SDK）
     *
     * @param appllication
     * @param configEntity 域名和socket连接配置
     */
    public static void setHost(Application appllication, SobotTMConfigEntity configEntity) {
        // Unlike init, this method does not register lifecycle callbacks, disconnect, clear
        // preferences or set the init flag.
        if (appllication == null) {
            SobotLogUtils.e("initWithHost 参数 application不能为空");
            return;
        }
        // Each field is applied only when it is non-empty, so null or empty fields keep the
        // previous value. A null configEntity changes nothing but still leads to the re-init
        // below.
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

            // The SIP proxy and the Janus socket URI are stored but are not part of the host
            // string passed to SobotCommonApi.init.
            if (!TextUtils.isEmpty(configEntity.getSipProxy())) {
                SobotCallBaseUrl.setSipProxy(configEntity.getSipProxy());
            }

            if (!TextUtils.isEmpty(configEntity.getJanusSocketUri())) {
                SobotCallBaseUrl.setJanusSocketUri(configEntity.getJanusSocketUri());
            }
        }

        // Rebuilds the host from the possibly updated parts. For example, if only callApiHost was
        // given, the string joins the old open API host, the new call API host and the old socket
        // URI.
        SobotCommonApi.init(appllication, SobotCallBaseUrl.getOpenApiHost() + SobotCallBaseUrl.getCallApiHost() + SobotCallBaseUrl.getStompSocketUri());
    }

    /**
     * 使用客服账号、密码登录
     *
     * @param context
     * @param companyAccount 客服账号
     * @param companyPwd     客服密码
     */
    public static void startWithAcount(Context context, String companyAccount, String companyPwd, SobotResultBlock resultBlocks) {
        // A null value means init never ran, and a false value gets the same log message. In both
        // cases no login is attempted and resultBlocks is never called.
        if (SobotTMApplication.getmInstance().get("sobot_call_key_init") != null) {
            if ((boolean) SobotTMApplication.getmInstance().get("sobot_call_key_init")) {
                // Passes isGoToActivity as true, so a successful login opens SobotTMActivity.
                loginUser(context, companyAccount, companyPwd, true, resultBlocks);
            } else {
                SobotLogUtils.e("请在Application中调用【SobotTMApi.initWithHost()】来初始化SDK!");
            }
        } else {
            SobotLogUtils.e("请在Application中调用【SobotTMApi.initWithHost()】来初始化SDK!");
        }

    }

    /**
     * 使用公司token、客服账号登录
     *
     * @param context
     * @param companyAccount 客服账号
     * @param companyToken   公司token
     * @param resultBlock    回调
     */
    public static void startWithToken(Context context, String companyAccount, String companyToken, SobotResultBlock resultBlock) {
        // Same init-flag check as startWithAcount; resultBlock is not called when the flag is
        // missing or false.
        if (SobotTMApplication.getmInstance().get("sobot_call_key_init") != null) {
            if ((boolean) SobotTMApplication.getmInstance().get("sobot_call_key_init")) {
                loginWithCompanyToken(context, companyAccount, companyToken, true, resultBlock);
            } else {
                SobotLogUtils.e("请在Application中调用【SobotTMApi.initWithHost()】来初始化SDK!");
            }
        } else {
            SobotLogUtils.e("请在Application中调用【SobotTMApi.initWithHost()】来初始化SDK!");
        }
    }

    /**
     * 使用公司id，appkey、apdid登录
     *
     * @param context
     * @param companyId        公司id
     * @param companyAppKey appkey
     * @param companyToken  公司token
     */
    public static void startWithAppkey(Context context, String companyId, String companyAppKey, String companyToken, SobotResultBlock resultBlocks) {
        // Same init-flag check; the activity opens after a successful appkey login.
        if (SobotTMApplication.getmInstance().get("sobot_call_key_init") != null) {
            if ((boolean) SobotTMApplication.getmInstance().get("sobot_call_key_init")) {
                loginWithAppkey(context, companyId, companyAppKey, companyToken, true, resultBlocks);
            } else {
                SobotLogUtils.e("请在Application中调用【SobotTMApi.initWithHost()】来初始化SDK!");
            }
        } else {
            SobotLogUtils.e("请在Application中调用【SobotTMApi.initWithHost()】来初始化SDK!");
        }
    }

    /**
     * 客服账号登录
     *
     * @param context
     * @param companyAccount 客服账号
     * @param companyPwd     客服密码
     */
    public static void loginUser(Context context, String companyAccount, String companyPwd, boolean isGoToActivity, SobotResultBlock resultBlock) {
        // Each check that fails reports CODE_FAILED to resultBlock, when there is one, and also
        // logs the message. The checks run in order: context, then account, then password.
        if (context == null) {
            if (resultBlock != null) {
                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "startAuthWithAcount 参数 context不能为空", null);
            }
            SobotLogUtils.e("startAuthWithAcount 参数 context不能为空");
            return;
        }
        if (TextUtils.isEmpty(companyAccount)) {
            if (resultBlock != null) {
                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "客服账户不能为空", null);
            }
            SobotLogUtils.e("客服账户不能为空");
            return;
        }
        if (TextUtils.isEmpty(companyPwd)) {
            if (resultBlock != null) {
                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "登录密码不能为空", null);
            }
            SobotLogUtils.e("登录密码不能为空");
            return;
        }
        // Records login source 0; updateLoginUserInfo records 1 under the same key.
        SobotTMSharedPreferencesUtils.getInstance(context).put("sobot_tm_key_login_from", 0);
        // The service is created before the login call so that the callback below can use it for
        // getLoginStatus.
        final SobotTMService zhiChiApi = SobotTMServiceFactory.createZhiChiApi(context);

        // The caller's resultBlock is told the outcome only through the anonymous block below,
        // never directly by this method.
        SobotLoginTools.getInstance().doLogin(context, context, false, SobotCallBaseUrl.getOpenApiHost(), SobotCallBaseUrl.getCallApiHost(), companyAccount, companyPwd, null,
                new HashMap<String, Object>(), new SobotResultBlock() {
                    @Override
                    public void resultBolok(SobotResultCode resultCode, String msg, Object obj) {
                        if (resultCode == SobotResultCode.CODE_SUCCEEDED) {
                            // A success code alone is not enough: without service info the result
                            // is reported as CODE_FAILED with "登录失败" and the original obj.
                            if (SobotLoginTools.getInstance().getServiceInfo() != null) {
                                // Here getLoginStatus runs after every successful login, even when
                                // isGoToActivity is false. The token and appkey paths call it only
                                // when they open the activity.
                                SobotTMApiUtils.getLoginStatus(zhiChiApi, this, context, null);
                                if (isGoToActivity) {
                                    Intent intent = new Intent(context, SobotTMActivity.class);
                                    context.startActivity(intent);
                                }

                                if (resultBlock != null) {
                                    // On success the caller receives an empty string as obj, not
                                    // the login result object.
                                    resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "登录成功", "");
                                }
                            } else {
                                if (resultBlock != null) {
                                    resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "登录失败", obj);
                                }
                            }
                        } else {
                            // Any non-success code is forwarded as CODE_FAILED, with the original
                            // msg and obj passed through.
                            if (resultBlock != null) {
                                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, msg, obj);
                            }

                        }

                    }
                });
    }

    /**
     * 公司token登录
     *
     * @param context
     * @param companyAccount 客服账号
     * @param companyToken   公司token
     */
    public static void loginWithCompanyToken(Context context, String companyAccount, String companyToken, final boolean isGoToActivity, final SobotResultBlock resultBlock) {
        // A null context returns without calling resultBlock, only logging, unlike loginUser.
        if (context == null) {
            SobotLogUtils.e("startAuthWithAcount 参数 context不能为空");
            return;
        }
        // Only the token is checked; companyAccount may be empty and is passed on unchanged.
        if (TextUtils.isEmpty(companyToken)) {
            if (resultBlock != null) {
                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "公司token不能为空", null);
            }
            SobotLogUtils.e("公司token不能为空");
            return;
        }
        SobotTMSharedPreferencesUtils.getInstance(context).put("sobot_tm_key_login_from", 0);
        final SobotTMService zhiChiApi = SobotTMServiceFactory.createZhiChiApi(context);
        SobotLoginTools.getInstance().loginWithCompanyToken(context, context, false, SobotCallBaseUrl.getOpenApiHost(), SobotCallBaseUrl.getCallApiHost(), companyAccount, companyToken, null,
                new SobotResultBlock() {

                    @Override
                    public void resultBolok(SobotResultCode resultCode, String msg, Object obj) {
                        if (resultCode == SobotResultCode.CODE_SUCCEEDED) {
                            if (SobotLoginTools.getInstance().getServiceInfo() != null) {
                                // getLoginStatus and the activity launch both depend on
                                // isGoToActivity, but success is reported to resultBlock either
                                // way.
                                if (isGoToActivity) {
                                    SobotTMApiUtils.getLoginStatus(zhiChiApi, this, context, null);
                                    Intent intent = new Intent(context, SobotTMActivity.class);
                                    context.startActivity(intent);
                                }
                                if (resultBlock != null) {
                                    resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "登录成功", "");
                                }
                            } else {
                                if (resultBlock != null) {
                                    resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "登录失败", obj);
                                }
                            }
                        } else {
                            if (resultBlock != null) {
                                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, msg, obj);
                            }

                        }
                    }
                });
    }

    /**
     * appkey登录
     *
     * @param context
     * @param companyId     公司id
     * @param appkey        appkey
     * @param token         公司token
     * @param resultBlock
     */
    public static void loginWithAppkey(Context context, String companyId, String appkey, String token, final boolean isGoToActivity, final SobotResultBlock resultBlock) {
        if (context == null) {
            SobotLogUtils.e("loginWithAppkey 参数 context不能为空");
            return;
        }
        // companyId is checked first, then appkey and token together; if either of the last two is
        // empty, the call fails with one shared message.
        if (TextUtils.isEmpty(companyId)) {

            if (resultBlock != null) {
                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "客服账户不能为空", null);
            }
            SobotLogUtils.e("客服账户不能为空");
            return;
        }
        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(token)) {
            if (resultBlock != null) {
                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "appKey、appId不能为空", null);
            }
            SobotLogUtils.e("appKey、appId不能为空");
            return;
        }
        SobotTMSharedPreferencesUtils.getInstance(context).put("sobot_tm_key_login_from", 0);
        final SobotTMService zhiChiApi = SobotTMServiceFactory.createZhiChiApi(context);
        SobotLoginTools.getInstance().loginWithAppkey(context, context, false, SobotCallBaseUrl.getOpenApiHost(), SobotCallBaseUrl.getCallApiHost(), companyId, appkey, token,
                null, new SobotResultBlock() {
                    @Override
                    public void resultBolok(SobotResultCode resultCode, String msg, Object obj) {
                        if (resultCode == SobotResultCode.CODE_SUCCEEDED) {
                            if (SobotLoginTools.getInstance().getServiceInfo() != null) {
                                if (isGoToActivity) {
                                    SobotTMApiUtils.getLoginStatus(zhiChiApi, this, context, null);
                                    Intent intent = new Intent(context, SobotTMActivity.class);
                                    context.startActivity(intent);
                                }

                                if (resultBlock != null) {
                                    resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "登录成功", "");
                                }
                            } else {
                                if (resultBlock != null) {
                                    resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "登录失败", obj);
                                }

                            }
                        } else {
                            if (resultBlock != null) {
                                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, msg, obj);
                            }

                        }
                    }
                });
    }

    /**
     * 注销
     */
    public static void out(Context context, String token, final SobotResultBlock resultBlock) {
        // The callback clears the stored login info whatever the result code is, then forwards the
        // code, msg and obj unchanged.
        SobotLoginTools.getInstance().logOut(context, SobotCallBaseUrl.getOpenApiHost(), token, new SobotResultBlock() {
            @Override
            public void resultBolok(SobotResultCode resultCode, String msg, Object obj) {
                SobotLoginTools.getInstance().clearLoginInfo();
                if (resultBlock != null) {
                    resultBlock.resultBolok(resultCode, msg, obj);
                }
            }
        });
        // The disconnect and the clearing of preferences run right after logOut is called, without
        // waiting for its callback.
        disConnnet(context);
        SobotTMSharedPreferencesUtils.getInstance(context).clearAll();

    }

    /**
     * 断开链接
     */
    public static void disConnnet(Context context) {
        // The STOMP client is fetched and disconnected even for a null context. Only after that
        // does a null context stop the method, before the SIP steps.
        if (SobotStompClient.getInstance(context) != null) {
            SobotStompClient.getInstance(context).disconnect();
        }
        if (context == null) {
            return;
        }
        // SIP teardown happens only while the service runs: it logs out the user, sets isLogin on
        // the registration listener and stops the service.
        if (SobotTMSipUtils.isServiceRun()) {
            SobotTMSipUtils.logoutUser();
            SobotTMRegistrationListener.getInstance().isLogin = true;
            SobotTMSipUtils.stopService(context);
        }
    }

    /**
     * 清除数据
     *
     * @param context
     */
    public static void clearJanusDate(Context context) {
        // Clears the four stored SIP values by writing empty strings rather than removing the
        // keys.
        SobotTMSharedPreferencesUtils.getInstance(context).put("sip_number", "");
        SobotTMSharedPreferencesUtils.getInstance(context).put("sip_pwd", "");
        SobotTMSharedPreferencesUtils.getInstance(context).put("sip_service_ip", "");
        SobotTMSharedPreferencesUtils.getInstance(context).put("sip_rerver_scheme", "");
    }

    /**
     * 是否开启日志
     *
     * @param isShow
     */
    public static void setShowLogDebug(boolean isShow) {
        // Adds SIP logging to the common switch, so one flag controls the general, network and SIP
        // logs.
        SobotCommonApi.setShowLogDebug(isShow);
        SobotTMSipUtils.isOpenLog(isShow);
    }

    /**
     * 检测是否有录音权限
     *
     * @param activity
     * @return
     */
    public static boolean checkAudioPermission(Activity activity) {
        // A runtime check is needed only when both the device and the app's target SDK are at
        // least M; otherwise the method returns true at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && SobotSystemUtils.getTargetSdkVersion(activity) >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Requests with code 1000 and returns false at once. The user's answer is
                // delivered later to the activity's onRequestPermissionsResult, not to this
                // method.
                activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1000);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }

    }

    /**
     * 获取标记开关状态
     *
     * @param markConfig
     * @return
     */
    public static boolean getSwitchMarkStatus(int markConfig) {
        // (n-1)&n clears the lowest set bit, so the result is zero only when at most one bit is
        // set. Example: 16 gives 15&16=0 and passes, while 24 gives 23&24=16 and throws. 0 also
        // passes, since -1&0=0.
        if (((markConfig - 1) & markConfig) != 0) {
            throw new Resources.NotFoundException("markConfig 必须为2的指数次幂");
        }
        return SobotMarkConfig.getON_OFF(markConfig);
    }

    /**
     * 设置标记开关
     *
     * @param markConfig
     * @param onOff
     */
    public static void setSwitchMarkStatus(int markConfig, boolean onOff) {
        // Same single-bit check as getSwitchMarkStatus, run before anything is written.
        if (((markConfig - 1) & markConfig) != 0) {
            throw new Resources.NotFoundException("markConfig 必须为2的指数次幂");
        }
        SobotMarkConfig.setON_OFF(markConfig, onOff);
    }
    /**
     * 更新坐席登录信息
     *
     * @param context
     */
    public static void updateLoginUserInfo(Context context) {
        if (context == null) {
            SobotLogUtils.e("appLoginUser 参数 context不能为空");
            return;
        }
        final SobotTMService zhiChiApi = SobotTMServiceFactory.createZhiChiApi(context);
        // Passes context as both the second and the third argument, where the login paths pass
        // their callback block as the second.
        SobotTMApiUtils.getLoginStatus(zhiChiApi, context, context, null);
        // Marks login source 1, after the status request, so that stored value no longer reads 0
        // as the login methods set it.
        SobotTMSharedPreferencesUtils.getInstance(context).put("sobot_tm_key_login_from", 1);
    }

}
