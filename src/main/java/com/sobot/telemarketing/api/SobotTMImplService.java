/*
 * Exposes the telemarketing operations as asynchronous HTTP calls. Each public method builds a URL
 * on the call-API or open-API host and a parameter map, sends them through the shared HTTP helper
 * singleton, and reports through the caller's result callback. Each response first goes through
 * checkTokenTimeOut, which turns an expired-session reply into a failure plus a local broadcast;
 * only otherwise is the body parsed with Gson into a code/message wrapper. Some endpoints succeed
 * on code "200" and others on retCode "000000". Transport errors pass through checkErrorMessage,
 * which can send the same broadcast, before reaching onFailure.
 */
package com.sobot.telemarketing.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sobot.callbase.api.SobotCallBaseCode;
import com.sobot.callbase.api.SobotCallBaseCodeFourth;
import com.sobot.callbase.api.SobotCallBaseCodeThird;
import com.sobot.callbase.api.SobotCallBaseListCode;
import com.sobot.callbase.api.SobotCallBaseListCodeSecond;
import com.sobot.callbase.api.SobotCallBaseUrl;
import com.sobot.callbase.api.SobotStringResultCallBack;
import com.sobot.callbase.model.CallNumberCity;
import com.sobot.callbase.model.CallTaskContactModel;
import com.sobot.callbase.model.CallTaskDetailsModel;
import com.sobot.callbase.model.CanSubmitSummaryModel;
import com.sobot.callbase.model.EnterPriseModel;
import com.sobot.callbase.model.QueueAgentCheckin;
import com.sobot.callbase.model.SobotBusyStatusEntity;
import com.sobot.callbase.model.SobotCallListSecondEntity;
import com.sobot.callbase.model.SobotCountryRegion;
import com.sobot.callbase.model.SobotExtEntity;
import com.sobot.callbase.model.SobotExtensionEntity;
import com.sobot.callbase.model.SobotLoginBindEntity;
import com.sobot.callbase.model.SobotLoginStatusEntity;
import com.sobot.callbase.model.SobotOutboundRoutesEntity;
import com.sobot.callbase.model.SobotSummaryEntity;
import com.sobot.callbase.model.callinfo.CallDetailEntity;
import com.sobot.callbase.model.callinfo.CallMainCDRInfo;
import com.sobot.callbase.model.placename.AreaModel;
import com.sobot.callbase.model.placename.CityModel;
import com.sobot.callbase.model.placename.CountryModel;
import com.sobot.callbase.model.placename.ProvinceModel;
import com.sobot.callbase.utils.CommonUtils;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.model.SobotCusFieldEntity;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.gson.reflect.TypeToken;
import com.sobot.network.apiUtils.SobotHttpGlobalContext;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.network.http.log.SobotNetLogUtils;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.model.SobotTMAgentEntity;
import com.sobot.telemarketing.model.SobotTMCustomerModel;
import com.sobot.telemarketing.model.SobotTMMainEntity;
import com.sobot.telemarketing.model.SobotTMPageEntity;
import com.sobot.telemarketing.model.SobotTMRecordEntity;
import com.sobot.telemarketing.model.SobotTMRemarkEntity;
import com.sobot.telemarketing.model.SobotTMTaskEntity;
import com.sobot.utils.SobotStringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only instance state is the Context, so no data is carried from one request to the next. Each
 * call creates an anonymous StringCallBack that captures that request's url and map, so the
 * timeout and error checks can report which endpoint was involved.
 */
public class SobotTMImplService implements SobotTMService {
    /**
     * Passed as the request context by the methods that take only a cancel tag, and used to look
     * up the localized network-error string in failure paths. It must be non-null before any such
     * method or onFailCallBack runs, or the resource lookup throws.
     */
    private Context mContext;

    /**
     * Private so that no instance can exist without a Context; with a null mContext every failure
     * path that reads the network-error resource would throw NullPointerException.
     */
    private SobotTMImplService() {
    }

    /**
     * Stores the reference as given for the lifetime of this object. The caller owns the Context,
     * and whatever is passed here, an Activity for example, stays reachable as long as this
     * service is.
     */
    public SobotTMImplService(Context context) {
        mContext = context;
    }

    /**
     * Normalises a failure before reporting it: a null exception becomes a fresh Exception and a
     * null or empty message becomes the localized network-error string, so the callback receives
     * neither as null. Nothing happens at all when block is null.
     */
    private void onFailCallBack(Exception e, String msg, SobotStringResultCallBack block) {
        if (block != null) {
            Exception ex = e == null ? new Exception() : e;
            block.onFailure(ex, TextUtils.isEmpty(msg) ? mContext.getResources().getString(R.string.sobot_call_net_error_string) : msg);
        }
    }

    /**
     * 获取在线状态
     *
     * @param cancelTag     请求的tag，可以用来取消请求
     * @param resultCallBack 回调，返回最终结果
     */
    @Override
    public void getLoginStatus(final Object cancelTag, final SobotResultCallBack<List<SobotLoginStatusEntity>> resultCallBack) {
        // GET with no parameters; the whole URL is the call-API host followed by a fixed path.
        String url = SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-config/work-benchs/login-status";
        SobotTmHttpUtils.getInstance().doGet(cancelTag, mContext, url, null, new SobotTmHttpUtils.StringCallBack() {

            @Override
            public void onResponse(String response) {
                // When checkTokenTimeOut returns true it has already called onFailure, so the body
                // is parsed only on false; without this guard an expired session would reach the
                // callback twice.
                if (!checkTokenTimeOut(cancelTag, url, null, response, resultCallBack)) {
                    // The anonymous TypeToken subclass keeps the generic argument at runtime so
                    // Gson can build a typed list of status entries; a plain class literal would
                    // lose the element type.
                    SobotCallBaseListCode<SobotLoginStatusEntity> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseListCode<SobotLoginStatusEntity>>() {
                    }.getType());
                    // Success needs code exactly "200". Anything else, including a body Gson could
                    // not map at all (data null), reports the server message when present or else
                    // the localized network-error string.
                    if (data != null && !TextUtils.isEmpty(data.getCode()) && "200".equals(data.getCode())) {
                        resultCallBack.onSuccess(data.getData());
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getMessage()) ? data.getMessage() : mContext.getResources().getString(R.string.sobot_call_net_error_string));
                    }

                }

            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                // checkErrorMessage returns false on every path, so after any timeout broadcast
                // the error is logged and forwarded with the helper's own message strMsg, not the
                // exception's text.
                if (!checkErrorMessage(url, null, e.getMessage())) {
                    SobotNetLogUtils.i("callservice/tm/tm-config/work-benchs/login-status  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            // Progress reports are ignored; these calls only deliver a final response or an error.
            @Override
            public void inProgress(int progress) {

            }
        });
    }

    /**
     * 用户信息
     *
     * @param cancelTag     请求的tag，可以用来取消请求
     * @param ext           分机号
     * @param agentType     类型
     * @param resultCallBack 回调，返回最终结果
     */
    @Override
    public void phoneTypes(final Object cancelTag, String ext, String agentType, final SobotResultCallBack<SobotTMAgentEntity> resultCallBack) {
        // POSTs a JSON body describing one agent and returns a single agent entity.
        String url = SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-config/agents/phoneTypes";
        Map<String, Object> map = new HashMap<>();
        // The ext argument travels under the key agentID, with agentType alongside it.
        map.put("agentID", ext);
        map.put("agentType", agentType);

        SobotTmHttpUtils.getInstance().doPostByJson(cancelTag, mContext, url, map, new SobotTmHttpUtils.StringCallBack() {

            @Override
            public void onResponse(String response1) {
                // A local copy so the body can be rewritten before parsing while the parameter
                // stays as received.
                String response = response1;
                if (!TextUtils.isEmpty(response)) {
                    // Renames the quoted key default to isDefault before parsing, since a Java
                    // field cannot be named default; for example {"default":true} becomes
                    // {"isDefault":true}. The replacement is plain text, so a string value that is
                    // exactly "default" in quotes is renamed too.
                    response = response.replace("\"default\"", "\"isDefault\"");
                }

                // Both the timeout check and the parser see the rewritten body, not the original.
                if (!checkTokenTimeOut(cancelTag, url, map, response, resultCallBack)) {
                    SobotCallBaseCode<SobotTMAgentEntity> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCode<SobotTMAgentEntity>>() {
                    }.getType());
                    if (data != null && !TextUtils.isEmpty(data.getCode()) && "200".equals(data.getCode())) {
                        resultCallBack.onSuccess(data.getData());
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getMessage()) ? data.getMessage() : mContext.getResources().getString(R.string.sobot_call_net_error_string));
                    }

                }
            }

