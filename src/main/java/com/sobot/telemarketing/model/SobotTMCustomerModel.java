/*
 * Mutable bean for one customer record: contact details, a four-level region, VIP and enterprise
 * data as strings, plus a raw field map, a count and a selection flag. It implements Serializable,
 * so the preferences helper's serialized branch can store it, but only while every value in
 * cusList is serializable too; otherwise writing fails and the helper's put throws
 * IllegalArgumentException. No serialVersionUID is declared, so adding or removing fields changes
 * the derived one and stored copies then fail to read back.
 */
package com.sobot.telemarketing.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 客户（crm 用户）；保存/更新时按字段名提交，cusList 是接口返回的原始字段。
 */
public class SobotTMCustomerModel implements Serializable {
    /**
     * Every string field defaults to null; no setter trims, checks or normalizes its input.
     */
    private String id;
    private String nick;
    private String uname;
    private String sex;
    private String email;
    private String tel;
    /**
     * Held separately from tel; this class never derives one from the other.
     */
    private String encryptCustomerNumber;
    /**
     * Region is four id/name pairs from country down to area; each id and name is set
     * independently, so nothing keeps a pair consistent.
     */
    private String countryId;
    private String countryName;
    private String proviceId;
    private String proviceName;
    private String cityId;
    private String cityName;
    private String areaId;
    private String areaName;
    private String qq;
    private String wx;
    private String remark;
    private String source;
    private String vipLevel;
    /**
     * A String rather than a boolean, so callers compare text; vipLevel is likewise a string.
     */
    private String isVip;
    /**
     * A single string; any structure inside it is up to whoever writes it.
     */
    private String exFieldStr;
    private String enterpriseName;
    private String enterpriseId;
    /**
     * Primitive int, so a record that never sets it reports 0 rather than null.
     */
    private int totalCount;
    private HashMap<String, Object> cusList;
    /**
     * Starts false for every new instance and is serialized with the rest of the object.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEncryptCustomerNumber() {
        return encryptCustomerNumber;
    }

    public void setEncryptCustomerNumber(String encryptCustomerNumber) {
        this.encryptCustomerNumber = encryptCustomerNumber;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getProviceId() {
        return proviceId;
    }

    public void setProviceId(String proviceId) {
        this.proviceId = proviceId;
    }

    public String getProviceName() {
        return proviceName;
    }

    public void setProviceName(String proviceName) {
        this.proviceName = proviceName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWx() {
        return wx;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getIsVip() {
        return isVip;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public String getExFieldStr() {
        return exFieldStr;
    }

    public void setExFieldStr(String exFieldStr) {
        this.exFieldStr = exFieldStr;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Returns the stored map itself, so changes made through it show up in this object.
     */
    public HashMap<String, Object> getCusList() {
        return cusList;
    }

    /**
     * Keeps the caller's map reference rather than a copy; later changes to that map are visible
     * here.
     */
    public void setCusList(HashMap<String, Object> cusList) {
        this.cusList = cusList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
