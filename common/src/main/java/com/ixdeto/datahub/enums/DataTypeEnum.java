/*
 * Maps Java value classes to a data type that can coerce a value and convert it to and from bytes.
 * getEnumByType picks the constant for a class, castValue coerces a value to that type,
 * object2Bytes encodes the coerced value, and bytes2Object decodes such bytes. Numeric types use
 * fixed-width big-endian layouts, and BIG_DECIMAL writes a four-byte scale before the unscaled
 * value. STRING, LIST, MAP and OBJECT store text. Every encoder returns null for null, and every
 * decoder returns null for a null or empty array.
 */
package com.ixdeto.datahub.enums;

import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;
import com.google.common.primitives.Shorts;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 字段类型（为java类型）
 */
public enum DataTypeEnum {
    BYTE(Byte.class, byte.class) {
        @Override
        public Object castValue(Object obj) {
            // Any non-Byte value must be a Number, otherwise it throws ClassCastException, as a
            // String does. Integer 300 becomes 44, because only the low eight bits survive
            // byteValue.
            if (obj != null && !(obj instanceof Byte)) {
                obj = ((Number) obj).byteValue();
            }
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj) {
            if (obj != null) {
                return new byte[]{(byte) castValue(obj)};
            } else {
                return null;
            }
        }

        @Override
        public Object bytes2Object(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                // Only the first byte is read; any later bytes are ignored.
                return bytes[0];
            } else {
                return null;
            }
        }
    },
    SHORT(Short.class, short.class) {
        @Override
        public Object castValue(Object obj) {
            if (obj != null && !(obj instanceof Short)) {
                obj = ((Number) obj).shortValue();
            }
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj) {
            if (obj != null) {
                // Guava writes two big-endian bytes, so 258 becomes {1, 2}.
                return Shorts.toByteArray((short) castValue(obj));
            } else {
                return null;
            }
        }

        @Override
        public Object bytes2Object(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                // Reads the first two bytes big-endian. Guava throws IllegalArgumentException for
                // a one-byte array.
                return Shorts.fromByteArray(bytes);
            } else {
                return null;
            }
        }
    },
    INT(Integer.class, int.class) {
        @Override
        public Object castValue(Object obj) {
            if (obj != null && !(obj instanceof Integer)) {
                obj = ((Number) obj).intValue();
            }
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj) {
            if (obj != null) {
                // Four big-endian bytes, so 258 becomes {0, 0, 1, 2}.
                return Ints.toByteArray((int) castValue(obj));
            } else {
                return null;
            }
        }

        @Override
        public Object bytes2Object(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                // Needs at least four bytes, or Guava throws IllegalArgumentException; only the
                // first four are read.
                return Ints.fromByteArray(bytes);
            } else {
                return null;
            }
        }
    },
    LONG(Long.class, long.class) {
        @Override
        public Object castValue(Object obj) {
            if (obj != null && !(obj instanceof Long)) {
                obj = ((Number) obj).longValue();
            }
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj) {
            if (obj != null) {
                // Eight big-endian bytes, the same layout DATE uses for its millisecond value.
                return Longs.toByteArray((long) castValue(obj));
            } else {
                return null;
            }
        }

        @Override
        public Object bytes2Object(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                return Longs.fromByteArray(bytes);
            } else {
                return null;
            }
        }
    },
    FLOAT(Float.class, float.class) {
        @Override
        public Object castValue(Object obj) {
            if (obj != null && !(obj instanceof Float)) {
                obj = ((Number) obj).floatValue();
            }
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj) {
            if (obj != null) {
                // ByteBuffer is big-endian by default, so the float's four IEEE 754 bytes are
                // written high byte first, and getFloat reads them back the same way.
                return ByteBuffer.allocate(Float.BYTES).putFloat((float) castValue(obj)).array();
            } else {
                return null;
            }
        }

        @Override
        public Object bytes2Object(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                // An array shorter than four bytes throws BufferUnderflowException; extra bytes
                // are ignored.
                return ByteBuffer.wrap(bytes).getFloat();
            } else {
                return null;
            }
        }
    },
    DOUBLE(Double.class, double.class) {
        @Override
        public Object castValue(Object obj) {
            if (obj != null && !(obj instanceof Double)) {
                obj = ((Number) obj).doubleValue();
            }
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj) {
            if (obj != null) {
                // Eight big-endian IEEE 754 bytes, mirrored by getDouble, which throws
                // BufferUnderflowException on fewer than eight.
                return ByteBuffer.allocate(Double.BYTES).putDouble((double) castValue(obj)).array();
            } else {
                return null;
            }
        }

        @Override
        public Object bytes2Object(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                return ByteBuffer.wrap(bytes).getDouble();
            } else {
                return null;
            }
        }
    },
    BIG_DECIMAL(BigDecimal.class) {
        @Override
        public Object castValue(Object obj) {
            if (obj != null && !(obj instanceof BigDecimal)) {
                // Non-BigDecimal numbers pass through doubleValue first, so Integer 5 becomes 5
                // with scale 0.
                obj = new BigDecimal(((Number) obj).doubleValue());
            }
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj) {
            if (obj != null) {
                //unscaledValue. scale(精度)
                BigDecimal num = (BigDecimal) castValue(obj);
                BigInteger unscaledValue = num.unscaledValue();
                int scale = num.scale();
                // Four big-endian scale bytes are followed by the minimal two's-complement
                // unscaled bytes. For 12.34, the unscaled value is 1234 (0x04D2) and the scale is
                // 2, giving {0, 0, 0, 2, 4, -46}.
                byte[] scaleBytes = new byte[]{(byte) (scale >>> 24), (byte) (scale >>> 16), (byte) (scale >>> 8), (byte) scale};
                return ArrayUtils.addAll(scaleBytes, unscaledValue.toByteArray());
            } else {
                return null;
            }
        }

        @Override
        public Object bytes2Object(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                // Expects the layout written by object2Bytes: four scale bytes, then at least one
                // unscaled byte. A non-empty array shorter than four bytes throws
                // ArrayIndexOutOfBoundsException. Exactly four bytes makes BigInteger throw
                // NumberFormatException on the empty remainder.
                int scale = (bytes[0] & 0xFF) << 24
                        | (bytes[1] & 0xFF) << 16
                        | (bytes[2] & 0xFF) << 8
                        | (bytes[3] & 0xFF);
                BigInteger unscaledValue = new BigInteger(ArrayUtils.subarray(bytes, 4, bytes.length));
                return new BigDecimal(unscaledValue, scale);
            } else {
                return null;
            }
        }
    },

    BOOLEAN(Boolean.class, boolean.class) {
        @Override
        public Object castValue(Object obj) {
            if (obj != null && !(obj instanceof Boolean)) {
                // Non-Boolean values become true only when their text equals "true" ignoring case,
                // so Integer 1 gives false.
                obj = new Boolean(obj.toString());
            }
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj) {
            if (obj != null) {
                // Encodes true as a single byte 1 and false as a single byte 0.
                return new byte[]{(byte) ((boolean) castValue(obj) ? 1 : 0)};
            } else {
                return null;
            }
        }

        @Override
        public Object bytes2Object(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                // Only a byte equal to 1 reads as true; 0 or any other value reads as false.
                return bytes[0] == 1;
            } else {
                return null;
            }
        }
    },
    DATE(Date.class) {
        @Override
        public Object castValue(Object obj) {
            // Only Numbers are converted, read as epoch milliseconds. Other values pass through
            // unchanged, and object2Bytes then casts them to Date, so a String throws
            // ClassCastException there.
            if (obj != null && obj instanceof Number) {
                obj = new Date(((Number) obj).longValue());
            }
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj) {
            if (obj != null) {
                return Longs.toByteArray(((Date) castValue(obj)).getTime());
            } else {
                return null;
            }
        }

        @Override
        public Object bytes2Object(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                // Reads the first eight bytes as epoch milliseconds; Guava throws
                // IllegalArgumentException on a shorter array.
                return new Date(Longs.fromByteArray(bytes));
            } else {
                return null;
            }
        }
    },
    STRING(String.class) {
        @Override
        public Object castValue(Object obj) {
            if (obj != null && !(obj instanceof String)) {
                obj = obj.toString();
            }
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj) {
            if (obj != null) {
                // getBytes here and new String below both use the platform default charset, so the
                // text decodes back unchanged only under the same default.
                return obj.toString().getBytes();
            } else {
                return null;
            }
        }

        @Override
        public Object bytes2Object(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                return new String(bytes);
            } else {
                return null;
            }
        }
    },
    LIST(Collection.class) {
        @Override
        public Object castValue(Object obj) {
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj) {
            if (obj != null) {
                // Collections are not coerced; their toString text is stored, and decoding yields
                // that text as a String, not a collection. A list of 1 and 2 comes back as "[1,
                // 2]".
                return obj.toString().getBytes();
            } else {
                return null;
            }
        }

        @Override
        public Object bytes2Object(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                return new String(bytes);
            } else {
                return null;
            }
        }
    },
    MAP(Map.class) {
        @Override
        public Object castValue(Object obj) {
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj) {
            if (obj != null) {
                // As with LIST, a map round-trips only as its toString text, for example "{a=1}"
                // as a String.
                return obj.toString().getBytes();
            } else {
                return null;
            }
        }

        @Override
        public Object bytes2Object(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                return new String(bytes);
            } else {
                return null;
            }
        }
    },
    OBJECT(Object.class) {
        @Override
        public Object castValue(Object obj) {
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj) {
            if (obj != null) {
                // Catch-all reached by getEnumByType for classes no earlier constant covers; the
                // value is stored and returned only as its toString text.
                return obj.toString().getBytes();
            } else {
                return null;
            }
        }

        @Override
        public Object bytes2Object(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                return new String(bytes);
            } else {
                return null;
            }
        }
    }
    ;

    /**
     * The classes this constant stands for, which getEnumByType matches against; it is a
     * fixed-size list from Arrays.asList.
     */
    public List<Class<?>> types;


    /**
     * Primitive classes are listed beside their wrappers, so int.class maps to INT just as
     * Integer.class does.
     */
    DataTypeEnum(Class<?>... types) {
        this.types = Arrays.asList(types);
    }

    //根据字段类别<=>值类别
    public abstract Object castValue(Object obj);

    /**
     * 将字段值转为byte[]
     */
    public abstract byte[] object2Bytes(Object obj);

    /**
     * 将字段值byte[]解析成DataType表示的值
     */
    public abstract Object bytes2Object(byte[] bytes);

    /**
     * Checks constants in declaration order, first for an exact class in types and then for any
     * listed class assignable from the given one, and returns the first hit. So Integer gives INT,
     * java.sql.Timestamp gives DATE through Date, and ArrayList gives LIST through Collection. Any
     * other non-primitive class, such as BigInteger, falls through to OBJECT. A class matching
     * several constants gets the earliest one.
     */
    public static DataTypeEnum getEnumByType(Class<?> type) {
        for (DataTypeEnum value : DataTypeEnum.values()) {
            if (value.types.contains(type)) {
                return value;
            } else {
                for (Class clazz : value.types) {
                    if (clazz.isAssignableFrom(type)) {
                        return value;
                    }
                }
            }
        }
        // For a non-null class, this is reached only by unlisted primitives such as char.class,
        // because Object is not assignable from primitive classes.
        return null;
    }


}
