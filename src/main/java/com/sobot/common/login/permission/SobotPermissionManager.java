/*
 * Answers "may the logged-in agent use this feature?" questions from the cached service info and
 * the function list held by FunctionManager. When the info's new-permission switch is above zero,
 * checks go through isHasPermission, which turns legacy numeric or type codes into module strings
 * with getCodeByType and looks them up in the function list. Otherwise checkPermission hands the
 * int code to a role-specific SobotPermissionApi picked once from getCusRoleId and cached in a
 * static field. That cache lives until clearInstance is called, so callers must clear it whenever
 * the logged-in service info changes.
 */
package com.sobot.common.login.permission;

import android.text.TextUtils;

import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.db.FunctionManager;
import com.sobot.common.login.model.ServiceFunctionVoModel;
import com.sobot.common.login.model.SobotServiceInfoModel;

import java.util.List;

/**
 * 权限判断
 */
public class SobotPermissionManager {
    /**
     * Lazily built by getInstance and reset only by clearInstance; while it is non-null,
     * getInstance returns it even if the service info has since changed or gone.
     */
    private static SobotPermissionApi instance;
    /**
     * Role ids compared against getCusRoleId in getInstance; each value selects exactly one
     * SobotPermissionApi implementation, and this one is only used inside this class.
     */
    private static final int ALL_FUNCTION_CUSTOMER_SERVICE = 7777;
    public static final int CALL_ADMINISTRATORS = 9999;
    public static final int WORK_ORDER_ADMINISTRATORS = 8888;
    public static final int SUPER_ADMINISTRATORS = 3333;
    public static final int ALL_FUNCTION_ADMINISTRATORS = 4444;
    public static final int CALL_CUSTOMER_SERVICE = 6666;
    public static final int WORK_ORDER_CUSTOMER_SERVICE = 5555;
    public static final int ONLINE_CUSTOMER_SERVICE = 1111;
    public static final int ONLINE_ADMINISTRATORS = 2222;

    /**
     * Function codes that getCodeByType maps to the APP_CHAT_* strings, so new-switch lookups can
     * match them by module code.
     */
    public static final String BLACK_FUNCTION_CODE = "220201";//黑名单权限
    public static final String TRANSFER_FUNCTION_CODE = "220202";//转接权限
    public static final String DIY_ADMIN_CONFIG_FUNCTION_CODE = "220204";//管理员自定义配置

    /**
     * Module codes that the function list's getCode or getId values are compared with once the
     * new-permission switch is on; getCodeByType produces most of them from short numeric strings.
     */
    public static final String MODULE_CHAT = "module_chat";
    public static final String MODULE_ORDER = "module_order";
    public static final String MODULE_MONITORINGSTATISTICS = "module_monitoringstatistics";
    public static final String MODULE_MONITORING_ONLINE = "module_monitoring_online";
    public static final String MODULE_MONITORING_CALL = "module_monitoring_call";
    public static final String MODULE_STATISTICS_ONLINE = "module_statistics_online";
    public static final String MODULE_STATISTICS_CALL = "module_statistics_call";
    public static final String MODULE_STATISTICS_ORDER = "module_statistics_order";
    public static final String MODULE_STATISTICS_ROBOT = "module_statistics_robot";
    public static final String MODULE_SETTING_STATUS = "module_setting_status";
    public static final String MODULE_SETTING_PLAIN = "module_setting_plain";
    public static final String MODULE_CALL = "module_call";
    public static final String MODULE_USERS = "module_users";

    /**
     * Work-order action codes; several are the targets of the legacy USER_PERMISSION_TYPE_* values
     * in getCodeByType.
     */
    public static final String MODULE_ORDER_EDIT = "module_order_edit";
    public static final String MODULE_ORDER_DELETE = "module_order_delete";
    public static final String MODULE_ORDER_REPLYDELETE = "module_order_replydelete";
    public static final String MODULE_ORDER_CLOSE = "module_order_close";
    public static final String MODULE_ORDER_ACTIVATION = "module_order_activation";
    public static final String MODULE_ORDER_SEARCH = "module_order_search";
    public static final String MODULE_ORDER_OPERATE = "module_order_operate";
    public static final String MODULE_ORDER_STATUS = "module_order_status";

