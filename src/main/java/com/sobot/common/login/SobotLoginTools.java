/*
 * Keeps the logged-in agent's session for the app in one lazily created singleton, which caches
 * the service configuration, the manually set host, the workbench language and the permission
 * list. Each value is read from its database manager on first use and written back through the
 * setters. The three login entry points (password, app key plus secret, company token) follow the
 * same steps: check the host, skip the network when isLogin already holds for the same account,
 * get a token, then call getuserEntityInfo for profile and permissions. The result is then stored
 * either directly or after getAdminStatus adds online-status fields. Results reach callers only
 * through SobotResultBlock callbacks fired from the HTTP layer, and logOut and the clearLogin
 * methods undo the cached and stored state.
 */
package com.sobot.common.login;

import android.content.Context;
import android.text.TextUtils;

import com.sobot.common.login.callback.SobotResultBlock;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.common.login.db.FunctionManager;
import com.sobot.common.login.db.HostManager;
import com.sobot.common.login.db.ServiceInfoManager;
import com.sobot.common.login.model.HostModel;
import com.sobot.common.login.model.OnlineUserEntity;
import com.sobot.common.login.model.ServiceFunctionVoModel;
import com.sobot.common.login.model.SobotCallBaseCode;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.common.login.model.TokenModel;
import com.sobot.common.login.permission.SobotPermissionManager;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.gson.reflect.TypeToken;
import com.sobot.network.apiUtils.SobotBaseCode;
import com.sobot.network.apiUtils.SobotHttpUtils;
import com.sobot.network.http.HttpBaseUtils;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotMD5Util;
import com.sobot.utils.SobotSharedPreferencesUtil;
import com.sobot.utils.SobotStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each cached field starts null (lang starts empty) and is filled on first read from its manager;
 * setters and clear methods reset these fields so the next read loads them again.
 */
public class SobotLoginTools {

    /**
     * 客服配置
     */
    private SobotServiceInfoModel mServiceInfoModel;
    /**
     * 手动获取的域名信息
     */
    private HostModel mHostModel;
    /**
     * An empty string means not yet resolved and makes getServicLang look the language up;
     * clearLoginInfo sets it to null instead, which getServicLang handles differently (see there).
     */
    private String lang = "";
    /**
     * 获取功能列表
     */
    private List<ServiceFunctionVoModel> functionVoModelList;

    /**
     * Initialization-on-demand holder: the JVM creates the instance once, when getInstance first
     * touches this nested class, so creating it needs no explicit locking.
     */
    private static class SobotLoginToolsHolder {
        private static final SobotLoginTools instance = new SobotLoginTools();
    }

    /**
     * Private, so getInstance is the only way to reach the shared session state.
     */
    private SobotLoginTools() {

    }

    /**
     * Every caller, including the callbacks inside this class, uses this one instance, so state
     * stored by a login is seen by all of them.
     */
    public static SobotLoginTools getInstance() {
        return SobotLoginToolsHolder.instance;
    }

    /**
     * 获取当前客服的基本配置信息
     *
     * @return
     */
    public SobotServiceInfoModel getServiceInfo() {
        // Lazy load: the database copy is read only while the cache is null, so after
        // setServiceInfo(null) or clearLoginInfo it is read again on the next call.
        if (mServiceInfoModel == null) {
            mServiceInfoModel = ServiceInfoManager.getInstance().getInfo();
        }
        return mServiceInfoModel;
    }


    /**
     * 获取当前客服的多语言
     *
     * @return
     */
    public String getServicLang() {
        // Only an empty, non-null lang triggers the lookup; after clearLoginInfo lang is null, so
        // the stored config is skipped and the check below yields 'zh'.
        if(lang != null && TextUtils.isEmpty(lang)){
            SobotServiceInfoModel serviceInfoModel = getServiceInfo();
            if (serviceInfoModel != null) {
                lang = serviceInfoModel.getServiceWorkbenchLang();
            }
        }
        // Fallback when there is no config or its workbench language is null or empty. The
        // fallback is cached, so later calls keep returning 'zh' until setServiceInfo resets lang.
        if (lang == null || TextUtils.isEmpty(lang)) {
            lang = "zh";
        }
        return lang;
    }


    /**
     * 获取当前客服的权限
     *
     * @return
     */
    public List<ServiceFunctionVoModel> getServiceFunctionVoModel() {
        // Loaded once from FunctionManager. getuserEntityInfo sets this field back to null after
        // saving a new list, so the next call loads the new one.
        if (functionVoModelList == null) {
            if (FunctionManager.getInstance().getFunctionVos() != null) {
                functionVoModelList = FunctionManager.getInstance().getFunctionVos();
            }
        }
        // Never returns null: when nothing was loaded, an empty list is created and cached, so
        // callers can iterate the result without a null check.
        if (functionVoModelList == null) {
            functionVoModelList = new ArrayList<>();
        }
        return functionVoModelList;
    }

    /**
     * 设置客服数据
     *
     * @param serviceInfoModel
     */
    public void setServiceInfo(SobotServiceInfoModel serviceInfoModel) {
        //先删除数据库中之前的数据
        ServiceInfoManager.getInstance().deleteAll();
        // Reset first so that a null model leaves lang empty and getServicLang looks it up again.
        lang = "";
        // The caller's object is cached by reference, so later changes to it, such as those the
        // login flows make, show up in getServiceInfo at once.
        this.mServiceInfoModel = serviceInfoModel;
        // Permissions are tied to the service info, so the permission singleton is dropped every
        // time the info is replaced.
        SobotPermissionManager.clearInstance();
        if (serviceInfoModel != null) {
            lang = serviceInfoModel.getServiceWorkbenchLang();
            // Inserted after the deleteAll above, so the previous record is replaced rather than
            // added to.
            ServiceInfoManager.getInstance().insert(mServiceInfoModel);
        } else {
            ServiceInfoManager.getInstance().deleteAll();
        }
    }

