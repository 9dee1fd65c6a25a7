package com.ixdeto.datahub.client.criteria;

import com.ixdeto.datahub.client.annotation.Business;
import com.ixdeto.datahub.client.annotation.Creator;
import com.ixdeto.datahub.client.annotation.DbId;

@Business("person")
public class Person {

    @DbId
    private String id;

    @Creator
    private String creator;

    private String name;

    private Long age;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getAge() {
        return age;
    }

    public void setAge(Long age) {
        this.age = age;
    }
}
