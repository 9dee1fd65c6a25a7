/*
 * A mutable bean of business "member" for gateway tests. Five fields carry the client annotations
 * @DbId, @Creator, @Reviser, @DataCreateTime and @DataUpdateTime, while name, city and age carry
 * none. All eight fields have getters and setters.
 */
package com.ixdeto.datahub.gateway;

import com.ixdeto.datahub.client.annotation.Business;
import com.ixdeto.datahub.client.annotation.Creator;
import com.ixdeto.datahub.client.annotation.DataCreateTime;
import com.ixdeto.datahub.client.annotation.DataUpdateTime;
import com.ixdeto.datahub.client.annotation.DbId;
import com.ixdeto.datahub.client.annotation.Reviser;

import java.util.Date;

@Business("member")
public class Member {

    /**
     * Null after either constructor until setId is called.
     */
    @DbId
    private String id;

    @Creator
    private String creator;

    @Reviser
    private String reviser;

    @DataCreateTime
    private Date createTime;

    @DataUpdateTime
    private Date updateTime;

    private String name;

    private String city;

    /**
     * Integer rather than int, so age can be null, as it is after the no-argument constructor.
     */
    private Integer age;

    /**
     * The only public constructor; it leaves every field null.
     */
    public Member() {
    }

    /**
     * Package-private, so only code in this package uses it. It sets creator to "ann", the same
     * creator GatewayTestSupport.person writes, and leaves id, reviser and both dates null.
     */
    Member(String name, String city, Integer age) {
        this.creator = "ann";
        this.name = name;
        this.city = city;
        this.age = age;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }
}