    /**
     * 获取手动设置的域名信息
     *
     * @return
     */
    public HostModel getHostModel() {
        // Same lazy pattern as getServiceInfo: the database is read only while the cached host is
        // null.
        if (mHostModel == null) {
            mHostModel = HostManager.getInstance().getHost();
        }
        return mHostModel;
    }

    /**
     * 设置域名信息
     *
     * @param hostModel
     */
    public void setHostModel(HostModel hostModel) {
        //先删除数据库中之前的数据
        HostManager.getInstance().deleteAll();

        // Hosts containing 'api-c' get a 'text' segment unless they already contain one of the two
        // listed '/text' forms. For example 'api-c-x' becomes 'api-c-x/text/' and 'api-c-x/'
        // becomes 'api-c-x/text/'. getHost() must be non-null whenever hostModel is non-null.
        if (hostModel != null && hostModel.getHost().contains("api-c") && !hostModel.getHost().contains("api-c.sobot.com/text") && !hostModel.getHost().contains("api-c.soboten.com/text")) {
            if (!hostModel.getHost().endsWith("/")) {
                hostModel.setHost(hostModel.getHost() + "/text/");
            } else {
                hostModel.setHost(hostModel.getHost() + "text/");
            }
        }

        // The possibly rewritten model is what is cached and stored; setHost above has already
        // changed the caller's own object.
        this.mHostModel = hostModel;
        if (hostModel != null) {
            HostManager.getInstance().insert(mHostModel);
        } else {
            HostManager.getInstance().deleteAll();
        }
    }


    /**
     * logOut builds both auth headers from this value, so it reflects whatever token the cached
     * config holds, including one blanked by clearLoginToken.
     */
    public String getToken() {
        if (getServiceInfo() != null) {
            return SobotStringUtils.checkStringIsNull(getServiceInfo().getToken());
        } else {
            return "";
        }
    }

    /**
     * 检查token是否有效，登录超过12小时视为过期
     *
     * @return
     */
    public boolean checkExpiresToken() {
        if (getServiceInfo() != null) {
            // Elapsed milliseconds since the stored login time. The limit 12 * 3600 * 1000 is
            // 43,200,000 ms; a login 13 hours ago gives 46,800,000 ms, which exceeds it, so false
            // is returned.
            long mDifferentTime = System.currentTimeMillis() - getServiceInfo().getLogin_time();
            // A login_time of zero or less is never treated as expired, and a missing config also
            // falls through to true.
            if (getServiceInfo().getLogin_time() > 0 && mDifferentTime > 12 * 3600 * 1000) {
                SobotLogUtils.d("上次登录距离当前的时间:" + mDifferentTime + "ms,已经超过12小时，token已经过期");
                return false;
            }
        }
        return true;
    }

