/*
 * Declares the telemarketing requests. Each method returns nothing and hands its outcome to a
 * SobotResultCallBack typed with the model it yields. Some methods take an Object cancelTag first,
 * others a Context. They cover agent login status and extensions, call records and details,
 * outbound tasks and their contacts, routing rules, busy states and queues, customers and custom
 * fields, place names, summaries and remarks.
 */
package com.sobot.telemarketing.api;

import android.content.Context;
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
import com.sobot.common.model.SobotCusFieldEntity;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.telemarketing.model.SobotTMAgentEntity;
import com.sobot.telemarketing.model.SobotTMCustomerModel;
import com.sobot.telemarketing.model.SobotTMRecordEntity;
import com.sobot.telemarketing.model.SobotTMRemarkEntity;
import com.sobot.telemarketing.model.SobotTMTaskEntity;
import java.util.List;
import java.util.Map;

/**
 * 电销接口，SobotTMImplService 是它的实现（SobotTMServiceFactory.createZhiChiApi 返回它）。
 */
public interface SobotTMService {

    /**
     * The result is a list of SobotLoginStatusEntity, not a single status.
     */
    void getLoginStatus(Object cancelTag, SobotResultCallBack<List<SobotLoginStatusEntity>> resultCallBack);

    void phoneTypes(Object cancelTag, String ext, String agentType, SobotResultCallBack<SobotTMAgentEntity> resultCallBack);

    /**
     * Short overload with no id types and no paging.
     */
    void getExtensionList(Object cancelTag, String ext, String agentType, SobotResultCallBack<List<SobotExtensionEntity>> resultCallBack);

    /**
     * Long overload adds idtypes plus currPage and pageSize for paging.
     */
    void getExtensionList(Object cancelTag, String idtypes, String ext, String agentType, int currPage, int pageSize, SobotResultCallBack<List<SobotExtensionEntity>> resultCallBack);

    /**
     * Takes agentID and agentId as two separate strings, in that order.
     */
    void editExtsLangCode(Object cancelTag, String agentID, String agentId, String idTypes, String ext, SobotResultCallBack<SobotExtensionEntity> resultCallBack);

    /**
     * The values SobotTMCustomPickActivity returns (startTime, endTime, callType, answerStatus)
     * fit the startTime, endTime, callType and callResult parameters here.
     */
    void getCallRecordList(Object cancelTag, long startTime, long endTime, String callType, String callResult, String customerId, String customerPhone, int currPage, int pageSize, boolean isRaw, SobotResultCallBack<List<SobotTMRecordEntity>> resultCallBack);

    void getCallDetails(Object cancelTag, String callId, SobotResultCallBack<CallDetailEntity> resultCallBack);

    /**
     * Paged by currPage and pageSize and narrowed by name.
     */
    void getTaskList(Object cancelTag, Context context, String name, int currPage, int pageSize, SobotResultCallBack<List<SobotTMTaskEntity>> resultCallBack);

    /**
     * Wraps CallTaskDetailsModel items in SobotCallListSecondEntity; this is the model
     * SobotTMTaskContactDetailActivity steps through.
     */
    void getTaskDetails(Object cancelTag, Context context, String taskId, String type, String value, String name, int currPage, int pageSize, SobotResultCallBack<SobotCallListSecondEntity<CallTaskDetailsModel>> resultCallBack);

    /**
     * The result is a plain String.
     */
    void taskCall(Object cancelTag, Context context, String outCaseId, String campaignId, SobotResultCallBack<String> resultCallBack);

    /**
     * Like the calls below it, takes a Context and the agent as a String instead of a cancelTag.
     */
    void queryOutBoudRoutesRules(Context context, String agent, SobotResultCallBack<SobotOutboundRoutesEntity> resultCallBack);

    /**
     * Takes the target rule as a separate id, code and number.
     */
    void switchOutBoudRoutesRules(Context context, String agent, String switchId, String switchCode, String switchNumber, SobotResultCallBack<SobotOutboundRoutesEntity> resultCallBack);

    void queryBusyStatuses(Context context, String agent, SobotResultCallBack<List<SobotBusyStatusEntity>> resultCallBack);

    void queryAvailableExts(Context context, String agent, SobotResultCallBack<List<SobotExtEntity>> resultCallBack);

