package com.ixdeto.datahub.client.criteria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import com.ixdeto.datahub.client.exception.DatahubCastException;
import com.ixdeto.datahub.client.utils.CriteriaUtils;
import com.ixdeto.datahub.common.dto.AggregateNode;
import com.ixdeto.datahub.common.dto.GroupItemNode;

import org.junit.jupiter.api.Test;

class QueryTest {

    @Test
    void elWithArgumentsIsCastToTheEntity() {
        Query query = new Query(Person.class, "id == {0} and age > {1} and name =~ /^an/i", "r1", 18);
        assertEquals("($id==\"r1\" and age>18L and name =~ /^an/i)", query.getEl());
        assertEquals("(not (age>30L) and name==\"ann\")", new Query(Person.class, "not (age > {0}) and name == {1}", 30, "ann").getEl());
        assertEquals("age !in [40L,41L]", new Query(Person.class, "age !in {0}", Arrays.asList(40, 41)).getEl());
        assertEquals("name !=~ /^b/i", new Query(Person.class, "name !=~ /^b/i").getEl());
    }

    @Test
    void criteriaChainsRenderAsEl() {
        assertEquals("(name==\"ann\" and age>18L)",
                new Query(Person.class, Criteria.where("name").eq("ann").and("age").gt(18)).getEl());
        Criteria alternatives = Criteria.where("name").eq("ann")
                .or(Criteria.where("age").le(3), Criteria.where("age").ge(60).and("$id").ne("x"));
        assertEquals("(name==\"ann\" and (age<=3L or (age>=60L and $id!=\"x\")))",
                new Query(Person.class, alternatives).getEl());
    }

    @Test
    void unknownAndForbiddenFieldsAreRefused() {
        assertThrows(DatahubCastException.class, () -> new Query(Person.class, "height > 1"));
        assertThrows(DatahubCastException.class, () -> new Query(Person.class, "$appId == \"a\""));
        assertThrows(RuntimeException.class, () -> new Query(Person.class, "age > {0}", "old"));
    }

    @Test
    void aggregateNodeFromQueryAndGroups() {
        Query query = new Query(Person.class, "age >= 18");
        query.setPageSize(10L);
        Group byName = new Group("name").item("total", "$sum", "age").item("n", "$count", null);
        Group all = new Group().item("oldest", "$max", "age");

        AggregateNode node = CriteriaUtils.toAggregateNode(query, new Group[] {byName, all});

        assertEquals("age>=18L", node.getQueryNode().getEl());
        assertEquals(10L, node.getQueryNode().getPageSize());
        assertEquals(2, node.getGroupNodes().size());
        assertEquals("name", node.getGroupNodes().get(0).getGroupByKeys().get(0));
        GroupItemNode total = node.getGroupNodes().get(0).getItems().get("total");
        assertEquals("$sum", total.getFunction());
        assertEquals("age", total.getArg());
        assertEquals("n", node.getGroupNodes().get(0).getItems().get("n").getAlias());
        assertEquals("$max", node.getGroupNodes().get(1).getItems().get("oldest").getFunction());
    }
}
