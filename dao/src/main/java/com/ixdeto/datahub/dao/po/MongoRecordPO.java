/*
 * Flat MongoDB form of a stored record, mapped by Spring Data. Where BusinessRecord nests a
 * struct, this class holds a top-level name beside the common fields and a plain map holding the
 * business fields. Fields are filled through setters.
 */
package com.ixdeto.datahub.dao.po;

import java.util.Date;
import java.util.Map;

import org.springframework.data.annotation.Id;

/**
 * A record as stored in MongoDB: the common fields at the top level, the business fields in the
 * business map.
 */
public class MongoRecordPO {

    @Id
    private String id;

    private String appId;

    /**
     * A top-level name beside the common fields, where BusinessRecord keeps its struct's name
     * inside the struct.
     */
    private String name;

    private String creator;

    private String reviser;

    private Date createTime;

    private Date updateTime;

    /**
     * The business fields go into this one map as values of any type the store can hold, so their
     * type information is not kept here.
     */
    private Map<String, Object> business;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Map<String, Object> getBusiness() {
        return business;
    }

    public void setBusiness(Map<String, Object> business) {
        this.business = business;
    }
}