    void queryLoginBindingInfo(Context context, String agent, SobotResultCallBack<SobotLoginBindEntity> resultCallBack);

    void queryAvailableQueues(Context context, String agent, SobotResultCallBack<List<QueueAgentCheckin>> resultCallBack);

    /**
     * The result is a plain String, while searchAreaList yields SobotCountryRegion models.
     */
    void searchCallingCodeV6(Context context, SobotResultCallBack<String> block);

    void searchAreaList(Context context, SobotResultCallBack<List<SobotCountryRegion>> block);

    /**
     * Yields SobotCusFieldEntity items, each of which exposes only getType.
     */
    void getCusFieldInfoList(Context context, int tabId, SobotResultCallBack<List<SobotCusFieldEntity>> resultCallBack);

    void searchSummary(Context context, String callId, SobotResultCallBack<SobotSummaryEntity> resultCallBack);

    /**
     * The customer goes both as a SobotTMCustomerModel and as a separate String-to-String field
     * map.
     */
    void saveCustom(Context context, SobotTMCustomerModel customerModel, Map<String, String> fieldMap, SobotResultCallBack<SobotTMCustomerModel> resultCallBack);

    /**
     * Same inputs as saveCustom.
     */
    void updateCustom(Context context, SobotTMCustomerModel customerModel, Map<String, String> fieldMap, SobotResultCallBack<SobotTMCustomerModel> resultCallBack);

    void searchCustomById(Context context, String id, SobotResultCallBack<SobotTMCustomerModel> resultCallBack);

    /**
     * Raw SobotResultCallBack, so this signature fixes no result type; the same holds for
     * searchCustom, callbacks, editTaskDetail, updateTaskSummary and submitRemark.
     */
    void associationCustom(Context context, String callId, String customId, SobotResultCallBack resultCallBack);

    /**
     * Place names load level by level: each later call takes the id from the level above (country,
     * province, city).
     */
    void getCountryList(Context context, SobotResultCallBack<List<CountryModel>> resultCallBack);

    void getProvinceListByCountryId(Context context, String countryId, SobotResultCallBack<List<ProvinceModel>> resultCallBack);

    void getCityList(Context context, String proviceId, SobotResultCallBack<List<CityModel>> resultCallBack);

    void getAreaList(Context context, String cityId, SobotResultCallBack<List<AreaModel>> resultCallBack);

    /**
     * Paged by pageNo and pageSize instead of the currPage used elsewhere.
     */
    void getEnterpriseList(Context context, int pageNo, int pageSize, String keyword, SobotResultCallBack<List<EnterPriseModel>> resultCallBack);

    void searchCustom(Context context, String searchType, String searchValue, SobotResultCallBack resultCallBack);

    void callbacks(Context context, String callId, String tab, String callBackId, String isCallPop, SobotResultCallBack resultCallBack);

    void queueCanSubmitSummary(Context context, String callId, SobotResultCallBack<CanSubmitSummaryModel> resultCallBack);

    void queueNumberInfo(Context context, String callId, SobotResultCallBack<CallNumberCity> resultCallBack);

    /**
     * taskDetail reads a contact and editTaskDetail writes it back, with dataFields passed as one
     * string.
     */
    void taskDetail(Context context, String campaignId, String contactId, SobotResultCallBack<CallTaskContactModel> resultCallBack);

    void editTaskDetail(Context context, String campaignId, String contactId, String dataFields, SobotResultCallBack resultCallBack);

    /**
     * Same read/write pair keyed by templateId instead of a contact.
     */
    void taskSummary(Context context, String campaignId, String templateId, SobotResultCallBack<CallTaskContactModel> resultCallBack);

    void updateTaskSummary(Context context, String campaignId, String templateId, String dataFields, SobotResultCallBack resultCallBack);

    /**
     * Yields CallMainCDRInfo rows, the type SobotTMTaskRecordAdapter displays.
     */
    void taskRecord(Context context, String campaignId, String campaignRecordId, SobotResultCallBack<List<CallMainCDRInfo>> resultCallBack);

    void queryRemark(Object cancelTag, String callId, SobotResultCallBack<SobotTMRemarkEntity> resultCallBack);

    /**
     * Takes remarkID alongside the text.
     */
    void submitRemark(Object cancelTag, String callId, String remarkText, String remarkID, SobotResultCallBack resultCallBack);
}
