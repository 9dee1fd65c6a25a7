/*
 * Checks that LIST casting turns a set into a list in iteration order, and that a MAP survives a
 * bytes round trip followed by a cast.
 */
package com.ixdeto.datahub.common.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DataTypeEnumTest {

    @Test
    void setsAndMapsKeepTheirValuesThroughJson() {
        assertEquals(Arrays.asList("a b", "c"), DataTypeEnum.LIST.castValue(new LinkedHashSet<>(Arrays.asList("a b", "c")), null));

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("city", "oslo");
        map.put("n", 2);
        // The bytes round trip stands in for storage; the cast must give back a map equal to the
        // original, and map equality ignores entry order.
        Object stored = DataTypeEnum.MAP.bytes2Object(DataTypeEnum.MAP.object2Bytes(map));
        assertEquals(map, DataTypeEnum.MAP.castValue(stored, null));
    }
}
