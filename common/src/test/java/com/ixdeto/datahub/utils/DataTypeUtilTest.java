/*
 * Checks that DataTypeUtil.castValue refuses text for DATE with month 13 and day 45 by throwing
 * IllegalArgumentException.
 */
package com.ixdeto.datahub.utils;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixdeto.datahub.enums.DataTypeEnum;

import org.junit.jupiter.api.Test;

class DataTypeUtilTest {

    @Test
    void textThatIsNotADateIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> DataTypeUtil.castValue(DataTypeEnum.DATE, "2024-13-45T"));
    }
}
