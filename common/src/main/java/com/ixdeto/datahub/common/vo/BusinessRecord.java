/*
 * Plain mutable holder for one stored record: its id, the app it belongs to, who created and last
 * changed it and when, and the business struct whose named, typed properties carry the record's
 * own data. Messages carry lists of these records to the gateway, and the gateway's REST reads
 * answer with them as JSON.
 */
package com.ixdeto.datahub.common.vo;

import java.util.Date;

/**
 * One stored record: its common fields and its business struct.
 */
public class BusinessRecord {

    private String id;

    private String appId;

    private String creator;

    private String reviser;

    private Date createTime;

    private Date updateTime;

    /**
     * Holds the business name and the ordered property list; in the gateway's JSON this nests as
     * business.properties, each entry with a name and a value.
     */
    private BusinessStruct business;

    public BusinessRecord() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getReviser() {
        return reviser;
    }

    public void setReviser(String reviser) {
        this.reviser = reviser;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public BusinessStruct getBusiness() {
        return business;
    }

    public void setBusiness(BusinessStruct business) {
        this.business = business;
    }
}