    /**
     * Targets of BLACK_FUNCTION_CODE and TRANSFER_FUNCTION_CODE in getCodeByType.
     */
    public static final String APP_CHAT_BLACK = "app_chat_black";
    public static final String APP_CHAT_TRANSFER = "app_chat_transfer";

    /**
     * 老版本权限类型
     */
    public static final String USER_PERMISSION_TYPE_DEL_WORK_ORDER = "1222";  //工单删除
    /**
     * getCodeByType maps each of these legacy types to a MODULE_ORDER_* string; for example "1223"
     * becomes MODULE_ORDER_REPLYDELETE.
     */
    public static final String USER_PERMISSION_TYPE_DEL_WORK_ORDER_REPLY = "1223";  //工单回复删除
    public static final String USER_PERMISSION_TYPE_COLSE_WORK_ORDER = "1224";  //待接入工单关闭
    public static final String USER_PERMISSION_TYPE_ACTIVATION_WORK_ORDER = "1225";  //工单激活（关闭工单变成激活工单，进入道回收站）
    public static final String USER_PERMISSION_TYPE_WORK_SEARCH = "1227";  //在档工单查询
    public static final String USER_PERMISSION_TYPE_WORK_HISTORY = "1230";  //查看在档历史操作
    public static final String USER_PERMISSION_TYPE_WORK_STATUS = "1231";  //在档工单状态（挂起，取消挂起）


    //SCC模块编码对应表
    public static final String SCC = "scc";
    /**
     * Codes in this group are not used anywhere in this class and are kept for callers that pass
     * them to the permission checks.
     */
    public static final String SCC_THJL = "scc-thjl";
    public static final String SCC_THXQ = "scc-thxq";
    public static final String SCC_THXQ_GLKH = "scc-thxq-glkh";
    public static final String SCC_THXQ_KHXX = "scc-thxq-khxx";
    public static final String SCC_THXQ_THXX = "scc-thxq-thxx";
    public static final String SCC_THXQ_XZKH = "scc-thxq-xzkh";
    public static final String SCC_THXQ_BJKH = "scc-thxq-bjkh";
    public static final String SCC_THXQ_GJJL = "scc-thxq-gjjl";
    public static final String SCC_THXQ_LYXZ = "scc-thxq-lyxz";
    public static final String SCC_THXQ_LYBF = "scc-thxq-lybf";
    public static final String SCC_THXQ_DHHB = "scc-thxq-dhhb";
    public static final String SCC_DXRW = "scc-dxrw";
    public static final String SCC_DXRW_RWZJBJ = "scc-dxrw-rwzjbj";
    public static final String SCC_DXRW_RWXXBJ = "scc-dxrw-rwxxbj";
    public static final String SCC_DHT = "scc-dht";
    public static final String SCC_DHT_YCZLSC = "scc-dht-yczlsc";
    public static final String SCC_DHT_LXHZDJB = "scc-dht-lxhzdjb";
    public static final String SCC_DHT_BCHBCQX = "scc-dht-bchbcqx";
    public static final String SCC_DHT_JYHJYQX = "scc-dht-jyhjyqx";
    public static final String SCC_DHT_JSZLBZM = "scc-dht-jszlbzm";
    public static final String SCC_DHT_XGBDDHHM = "scc-dht-xgbddhhm";
    public static final String SCC_DHT_XGFJZH = "scc-dht-xgfjzh";

    //CCCV6权限编码对应表
    public static final String CCCV6_THJL = "cccv6-thjl";
    /**
     * CCCV6 codes are compared as given, since getCodeByType passes any unlisted string through
     * unchanged.
     */
    public static final String CCCV6_THXQ = "cccv6-thxq";