    /**
     * 判断是否登录
     *
     * @return
     */
    public boolean isLogin() {
        // Needs a cached config, a non-empty token and a login no older than 12 hours; the account
        // is not compared here.
        if (getServiceInfo() != null && !SobotStringUtils.isEmpty(getServiceInfo().getToken()) && checkExpiresToken()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否登录
     *
     * @return
     */
    public boolean isLogin(String loginAccount) {
        // Stricter form used by the login flows and logOut: the given account must also be
        // non-empty and equal the stored loginAccount, so a different account always leads to a
        // fresh login.
        if (getServiceInfo() != null && !SobotStringUtils.isEmpty(loginAccount) && loginAccount.equals(getServiceInfo().getLoginAccount()) && !SobotStringUtils.isEmpty(getServiceInfo().getToken()) && checkExpiresToken()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 清除登录之后的数据
     */
    public void clearLoginToken() {
        // Keeps the profile but blanks the token, so isLogin turns false while getServiceInfo
        // still returns data.
        SobotServiceInfoModel infoModel = getServiceInfo();
        if (infoModel != null) {
            infoModel.setToken("");
            // Goes through setServiceInfo so the blanked token replaces the stored record and lang
            // and the permission singleton are reset too.
            setServiceInfo(infoModel);
        }
    }

    /**
     * 清除登录之后的数据
     */
    public void clearLoginInfo() {
        // Keeps the host, so a later login can run without setting it again.
        clearLoginInfo(false);
    }

    /**
     * 清除登录之后的数据
     *
     * @param isClearHost 是否清除域名
     */
    public void clearLoginInfo(boolean isClearHost) {
        // Clears database and memory together. Resetting functionVoModelList makes
        // getServiceFunctionVoModel reload from FunctionManager, whose contents this method leaves
        // in place.
        ServiceInfoManager.getInstance().deleteAll();
        mServiceInfoModel = null;
        // Null rather than empty, which makes getServicLang return 'zh' without reading the
        // config.
        lang = null;
        functionVoModelList = null;
        SobotPermissionManager.clearInstance();
        // Only with isClearHost are the stored and cached host removed; getHostModel then rereads
        // the emptied table on its next call.
        if (isClearHost) {
            HostManager.getInstance().deleteAll();
            mHostModel = null;
        }
    }

    /*============================================= 用户登录 ===========================================*/

    /**
     * 用户登录
     *
     * @param cancelTag          cancel
     * @param mContext           context
     * @param isAppOrOnlineLogin isAppOrOnlineLogin
     * @param host               服务器域名信息
     * @param systemId           项目产品id
     * @param loginAcount        用户名
     * @param loginPwd           用户密码
     * @param factorVerifyCode   二次认证的验证码
     * @param paramsMap          参数：version应用程序的版本号
     * @param resultBlock        返回结果，Object类型转：SobotServiceInfoModel
     */
    public void doLogin(Object cancelTag, final Context mContext, final boolean isAppOrOnlineLogin, final String host, final String systemId, final String loginAcount, final String loginPwd, String factorVerifyCode, Map<String, ?> paramsMap, final SobotResultBlock resultBlock) {
        // An empty host fails at once and hands back the currently cached config as data.
        if (SobotStringUtils.isEmpty(host)) {
            SobotLogUtils.i("host 域名不能为空");
            if (resultBlock != null) {
                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "域名不能为空", getServiceInfo());
            }
            return;
        }
        // Skips the request when the same account already holds a valid token, reporting success
        // with the cached config.
        if (isLogin(loginAcount)) {
            SobotLogUtils.i("已经登录成功,不用重新登录");
            if (resultBlock != null) {
                resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "已经登录成功", getServiceInfo());
            }
            return;
        }
        Map<String, String> sobotHeader = new HashMap<>();
        // Each request built in this class sends from=2 in its header.
        sobotHeader.put("from", "2");
        Map sobotParams = new HashMap<>();
        // paramsMap must be non-null here because get is called on it; a missing version key just
        // puts null into the body.
        sobotParams.put("version", paramsMap.get("version"));
        sobotParams.put("loginUser", loginAcount);
        sobotParams.put("loginPwd", loginPwd);
        // The second-factor code is sent only when it is non-empty.
        if (SobotStringUtils.isNoEmpty(factorVerifyCode)) {
            sobotParams.put("factorVerifyCode", factorVerifyCode);
        }
        // Asynchronous POST with an 8000 ms timeout. doLogin returns before the login finishes,
        // and the outcome arrives only through resultBlock.
        SobotHttpUtils.doPost(cancelTag, host + "/basic-login/serviceAppLogin/4", 8000L, sobotParams, sobotHeader, new HttpBaseUtils.StringCallBack() {

            @Override
            public void onResponse(String jsonStr) {
                SobotCallBaseCode callBaseCode = SobotGsonUtil.jsonToBean(jsonStr, SobotCallBaseCode.class);
                // Proceeds only when retCode is exactly '000000' and item is non-empty; item is
                // then cast to the token string.
                if (callBaseCode != null && !SobotStringUtils.isEmpty(callBaseCode.getRetCode()) && "000000".equals(callBaseCode.getRetCode()) && !SobotStringUtils.isEmpty(callBaseCode.getItem())) {
                    // Taken when the token arrives, so checkExpiresToken's 12-hour window counts
                    // from here, not from when the profile arrives.
                    final long mLoginTime = System.currentTimeMillis();
                    final String mToken = (String) callBaseCode.getItem();
                    // Fire-and-forget: its response is ignored, so it neither delays nor fails the
                    // login.
                    requestLanguage(host, mToken, "");
                    // The token is passed explicitly because the cached config does not hold it
                    // yet. getuserEntityInfo caches and stores the profile before it calls this
                    // callback.
                    getuserEntityInfo(cancelTag, mContext, host, mToken, "", new SobotResultBlock() {
                        @Override
                        public void resultBolok(SobotResultCode resultCode, String msg, Object data) {
                            if (resultCode == SobotResultCode.CODE_SUCCEEDED) {
                                SobotServiceInfoModel mInfo = (SobotServiceInfoModel) data;
                                if (mInfo != null) {
                                    // These setters act on the object getuserEntityInfo just
                                    // cached, so memory has them at once; the following
                                    // setServiceInfo or getAdminStatus stores them.
                                    mInfo.setLogin_time(mLoginTime);
                                    mInfo.setToken(mToken);
                                    mInfo.setLoginAccount(loginAcount);
                                    // With permission 0 granted and isAppOrOnlineLogin set,
                                    // getAdminStatus adds online-status fields and does the
                                    // storing and the final callback; otherwise the model is
                                    // stored right here.
                                    if (SobotPermissionManager.checkPermission(0) && isAppOrOnlineLogin) {
                                        getAdminStatus(cancelTag, mContext, host, paramsMap, mInfo, resultBlock);
                                    } else {
                                        setServiceInfo(mInfo);
                                        // Besides the database, the model goes to shared
                                        // preferences under 'sobot_login_user_info'; every success
                                        // path in this class writes this same key.
                                        SobotSharedPreferencesUtil.getInstance(mContext).put("sobot_login_user_info", mInfo);
                                        if (resultBlock != null) {
                                            resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "登录成功", mInfo);
                                        }
                                    }
                                } else {
                                    if (resultBlock != null) {
                                        resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "登录失败", null);
                                    }
                                }
                            } else {
                                if (resultBlock != null) {
                                    // Passes the profile request's message on, or a generic
                                    // failure text when it is empty; data is an empty string here,
                                    // not null.
                                    resultBlock.resultBolok(SobotResultCode.CODE_FAILED, !SobotStringUtils.isNoEmpty(msg) ? "登录失败" : msg, "");
                                }
                            }
                        }
                    });

                } else {
                    if (resultBlock != null) {
                        // A rejected response prefers the server's retMsg and returns the retCode
                        // as data, so callers can branch on it; an unparsable response gives empty
                        // data.
                        resultBlock.resultBolok(SobotResultCode.CODE_FAILED, (callBaseCode != null && SobotStringUtils.isNoEmpty(callBaseCode.getRetMsg())) ? callBaseCode.getRetMsg() : "登录失败", callBaseCode != null ? callBaseCode.getRetCode() : "");
                    }
                }
            }

            @Override
            public void onError(Exception e, String s, int errorNo) {
                if (resultBlock != null) {
                    // Transport errors pass the HTTP layer's message and its error number as data.
                    resultBlock.resultBolok(SobotResultCode.CODE_FAILED, s, errorNo);
                }
            }

            @Override
            public void inProgress(int progress) {

            }
        });
    }


