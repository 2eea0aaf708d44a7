/*
 * Shared constants for this module: server result codes, activity and permission request codes,
 * float-window tags, shared-preference keys, broadcast actions, and nested groups for server
 * scheme, login input keys, launch source and call mode. As interface members, they are all
 * implicitly public static final.
 */
package com.sobot.telemarketing.utils;

public interface SobotTMConstant {

    /**
     * 请求返回祝成功的code
     */
    String RESULT_CALL_SUCCESS_CODE = "200";
    /**
     * Success codes are strings, so responses must be compared with equals; different endpoints
     * use different values.
     */
    String RESULT_SUCCESS_CODE = "000000";
    String RESULT_SUCCESS_CODE2 = "1";
    /**
     * Request codes written in hex: 0x115C is 4444 and 0x12A6 is 4774, which keeps them distinct
     * from the other request codes here.
     */
    int ACTIVITY_RESULT_GET_CONDITION = 0x115C;//查询条件
    int ACTIVITY_RESULT_DETAIL = 0x12A6;//去详情
    //浮窗
    String CALL_STATUS_FLOAT = "call_status";
    /**
     * SobotTMActivityLifeCycle uses this tag to find, reuse and destroy the tip float window.
     */
    String CALL_TIP_FLOAT = "call_tip_float";
    //号码呼出唯一工单
    String CALL_OPEN_WORDORDER = "call_open_wordorder";
    //来电提醒
    String CALL_FLOAT_INCOMING_NOTICE = "call_float_incoming_notice";
    /**
     * 坐席当前状态
     */
    String callLoginStatus = "sobot_call_loginStatus";

    /**
     * 坐席状态列表
     */
    String callStatusList_v6 = "sobot_call_StatusList_V6";

    /**
     * 沙盒升级
     */
    String SOBOT_ACTION_CALL_CHANGE_VERSION = "SOBOT_ACTION_CALL_CHANGE_VERSION";
    /**
     * 来自系统配置的加载标识
     */
    String SOBOT_TM_KEY_LOGIN_FROM = "sobot_tm_key_login_from";
    /**
     * 退出中心，清除资源
     */
    String SOBOT_ACTION_CALL_EXIT_LOGIN = "sobot_exit_go_to_login";

    /**
     * 广播：Webscoket推送waring或者error
     */
    String SOBOT_BROADCAST_SESSION_TIMEOUT = "sobot_broadcast_session_timeout";

    String SOBOT_KEY_INIT="sobot_call_key_init";

    //号码呼出携带参数用正则处理；
    String CALLING_CODE="callingCode";

    /**
     * 咱求浮窗权限的标识
     */
    int SOBOT_REQUEST_FLOATING_WINDOW_CODE =0x1004 ;


    /**
     * 权限申请
     */
    int SOBOT_PERMISSIONS_REQUEST_CODE=0xC3;

    /**
     * 启动方式
     */
    int STARTUP_MODE_ACTIVITY = 8888;

    /**
     * 当前服务器方案
     */
    interface ServerScheme {
        /**
         * VOS交换
         */
        String vos = "1";
        /**
         * FS交换
         */
        String FS = "2";
    }
    /**
     * 呼入呼出需要传入的参数
     */
    interface AgentLoginInput {
        /**
         * The values carry an "AgentLoginInput." prefix, which keeps them from clashing with other
         * keys in a shared key space.
         */
        String bindMobile="AgentLoginInput.bindMobile";
        String bindExt="AgentLoginInput.bindExt";
        String phoneType="AgentLoginInput.phoneType";

    }
    /**
     * App 来源区分
     */
    String SP_KEY_SDK_MODEL_TYPE = "sp_key_sdk_model_type";
    /**
     * This and the next value are stored under SP_KEY_SDK_MODEL_TYPE.
     */
    int SDK_MODEL_MODULE = 0; //独立模块来源（中心启动）
    int SDK_MODEL_CUSTOMER = 1; //客户APP 集成 来源（API启动）

    /**
     * 接听方式 呼叫方式
     */
    String SP_KEY_CALL_MODEL_TYPE = "sp_key_call_model_type";
    /**
     * 呼叫方式：网络通话
     */
    int CALL_MODEL_NETWORK = 1;
    /**
     * 呼叫方式：sip话机
     */
    int CALL_MODEL_SIP = 2;
    /**
     * 呼叫方式：手机
     */
    int CALL_MODEL_PHONE=3;
}
