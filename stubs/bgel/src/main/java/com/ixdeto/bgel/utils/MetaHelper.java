/*
 * Stand-in for the maker's expression language library com.ixdeto.bgel, which no registry serves:
 * only the members that the data hub calls.
 */
package com.ixdeto.bgel.utils;

import com.ixdeto.bgel.runtime.BgelDate;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MetaHelper {

    private static final Map<Class<?>, Class<?>> WRAPPERS = new HashMap<>();

    static {
        WRAPPERS.put(byte.class, Byte.class);
        WRAPPERS.put(short.class, Short.class);
        WRAPPERS.put(int.class, Integer.class);
        WRAPPERS.put(long.class, Long.class);
        WRAPPERS.put(float.class, Float.class);
        WRAPPERS.put(double.class, Double.class);
        WRAPPERS.put(boolean.class, Boolean.class);
        WRAPPERS.put(char.class, Character.class);
    }

    /**
     * Turns an expression-language value into a plain Java value.
     */
    public static Object unwrap(Object value) {
        return value instanceof BgelDate ? ((BgelDate) value).getDate() : value;
    }

    /**
     * Converts a value to the given type; throws IllegalArgumentException when it can't.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object cast(Class target, Object value) {
        value = unwrap(value);
        if (value == null) {
            return null;
        }
        if (WRAPPERS.containsKey(target)) {
            target = WRAPPERS.get(target);
        }
        if (target.isInstance(value)) {
            return value;
        }
        if (target == String.class) {
            return value.toString();
        }
        if (value instanceof String && target.isEnum()) {
            return Enum.valueOf(target, (String) value);
        }
        if (value instanceof String && target == Boolean.class
                && ("true".equals(value) || "false".equals(value))) {
            return Boolean.valueOf((String) value);
        }
        if (value instanceof String && Number.class.isAssignableFrom(target)) {
            value = new BigDecimal(((String) value).trim());
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (target == Date.class) {
                return new Date(number.longValue());
            }
            if (target == Integer.class) {
                return number.intValue();
            } else if (target == Long.class) {
                return number.longValue();
            } else if (target == Short.class) {
                return number.shortValue();
            } else if (target == Byte.class) {
                return number.byteValue();
            } else if (target == Double.class) {
                return number.doubleValue();
            } else if (target == Float.class) {
                return number.floatValue();
            } else if (target == BigDecimal.class) {
                return new BigDecimal(number.toString());
            } else if (target == BigInteger.class) {
                return new BigDecimal(number.toString()).toBigInteger();
            }
        }
        throw new IllegalArgumentException("can't convert " + value.getClass().getName() + " '" + value
                + "' to " + target.getName());
    }
}
