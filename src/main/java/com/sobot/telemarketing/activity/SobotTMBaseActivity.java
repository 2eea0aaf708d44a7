/*
 * Shared base for the telemarketing screens: it creates the telemarketing API client, applies the
 * agent's service language to resources, and registers each instance with the global context until
 * onDestroy, which also cancels its pending HTTP requests. It also drives the outbound-route
 * picker. getOutboudRoutesRules fetches the route rules, caches them in outboundRoutes, writes a
 * label into the given TextView and can open showRulesDialog. A pick in that dialog updates the
 * label and calls changeOutboudRoutesRules, and the server's reply triggers a fresh fetch without
 * the dialog.
 */
package com.sobot.telemarketing.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sobot.callbase.model.SobotExplicitRuleEntity;
import com.sobot.callbase.model.SobotOutboundRoutesEntity;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.common.utils.SobotGlobalContext;
import com.sobot.network.http.SobotOkHttpUtils;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.telemarketing.R;
import com.sobot.telemarketing.api.SobotTMService;
import com.sobot.telemarketing.api.SobotTMServiceFactory;
import com.sobot.telemarketing.dialog.SobotTMOutboundPopDialog;
import com.sobot.widget.livedatabus.SobotLiveEventBus;
import com.sobot.widget.ui.base.SobotBaseActivity;

import java.util.Locale;

public abstract class SobotTMBaseActivity extends SobotBaseActivity {

    /**
     * Client for the telemarketing endpoints, filled in onCreate through getZhiChiApi; the route
     * request methods below use it directly and assume it is already set.
     */
    public SobotTMService zhiChiApi = null;
    public SobotServiceInfoModel serviceVo;

