/*
 * Checks that ELUtils.parseEL turns expression text into a CriteriaNode tree. Leaves carry a key,
 * an operator and a typed value, and logical nodes carry children. The tests cover and/or
 * precedence and flattening, not, unquoted dates, ranges, lists, regexes, dotted keys, syntax
 * errors and blank input.
 */
package com.ixdeto.datahub.common.bgel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdeto.bgel.runtime.BgelRange;
import com.ixdeto.datahub.common.dto.CriteriaNode;
import com.ixdeto.datahub.common.enums.CriteriaOperatorEnum;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class ELUtilsTest {

    /**
     * Values are compared with equals, so the Java type matters: an Integer 18 is not equal to a
     * Long 18.
     */
    private static void assertLeaf(CriteriaNode node, String key, CriteriaOperatorEnum op, Object value) {
        assertEquals(key, node.getKey());
        assertEquals(op, node.getOp());
        assertEquals(value, node.getValue());
    }

    @Test
    void comparisonsJoinedByAnd() {
        CriteriaNode node = ELUtils.parseEL("age > 18 and name == \"ann\"");
        assertEquals(CriteriaOperatorEnum.AND, node.getOp());
        // A number without a suffix comes back as an Integer, and a quoted string comes back
        // without its quotes.
        assertLeaf(node.getChildren().get(0), "age", CriteriaOperatorEnum.GT, 18);
        assertLeaf(node.getChildren().get(1), "name", CriteriaOperatorEnum.EQ, "ann");
    }

    @Test
    void sameLogicalOperatorIsFlattenedOthersNest() {
        // A chain of the same operator becomes one AND node with three children rather than nested
        // pairs.
        CriteriaNode and = ELUtils.parseEL("a == 1 and b == 2 and c == 3");
        assertEquals(3, and.getChildren().size());
        assertLeaf(and.getChildren().get(2), "c", CriteriaOperatorEnum.EQ, 3);

        // && binds tighter than ||, so the tree is OR(a == 1L, AND(b != 2, c <= 3)); the L suffix
        // makes the first value a Long.
        CriteriaNode or = ELUtils.parseEL("a == 1L || b != 2 && c <= 3");
        assertEquals(CriteriaOperatorEnum.OR, or.getOp());
        assertLeaf(or.getChildren().get(0), "a", CriteriaOperatorEnum.EQ, 1L);
        assertEquals(CriteriaOperatorEnum.AND, or.getChildren().get(1).getOp());
        assertLeaf(or.getChildren().get(1).getChildren().get(0), "b", CriteriaOperatorEnum.NE, 2);
    }

    @Test
    void notKeepsItsOperandAsOnlyChild() {
        CriteriaNode node = ELUtils.parseEL("not (age > 30)");
        assertEquals(CriteriaOperatorEnum.NOT, node.getOp());
        // A NOT node carries no value of its own, only its operand as the single child.
        assertNull(node.getValue());
        assertLeaf(node.getChildren().get(0), "age", CriteriaOperatorEnum.GT, 30);
    }

    @Test
    void dateValue() throws Exception {
        CriteriaNode node = ELUtils.parseEL("$createTime >= 2024-01-02 03:04:05");
        // The unquoted date is read as local time, so the expected Date is parsed with the same
        // pattern in the default time zone.
        Date expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-02 03:04:05");
        assertLeaf(node, "$createTime", CriteriaOperatorEnum.GE, expected);
    }

    @Test
    void rangeAndListValues() {
        // A square bracket includes its bound and a round one excludes it, so [18..30) includes 18
        // and excludes 30.
        CriteriaNode range = ELUtils.parseEL("age in [18..30)");
        assertEquals(CriteriaOperatorEnum.IN, range.getOp());
        BgelRange value = (BgelRange) range.getValue();
        assertEquals(18, value.getFrom());
        assertEquals(30, value.getTo());
        assertTrue(value.isIncludeFrom());
        assertFalse(value.isIncludeTo());

        // An empty lower bound leaves from null, so the range is open below and capped at 5
        // inclusive.
        BgelRange open = (BgelRange) ELUtils.parseEL("age !in ( ..5]").getValue();
        assertNull(open.getFrom());
        assertEquals(5, open.getTo());

        CriteriaNode list = ELUtils.parseEL("tag in [\"a\",\"b\"]");
        // A bracketed list of literals becomes a List equal to Arrays.asList of the same values,
        // in order.
        assertLeaf(list, "tag", CriteriaOperatorEnum.IN, Arrays.asList("a", "b"));
    }

    @Test
    void regexValue() {
        // The text between the slashes becomes the pattern, and the trailing i becomes
        // CASE_INSENSITIVE, which is the only flag set.
        CriteriaNode node = ELUtils.parseEL("name =~ /^an/i");
        assertEquals(CriteriaOperatorEnum.REGEX_MATCH, node.getOp());
        Pattern pattern = (Pattern) node.getValue();
        assertEquals("^an", pattern.pattern());
        assertEquals(Pattern.CASE_INSENSITIVE, pattern.flags());
    }

    @Test
    void dottedPathOfThreeParts() {
        assertLeaf(ELUtils.parseEL("a.b.c == 1"), "a.b.c", CriteriaOperatorEnum.EQ, 1);
    }

    @Test
    void syntaxErrorNamesThePlace() {
        // The text "age > " has six characters, so position 6, counted from zero, is the end of
        // the text, where the missing value should start.
        RuntimeException error = assertThrows(RuntimeException.class, () -> ELUtils.parseEL("age > "));
        assertTrue(error.getMessage().contains("position 6"), error.getMessage());
        assertThrows(RuntimeException.class, () -> ELUtils.parseEL("age >> 3"));
    }

    @Test
    void blankTextGivesNoCriteria() {
        // Blank text yields null rather than an empty node.
        assertNull(ELUtils.parseEL("  "));
    }
}
