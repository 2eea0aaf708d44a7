/*
 * Holds an enterprise name and id, read through getters that have no setters here.
 */
package com.sobot.callbase.model;

public class EnterPriseModel {
    private String enterpriseName;
    private String enterpriseId;

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }
}