    /**
     * Popup that currently shows the route choices, kept so that a pick can dismiss it.
     */
    private PopupWindow mSkillGroupsWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both calls come before super.onCreate, so the API client exists and resources carry the
        // chosen locale by the time the base class setup runs.
        zhiChiApi = getZhiChiApi();
        changeAppLanguage();
        super.onCreate(savedInstanceState);
        SobotGlobalContext.getInstance().addActivity(this);
    }

    @Override
    public void changeAppLanguage() {
        try {
            String lang = SobotLoginTools.getInstance().getServicLang();
            Locale selectedLocale;
            // The tag zh-Hant maps to the zh_TW locale, and any other value is taken as a bare
            // language code, so en gives Locale("en") with no country. A null or failing lookup
            // lands in the catch, which only logs and leaves the configuration as it was.
            if (lang.equals("zh-Hant")) {
                selectedLocale = new Locale("zh", "TW");
            } else {
                selectedLocale = new Locale(lang);
            }
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            // There are three SDK paths: from API 24 the locale list is set as well, from API 17
            // setLocale is used, and below that the public locale field. Each path ends by
            // updating this Resources object in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocale(selectedLocale);
                LocaleList localeList = new LocaleList(selectedLocale);
                config.setLocales(localeList);
                createConfigurationContext(config);
                resources.updateConfiguration(config, dm);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(selectedLocale);
                resources.updateConfiguration(config, dm);
            } else {
                config.locale = selectedLocale;
                resources.updateConfiguration(config, dm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SobotTMService getZhiChiApi() {
        // Creation is double-checked and locked on the class object, so concurrent first calls
        // build the client once for this instance; later calls return the cached field.
        if (zhiChiApi == null) {
            synchronized (SobotTMBaseActivity.class) {
                if (zhiChiApi == null) {
                    zhiChiApi = SobotTMServiceFactory.createZhiChiApi(getSobotBaseContext());
                }
            }
        }
        return zhiChiApi;
    }

    /**
     * Returns true only when service info exists and its hide flag is set; with no service info it
     * returns false.
     */
    public boolean isHidePhone() {
        SobotServiceInfoModel serviceInfoModel = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceInfoModel != null && serviceInfoModel.isHideFlag()) {
            return true;
        } else {
            return false;
        }
    }
    @Override
    protected void onLeftMenuClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending HTTP requests tagged with this activity, then unregisters the activity
        // from the global context.
        SobotOkHttpUtils.getInstance().cancelTag(this);
        SobotGlobalContext itemInstance = SobotGlobalContext.getInstance();
        itemInstance.removeActivity(this);
    }

    /**
     * Latest route data, taken from the server or from a dialog pick; showRulesDialog opens only
     * when this is non-null.
     */
    private SobotOutboundRoutesEntity outboundRoutes;

    /**
     * @param isShowDialog 加载完成后是否弹出线路选择框
     * @param ll_waixian 全部可点击区域的控件
     * @param tv_mobile 要填充线路的控件
     */
    public void getOutboudRoutesRules(final boolean isShowDialog, final View ll_waixian, final TextView tv_mobile) {
        // Returns without a request when the service info, the label view or the anchor view is
        // missing, so the callback never runs with a null view.
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceVo==null){
            return;
        }
        if (tv_mobile == null){
            return;
        }
        if (ll_waixian == null ){
            return;
        }
        zhiChiApi.queryOutBoudRoutesRules(this, serviceVo.getServiceId(),
                new SobotResultCallBack<SobotOutboundRoutesEntity>() {
                    @Override
                    public void onSuccess(SobotOutboundRoutesEntity outboundRoutesEntity) {
                        outboundRoutes = outboundRoutesEntity;
                        if (outboundRoutes != null) {
                            // Rules are scanned in order and every set rule overwrites number, so
                            // the last set rule decides the label. Code 1 uses the rule name, code
                            // 2 the plan name of the last set schema, and code 3 the last set
                            // explicit number.
                            if (outboundRoutes.getExplicitRule() != null && outboundRoutes.getExplicitRule().size() > 0) {
                                String number = "";
                                for (int i = 0; i < outboundRoutes.getExplicitRule().size(); i++) {
                                    if (outboundRoutes.getExplicitRule().get(i).isHasSet()) {
                                        if ("1".equals(outboundRoutes.getExplicitRule().get(i).getCode())) {
                                            number = outboundRoutes.getExplicitRule().get(i).getName();
                                        } else if ("2".equals(outboundRoutes.getExplicitRule().get(i).getCode())) {
                                            if (outboundRoutes.getExplicitSchema() != null && outboundRoutes.getExplicitSchema().size() > 0) {
                                                for (int j = 0; j < outboundRoutes.getExplicitSchema().size(); j++) {
                                                    if (outboundRoutes.getExplicitSchema().get(j).isHasSet()) {
                                                        number = outboundRoutes.getExplicitSchema().get(j).getPlanName();
                                                    }
                                                }
                                            }

                                        } else if ("3".equals(outboundRoutes.getExplicitRule().get(i).getCode())) {
                                            if (outboundRoutes.getExplicitNumbers() != null && outboundRoutes.getExplicitNumbers().size() > 0) {
                                                for (int j = 0; j < outboundRoutes.getExplicitNumbers().size(); j++) {
                                                    if (outboundRoutes.getExplicitNumbers().get(j).isHasSet()) {
                                                        // A nickname is appended in brackets: number 5550100
                                                        // with nickname Sales shows as 5550100(Sales), and
                                                        // with no nickname only the number is shown.
                                                        number = outboundRoutes.getExplicitNumbers().get(j).getNumber();
                                                        if (!TextUtils.isEmpty(outboundRoutes.getExplicitNumbers().get(j).getNickName())) {
                                                            number = outboundRoutes.getExplicitNumbers().get(j).getNumber() + "(" + outboundRoutes.getExplicitNumbers().get(j).getNickName() + ")";
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // If no set entry produced any text, the label falls back to the
                                // selection hint string.
                                if (TextUtils.isEmpty(number)) {
                                    number = getResources().getString(R.string.call_select_hint);
                                }
                                tv_mobile.setText(number);
                                if (isShowDialog) {
                                    showRulesDialog(ll_waixian, tv_mobile);
                                }
                            } else {
                                tv_mobile.setText(getResources().getString(R.string.call_select_hint));
                                if (isShowDialog) {
                                    showRulesDialog(ll_waixian, tv_mobile);
                                }
                            }
                        } else {
                            tv_mobile.setText(getResources().getString(R.string.call_select_hint));
                            if (isShowDialog) {
                                // A null reply is replaced by an empty entity, so showRulesDialog,
                                // which needs a non-null cache, can still open.
                                outboundRoutes = new SobotOutboundRoutesEntity();
                                showRulesDialog(ll_waixian, tv_mobile);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String des) {
                    }
                });
    }

    /**
     * Shows the route choices as a drop-down directly under ll_waixian, built from the cached
     * outboundRoutes. It does nothing when either view is missing or nothing has been cached.
     */
    public void showRulesDialog(final View ll_waixian, final TextView tv_mobile) {
        if (tv_mobile == null){
            return;
        }
        if (ll_waixian == null ){
            return;
        }
        if (outboundRoutes != null) {
            SobotTMOutboundPopDialog popDialog = new SobotTMOutboundPopDialog(this, outboundRoutes, new SobotTMOutboundPopDialog.PopItemClick() {

                @Override
                public void onPopItemClick(SobotOutboundRoutesEntity outboundRoutesEntity, SobotExplicitRuleEntity resultParentNode, SobotExplicitRuleEntity resultChildrenNode) {
                    // The dialog's entity replaces the cache at once, before the server confirms
                    // any switch.
                    outboundRoutes = outboundRoutesEntity;
                    // Label precedence runs from the parent name, to the child's number if
                    // present, to the child's plan name whenever the child has a code; the plan
                    // name wins over the number.
                    String content = resultParentNode.getName();
                    if (resultChildrenNode != null) {
                        if (!TextUtils.isEmpty(resultChildrenNode.getNumber())) {
                            content = resultChildrenNode.getNumber();
                        }
                        if (!TextUtils.isEmpty(resultChildrenNode.getCode())) {
                            content = resultChildrenNode.getPlanName();
                        }
                        // The parent code must parse as an integer, and only positive codes send a
                        // switch request. When there is no child, the rule code and the number are
                        // sent as empty strings.
                        if (Integer.parseInt(resultParentNode.getCode()) > 0) {
                            changeOutboudRoutesRules(resultParentNode.getCode(), resultChildrenNode.getCode(), resultChildrenNode.getNumber(), ll_waixian, tv_mobile);
                        }
                    } else {
                        if (Integer.parseInt(resultParentNode.getCode()) > 0) {
                            changeOutboudRoutesRules(resultParentNode.getCode(), "", "", ll_waixian, tv_mobile);
                        }
                    }
                    // The label changes immediately, and the server's reply later reloads it
                    // through getOutboudRoutesRules.
                    tv_mobile.setText(content);
                    if (mSkillGroupsWindow != null) {
                        mSkillGroupsWindow.dismiss();
                    }

                }
            });
            mSkillGroupsWindow = popDialog.getPopWindow();
            mSkillGroupsWindow.showAsDropDown(ll_waixian, 0, 0);
        }
    }

    /**
     * Sends the chosen route to the server for the current service; it needs ll_waixian and
     * service info and otherwise returns without a request.
     */
    public void changeOutboudRoutesRules(String code, String ruleCode, String number, final View ll_waixian, final TextView tv_mobile) {
        if (ll_waixian == null ){
            return;
        }
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceVo==null ){
            return;
        }
        zhiChiApi.switchOutBoudRoutesRules(this, serviceVo.getServiceId(), code, ruleCode,
                number, new SobotResultCallBack<SobotOutboundRoutesEntity>() {
                    @Override
                    public void onSuccess(SobotOutboundRoutesEntity outboundRoutesEntity) {
                        // After a successful switch the routes are reloaded without reopening the
                        // dialog, and true is posted on the sobot_tm_change_rules event so other
                        // observers can react to the new route.
                        getOutboudRoutesRules(false, ll_waixian, tv_mobile);
                        SobotLiveEventBus.get("sobot_tm_change_rules").post(true);
                    }

                    @Override
                    public void onFailure(Exception e, String des) {
                        // Reloads the applied route from the server, so the label and cache drop
                        // the unapplied choice.
                        getOutboudRoutesRules(false, ll_waixian, tv_mobile);
                    }
                });
    }
}
