/*
 * Example entity for the data hub client, stored under the business name "person". Three annotated
 * fields map to the record's id, creator and create time. The plain name and age fields become the
 * record's business properties.
 */
package com.ixdeto.datahub.example;

import com.ixdeto.datahub.client.annotation.Business;
import com.ixdeto.datahub.client.annotation.Creator;
import com.ixdeto.datahub.client.annotation.DataCreateTime;
import com.ixdeto.datahub.client.annotation.DbId;

import java.util.Date;

/**
 * An entity stored under the business name "person"; the annotated fields are the record's common
 * fields, the others its business fields.
 */
@Business("person")
public class Person {

    /**
     * Filled with the store's id when the entity is read back, which lets it be updated or fetched
     * by that id.
     */
    @DbId
    private String id;

    @Creator
    private String creator;

    @DataCreateTime
    private Date createTime;

    /**
     * Unannotated fields such as name and age are stored as business properties, so queries refer
     * to them by these field names.
     */
    private String name;

    /**
     * A boxed Integer lets age be null when a stored record has no value for it.
     */
    private Integer age;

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

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    @Override
    public String toString() {
        // Used by the example to print each found person.
        return "Person{id=" + id + ", creator=" + creator + ", createTime=" + createTime + ", name=" + name
                + ", age=" + age + "}";
    }
}