    public static final String CCCV6_THXQ_GLKH = "cccv6-thxq-glkh"; //接入接入会员
    public static final String CCCV6_THXQ_KHXX = "cccv6-thxq-khxx"; //接入客户信息
    public static final String CCCV6_THXQ_THXX = "cccv6-thxq-thxx"; //接入通话信息
    public static final String CCCV6_THXQ_XZKH = "cccv6-thxq-xzkh"; //已接入新增联系人
    public static final String CCCV6_THXQ_BJKH = "cccv6-thxq-bjkh"; //已接入编辑会员
    public static final String CCCV6_THXQ_LYXZ = "cccv6-thxq-lyxz"; //留言录音下载
    public static final String CCCV6_THXQ_LYBF = "cccv6-thxq-lybf"; //留言录音播放
    public static final String CCCV6_THXQ_DHHB = "cccv6-thxq-dhhb"; //电话回拨
    public static final String CCCV6_THXQ_BCFWZJ = "cccv6-thxq-bcfwzj";
    public static final String CCCV6_THXQ_FWZJ = "cccv6-thxq-fwzj";
    public static final String CCCV6_THXQ_YWJL = "cccv6-thxq-ywjl";
    public static final String CCCV6_WHRW = "cccv6-whrw";//未接入
    public static final String CCCV6_WHRW_RWZJBJ = "cccv6-whrw-rwzjbj";//任务转接编辑（未接入列表右滑）
    public static final String CCCV6_WHRW_RWXXBJ = "cccv6-whrw-rwxxbj";//任务信息编辑（未接入列表右滑）

    /**
     * Several of these codes carry an "app-" prefix while their SCC counterparts do not, so the
     * exact string must match what the function list returns.
     */
    public static final String CCCV6_DHT = "app-cccv6-dht-dht";//坐席登陆抢到的
    /**
     * Only a shared prefix, not a full code; exact equality lookups such as isHasNewPermission
     * will not match it on its own.
     */
    public static final String CCCV6_DHT_INNER = "cccv6-dht-";//内部处理
    public static final String CCCV6_DHT_ZX = "cccv6-dht-zx";//通话中（跳转后的）
    public static final String CCCV6_DHT_ZY = "cccv6-dht-zy";//振铃（跳转后的）
    public static final String CCCV6_DHT_CZLX = "cccv6-dht-czlx";//拨打电话（跳转后的）
    public static final String CCCV6_DHT_YCZLSC = "app-cccv6-dht-yczlsc";//已处理列中弹框
    public static final String CCCV6_DHT_LXHZDJB = "app-cccv6-dht-lxhzdjb";//联系会员底部弹框
    public static final String CCCV6_DHT_BCHBCQX = "app-cccv6-dht-baoc";//保持回拨
    public static final String CCCV6_DHT_JYHJYQX = "app-cccv6-dht-jingy";//禁言和解禁
    public static final String CCCV6_DHT_JSZLBZM = "app-cccv6-dht-jszlbzm";//结束直拨
    public static final String CCCV6_DHT_XGBDDHHM = "app-cccv6-dht-xgdddh";//修改被叫电话号码
    public static final String CCCV6_DHT_XGFJZH = "app-cccv6-dht-xgfjzh";//修改分机账号
    public static final String CCCV6_DHT_FSMYD = "app-cccv6-dht-fsmyd";//发送满意度
    public static final String CCCV6_DHT_BHP = "app-cccv6-dht-bhp";//拨打电话（同一通话）


    /**
     * 判断某个权限是否拥有
     *
     * @param controller 控制对象
     * @return
     */
    public static boolean checkPermission(int controller) {
        // Service info decides which of the two permission models applies; with no info, only an
        // already cached role implementation can still answer.
        SobotServiceInfoModel infoModel = SobotLoginTools.getInstance().getServiceInfo();
        if (infoModel != null) {
            //权限升级之后使用新权限
            if (infoModel.getNewBossSwitch() > 0) {
                // The int becomes a string and is translated, e.g. 15 becomes "15", which maps to
                // MODULE_CALL and is then matched against the function list.
                return isHasPermission(controller + "");
            } else {
                // Old model: the answer depends entirely on the role class chosen from the role
                // id; an unknown role gives a null instance and falls through to false.
                SobotPermissionApi loginInterface = getInstance();
                if (loginInterface != null) {
                    return loginInterface.checkPermission(controller);
                }
            }
        } else {
            // Reached with no service info, so getInstance cannot build a new instance here and
            // returns non-null only when one was cached earlier.
            SobotPermissionApi loginInterface = getInstance();
            if (loginInterface != null) {
                return loginInterface.checkPermission(controller);
            }
        }
        // Default denial for a missing info model, a null role implementation, or an unrecognised
        // role.
        return false;
    }

