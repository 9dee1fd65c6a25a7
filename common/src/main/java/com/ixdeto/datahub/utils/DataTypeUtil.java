/*
 * Converts a raw value into the Java type that a DataTypeEnum calls for; null comes back unchanged
 * and values of types without a case pass through as they are.
 */
package com.ixdeto.datahub.utils;

import com.ixdeto.datahub.enums.DataTypeEnum;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class DataTypeUtil {

    public static Object castValue(DataTypeEnum dataType, Object value) {
        if(value == null) {
            return value;
        }

        switch (dataType) {
            case INT:
                // Any non-Number input throws ClassCastException; fractions truncate, so 3.9
                // becomes 3, and longs outside the int range wrap.
                value = ((Number)value).intValue();
                break;
            case LONG:
                value = ((Number)value).longValue();
                break;
            case DATE:
                // A number is read as epoch milliseconds; values that are neither Number nor
                // String, such as an existing Date, are returned untouched.
                if(value instanceof Number) {
                    value = new Date(((Number)value).longValue());
                } else if (value instanceof String) {
                    // Parsing uses the default-locale date style; other text throws
                    // IllegalArgumentException.
                    try {//TODO 日期格式
                        value = DateFormat.getDateInstance().parse((String)value);
                    } catch (ParseException e) {
                        throw new IllegalArgumentException("[DATAHUB] '" + value + "' is not a date", e);
                    }
                }
                break;
            case STRING:
                if(!(value instanceof String)) {
                    // Relies on the object's own toString, so formatting depends on its class.
                    value = value.toString();
                }

                break;
            default:
                break;
        }

        return value;
    }

}