            // The error path uses the same map that was sent, so the timeout broadcast and the log
            // refer to this request.
            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(url, map, e.getMessage())) {
                    SobotNetLogUtils.i("callservice/tm/tm-config/agents/phoneTypes  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int progress) {

            }
        });
    }

    /**
     * 获取分机列表
     *
     * @param cancelTag
     * @param ext
     * @param agentType
     * @param resultCallBack
     */
    @Override
    public void getExtensionList(final Object cancelTag, String ext, String agentType, final SobotResultCallBack<List<SobotExtensionEntity>> resultCallBack) {
        // Returns idle extensions from a fixed first page; the paged overload below is the way to
        // reach anything beyond it.
        String url = SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-config/exts/idle/search";
        Map<String, Object> map = new HashMap<>();
        map.put("agentID", ext);
        map.put("agentType", agentType);
        // Always page 1 with 50 entries, sent as ints rather than strings.
        map.put("currPage", 1);
        map.put("pageSize", 50);

        SobotTmHttpUtils.getInstance().doPostByJson(cancelTag, mContext, url, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(cancelTag, url, map, response, resultCallBack)) {
                    SobotCallBaseListCode<SobotExtensionEntity> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseListCode<SobotExtensionEntity>>() {
                    }.getType());
                    if (data != null && !TextUtils.isEmpty(data.getCode()) && "200".equals(data.getCode())) {
                        resultCallBack.onSuccess(data.getData());
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getMessage()) ? data.getMessage() : mContext.getResources().getString(R.string.sobot_call_net_error_string));
                    }

                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(url, map, e.getMessage())) {
                    SobotNetLogUtils.i("callservice/tm/tm-config/exts/idle/search  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int progress) {

            }
        });
    }

    /**
     * Paged variant on a separate endpoint: the caller controls currPage and pageSize, and idtypes
     * is sent as the ext filter next to the agent fields.
     */
    @Override
    public void getExtensionList(final Object cancelTag, String idtypes, String ext, String agentType, int currPage, int pageSize, final SobotResultCallBack<List<SobotExtensionEntity>> resultCallBack) {
        String url = SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-config/exts/idle/page/search";
        Map<String, Object> map = new HashMap<>();
        map.put("agentID", ext);
        map.put("agentType", agentType);
        map.put("currPage", currPage);
        map.put("pageSize", pageSize);
        map.put("ext", idtypes);
        SobotTmHttpUtils.getInstance().doPostByJson(cancelTag, mContext, url, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(cancelTag, url, map, response, resultCallBack)) {
                    SobotCallBaseListCodeSecond<SobotTMMainEntity<SobotExtensionEntity>> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseListCodeSecond<SobotTMMainEntity<SobotExtensionEntity>>>() {
                    }.getType());
                    if (data != null && !TextUtils.isEmpty(data.getCode()) && "200".equals(data.getCode())) {
                        // Here the list sits one level deeper, inside a page object, so getData()
                        // is unwrapped with getList() before reaching the callback.
                        resultCallBack.onSuccess(data.getData().getList());
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getMessage()) ? data.getMessage() : mContext.getResources().getString(R.string.sobot_call_net_error_string));
                    }

                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(url, map, e.getMessage())) {
                    // The logged path is fixed text, so it matches the endpoint regardless of
                    // host.
                    SobotNetLogUtils.i("callservice/tm/tm-config/exts/idle/page/search  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int progress) {

            }
        });
    }

    /**
     * 修改分机
     *
     * @param cancelTag
     * @param agentID
     * @param agentId
     * @param idTypes
     * @param ext
     * @param resultCallBack
     */
    @Override
    public void editExtsLangCode(final Object cancelTag, String agentID, String agentId, String idTypes, String ext, final SobotResultCallBack<SobotExtensionEntity> resultCallBack) {
        // Sent as PUT. The parameter names do not line up with the keys: agentId goes out as
        // agentType, idTypes as ext and ext as langCodeTxt; keep that mapping when changing
        // callers.
        String url = SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-config/exts/langCode";
        Map<String, Object> map = new HashMap<>();
        map.put("agentID", agentID);
        map.put("agentType", agentId);
        map.put("ext", idTypes);
        map.put("langCodeTxt", ext);
        SobotTmHttpUtils.getInstance().doPut(cancelTag, mContext, url, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(cancelTag, url, map, response, resultCallBack)) {
                    SobotCallBaseCode<SobotExtensionEntity> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCode<SobotExtensionEntity>>() {
                    }.getType());
                    // Unlike the neighbouring config calls, success here is judged by retCode
                    // "000000"; a reply carrying only code "200" is reported as a failure, with
                    // message falling back to the network-error string.
                    if (data != null && !TextUtils.isEmpty(data.getRetCode()) && "000000".equals(data.getRetCode())) {
                        resultCallBack.onSuccess(data.getData());
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getMessage()) ? data.getMessage() : mContext.getResources().getString(R.string.sobot_call_net_error_string));
                    }

                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(url, map, e.getMessage())) {
                    SobotNetLogUtils.i("callservice/tm/tm-config/exts/langCode  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int progress) {

            }
        });
    }

    /**
     * Detects an expired session in two shapes: a parsed wrapper whose retCode or code is
     * "999998", or a body Gson cannot map that contains the text invalided token. In either case
     * it fails the callback, sends a local session-timeout broadcast and returns true, meaning the
     * caller must not touch the callback again. Any exception while parsing is printed and yields
     * false, so the caller goes on to normal parsing.
     */
    private boolean checkTokenTimeOut(Object cancelTag, String url, Map<String, Object> params, String response, SobotResultCallBack callBack) {
        try {
            SobotCallBaseCode data = null;
            data = SobotGsonUtil.jsonToBean(response, SobotCallBaseCode.class);
            // Both fields are checked because endpoints differ in which one carries the status;
            // either holding "999998" is enough.
            if (data != null && ((!TextUtils.isEmpty(data.getRetCode()) && "999998".equals(data.getRetCode())) ||
                    (!TextUtils.isEmpty(data.getCode()) && "999998".equals(data.getCode())))) {
                Intent intent = new Intent();
                // LocalBroadcastManager keeps the broadcast inside the app process; receivers
                // registered for the session-timeout action react to it.
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
                intent.setAction("sobot_broadcast_session_timeout");
                Map<String, String> httpinfo = new HashMap<>();
                // The url and token are shortened by CommonUtils before being attached; the map's
                // toString() after a fixed prefix becomes the httpinfo extra.
                httpinfo.put("url", CommonUtils.getShortUrl(url));//保存url路径
                httpinfo.put("token", CommonUtils.getShortToken(SobotLoginTools.getInstance().getToken()));
                intent.putExtra("httpinfo", "电销：" + httpinfo.toString());
                // Message priority is retMsg, then msg, else an empty string; for example
                // {"retCode":"999998","msg":"m"} yields onFailure with "m".
                String msg = "";
                if (!TextUtils.isEmpty(data.getRetMsg())) {
                    msg = data.getRetMsg();
                } else if (!TextUtils.isEmpty(data.getMsg())) {
                    msg = data.getMsg();
                }
                // onFailure runs before the broadcast is sent, so the request's own failure
                // handling happens first.
                callBack.onFailure(new Exception(), msg);
                broadcastManager.sendBroadcast(intent);
                return true;
            }else if (data == null && !TextUtils.isEmpty(response) && response.contains("invalided token")){
                try {
                    Intent intent = new Intent();
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(SobotHttpGlobalContext.getAppContext());
                    intent.setAction("sobot_broadcast_session_timeout");
                    Map<String, String> httpinfo = new HashMap<>();
                    httpinfo.put("url", CommonUtils.getShortUrl(url));//保存url路径
                    httpinfo.put("token", CommonUtils.getShortToken(SobotLoginTools.getInstance().getToken()));
                    intent.putExtra("httpinfo", "电销："+httpinfo.toString());
                    callBack.onFailure(new Exception(), response);
                    broadcastManager.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fallback message source for the failure paths: parses the body into the base wrapper and
     * returns its retMsg. It returns an empty string when parsing yields no object or retMsg is
     * null, so callers never pass null from here.
     */
    public String getRetMsg(String response) {
        SobotCallBaseCode data = null;
        data = SobotGsonUtil.jsonToBean(response, SobotCallBaseCode.class);
        if (data != null && data.getRetMsg() != null) {
            return data.getRetMsg();
        }
        return "";
    }

    /**
     * Checks a transport error's message for the text invalided token and, if found, sends the
     * same session-timeout broadcast as checkTokenTimeOut using the application Context. Unlike
     * that method it never calls the result callback, and it returns false in every case, so the
     * caller's onError always goes on to log and call onFailure.
     */
    private boolean checkErrorMessage(String url, Map<String, Object> params, String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains("invalided token")){
            try {
                Intent intent = new Intent();
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(SobotHttpGlobalContext.getAppContext());
                intent.setAction("sobot_broadcast_session_timeout");
                Map<String, String> httpinfo = new HashMap<>();
                httpinfo.put("url", CommonUtils.getShortUrl(url));//保存url路径
                httpinfo.put("token", CommonUtils.getShortToken(SobotLoginTools.getInstance().getToken()));
                intent.putExtra("httpinfo", "电销："+httpinfo.toString());
                broadcastManager.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 通话记录表
     *
     * @param cancelTag
     * @param startTime
     * @param endTime
     * @param callType
     * @param callResult
     * @param customerId
     * @param customerPhone
     * @param currPage
     * @param pageSize
     * @param isRaw          true 时传 hideNumber=1，false 时传 hideNumber=0
     * @param resultCallBack
     */
    @Override
    public void getCallRecordList(final Object cancelTag, long startTime, long endTime, String callType, String callResult,
                                  String customerId, String customerPhone, int currPage, int pageSize, boolean isRaw, final SobotResultCallBack<List<SobotTMRecordEntity>> resultCallBack) {
        // POSTs a JSON filter for the agent's call records and returns the records of one page.
        String url = SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-console/party/agents/list";
        final Map<String, Object> map = new HashMap<>();
        // Times, page number, page size and hideNumber are sent as strings, while
        // participateInType goes as the int 1.
        map.put("startTime", "" + startTime);
        map.put("endTime", "" + endTime);
        map.put("hideNumber", isRaw ? "1" : "0");
        map.put("pageNum", "" + currPage);
        map.put("pageSize", "" + pageSize);
        map.put("participateInType", 1);
        // Each filter is added only when non-empty, so the server sees no key rather than an empty
        // value; customerPhone travels under the key customerNumber.
        if (!TextUtils.isEmpty(callType)) {
            map.put("callType", callType);
        }
        if (!TextUtils.isEmpty(callResult)) {
            map.put("callResult", callResult);
        }
        if (!TextUtils.isEmpty(customerPhone)) {
            map.put("customerNumber", customerPhone);
        }

        if (!TextUtils.isEmpty(customerId)) {
            map.put("customerId", customerId);
        }

        SobotTmHttpUtils.getInstance().doPostByJson(cancelTag, mContext, url, map, new SobotTmHttpUtils.StringCallBack() {


            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(url, map, e.getMessage())) {
                    SobotNetLogUtils.i("callservice/tm/tm-console/party/agents/list  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(cancelTag, url, map, response, resultCallBack)) {
                    SobotCallBaseListCodeSecond<SobotTMPageEntity<SobotTMRecordEntity>> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseListCodeSecond<SobotTMPageEntity<SobotTMRecordEntity>>>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getCode()) && data.getCode().equals("200")) {
                        // Records come from the page object's pageData. On failure the exception
                        // is null and the message is the entire raw body, so callers should not
                        // expect readable text there.
                        resultCallBack.onSuccess(data.getData().getPageData());
                    } else {
                        resultCallBack.onFailure(null, response);
                    }
                }
            }

            @Override
            public void inProgress(int progress) {

            }
        });
    }

    /**
     * 通话详情
     *
     * @param cancelTag
     * @param callId
     * @param resultCallBack
     */
    @Override
    public void getCallDetails(final Object cancelTag, String callId, final SobotResultCallBack<CallDetailEntity> resultCallBack) {
        // callId fills the {callID} placeholder and must be non-null, because String.replace
        // throws NullPointerException for a null replacement.
        String url = SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-reports/statistics/{callID}/details/_search".replace("{callID}", callId);
        Map<String, Object> map = new HashMap<>();
        // GET with an empty map; the map exists so the timeout and error checks have something to
        // receive.
        SobotTmHttpUtils.getInstance().doGet(cancelTag, mContext, url, map, new SobotTmHttpUtils.StringCallBack() {

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(url, map, e.getMessage())) {
                    SobotNetLogUtils.i(url + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(cancelTag, url, map, response, resultCallBack)) {
                    SobotCallBaseCode<CallDetailEntity> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCode<CallDetailEntity>>() {
                    }.getType());
                    if (data != null && !TextUtils.isEmpty(data.getCode()) && data.getCode().equals("200")) {
                        resultCallBack.onSuccess(data.getData());
                    } else {
                        // Failure hands back the raw body with a null exception, the same
                        // convention as the call-record list.
                        resultCallBack.onFailure(null, response);
                    }
                }
            }

            @Override
            public void inProgress(int progress) {

            }
        });
    }


    @Override
    public void getTaskList(final Object cancelTag, Context context, String name, int currPage, int pageSize, final SobotResultCallBack<List<SobotTMTaskEntity>> resultCallBack) {
        // Uses the caller's context for the request rather than mContext, so the caller's Context
        // is what the helper receives.
        String url = SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-outbound/agents/campaigns";
        final Map<String, Object> map = new HashMap<>();
        map.put("pageSize", "" + pageSize);
        map.put("currPage", "" + currPage);
        // A non-empty name adds both the name filter and nameType "2"; an empty or null name
        // leaves the list unfiltered.
        if (!TextUtils.isEmpty(name)) {
            map.put("name", name);
            map.put("nameType", "2");
        }
        SobotTmHttpUtils.getInstance().doPostByJson(cancelTag, context, url, map, new SobotTmHttpUtils.StringCallBack() {

            @Override
            public void onResponse(String response) {

                if (!checkTokenTimeOut(cancelTag, url, map, response, resultCallBack)) {
                    SobotCallBaseListCodeSecond<SobotTMMainEntity<SobotTMTaskEntity>> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseListCodeSecond<SobotTMMainEntity<SobotTMTaskEntity>>>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getCode()) && data.getCode().equals("200")) {
                        // The task list is unwrapped from the page object with getList(), as in
                        // the paged extension search.
                        resultCallBack.onSuccess(data.getData().getList());
                    } else {
                        resultCallBack.onFailure(null, response);
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(url, map, e.getMessage())) {
                    SobotNetLogUtils.i("callservice/tm/tm-outbound/agents/campaigns  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int progress) {

            }
        });
    }


    @Override
    public void getTaskDetails(final Object cancelTag, Context context, String taskId, String type,
                               String value, String name, int currPage, int pageSize, final SobotResultCallBack<SobotCallListSecondEntity<CallTaskDetailsModel>> resultCallBack) {
        // Only the path is kept in url and the host is prefixed at each use, so the timeout and
        // error checks get the full URL while the log line shows the relative path. taskId must be
        // non-null for the replace call.
        String url = "callservice/tm/tm-outbound/console/campaigns/{campaignId}/contacts".replace("{campaignId}", taskId);


        final Map<String, Object> map = new HashMap<>();
        // name, type and value are put even when null, unlike the optional filters of the
        // call-record list.
        map.put("name", name);
        map.put("type", type);
        map.put("value", value);
        map.put("pageSize", "" + pageSize);
        map.put("currPage", "" + currPage);


        SobotTmHttpUtils.getInstance().doPostByJson(cancelTag, context, SobotCallBaseUrl.getCallApiHost() + url, map, new SobotTmHttpUtils.StringCallBack() {

            @Override
            public void onResponse(String response) {

                if (!checkTokenTimeOut(cancelTag, SobotCallBaseUrl.getCallApiHost() + url, map, response, resultCallBack)) {
                    SobotCallBaseListCodeSecond<SobotCallListSecondEntity<CallTaskDetailsModel>> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseListCodeSecond<SobotCallListSecondEntity<CallTaskDetailsModel>>>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getCode()) && data.getCode().equals("200")) {
                        // The whole page entity is returned, not just its list, so the caller also
                        // receives the paging fields.
                        resultCallBack.onSuccess(data.getData());
                    } else {
                        resultCallBack.onFailure(null, response);
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(SobotCallBaseUrl.getCallApiHost() + url, map, e.getMessage())) {
                    SobotNetLogUtils.i(url + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int progress) {

            }
        });
    }

    @Override
    public void taskCall(final Object cancelTag, Context context, String outCaseId, String campaignId, final SobotResultCallBack<String> resultCallBack) {
        // POSTs the record and campaign ids and returns a message string instead of an entity.
        String url = SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-outbound/campaigns/_makecall";
        final Map<String, Object> map = new HashMap<>();
        // outCaseId is sent under the key recordId.
        map.put("recordId", outCaseId);
        map.put("campaignId", campaignId);

        SobotTmHttpUtils.getInstance().doPostByJson(cancelTag, context, url, map, new SobotTmHttpUtils.StringCallBack() {

            @Override
            public void onResponse(String response) {

                if (!checkTokenTimeOut(cancelTag, url, map, response, resultCallBack)) {
                    // The raw TypeToken decodes only the wrapper's own fields; data stays untyped
                    // because only retCode and reason are read below.
                    SobotCallBaseCode<String> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCode>() {
                    }.getType());

                    String msg = "";
                    // A retCode of "000000" is not enough by itself: the reason field may carry a
                    // JSON string with errorCode and errorMessage that decides the outcome.
                    if (data != null && !TextUtils.isEmpty(data.getRetCode()) && data.getRetCode().equals("000000")) {
                        int errorCode = 0;
                        if (!SobotStringUtils.isEmpty(data.getReason())) {
                            try {
                                // reason is itself JSON text. If it does not parse, the exception
                                // is printed, errorCode stays 0 and msg stays empty, so the call
                                // reports success with an empty string.
                                JSONObject jsonObject = new JSONObject(data.getReason());
                                if (jsonObject.has("errorMessage")) {
                                    msg = jsonObject.optString("errorMessage");
                                }
                                if (jsonObject.has("errorCode")) {
                                    errorCode = jsonObject.optInt("errorCode", 0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // errorCode 6019 turns an otherwise successful reply into a failure.
                        // Example: reason {"errorCode":6019,"errorMessage":"m"} gives
                        // onFailure(null, "m"), while the same reason with errorCode 0 gives
                        // onSuccess("m").
                        if (errorCode == 6019) {
                            resultCallBack.onFailure(null, msg);
                        } else {
                            resultCallBack.onSuccess(msg);
                        }
                    } else {
                        // On a non-success retCode only errorMessage is read from reason; the
                        // failure message stays empty when reason is absent or does not parse.
                        if (data != null && !SobotStringUtils.isEmpty(data.getReason())) {
                            try {
                                JSONObject jsonObject = new JSONObject(data.getReason());
                                if (jsonObject.has("errorMessage")) {
                                    msg = jsonObject.optString("errorMessage");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        resultCallBack.onFailure(null, msg);
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(url, map, e.getMessage())) {
                    SobotNetLogUtils.i("callservice/tm/tm-outbound/campaigns/_makecall  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }

            }

            @Override
            public void inProgress(int progress) {

            }
        });
    }

    @Override
    public void queryOutBoudRoutesRules(Context context, String agent, final SobotResultCallBack<SobotOutboundRoutesEntity> resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        // agentType is fixed at "1" and formatted into the query string together with the agent
        // id, so both travel in the URL rather than in the empty map.
        String uri = SobotCallBaseUrl.getCallApiHost() + String.format("callservice/tm/tm-config/agents/%s/outbound-routes/rules?agentType=%s", agent, "1");
        // The context doubles as the cancel tag here and in the following methods that take no
        // separate tag.
        SobotTmHttpUtils.getInstance().doGetByJson(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, uri, map, response, resultCallBack)) {
                    SobotCallBaseCode<SobotOutboundRoutesEntity> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCode<SobotOutboundRoutesEntity>>() {
                    }.getType());
                    // Failure when nothing parses or code is not "200". The message is the
                    // server's message field, else retMsg via getRetMsg, else an empty string.
                    if (data == null || TextUtils.isEmpty(data.getCode()) || !"200".equals(data.getCode())) {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getMessage()) ? data.getMessage() : getRetMsg(response));
                    } else {
                        resultCallBack.onSuccess(data.getData());
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-config/agents/%s/outbound-routes/rules?agentType=%s", map, e.getMessage())) {
                    SobotNetLogUtils.i("callservice/tm/tm-config/agents/%s/outbound-routes/rules?agentType=%s  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });

    }

    @Override
    public void switchOutBoudRoutesRules(Context context, String agent, String switchId, String switchCode, String switchNumber, final SobotResultCallBack<SobotOutboundRoutesEntity> resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        // The agent id and agentType "1" identify the agent, and switchId is always sent as
        // explicitRule.
        map.put("agent", agent);
        map.put("agentType", "1");
        map.put("explicitRule", switchId);
        // explicitNumber and explicitCode are added only when non-empty, so the server receives
        // just the fields that were chosen.
        if (!TextUtils.isEmpty(switchNumber)) {
            map.put("explicitNumber", switchNumber);
        }
        if (!TextUtils.isEmpty(switchCode)) {
            map.put("explicitCode", switchCode);
        }
        String uri = SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-config/api/agents/outbound-routes/rules";
        // Sent as PUT to a path under api/, not the GET path used by queryOutBoudRoutesRules.
        SobotTmHttpUtils.getInstance().doPut(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {

            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, uri, map, response, resultCallBack)) {
                    SobotCallBaseCode<SobotOutboundRoutesEntity> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCode<SobotOutboundRoutesEntity>>() {
                    }.getType());
                    if (data == null || TextUtils.isEmpty(data.getCode()) || !"200".equals(data.getCode())) {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getMessage()) ? data.getMessage() : getRetMsg(response));
                    } else {
                        resultCallBack.onSuccess(data.getData());
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(uri, map, e.getMessage())) {
                    SobotNetLogUtils.i("callservice/tm/tm-config/api/agents/outbound-routes/rules  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void queryBusyStatuses(Context context, String agent, final SobotResultCallBack<List<SobotBusyStatusEntity>> resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        // The busy-status, extension, login-binding and queue queries share this body shape: the
        // agent id plus agentType "1", posted as JSON.
        map.put("agent", agent);
        map.put("agentType", "1");
        String uri = SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-config/api/agent/busy-statuses";
        SobotTmHttpUtils.getInstance().doPostByJson(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, uri, map, response, resultCallBack)) {
                    // data is the list itself here, so no page object is unwrapped; failure passes
                    // a null exception and the raw body.
                    SobotCallBaseListCodeSecond<List<SobotBusyStatusEntity>> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseListCodeSecond<List<SobotBusyStatusEntity>>>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getCode()) && data.getCode().equals("200")) {
                        resultCallBack.onSuccess(data.getData());
                    } else {
                        resultCallBack.onFailure(null, response);
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(uri, map, e.getMessage())) {
                    SobotNetLogUtils.i("callservice/tm/tm-config/api/agent/busy-statuses  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void queryAvailableExts(Context context, String agent, final SobotResultCallBack<List<SobotExtEntity>> resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        map.put("agent", agent);
        map.put("agentType", "1");
        // Same request shape as the busy-status query, on the available-extension endpoint.
        String uri = SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-config/api/agent/available-exts";
        SobotTmHttpUtils.getInstance().doPostByJson(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, uri, map, response, resultCallBack)) {
                    SobotCallBaseListCodeSecond<List<SobotExtEntity>> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseListCodeSecond<List<SobotExtEntity>>>() {
                    }.getType());

                    // Success requires code "200"; anything else returns the raw body as the
                    // message.
                    if (data != null && !TextUtils.isEmpty(data.getCode()) && data.getCode().equals("200")) {
                        resultCallBack.onSuccess(data.getData());
                    } else {
                        resultCallBack.onFailure(null, response);
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(uri, map, e.getMessage())) {
                    SobotNetLogUtils.i("callservice/tm/tm-config/api/agent/available-exts  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void queryLoginBindingInfo(Context context, String agent, final SobotResultCallBack<SobotLoginBindEntity> resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        map.put("agent", agent);
        map.put("agentType", "1");
        // Returns a single binding entity rather than a list.
        String uri = SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-config/api/agent/login-binding-info";
        SobotTmHttpUtils.getInstance().doPostByJson(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, uri, map, response, resultCallBack)) {
                    SobotCallBaseCode<SobotLoginBindEntity> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCode<SobotLoginBindEntity>>() {
                    }.getType());
                    // Because this is a single-object result, failures use the message fallback
                    // chain, ending in getRetMsg, instead of the raw body.
                    if (data == null || TextUtils.isEmpty(data.getCode()) || !"200".equals(data.getCode())) {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getMessage()) ? data.getMessage() : getRetMsg(response));
                    } else {
                        resultCallBack.onSuccess(data.getData());
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(uri, map, e.getMessage())) {
                    SobotNetLogUtils.i("callservice/tm/tm-config/api/agent/login-binding-info  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void queryAvailableQueues(Context context, String agent, final SobotResultCallBack<List<QueueAgentCheckin>> resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        map.put("agent", agent);
        map.put("agentType", "1");
        // Same request shape again, returning the queues the agent may log in to.
        String uri = SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-config/api/agent/available-login-queues";
        SobotTmHttpUtils.getInstance().doPostByJson(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, uri, map, response, resultCallBack)) {

                    SobotCallBaseListCodeSecond<List<QueueAgentCheckin>> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseListCodeSecond<List<QueueAgentCheckin>>>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getCode()) && data.getCode().equals("200")) {
                        resultCallBack.onSuccess(data.getData());
                    } else {
                        // Raw body on failure, with a null exception, as in the other list queries
                        // on this host.
                        resultCallBack.onFailure(null, response);
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(uri, map, e.getMessage())) {
                    SobotNetLogUtils.i("callservice/tm/tm-config/api/agent/available-login-queues  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void searchCallingCodeV6(Context context, final SobotResultCallBack<String> block) {
        // GET with no parameters; data comes back as an untouched string for the caller to
        // interpret.
        String uri = SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-config/regionalGroup/callingCode/_search";
        SobotTmHttpUtils.getInstance().doGet(context, context, uri, null, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                // params is null for this and the area-list request, so the timeout and error
                // checks receive no map.
                if (!checkTokenTimeOut(context, uri, null, response, block)) {
                    SobotCallBaseCode<String> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCode<String>>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getCode()) && data.getCode().equals("200")) {
                        block.onSuccess(data.getData());
                    } else {
                        block.onFailure(null, response);
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(uri, null, e.getMessage())) {
                    SobotNetLogUtils.i("callservice/tm/tm-config/api/agent/available-login-queues  请求异常: " + e.getMessage());
                    block.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void searchAreaList(Context context, final SobotResultCallBack<List<SobotCountryRegion>> block) {
        // Declared final because the anonymous callback reads it; the other request methods rely
        // on the locals being effectively final.
        final String uri = SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-config/regionalGroup/area/search/list";
        SobotTmHttpUtils.getInstance().doGet(context, context, uri, null, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, uri, null, response, block)) {
                    SobotCallBaseListCodeSecond<List<SobotCountryRegion>> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseListCodeSecond<List<SobotCountryRegion>>>() {
                    }.getType());
                    if (data != null && !TextUtils.isEmpty(data.getCode()) && data.getCode().equals("200")) {
                        // Returns the list of country or region entries exactly as parsed.
                        block.onSuccess(data.getData());
                    } else {
                        block.onFailure(null, response);
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(uri, null, e.getMessage())) {
                    SobotNetLogUtils.i("callservice/tm/tm-config/api/agent/available-login-queues  请求异常: " + e.getMessage());
                    block.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }


    @Override
    public void getCusFieldInfoList(Context context, int tabId, final SobotResultCallBack<List<SobotCusFieldEntity>> resultCallBack) {
        // Goes to the open-API host, whose replies use retCode, retMsg and an items list instead
        // of code and data.
        Map<String, Object> map = new HashMap<>();
        // openFlag is sent as the string "1", and tabId becomes businessType.
        map.put("openFlag", "1");
        map.put("businessType", tabId);
        String url = SobotCallBaseUrl.getOpenApiHost() + "basic-config-service/customField/queryFieldInfoList";
        SobotTmHttpUtils.getInstance().doGet(context, context, url, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, url, map, response, resultCallBack)) {
                    SobotCallBaseCodeThird<SobotCusFieldEntity> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCodeThird<SobotCusFieldEntity>>() {
                    }.getType());

                    if (data == null || TextUtils.isEmpty(data.getRetCode()) || !"000000".equals(data.getRetCode())) {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getRetMsg()) ? data.getRetMsg() : getRetMsg(response));
                    } else {
                        // The result is the items list of the third wrapper form, not a data
                        // field.
                        resultCallBack.onSuccess(data.getItems());
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(url, map, e.getMessage())) {
                    SobotNetLogUtils.i("basic-config-service/customField/queryFieldInfoList  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void searchSummary(Context context, String callId, SobotResultCallBack<SobotSummaryEntity> resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        // The #CALLID# placeholder is filled after the host is prepended. finalUri exists because
        // uri is reassigned and an anonymous class may only capture effectively final locals.
        String uri = SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-console/workbench-screen/cdr/#CALLID#/service-summary";

        uri = uri.replace("#CALLID#", callId);
        final String finalUri = uri;
        SobotTmHttpUtils.getInstance().doGet(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, finalUri, map, response, resultCallBack)) {
                    SobotCallBaseCode<SobotSummaryEntity> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCode<SobotSummaryEntity>>() {
                    }.getType());
                    // Judged by retCode "000000"; the message falls back from retMsg to getRetMsg,
                    // which reparses the same body.
                    if (data == null || TextUtils.isEmpty(data.getRetCode()) || !"000000".equals(data.getRetCode())) {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getRetMsg()) ? data.getRetMsg() : getRetMsg(response));
                    } else {
                        resultCallBack.onSuccess(data.getData());
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(finalUri, map, e.getMessage())) {
                    SobotNetLogUtils.i(finalUri + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }

            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void saveCustom(Context context, SobotTMCustomerModel customerModel, Map<String, String> fieldMap, SobotResultCallBack<SobotTMCustomerModel> resultCallBack) {
        // customerModel must be non-null. The core fields are copied even when null, and tel takes
        // the encrypted customer number from the model.
        Map<String, Object> map = new HashMap<>();
        map.put("nick", customerModel.getNick());
        map.put("uname", customerModel.getUname());
        map.put("sex", customerModel.getSex());
        map.put("email", customerModel.getEmail());
        map.put("tel", customerModel.getEncryptCustomerNumber());

        // The place fields keep the model's key spellings, including proviceId and proviceName.
        map.put("countryId", customerModel.getCountryId());
        map.put("countryName", customerModel.getCountryName());
        map.put("proviceId", customerModel.getProviceId());
        map.put("proviceName", customerModel.getProviceName());
        map.put("cityId", customerModel.getCityId());
        map.put("cityName", customerModel.getCityName());
        map.put("areaId", customerModel.getAreaId());
        map.put("areaName", customerModel.getAreaName());

        // qq and wx are left out when empty rather than sent blank.
        if (!TextUtils.isEmpty(customerModel.getQq())) {
            map.put("qq", customerModel.getQq());
        }
        if (!TextUtils.isEmpty(customerModel.getWx())) {
            map.put("wx", customerModel.getWx());
        }
        map.put("remark", customerModel.getRemark());
        // source is sent as its string form through concatenation with an empty string.
        map.put("source", customerModel.getSource() + "");
        map.put("vipLevel", customerModel.getVipLevel());
        map.put("isVip", customerModel.getIsVip());
        map.put("exFieldStr", customerModel.getExFieldStr());
        map.put("enterpriseName", customerModel.getEnterpriseName());
        map.put("enterpriseId", customerModel.getEnterpriseId());

        // fieldMap entries are merged last, so a custom field whose key matches a core field,
        // remark for example, replaces the model's value.
        if (fieldMap != null && fieldMap.size() > 0) {
            map.putAll(fieldMap);
        }
        String uri = SobotCallBaseUrl.getOpenApiHost() + "crm-user-service/user/save";
        final String finalUri = uri;
        // Uses doPost rather than the JSON-posting variant used by most call-service requests.
        SobotTmHttpUtils.getInstance().doPost(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, finalUri, map, response, resultCallBack)) {

                    SobotCallBaseCodeThird<SobotTMCustomerModel> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCodeThird<SobotTMCustomerModel>>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getRetCode()) && "000000".equals(data.getRetCode())) {
                        // The wrapper's totalCount is copied onto the returned item so the caller
                        // receives both together.
                        SobotTMCustomerModel item = data.getItem();
                        item.setTotalCount(data.totalCount);
                        resultCallBack.onSuccess(item);
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getRetMsg()) ? data.getRetMsg() : getRetMsg(response));
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(finalUri, map, e.getMessage())) {
                    SobotNetLogUtils.i(finalUri + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void updateCustom(Context context, SobotTMCustomerModel customerModel, Map<String, String> fieldMap, SobotResultCallBack<SobotTMCustomerModel> resultCallBack) {
        // Builds the same body as saveCustom, then adds id.
        Map<String, Object> map = new HashMap<>();
        map.put("nick", customerModel.getNick());
        map.put("uname", customerModel.getUname());
        map.put("sex", customerModel.getSex());
        map.put("email", customerModel.getEmail());
        map.put("tel", customerModel.getEncryptCustomerNumber());

        map.put("countryId", customerModel.getCountryId());
        map.put("countryName", customerModel.getCountryName());
        map.put("proviceId", customerModel.getProviceId());
        map.put("proviceName", customerModel.getProviceName());
        map.put("cityId", customerModel.getCityId());
        map.put("cityName", customerModel.getCityName());
        map.put("areaId", customerModel.getAreaId());
        map.put("areaName", customerModel.getAreaName());

        if (!TextUtils.isEmpty(customerModel.getQq())) {
            map.put("qq", customerModel.getQq());
        }
        if (!TextUtils.isEmpty(customerModel.getWx())) {
            map.put("wx", customerModel.getWx());
        }
        map.put("remark", customerModel.getRemark());
        map.put("source", customerModel.getSource() + "");
        map.put("vipLevel", customerModel.getVipLevel());
        map.put("isVip", customerModel.getIsVip());
        map.put("exFieldStr", customerModel.getExFieldStr());
        map.put("enterpriseName", customerModel.getEnterpriseName());
        map.put("enterpriseId", customerModel.getEnterpriseId());
        // The id is also in the path; since fieldMap is merged afterwards, a field named id would
        // replace this value in the body but not in the path.
        map.put("id", customerModel.getId());


        if (fieldMap != null && fieldMap.size() > 0) {
            map.putAll(fieldMap);
        }
        // The customer id is formatted into the path after update/.
        String uri = SobotCallBaseUrl.getOpenApiHost() + String.format("crm-user-service/user/update/%s", customerModel.getId());
        final String finalUri = uri;
        SobotTmHttpUtils.getInstance().doPost(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, finalUri, map, response, resultCallBack)) {

                    SobotCallBaseCodeThird<SobotTMCustomerModel> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCodeThird<SobotTMCustomerModel>>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getRetCode()) && "000000".equals(data.getRetCode())) {
                        SobotTMCustomerModel item = data.getItem();
                        // As in saveCustom, totalCount from the wrapper is attached to the
                        // returned item.
                        item.setTotalCount(data.totalCount);
                        resultCallBack.onSuccess(item);
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getRetMsg()) ? data.getRetMsg() : getRetMsg(response));
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(finalUri, map, e.getMessage())) {
                    SobotNetLogUtils.i(finalUri + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void searchCustomById(Context context, String id, final SobotResultCallBack<SobotTMCustomerModel> resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        // id is appended to the path as given.
        String uri = SobotCallBaseUrl.getOpenApiHost() + "crm-user-service/user/detail/" + id;
        final String finalUri = uri;
        SobotTmHttpUtils.getInstance().doGet(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, finalUri, map, response, resultCallBack)) {

                    SobotCallBaseCodeThird<SobotTMCustomerModel> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCodeThird<SobotTMCustomerModel>>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getRetCode()) && "000000".equals(data.getRetCode())) {
                        SobotTMCustomerModel item = data.getItem();
                        try {
                            // The body is parsed a second time with org.json so the whole item
                            // object, including keys the model class does not declare, is stored
                            // on the item as a map through setCusList.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jsonObjectItem = jsonObject.optJSONObject("item");
                            // When item is missing from the JSON the map step is skipped and the
                            // model is returned without it.
                            if (jsonObjectItem != null) {
                                HashMap<String, Object> cusList = SobotGsonUtil.jsonToMaps(jsonObjectItem.toString());
                                item.setCusList(cusList);
                            }
                        } catch (JSONException e) {
                            // A JSONException here is rethrown as an unchecked exception from the
                            // callback rather than passed to onFailure.
                            throw new RuntimeException(e);
                        }


                        resultCallBack.onSuccess(item);
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getRetMsg()) ? data.getRetMsg() : getRetMsg(response));
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(finalUri, map, e.getMessage())) {
                    SobotNetLogUtils.i(finalUri + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void associationCustom(Context context, String callId, String customId, SobotResultCallBack resultCallBack) {


        // callId and customId travel in the query string of the PUT.
        String path = String.format("callservice/tm/tm-console/workbench-screen/cdrinfo?callID=%s&customerID=%s", callId, customId);
        String uri = SobotCallBaseUrl.getCallApiHost() + path;
        // The body map is empty; it serves only as input for the timeout and error checks.
        Map<String, Object> map = new HashMap<>();
        final String finalUri = uri;
        SobotTmHttpUtils.getInstance().doPut(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, finalUri, map, response, resultCallBack)) {
                    SobotCallBaseCode data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCode>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getRetCode()) && "000000".equals(data.getRetCode())) {
                        // The callback is raw, so onSuccess receives whatever data object the
                        // parser produced for the untyped wrapper.
                        resultCallBack.onSuccess(data.getData());
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getRetMsg()) ? data.getRetMsg() : getRetMsg(response));
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(finalUri, map, e.getMessage())) {
                    SobotNetLogUtils.i(finalUri + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void getCountryList(Context context, final SobotResultCallBack<List<CountryModel>> resultCallBack) {
        // First step of the place-name lookups: countries here, then provinces by country id,
        // cities by province id and areas by city id, each a GET on the open-API host that returns
        // the items list.
        Map<String, Object> map = new HashMap<>();
        String uri = SobotCallBaseUrl.getOpenApiHost() + "basic-config-service/customField/getCountryList";
        final String finalUri = uri;
        SobotTmHttpUtils.getInstance().doGet(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, finalUri, map, response, resultCallBack)) {
                    SobotCallBaseCodeFourth<CountryModel> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCodeFourth<CountryModel>>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getRetCode()) && "000000".equals(data.getRetCode())) {
                        // Items of the fourth wrapper form become the country list.
                        resultCallBack.onSuccess(data.getItems());
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getRetMsg()) ? data.getRetMsg() : getRetMsg(response));
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(finalUri, map, e.getMessage())) {
                    SobotNetLogUtils.i(finalUri + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void getProvinceListByCountryId(Context context, String countryId, final SobotResultCallBack<List<ProvinceModel>> resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        // The selected country's id is sent as countryId.
        map.put("countryId", countryId);
        String uri = SobotCallBaseUrl.getOpenApiHost() + "basic-config-service/customField/getProvinceListByCountryId";
        final String finalUri = uri;
        SobotTmHttpUtils.getInstance().doGet(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, finalUri, map, response, resultCallBack)) {
                    SobotCallBaseCodeFourth<ProvinceModel> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCodeFourth<ProvinceModel>>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getRetCode()) && "000000".equals(data.getRetCode())) {
                        resultCallBack.onSuccess(data.getItems());
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getRetMsg()) ? data.getRetMsg() : getRetMsg(response));
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(finalUri, map, e.getMessage())) {
                    SobotNetLogUtils.i(finalUri + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void getCityList(Context context, String proviceId, final SobotResultCallBack<List<CityModel>> resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        // The argument is spelled proviceId but is sent under the key provinceId, while the
        // customer save body uses proviceId; keep each spelling as it is.
        map.put("provinceId", proviceId);
        String uri = SobotCallBaseUrl.getOpenApiHost() + "basic-config-service/customField/getCityList";
        final String finalUri = uri;
        SobotTmHttpUtils.getInstance().doGet(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, finalUri, map, response, resultCallBack)) {
                    SobotCallBaseCodeFourth<CityModel> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCodeFourth<CityModel>>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getRetCode()) && "000000".equals(data.getRetCode())) {
                        resultCallBack.onSuccess(data.getItems());
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getRetMsg()) ? data.getRetMsg() : getRetMsg(response));
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(finalUri, map, e.getMessage())) {
                    SobotNetLogUtils.i(finalUri + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void getAreaList(Context context, String cityId, final SobotResultCallBack<List<AreaModel>> resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        // The selected city's id is sent as cityId; the result is the lowest level of the
        // place-name chain.
        map.put("cityId", cityId);
        String uri = SobotCallBaseUrl.getOpenApiHost() + "basic-config-service/customField/getAreaList";
        final String finalUri = uri;
        SobotTmHttpUtils.getInstance().doGet(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, finalUri, map, response, resultCallBack)) {
                    SobotCallBaseCodeFourth<AreaModel> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCodeFourth<AreaModel>>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getRetCode()) && "000000".equals(data.getRetCode())) {
                        resultCallBack.onSuccess(data.getItems());
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getRetMsg()) ? data.getRetMsg() : getRetMsg(response));
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(finalUri, map, e.getMessage())) {
                    SobotNetLogUtils.i(finalUri + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void getEnterpriseList(Context context, int pageNo, int pageSize, String keyword, SobotResultCallBack<List<EnterPriseModel>> resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        // pageNo and pageSize pass through unchanged, keyword is sent as searchValue even when
        // null or empty, and searchType is fixed at 3.
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        map.put("searchValue", keyword);
        map.put("searchType", 3);
        String uri = SobotCallBaseUrl.getOpenApiHost() + "crm-user-service/appEnterprise/getAppEnterpriseList";
        final String finalUri = uri;
        SobotTmHttpUtils.getInstance().doGet(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, finalUri, map, response, resultCallBack)) {
                    SobotCallBaseCodeFourth<EnterPriseModel> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCodeFourth<EnterPriseModel>>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getRetCode()) && "000000".equals(data.getRetCode())) {
                        resultCallBack.onSuccess(data.getItems());
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getRetMsg()) ? data.getRetMsg() : getRetMsg(response));
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(finalUri, map, e.getMessage())) {
                    SobotNetLogUtils.i(finalUri + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void searchCustom(Context context, String searchType, String searchValue, SobotResultCallBack resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        // Returns at most the first page of 15 matches. isblack and searchFlag are fixed at 0,
        // while the caller chooses searchType and searchValue.
        map.put("pageNo", 1);
        map.put("pageSize", 15);
        map.put("isblack", 0);
        map.put("searchType", searchType);
        map.put("searchValue", searchValue);
        map.put("searchFlag", 0);
        String uri = SobotCallBaseUrl.getOpenApiHost() + "crm-user-service/appUser/getAppUserList";
        final String finalUri = uri;
        SobotTmHttpUtils.getInstance().doGet(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, finalUri, map, response, resultCallBack)) {
                    SobotCallBaseCodeFourth<SobotTMCustomerModel> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCodeFourth<SobotTMCustomerModel>>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getRetCode()) && "000000".equals(data.getRetCode())) {
                        // The raw callback receives the items list of customer models.
                        resultCallBack.onSuccess(data.getItems());
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getRetMsg()) ? data.getRetMsg() : getRetMsg(response));
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(finalUri, map, e.getMessage())) {
                    SobotNetLogUtils.i(finalUri + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void callbacks(Context context, String callId, String tab, String callBackId, String isCallPop, SobotResultCallBack resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        // callId goes out as fromCallID, tab as sourceType, callBackId as sourceId and isCallPop
        // as switchCurrentTabs.
        map.put("fromCallID", callId);
        map.put("sourceType", tab);
        map.put("sourceId", callBackId);
        map.put("switchCurrentTabs", isCallPop);
        String uri = SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-console/callbacks";
        final String finalUri = uri;
        SobotTmHttpUtils.getInstance().doGet(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, finalUri, map, response, resultCallBack)) {
                    // Parsed with the same items wrapper as the customer search, and that items
                    // list is what onSuccess receives.
                    SobotCallBaseCodeFourth<SobotTMCustomerModel> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCodeFourth<SobotTMCustomerModel>>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getRetCode()) && "000000".equals(data.getRetCode())) {
                        resultCallBack.onSuccess(data.getItems());
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getRetMsg()) ? data.getRetMsg() : getRetMsg(response));
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(finalUri, map, e.getMessage())) {
                    SobotNetLogUtils.i(finalUri + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void queueCanSubmitSummary(Context context, String callId, final SobotResultCallBack<CanSubmitSummaryModel> resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        // The host is concatenated into the format string before %s is filled with callId, so
        // callId lands in the callID query parameter.
        String uri = String.format(SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-console/workbench-screen/main/cdr/agent?callID=%s", callId);
        final String finalUri = uri;
        SobotTmHttpUtils.getInstance().doGet(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, finalUri, map, response, resultCallBack)) {
                    SobotCallBaseCode<CanSubmitSummaryModel> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCode<CanSubmitSummaryModel>>() {
                    }.getType());

                    // Judged by retCode "000000" although this path is on the call-API host,
                    // unlike the code-"200" endpoints there.
                    if (data != null && !TextUtils.isEmpty(data.getRetCode()) && "000000".equals(data.getRetCode())) {
                        resultCallBack.onSuccess(data.getData());
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getRetMsg()) ? data.getRetMsg() : getRetMsg(response));
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(finalUri, map, e.getMessage())) {
                    SobotNetLogUtils.i(finalUri + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }

            }

            @Override
            public void inProgress(int i) {

            }
        });

    }

    @Override
    public void queueNumberInfo(Context context, String callId, final SobotResultCallBack<CallNumberCity> resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        // callId is formatted into the path segment after call/.
        String uri = String.format(SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-console/call/%s/customer/number/info", callId);
        final String finalUri = uri;
        SobotTmHttpUtils.getInstance().doGet(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, finalUri, map, response, resultCallBack)) {
                    SobotCallBaseCode<CallNumberCity> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCode<CallNumberCity>>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getRetCode()) && "000000".equals(data.getRetCode())) {
                        resultCallBack.onSuccess(data.getData());
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getRetMsg()) ? data.getRetMsg() : getRetMsg(response));
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(finalUri, map, e.getMessage())) {
                    SobotNetLogUtils.i(finalUri + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void taskDetail(Context context, String campaignId, String contactId, SobotResultCallBack<CallTaskContactModel> resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        // Campaign and contact ids form the path; editTaskDetail uses the same URL with PATCH.
        String uri = String.format(SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-outbound/campaigns/%s/details/%s", campaignId, contactId);
        final String finalUri = uri;
        SobotTmHttpUtils.getInstance().doGet(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, finalUri, map, response, resultCallBack)) {
                    SobotCallBaseCode<CallTaskContactModel> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCode<CallTaskContactModel>>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getRetCode()) && "000000".equals(data.getRetCode())) {
                        resultCallBack.onSuccess(data.getData());
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getRetMsg()) ? data.getRetMsg() : getRetMsg(response));
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(finalUri, map, e.getMessage())) {
                    SobotNetLogUtils.i(finalUri + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });

    }

    @Override
    public void editTaskDetail(Context context, String campaignId, String contactId, String dataFields, SobotResultCallBack resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        // The map holds dataFields only so that the timeout and error checks receive it; the
        // request body is the dataFields string itself, handed straight to doPatch.
        map.put("dataFields", dataFields);
        String uri = String.format(SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-outbound/campaigns/%s/details/%s", campaignId, contactId);
        final String finalUri = uri;
        SobotTmHttpUtils.getInstance().doPatch(context, context, uri, dataFields, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, finalUri, map, response, resultCallBack)) {
                    SobotCallBaseCode data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCode>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getRetCode()) && "000000".equals(data.getRetCode())) {
                        // Success carries an empty string; the reply's data is not passed on.
                        resultCallBack.onSuccess("");
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getRetMsg()) ? data.getRetMsg() : getRetMsg(response));
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(finalUri, map, e.getMessage())) {
                    SobotNetLogUtils.i(finalUri + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void taskSummary(Context context, String campaignId, String templateId, SobotResultCallBack<CallTaskContactModel> resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        // Campaign and template ids form the path; updateTaskSummary PATCHes the same URL.
        String uri = String.format(SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-outbound/campaigns/%s/template-summary/%s", campaignId, templateId);
        final String finalUri = uri;
        SobotTmHttpUtils.getInstance().doGet(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, finalUri, map, response, resultCallBack)) {
                    SobotCallBaseCode<CallTaskContactModel> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCode<CallTaskContactModel>>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getRetCode()) && "000000".equals(data.getRetCode())) {
                        resultCallBack.onSuccess(data.getData());
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getRetMsg()) ? data.getRetMsg() : getRetMsg(response));
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(finalUri, map, e.getMessage())) {
                    SobotNetLogUtils.i(finalUri + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });

    }

    @Override
    public void updateTaskSummary(Context context, String campaignId, String templateId, String dataFields, SobotResultCallBack resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        // Mirrors editTaskDetail for the template summary: dataFields is the raw PATCH body and
        // the map exists only for the checks.
        map.put("dataFields", dataFields);
        String uri = String.format(SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-outbound/campaigns/%s/template-summary/%s", campaignId, templateId);
        final String finalUri = uri;
        SobotTmHttpUtils.getInstance().doPatch(context, context, uri, dataFields, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, finalUri, map, response, resultCallBack)) {
                    // The declared data type does not matter here because only retCode and retMsg
                    // are read, and success yields an empty string.
                    SobotCallBaseCode<CallNumberCity> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCode<CallNumberCity>>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getRetCode()) && "000000".equals(data.getRetCode())) {
                        resultCallBack.onSuccess("");
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getRetMsg()) ? data.getRetMsg() : getRetMsg(response));
                    }
                }

            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(finalUri, map, e.getMessage())) {
                    SobotNetLogUtils.i(finalUri + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });
    }

    @Override
    public void taskRecord(Context context, String campaignId, String campaignRecordId, SobotResultCallBack<List<CallMainCDRInfo>> resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        // The campaign and record ids identify the contact whose call records are wanted.
        map.put("campaignId", campaignId);
        map.put("campaignRecordId", campaignRecordId);
        // Asks for page 1 with pageSize 1000 in one request; only what the server returns for that
        // single page reaches the caller.
        map.put("pageNum", 1);
        map.put("pageSize", 1000);
        String uri = SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-reports/campaigns/maincdrs/_search";
        final String finalUri = uri;
        SobotTmHttpUtils.getInstance().doPostByJson(context, context, uri, map, new SobotTmHttpUtils.StringCallBack() {
            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(context, finalUri, map, response, resultCallBack)) {
                    // This endpoint pairs a retCode check with a page object, whose list is
                    // unwrapped with getList().
                    SobotCallBaseCode<SobotTMMainEntity<CallMainCDRInfo>> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCode<SobotTMMainEntity<CallMainCDRInfo>>>() {
                    }.getType());

                    if (data != null && !TextUtils.isEmpty(data.getRetCode()) && "000000".equals(data.getRetCode())) {
                        resultCallBack.onSuccess(data.getData().getList());
                    } else {
                        resultCallBack.onFailure(new Exception(), data != null && !TextUtils.isEmpty(data.getRetMsg()) ? data.getRetMsg() : getRetMsg(response));
                    }
                }
            }

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(finalUri, map, e.getMessage())) {
                    SobotNetLogUtils.i(finalUri + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void inProgress(int i) {

            }
        });

    }

    @Override
    public void queryRemark(final Object cancelTag, String callId, final SobotResultCallBack<SobotTMRemarkEntity> resultCallBack) {
        // callId fills the {callID} path segment and must be non-null for the same replace reason
        // as getCallDetails; the request is sent with mContext.
        String url = SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-console/workbench-screen/cdr/{callID}/remark".replace("{callID}", callId);
        Map<String, Object> map = new HashMap<>();
        SobotTmHttpUtils.getInstance().doGet(cancelTag, mContext, url, map, new SobotTmHttpUtils.StringCallBack() {

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(url, map, e.getMessage())) {
                    SobotNetLogUtils.i(url + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(cancelTag, url, map, response, resultCallBack)) {
                    SobotCallBaseCode<SobotTMRemarkEntity> data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCode<SobotTMRemarkEntity>>() {
                    }.getType());
                    if (data != null && !TextUtils.isEmpty(data.getCode()) && data.getCode().equals("200")) {
                        resultCallBack.onSuccess(data.getData());
                    } else {
                        // Failure gives a null exception and the raw body, as with the other
                        // code-"200" endpoints.
                        resultCallBack.onFailure(null, response);
                    }
                }
            }

            @Override
            public void inProgress(int progress) {

            }
        });

    }

    @Override
    public void submitRemark(final Object cancelTag, String callId, String remarkText, String remarkID, final SobotResultCallBack resultCallBack) {
        Map<String, Object> map = new HashMap<>();
        // callId is sent as callID and remarkText as remark.
        map.put("callID", callId);
        map.put("remark", remarkText);
        // remarkID goes out under the key customerId.
        map.put("customerId", remarkID);
        String url = SobotCallBaseUrl.getCallApiHost() + "callservice/tm/tm-console/workbench-screen/cdr/remark";

        SobotTmHttpUtils.getInstance().doPostByJson(cancelTag, mContext, url, map, new SobotTmHttpUtils.StringCallBack() {

            @Override
            public void onError(Exception e, String strMsg, int errorNo) {
                if (!checkErrorMessage(url, map, e.getMessage())) {
                    SobotNetLogUtils.i(url + "  请求异常: " + e.getMessage());
                    resultCallBack.onFailure(e, strMsg);
                }
            }

            @Override
            public void onResponse(String response) {
                if (!checkTokenTimeOut(cancelTag, url, map, response, resultCallBack)) {
                    SobotCallBaseCode data = SobotGsonUtil.jsonToBeans(response, new TypeToken<SobotCallBaseCode>() {
                    }.getType());
                    if (data != null && !TextUtils.isEmpty(data.getCode()) && data.getCode().equals("200")) {
                        // The wrapper is raw, so onSuccess receives data as whatever the parser
                        // produced for it, and the callback is raw as well.
                        resultCallBack.onSuccess(data.getData());
                    } else {
                        resultCallBack.onFailure(null, response);
                    }
                }
            }

            @Override
            public void inProgress(int progress) {

            }
        });

    }


}