    /**
     * Forces the next getInstance call to re-read the role id; without it, a new login with a
     * different role keeps the previous role's rules.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Returns the cached role implementation, building it only when nothing is cached and service
     * info exists.
     */
    private static SobotPermissionApi getInstance() {
        if (instance == null && SobotLoginTools.getInstance().getServiceInfo() != null) {
            int customerRole = SobotLoginTools.getInstance().getServiceInfo().getCusRoleId();
            // No default branch: a role id outside the nine constants leaves instance null, so the
            // next call tries again.
            switch (customerRole) {
                case WORK_ORDER_CUSTOMER_SERVICE:
                    instance = new PermissionWorkOrderCustomerService();
                    break;
                case WORK_ORDER_ADMINISTRATORS:
                    instance = new PermissionWorkOrderAdministrators();
                    break;
                case CALL_CUSTOMER_SERVICE:
                    instance = new PermissionCallCustomerService();
                    break;
                case CALL_ADMINISTRATORS:
                    instance = new PermissionCallAdministrators();
                    break;
                case ONLINE_CUSTOMER_SERVICE:
                    instance = new PermissionOnLineCustomerService();
                    break;
                case SUPER_ADMINISTRATORS:
                    instance = new PermissionSuper();
                    break;
                case ONLINE_ADMINISTRATORS:
                    instance = new PermissionOnLineAdministrators();
                    break;
                case ALL_FUNCTION_CUSTOMER_SERVICE:
                    instance = new PermissionAllFunctionCustomerService();
                    break;
                case ALL_FUNCTION_ADMINISTRATORS:
                    instance = new PermissionAllFunctionAdministrator();
                    break;
            }
        }
        return instance;
    }

    /**
     * 旧类型转新的id
     *
     * @param code
     * @return
     */
    public static String getCodeByType(String code) {
        // Null or empty input is returned unchanged, so callers still get the null or empty value
        // back.
        if (!TextUtils.isEmpty(code)) {
            // Codes not listed here fall through and are returned as they are, which lets callers
            // pass module strings directly.
            switch (code) {
                case USER_PERMISSION_TYPE_DEL_WORK_ORDER://工单删除
                    code = MODULE_ORDER_DELETE;
                    break;
                case USER_PERMISSION_TYPE_DEL_WORK_ORDER_REPLY: //工单回复删除
                    code = MODULE_ORDER_REPLYDELETE;
                    break;
                case USER_PERMISSION_TYPE_COLSE_WORK_ORDER://待接入工单关闭
                    code = MODULE_ORDER_CLOSE;
                    break;
                case USER_PERMISSION_TYPE_ACTIVATION_WORK_ORDER: //工单激活（关闭工单变成激活工单，进入道回收站）
                    code = MODULE_ORDER_ACTIVATION;
                    break;
                case USER_PERMISSION_TYPE_WORK_SEARCH://在档工单查询
                    code = MODULE_ORDER_SEARCH;
                    break;
                case USER_PERMISSION_TYPE_WORK_HISTORY://查看在档历史操作
                    code = MODULE_ORDER_OPERATE;
                    break;
                case USER_PERMISSION_TYPE_WORK_STATUS: //在档工单状态（挂起，取消挂起）
                    code = MODULE_ORDER_STATUS;
                    break;
                case BLACK_FUNCTION_CODE://黑名单
                    code = APP_CHAT_BLACK;
                    break;
                case TRANSFER_FUNCTION_CODE://自动转接
                    code = APP_CHAT_TRANSFER;
                    break;
                // Bare numeric strings come from the int path of checkPermission, e.g. controller
                // 2 becomes "2" and maps to MODULE_MONITORINGSTATISTICS.
                case "0"://机器人会话
                    code = MODULE_CHAT;
                    break;
                case "1"://工单
                    code = MODULE_ORDER;
                    break;
                case "2"://实时监控
                    code = MODULE_MONITORINGSTATISTICS;
                    break;
                case "3"://在线
                    code = MODULE_MONITORING_ONLINE;
                    break;
                case "4"://电话
                    code = MODULE_MONITORING_CALL;
                    break;
                case "5"://数据视图--在线
                    code = MODULE_STATISTICS_ONLINE;
                    break;
                case "6"://数据视图--电话
                    code = MODULE_STATISTICS_CALL;
                    break;
                case "7"://数据视图--工单
                    code = MODULE_STATISTICS_ORDER;
                    break;
                case "8"://数据视图--机器人
                    code = MODULE_STATISTICS_ROBOT;
                    break;
                case "9"://工单状态
                    code = MODULE_SETTING_STATUS;
                    break;
                case "10"://问题分类
                    code = MODULE_SETTING_PLAIN;
                    break;
                case "15"://客服电话
                    code = MODULE_CALL;
                    break;
                case "1611"://用户列表
                    code = MODULE_USERS;
                    break;
                case "12"://工单编辑
                    code = MODULE_ORDER_EDIT;
                    break;
                // Same target as the legacy "1222" type, so both old codes resolve to one module
                // permission.
                case "13"://工单删除
                    code = MODULE_ORDER_DELETE;
                    break;
            }
        }
        return code;
    }