    /**
     * app根据机器人的key换取token再登录
     *
     * @param cancelTag          cancl
     * @param mContext           context
     * @param isAppOrOnlineLogin 是否是APP登录走人工登录
     * @param host               客服域名api-c
     * @param openApiHost        开发公用api域名api-app
     * @param loginAcount        用户账号
     * @param secret             密钥
     * @param appId              机器人的key
     * @param paramsMap          参数
     * @param resultBlock        登录结果返回对象
     */
    public void loginWithAppkey(Object cancelTag, final Context mContext, final boolean isAppOrOnlineLogin, final String host, String openApiHost, final String loginAcount, final String secret, final String appId,
                                Map<String, ?> paramsMap, final SobotResultBlock resultBlock) {

        // Same host check as doLogin: an empty host fails at once with the cached config as data.
        if (SobotStringUtils.isEmpty(host)) {
            SobotLogUtils.i("host 域名不能为空");
            if (resultBlock != null) {
                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "域名不能为空", getServiceInfo());
            }
            return;
        }
        // Same short-circuit as doLogin: an account that is already logged in with a valid token
        // gets success and no request.
        if (isLogin(loginAcount)) {
            SobotLogUtils.i("已经登录成功,不用重新登录");
            if (resultBlock != null) {
                resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "已经登录成功", getServiceInfo());
            }
            return;
        }
        Map<String, String> sobotParams = new HashMap<>();
        // One timestamp string feeds both create_time and the signature, so the two always match.
        String sobotTime = "" + System.currentTimeMillis();
        sobotParams.put("appid", appId);
        sobotParams.put("create_time", sobotTime);
        // The sign is the MD5 of appId, time and secret joined without separators; for example
        // appId 'a', time '12345' and secret 's' hash the string 'a12345s'. The secret itself is
        // not put into the parameters.
        sobotParams.put("sign", SobotMD5Util.encode(appId + sobotTime + secret));
        Map<String, String> sobotHeader = new HashMap<>();
        sobotHeader.put("from", "2");
        // openApiHost must be non-null. Any '/text' is removed before the path is added, so
        // 'h/text' becomes 'h/api/get_token'.
        SobotHttpUtils.doGet(cancelTag, openApiHost.replace("/text", "") + "/api/get_token", 8000L, sobotParams, sobotHeader, new HttpBaseUtils.StringCallBack() {

            @Override
            public void onResponse(String jsonStr) {
                TokenModel tokenModel = SobotGsonUtil.jsonToBean(jsonStr, TokenModel.class);
                // Continues only with ret_code '000000' and a non-empty token inside item; this
                // token is used only as the header of the next request.
                if (tokenModel != null && !SobotStringUtils.isEmpty(tokenModel.getRet_code()) && "000000".equals(tokenModel.getRet_code()) && tokenModel.getItem() != null && SobotStringUtils.isNoEmpty(tokenModel.getItem().getToken())) {
                    final String accessToken = tokenModel.getItem().getToken();
                    Map<String, String> sobotHeader = new HashMap<>();
                    // The step-one token goes in the 'token' header, and the account is sent as
                    // agent_email in a JSON body.
                    sobotHeader.put("token", accessToken);
                    sobotHeader.put("from", "2");
                    Map<String, String> sobotParams = new HashMap<>();
                    sobotParams.put("agent_email", loginAcount);
                    // Second step: exchanges the access token for the agent token. This overload
                    // takes no timeout, unlike the 8000 ms calls.
                    SobotHttpUtils.doPostByJsonString(cancelTag, openApiHost.replace("/text", "") + "/api/public/sso/5/login", sobotParams, sobotHeader, new HttpBaseUtils.StringCallBack() {
                        @Override
                        public void onResponse(String s) {
                            SobotCallBaseCode callBaseCode = SobotGsonUtil.jsonToBean(s, SobotCallBaseCode.class);
                            if (callBaseCode != null && !SobotStringUtils.isEmpty(callBaseCode.getRetCode()) && "000000".equals(callBaseCode.getRetCode()) && !SobotStringUtils.isEmpty(callBaseCode.getItem())) {
                                final long mLoginTime = System.currentTimeMillis();
                                final String mToken = (String) callBaseCode.getItem();
                                // As in doLogin, the language request runs in the background and
                                // its result is ignored.
                                requestLanguage(host, mToken , "");
                                // From here the flow matches doLogin: fetch the profile, stamp
                                // time, token and account, then store directly or through
                                // getAdminStatus.
                                getuserEntityInfo(cancelTag, mContext, host, mToken, "", new SobotResultBlock() {
                                    @Override
                                    public void resultBolok(SobotResultCode resultCode, String msg, Object data) {
                                        if (resultCode == SobotResultCode.CODE_SUCCEEDED) {
                                            SobotServiceInfoModel mInfo = (SobotServiceInfoModel) data;
                                            if (mInfo != null) {
                                                mInfo.setLogin_time(mLoginTime);
                                                mInfo.setToken(mToken);
                                                mInfo.setLoginAccount(loginAcount);
                                                if (SobotPermissionManager.checkPermission(0) && isAppOrOnlineLogin) {
                                                    getAdminStatus(cancelTag, mContext, host, paramsMap, mInfo, resultBlock);
                                                } else {
                                                    setServiceInfo(mInfo);
                                                    SobotSharedPreferencesUtil.getInstance(mContext).put("sobot_login_user_info", mInfo);
                                                    if (resultBlock != null) {
                                                        resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "登录成功", mInfo);
                                                    }
                                                }
                                            } else {
                                                if (resultBlock != null) {
                                                    resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "登录失败", null);
                                                }
                                            }
                                        } else {
                                            if (resultBlock != null) {
                                                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, !SobotStringUtils.isNoEmpty(msg) ? "登录失败" : msg, "");
                                            }
                                        }
                                    }
                                });
                            } else {
                                if (resultBlock != null) {
                                    // Unlike doLogin's rejection path, data here is an empty
                                    // string rather than the retCode.
                                    resultBlock.resultBolok(SobotResultCode.CODE_FAILED, (callBaseCode != null && SobotStringUtils.isNoEmpty(callBaseCode.getRetMsg())) ? callBaseCode.getRetMsg() : "登录失败", "");
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e, String s, int i) {
                            // Transport errors in this flow report null data, not an error number.
                            if (resultBlock != null) {
                                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, s, null);
                            }
                        }

                        @Override
                        public void inProgress(int i) {

                        }
                    });
                } else {
                    if (resultBlock != null) {
                        // A failed first step reports ret_msg when present, and the second request
                        // is never made.
                        resultBlock.resultBolok(SobotResultCode.CODE_FAILED, (tokenModel != null && SobotStringUtils.isNoEmpty(tokenModel.getRet_msg())) ? tokenModel.getRet_msg() : "登录失败", "");
                    }
                }
            }

            @Override
            public void onError(Exception e, String s, int i) {
                if (resultBlock != null) {
                    resultBlock.resultBolok(SobotResultCode.CODE_FAILED, s, null);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    /**
     * 请求多语言
     * @param host  域名信息
     * @param token 临时Id
     *              language
     */
    public void requestLanguage(String host, String token,String language) {
        // langType is fixed at 'zh'; the language argument only fills a header.
        String url = host;
        Map<String, String> paramas = new HashMap<>();
        paramas.put("create_time", "" + System.currentTimeMillis());
        paramas.put("projectCode", "Android");
        paramas.put("langType", "zh");
        paramas.put("catalogCodes", "app");
        paramas.put("from", "2");
        // Drops every '/text' and every 'api-c-' from host before adding the path, so
        // 'api-c-x/text' becomes 'x/basic-system/newMultiLang/getSimpleMultiLanguage'.
        url = url.replace("/text", "").replace("api-c-", "") + "/basic-system/newMultiLang/getSimpleMultiLanguage";
        Map<String, String> header = new HashMap<>();
        // Auth headers are added only for a non-empty token; without one the request still goes
        // out without them.
        if(!SobotStringUtils.isEmpty(token)){
            header.put("temp-id", token);
            header.put("authorization", "Bearer " + token);
        }
        if(!SobotStringUtils.isEmpty(language)){
            header.put("language", language);
        }
        header.put("from", "2");
        // host doubles as the cancel tag, so cancelling by host also cancels this request. All
        // three callback methods are empty, so the result is discarded.
        SobotHttpUtils.doGet(host, url, 8000L, paramas, header,
                new HttpBaseUtils.StringCallBack() {
                    @Override
                    public void onResponse(String jsonStr) {

                    }

                    @Override
                    public void onError(Exception e, String s, int i) {

                    }

                    @Override
                    public void inProgress(int i) {

                    }
                });
    }


    /**
     * 用户登录 web级别的token 换取app的token
     *
     * @param cancelTag          cancl
     * @param mContext           context
     * @param isAppOrOnlineLogin 是否是APP登录走人工登录
     * @param host               客服域名api-c
     * @param openApiHost        开发公用api域名api-app
     * @param loginAcount        用户账号
     * @param secret             web级别的token
     * @param paramsMap          参数
     * @param resultBlock        登录结果返回对象
     */
    public void loginWithCompanyToken(Object cancelTag, final Context mContext, final boolean isAppOrOnlineLogin, final String host, String openApiHost, final String loginAcount, final String secret,
                                      Map<String, ?> paramsMap, final SobotResultBlock resultBlock) {

        // Same host check as the other login entry points.
        if (SobotStringUtils.isEmpty(host)) {
            SobotLogUtils.i("host域名不能为空");
            if (resultBlock != null) {
                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "域名不能为空", getServiceInfo());
            }
            return;
        }
        // Same short-circuit for an account that is already logged in.
        if (isLogin(loginAcount)) {
            SobotLogUtils.i("已经登录成功,不用重新登录");
            if (resultBlock != null) {
                resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "已经登录成功", getServiceInfo());
            }
            return;
        }
        Map<String, String> sobotHeader = new HashMap<>();
        // The caller's web-level token goes straight into the 'token' header, skipping the
        // get_token step of loginWithAppkey.
        sobotHeader.put("token", secret);
        sobotHeader.put("from", "2");
        Map<String, String> sobotParams = new HashMap<>();
        sobotParams.put("agent_email", loginAcount);
        // openApiHost must be non-null; '/text' is stripped as in loginWithAppkey, and this
        // overload passes no timeout.
        SobotHttpUtils.doPostByJsonString(cancelTag, openApiHost.replace("/text", "") + "/api/public/sso/5/login", sobotParams, sobotHeader, new HttpBaseUtils.StringCallBack() {
            @Override
            public void onResponse(String s) {
                SobotCallBaseCode callBaseCode = SobotGsonUtil.jsonToBean(s, SobotCallBaseCode.class);
                if (callBaseCode != null && !SobotStringUtils.isEmpty(callBaseCode.getRetCode()) && "000000".equals(callBaseCode.getRetCode()) && !SobotStringUtils.isEmpty(callBaseCode.getItem())) {
                    final long mLoginTime = System.currentTimeMillis();
                    final String mToken = (String) callBaseCode.getItem();
                    // Unlike the other two flows, no requestLanguage call is made before the
                    // profile is fetched.
                    getuserEntityInfo(cancelTag, mContext, host, mToken, "", new SobotResultBlock() {
                        @Override
                        public void resultBolok(SobotResultCode resultCode, String msg, Object data) {
                            if (resultCode == SobotResultCode.CODE_SUCCEEDED) {
                                SobotServiceInfoModel mInfo = (SobotServiceInfoModel) data;
                                if (mInfo != null) {
                                    mInfo.setLogin_time(mLoginTime);
                                    mInfo.setToken(mToken);
                                    mInfo.setLoginAccount(loginAcount);
                                    // Same choice as in doLogin between getAdminStatus and storing
                                    // directly.
                                    if (SobotPermissionManager.checkPermission(0) && isAppOrOnlineLogin) {
                                        getAdminStatus(cancelTag, mContext, host, paramsMap, mInfo, resultBlock);
                                    } else {
                                        setServiceInfo(mInfo);
                                        SobotSharedPreferencesUtil.getInstance(mContext).put("sobot_login_user_info", mInfo);
                                        if (resultBlock != null) {
                                            resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "登录成功", mInfo);
                                        }
                                    }
                                } else {
                                    if (resultBlock != null) {
                                        resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "登录失败", null);
                                    }
                                }
                            } else {
                                if (resultBlock != null) {
                                    resultBlock.resultBolok(SobotResultCode.CODE_FAILED, !SobotStringUtils.isNoEmpty(msg) ? "登录失败" : msg, "");
                                }
                            }
                        }
                    });
                } else {
                    if (resultBlock != null) {
                        // A rejected exchange reports retMsg when present, with empty-string data.
                        resultBlock.resultBolok(SobotResultCode.CODE_FAILED, (callBaseCode != null && SobotStringUtils.isNoEmpty(callBaseCode.getRetMsg())) ? callBaseCode.getRetMsg() : "登录失败", "");
                    }
                }
            }

            @Override
            public void onError(Exception e, String s, int i) {
                if (resultBlock != null) {
                    resultBlock.resultBolok(SobotResultCode.CODE_FAILED, s, null);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }


    /**
     * 退出登录
     *
     * @param cancelTag    cancl
     * @param host         域名
     * @param loginAccount 用户账号
     * @param resultBlock  退出登录回调方法
     */

    public void logOut(Object cancelTag, String host, final String loginAccount, final SobotResultBlock resultBlock) {

        // An empty account fails without any request.
        if (SobotStringUtils.isEmpty(loginAccount)) {
            if (resultBlock != null) {
                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "账号为空，退出失败", null);
            }
            return;
        }
        // Also fails locally when the stored login is missing, expired or for another account, so
        // the server is only called for the current valid session.
        if (!isLogin(loginAccount)) {
            if (resultBlock != null) {
                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "上次登录的保存信息为空，不用再次退出登录", null);
            }
            return;
        }

        Map<String, String> sobotParams = new HashMap<>();
        sobotParams.put("loginUser", loginAccount);

        Map<String, String> sobotHeader = new HashMap<>();
        // Both headers carry the cached token, read when logOut is called.
        sobotHeader.put("temp-id", getToken());
        sobotHeader.put("authorization", "Bearer " + getToken());
        sobotHeader.put("from", "2");

        // 8000 ms POST; local state is cleared only after the server answers with '000000'.
        SobotHttpUtils.doPost(cancelTag, host + "/basic-login/serviceLogOut/4", 8000L, sobotParams, sobotHeader, new HttpBaseUtils.StringCallBack() {
            @Override
            public void onResponse(String s) {
                SobotCallBaseCode callBaseCode = SobotGsonUtil.jsonToBean(s, SobotCallBaseCode.class);
                if (callBaseCode != null && !SobotStringUtils.isEmpty(callBaseCode.getRetCode()) && "000000".equals(callBaseCode.getRetCode())) {
                    // Uses clearLoginInfo(false), so the host survives logout; a rejection or a
                    // transport error leaves all local data in place.
                    SobotLoginTools.getInstance().clearLoginInfo();
                    if (resultBlock != null) {
                        resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "退出登录成功", null);
                    }
                } else {
                    if (resultBlock != null) {
                        resultBlock.resultBolok(SobotResultCode.CODE_FAILED, (callBaseCode != null && SobotStringUtils.isNoEmpty(callBaseCode.getRetMsg())) ? callBaseCode.getRetMsg() : "退出登录失败", null);
                    }
                }
            }

            @Override
            public void onError(Exception e, String s, int i) {
                if (resultBlock != null) {
                    resultBlock.resultBolok(SobotResultCode.CODE_FAILED, s, null);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }


    /**
     * 获取当前登录人信息(包括基本权限)
     *
     * @param cancelTag cancl
     * @param resultBlock
     */
    public void getuserEntityInfo(Object cancelTag, final Context context, String host, String token,String language, final SobotResultBlock resultBlock) {
        //接口地址
        String url = host + "/basic-config-service/consoleAuth/queryAppAgentMenus";
        // Auth headers are added only for a non-empty token, and the language header only for a
        // non-empty language.
        Map<String, String> httpHeaders = new HashMap<>();
        if (!SobotStringUtils.isEmpty(token)) {
            httpHeaders.put("temp-id", token);
            httpHeaders.put("authorization", "Bearer " + token);
        }
        if(!SobotStringUtils.isEmpty(language))
            httpHeaders.put("language", language);
        httpHeaders.put("from", "2");
        // Uses the overload without a timeout and with null params, so the request carries only
        // headers.
        SobotHttpUtils.doGet(cancelTag, url, null, httpHeaders, new HttpBaseUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                // An empty body, a retCode other than '000000', a null item or any parse exception
                // each end in CODE_FAILED with null data, which the login flows report as failure.
                if (!SobotStringUtils.isEmpty(response)) {
                    try {
                        JSONObject data = new JSONObject(response);
                        final String code = data.optString("retCode");
                        final String msg = data.optString("retMsg");
                        if ("000000".equals(code)) {
                            // item holds the profile and items holds a permission tree; both feed
                            // one flat list.
                            SobotServiceInfoModel mInfo = SobotGsonUtil.jsonToBean(data.optString("item"), SobotServiceInfoModel.class);
                            List<ServiceFunctionVoModel> list = new ArrayList<>();
                            JSONArray items = data.optJSONArray("items");
                            // Tree entries come first, in depth-first order.
                            getListByObj(list, items);
                            if (mInfo != null) {
                                // functionStr entries are added next, with checkedCode set from
                                // isChecked, so a checked entry gets 1 and an unchecked one 0.
                                if (mInfo.getFunctionStr() != null && mInfo.getFunctionStr().size() > 0) {
                                    for (int i = 0; i < mInfo.getFunctionStr().size(); i++) {
                                        ServiceFunctionVoModel functionVoModel = mInfo.getFunctionStr().get(i);
                                        functionVoModel.setCheckedCode(functionVoModel.isChecked() ? 1 : 0);
                                        list.add(functionVoModel);
                                    }
                                }
                                // Global permissions are plain strings; each non-empty one becomes
                                // an entry with only its code set.
                                if (mInfo.getGlobalPermissions() != null) {
                                    for (int i = 0; i < mInfo.getGlobalPermissions().size(); i++) {
                                        if (!SobotStringUtils.isEmpty(mInfo.getGlobalPermissions().get(i))) {
                                            ServiceFunctionVoModel functionVoModel = new ServiceFunctionVoModel();
                                            functionVoModel.setCode(mInfo.getGlobalPermissions().get(i));
                                            list.add(functionVoModel);
                                        }
                                    }
                                }
                                // The list is saved before the profile, and the cached list is
                                // cleared so getServiceFunctionVoModel rereads the new one.
                                FunctionManager.getInstance().setFunctionVos(list);
                                functionVoModelList = null;
                                // Stored at once without token, login time or account; the login
                                // callbacks fill those in on this same object and store it again.
                                SobotLoginTools.getInstance().setServiceInfo(mInfo);
                                if (resultBlock != null) {
                                    resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "获取成功", mInfo);
                                }
                            } else if (resultBlock != null) {
                                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "", null);
                            }
                        } else {
                            if (resultBlock != null) {
                                // optString gives an empty string when retMsg is absent, so the
                                // message passed on is never missing.
                                resultBlock.resultBolok(SobotResultCode.CODE_FAILED, (msg == null ? "" : msg), null);
                            }
                        }
                    } catch (Exception e) {
                        if (resultBlock != null) {
                            // Malformed JSON or a failed conversion lands here and is reported as
                            // a plain failure with an empty message.
                            resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "", null);
                        }
                    }
                } else if (resultBlock != null) {
                    resultBlock.resultBolok(SobotResultCode.CODE_FAILED, "", null);
                }
            }

            @Override
            public void onError(Exception e, String msg, int code) {
                if (resultBlock != null) {
                    resultBlock.resultBolok(SobotResultCode.CODE_FAILED, msg, null);
                }
            }

            @Override
            public void inProgress(int progress) {

            }
        });
    }

    /**
     * Flattens the JSON tree depth-first, adding each node before its children, so
     * [A{children:[B]}, C] gives A, B, C. Children are visited only when hasChildren is true and
     * children is an array. An exception stops the remaining entries of the current array but
     * keeps what was already added.
     */
    private void getListByObj(List<ServiceFunctionVoModel> list, JSONArray items) {
        if (items != null) {
            try {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject jsonObject = items.getJSONObject(i);
                    ServiceFunctionVoModel functionVoModel = SobotGsonUtil.jsonToBean(jsonObject.toString(), ServiceFunctionVoModel.class);
                    // Entries that fail to convert to a model are left out, but their children are
                    // still visited.
                    if (functionVoModel != null) {
                        list.add(functionVoModel);
                    }
                    if (jsonObject.optBoolean("hasChildren", false)) {
                        if (jsonObject.optJSONArray("children") != null) {
                            JSONArray itemsChildren = jsonObject.getJSONArray("children");
                            getListByObj(list, itemsChildren);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 获取管理员在线状态
     *
     * @param cancelTag
     * @param context
     * @param params
     * @param infoModel
     * @param resultBlock
     */
    public void getAdminStatus(Object cancelTag, final Context context, String host, Map<String, ?> params, final SobotServiceInfoModel infoModel, final SobotResultBlock resultBlock) {
        // Within the login flows, every outcome reports CODE_SUCCEEDED, so a failed or rejected
        // status request never fails the login; the profile is then stored without the extra
        // fields.
        String url = host + "/chat-sdk/sdk/admin/v2/appEnter";
        if (infoModel != null) {
            Map<String, String> httpHeaders = new HashMap<>();
            httpHeaders.put("authorization", "Bearer " + SobotStringUtils.checkStringIsNull(infoModel.getToken()));
            httpHeaders.put("temp-id", SobotStringUtils.checkStringIsNull(infoModel.getToken()));
            httpHeaders.put("language", SobotStringUtils.checkStringIsNull(infoModel.getServiceWorkbenchLang()));
            httpHeaders.put("from", "2");
            // params is the caller's paramsMap, sent as request parameters with an 8000 ms
            // timeout.
            SobotHttpUtils.doGet(cancelTag, url, 8000L, params, httpHeaders, new HttpBaseUtils.StringCallBack() {
                @Override
                public void onResponse(String s) {
                    if (!SobotStringUtils.isEmpty(s)) {
                        // Parsed with a TypeToken so that the generic data field becomes an
                        // OnlineUserEntity.
                        SobotBaseCode<OnlineUserEntity> baseBaseModel = SobotGsonUtil.jsonToBeans(s, new TypeToken<SobotBaseCode<OnlineUserEntity>>() {
                        }.getType());
                        if (baseBaseModel != null) {
                            // Only code '1' with data copies the online fields; any other code
                            // stores the profile unchanged.
                            if ("1".equals(baseBaseModel.getCode()) && baseBaseModel.getData() != null) {
                                OnlineUserEntity entity = baseBaseModel.getData();
                                // info is the same object as infoModel, so these setters also
                                // change the caller's model and the cached config.
                                SobotServiceInfoModel info = infoModel;
                                info.setPu(SobotStringUtils.checkStringIsNull(entity.getPu()));
                                info.setPuid(SobotStringUtils.checkStringIsNull(entity.getPuid()));
                                info.setWslinkDefault(SobotStringUtils.checkStringIsNull(entity.getWslinkDefault()));
                                info.setImFlag(entity.getImFlag());
                                info.setKbVersion(SobotStringUtils.checkStringIsNull(entity.getKbVersion()));
                                info.setRobotVersion(SobotStringUtils.checkStringIsNull(entity.getRobotVersion()));
                                info.setOnlineVersion(SobotStringUtils.checkStringIsNull(entity.getOnlineVersion()));
                                // When status equals 2, statusCode is stored in its place; any
                                // other status is stored as it is.
                                if (entity.getStatus() == 2) {
                                    info.setStatus(entity.getStatusCode());
                                } else {
                                    info.setStatus(entity.getStatus());
                                }
                                info.setFuseWork(entity.getFuseWork());
                                info.setWslinkBak(entity.getWslinkBak());
                                info.setTopFlag(entity.getTopFlag());
                                info.setTransferAuditFlag(entity.getTransferAuditFlag());
                                info.setSortFlag(entity.getSortFlag());
                                info.setDefaultAppLoginStatus(entity.getDefaultAppLoginStatus());
                                info.setReadFlag(entity.getReadFlag()); //已读回执开关
                                // Stored and written to preferences only after all the fields
                                // above are copied.
                                setServiceInfo(info);
                                SobotSharedPreferencesUtil.getInstance(context).put("sobot_login_user_info", info);
                                if (resultBlock != null) {
                                    resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "登录成功", info);
                                }
                            } else {
                                // The response is logged, and the login still completes as a
                                // success with the profile as fetched.
                                SobotLogUtils.i("appLogin 接口返回code不等于1:" + s);
                                setServiceInfo(infoModel);
                                SobotSharedPreferencesUtil.getInstance(context).put("sobot_login_user_info", infoModel);
                                if (resultBlock != null) {
                                    resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "登录成功", infoModel);
                                }
                            }
                        } else {
                            // A body that does not parse to a model is treated the same way:
                            // logged, stored, reported as success.
                            SobotLogUtils.i("appLogin 接口请求结果为空");
                            setServiceInfo(infoModel);
                            SobotSharedPreferencesUtil.getInstance(context).put("sobot_login_user_info", infoModel);
                            if (resultBlock != null) {
                                resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "登录成功", infoModel);
                            }
                        }
                    } else {
                        // An empty body also counts as success with the unmodified profile.
                        setServiceInfo(infoModel);
                        SobotSharedPreferencesUtil.getInstance(context).put("sobot_login_user_info", infoModel);
                        if (resultBlock != null) {
                            resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "登录成功", infoModel);
                        }
                    }
                }

                @Override
                public void onError(Exception e, String s, int i) {
                    // A transport error is logged and likewise treated as a successful login with
                    // the unmodified profile.
                    SobotLogUtils.i(SobotStringUtils.checkStringIsNull(s));
                    setServiceInfo(infoModel);
                    SobotSharedPreferencesUtil.getInstance(context).put("sobot_login_user_info", infoModel);
                    if (resultBlock != null) {
                        resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "登录成功", infoModel);
                    }
                }

                @Override
                public void inProgress(int i) {

                }
            });
        } else {
            // With a null model nothing is requested or stored, yet success is reported with null
            // data.
            if (resultBlock != null) {
                resultBlock.resultBolok(SobotResultCode.CODE_SUCCEEDED, "登录成功", infoModel);
            }
        }
    }

}