    /**
     * 判断用户是否拥有某功能的权限，以及这个功能是否开启
     *
     * @param code
     * @return
     */
    public static boolean isHasPermission(String code) {
        // Two lookup rules depending on the switch: the new one translates the code, the old one
        // compares the raw code with ids only.
        SobotServiceInfoModel infoModel = SobotLoginTools.getInstance().getServiceInfo();
        if (infoModel != null) {
            //权限升级之后才使用新权限
            if (infoModel.getNewBossSwitch() > 0) {
                List<ServiceFunctionVoModel> list = FunctionManager.getInstance().getFunctionVos();
                if (!TextUtils.isEmpty(code) && list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        ServiceFunctionVoModel model = list.get(i);
                        // A match on the module code grants access regardless of checked state,
                        // while a match on the id also needs getCheckedCode equal to 1; the first
                        // qualifying entry wins.
                        if (getCodeByType(code).equals(model.getCode()) || ((getCodeByType(code).equals(model.getId())) && model.getCheckedCode() == 1)) {
                            return true;
                        }
                    }
                }
            } else {
                // Old model: the code is not translated, so it must equal an entry id exactly.
                List<ServiceFunctionVoModel> list = FunctionManager.getInstance().getFunctionVos();
                if (!TextUtils.isEmpty(code) && list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        ServiceFunctionVoModel model = list.get(i);
                        if (code.equals(model.getId())) {
                            // The first entry whose id matches decides the result, even if a later
                            // entry with the same id is checked.
                            return model.getCheckedCode() == 1;
                        }
                    }
                }
            }
        }
        // Returned for missing service info, an empty code, a null function list, or no matching
        // entry.
        return false;
    }

    /**
     * 新权限非菜单
     *
     * @param code
     * @return
     */
    public static boolean isHasNewPermission(String code) {
        // Unlike isHasPermission, the code is compared as given, without getCodeByType, and the
        // checked state is ignored.
        SobotServiceInfoModel infoModel = SobotLoginTools.getInstance().getServiceInfo();
        if (infoModel != null) {
            //权限升级之后才使用新权限
            if (infoModel.getNewBossSwitch() > 0) {
                List<ServiceFunctionVoModel> list = FunctionManager.getInstance().getFunctionVos();
                if (!TextUtils.isEmpty(code) && list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        ServiceFunctionVoModel model = list.get(i);
                        // Presence of an entry with this exact code is enough; with the switch off
                        // this method always returns false.
                        if (code.equals(model.getCode())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
