/*
 * Converts values between Java types and a byte[] storage form, with one enum constant per
 * supported type family. Each constant lists the classes it stands for, and getEnumByType picks
 * the constant for a class. castValue coerces loose input such as text, another number type, a
 * collection or JSON into that family, while object2Bytes and bytes2Object encode and decode.
 * Every constant maps a null input to null, and bytes2Object also maps an empty array to null.
 * STRING, LIST, MAP, ENUM and OBJECT store text bytes in the platform default charset and decode
 * only back to a String.
 */
package com.ixdeto.datahub.common.enums;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;
import com.google.common.primitives.Shorts;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public enum DataTypeEnum {

    // 基本数据类型 及 常用类型

    BYTE(Byte.class,byte.class){

        @Override
        public Object castValue(Object obj, Type genericType){
            if(obj == null){
                return null;
            }
            if(obj instanceof String){
                // Text is parsed with Byte.valueOf, so non-numeric or out-of-range text such as
                // 300 throws NumberFormatException.
                obj = Byte.valueOf(obj.toString());
            }else if(!(obj instanceof Byte)){
                // Other values must be Numbers, or the cast throws, and they are narrowed without
                // a range check: Integer 300 becomes 44, that is, 300 minus 256.
                obj = ((Number) obj).byteValue();
            }
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj){
            if(obj != null){
                // Encoded as that single byte after castValue, so the same narrowing applies.
                return new byte[]{(Byte) castValue(obj,null)};
            }
            return null;
        }

        @Override
        public Object bytes2Object(byte[] bytes){
            if(bytes != null && bytes.length > 0){
                // Only the first byte is read; any extra bytes are ignored.
                return bytes[0];
            }
            return null;
        }
    },

    SHORT(Short.class, short.class){

        @Override
        public Object castValue(Object obj, Type genericType){
            if(obj == null){
                return null;
            }
            if(obj instanceof String){
                obj = Short.valueOf(obj.toString());
            }else if(!(obj instanceof Short)){
                // Narrowing keeps the low 16 bits, so Integer 70000 becomes 4464, that is, 70000
                // minus 65536.
                obj = ((Number) obj).shortValue();
            }
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj){
            if(obj != null){
                // Two big-endian bytes via Guava Shorts; for example, 258 gives 01 02.
                return Shorts.toByteArray((Short) castValue(obj,null));
            }
            return null;
        }

        @Override
        public Object bytes2Object(byte[] bytes) {
            if(bytes != null && bytes.length > 0){
                // Reads the first two bytes; Guava throws IllegalArgumentException for a one-byte
                // array.
                return Shorts.fromByteArray(bytes);
            }
            return null;
        }
    },

    INT(Integer.class, int.class){

        @Override
        public Object castValue(Object obj, Type genericType){
            if(obj == null){
                return null;
            }
            if(obj instanceof String){
                obj = Integer.valueOf(obj.toString());
            }else if(!(obj instanceof Integer)) {
                // Narrowing keeps the low 32 bits, so Long 4294967297 becomes 1.
                obj = ((Number) obj).intValue();
            }
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj){
            if(obj != null){
                // Four big-endian bytes via Guava Ints.
                return Ints.toByteArray((Integer) castValue(obj, null));
            }
            return null;
        }

        @Override
        public Object bytes2Object(byte[] bytes) {
            if(bytes != null && bytes.length > 0){
                // Needs at least four bytes, or Guava throws IllegalArgumentException; only the
                // first four are read.
                return Ints.fromByteArray(bytes);
            }
            return null;
        }
    },

    LONG(Long.class,long.class){

        @Override
        public Object castValue(Object obj, Type genericType){
            if(obj == null){
                return null;
            }
            if(obj instanceof String){
                obj = Long.valueOf(obj.toString());
            }else if(!(obj instanceof Long)){
                obj = ((Number) obj).longValue();
            }
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj){
            if(obj != null){
                // Eight big-endian bytes via Guava Longs.
                return Longs.toByteArray((Long) castValue(obj,null));
            }
            return null;
        }

        @Override
        public Object bytes2Object(byte[] bytes) {
            if(bytes != null && bytes.length > 0){
                // Needs at least eight bytes, or Guava throws IllegalArgumentException.
                return Longs.fromByteArray(bytes);
            }
            return null;
        }
    },

    FLOAT(Float.class,float.class){

        @Override
        public Object castValue(Object obj, Type genericType){
            if(obj == null){
                return null;
            }
            if(obj instanceof String){
                obj = Float.valueOf(obj.toString());
            }else if(!(obj instanceof Float)){
                // Other numbers are rounded to the nearest float value.
                obj = ((Number) obj).floatValue();
            }
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj){
            if(obj != null){
                // ByteBuffer writes big-endian by default, giving four bytes.
                return ByteBuffer.allocate(Float.BYTES).putFloat((Float) castValue(obj,null)).array();
            }
            return null;
        }

        @Override
        public Object bytes2Object(byte[] bytes) {
            if(bytes != null && bytes.length > 0){
                // Reads the first four bytes; a shorter array throws BufferUnderflowException.
                return ByteBuffer.wrap(bytes).getFloat();
            }
            return null;
        }
    },

    DOUBLE(Double.class,double.class){

        @Override
        public Object castValue(Object obj, Type genericType){
            if(obj == null){
                return null;
            }
            if(obj instanceof String){
                obj = Double.valueOf(obj.toString());
            }else if(!(obj instanceof Double)) {
                obj = ((Number) obj).doubleValue();
            }
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj){
            if(obj != null){
                // Eight big-endian bytes, written through ByteBuffer's default byte order.
                return ByteBuffer.allocate(Double.BYTES).putDouble((Double) castValue(obj, null)).array();
            }
            return null;
        }

        @Override
        public Object bytes2Object(byte[] bytes){
            if(bytes != null && bytes.length > 0){
                // Reads the first eight bytes; a shorter array throws BufferUnderflowException.
                return ByteBuffer.wrap(bytes).getDouble();
            }
            return null;
        }
    },

    BIG_DECIMAL(BigDecimal.class){

        @Override
        public Object castValue(Object obj, Type genericType){
            if(obj == null){
                return null;
            }
            if(obj instanceof String){
                obj = new BigDecimal(obj.toString());
            }else if(!(obj instanceof BigDecimal)){
                // Other numbers go through doubleValue and new BigDecimal(double), which keeps the
                // exact binary value of that double; Integer 5 gives 5.
                obj = new BigDecimal(((Number) obj).doubleValue());
            }
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj){
            if(obj != null){

                BigDecimal bigDecimal = (BigDecimal) castValue(obj,null);
                BigInteger bigInteger = bigDecimal.unscaledValue();
                int scale = bigDecimal.scale();
                // The scale is written as four big-endian bytes ahead of the unscaled value's
                // two's-complement bytes. 12.34 has scale 2 and unscaled value 1234, giving 00 00
                // 00 02 04 D2.
                byte[] scaleBytes = {(byte) (scale >>> 24), (byte) (scale >>> 16), (byte)(scale >>> 8), (byte)scale};

                return ArrayUtils.addAll(scaleBytes,bigInteger.toByteArray());
            }
            return null;
        }

        @Override
        public Object bytes2Object(byte[] bytes) {
            if(bytes != null && bytes.length > 0){

                // Rebuilds the scale from bytes 0 to 3 and the unscaled value from the rest. The
                // encoder always writes at least one byte after the prefix, since toByteArray
                // never returns an empty array.
                int scale = (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | (bytes[3] & 0xff);
                BigInteger bigInteger = new BigInteger(ArrayUtils.subarray(bytes,4, bytes.length));
                return new BigDecimal(bigInteger, scale);
            }
            return null;
        }
    },

    BOOLEAN(Boolean.class, boolean.class){

        @Override
        public Object castValue(Object obj, Type genericType) {
            if(obj == null){
                return null;
            }
            if(obj instanceof String){
                // Boolean.valueOf gives true only for the text true in any letter case; any other
                // text, including yes or 1, gives false.
                obj = Boolean.valueOf(obj.toString());
            }else if(!(obj instanceof Boolean)) {
                // Non-text values go through toString under the same rule, so Integer 1 becomes
                // false.
                obj = new Boolean(obj.toString());
            }
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj){
            if(obj != null){
               // Stored as one byte: 1 for true and 0 for false.
               return new byte[]{
                       ((Boolean)castValue(obj,null))
                               ? (byte)1: (byte)0
               };
            }
            return null;
        }

        @Override
        public Object bytes2Object(byte[] bytes) {
            if(bytes != null && bytes.length > 0){
                // Only a first byte equal to 1 reads as true; any other value reads as false.
                return bytes[0] == 1 ? true : false;
            }
            return null;
        }
    },

    DATE(Date.class){

        @Override
        public Object castValue(Object obj, Type genericType){
           // Numbers are taken as epoch milliseconds. Any other value, including a String, is
           // returned unchanged, so object2Bytes needs a Date or a Number.
           if(obj != null && obj instanceof Number){
                obj = new Date(((Number)obj).longValue());
            }
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj){
            if(obj != null){
                // Stored as the eight big-endian bytes of getTime().
                return Longs.toByteArray(((Date)castValue(obj, null)).getTime());
            }
            return null;
        }

        @Override
        public Object bytes2Object(byte[] bytes){
            if(bytes != null && bytes.length > 0){
                return new Date(Longs.fromByteArray(bytes));
            }
            return null;
        }
    },

    STRING(String.class){

        @Override
        public Object castValue(Object obj, Type genericType){
            if(obj != null && !(obj instanceof String)){
                obj = obj.toString();
            }
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj){
            if(obj != null){
                // getBytes and new String both use the platform default charset, so bytes
                // round-trip only between JVMs with the same default. An empty string encodes to
                // zero bytes and decodes to null.
                return obj.toString().getBytes();
            }
            return null;
        }

        @Override
        public Object bytes2Object(byte[] bytes){
            if(bytes != null && bytes.length > 0){
                return new String(bytes);
            }
            return null;
        }
    },

    LIST(Collection.class){

        @Override
        public Object castValue(Object obj, Type genericType){
            if(obj == null){
                return null;
            }

            String json ;
            // Collections are first serialized to JSON text, so real collections and JSON strings
            // share one parsing path.
            if(Collection.class.isAssignableFrom(obj.getClass())){
                json = JSON.toJSONString(obj);
            } else {
                json = obj.toString();
            }

            if(StringUtils.isNotBlank(json)){
                // Text wrapped in double quotes is a JSON string literal holding JSON. One parse
                // unwraps it, so a value whose text is "[1,2]", quotes included, becomes the text
                // [1,2].
                if(json.startsWith("\"") && json.endsWith("\"")) {
                    json = JSON.parse(json).toString();
                }

                // With a generic type, fastjson binds the JSON to that type; without one, the
                // result is a fastjson JSONArray.
                if(genericType != null){
                   return JSON.parseObject(json,genericType);
                }

                return JSON.parseArray(json);
            }

            // Blank text, such as an empty or all-space string, is returned as given.
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj){
            if(obj != null){
                // Encoded as JSON text in the platform default charset.
                return JSONArray.toJSONString(obj).getBytes();
            }
            return null;
        }

        @Override
        public Object bytes2Object(byte[] bytes){
            if(bytes != null && bytes.length > 0){
                // Decoding returns the JSON text; castValue turns it back into a list.
                return new String(bytes);
            }
            return null;
        }
    },

    MAP(Map.class){

        @Override
        public Object castValue(Object obj, Type genericType){
            if(obj == null){
                return null;
            }

            String json ;
            if(Map.class.isAssignableFrom(obj.getClass())){
                json = JSON.toJSONString(obj);
            } else {
                json = obj.toString();
            }

            if(StringUtils.isNotBlank(json)){

                if(json.startsWith("\"") && json.endsWith("\"")) {
                    json = JSON.parse(json).toString();
                }
                if(genericType != null){
                    return JSON.parseObject(json,genericType);
                }

                // Without a generic type, the JSON is parsed into a fastjson JSONObject; otherwise
                // it follows the same path as LIST.
                return JSON.parseObject(json);
            }

            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj){
            if(obj != null){
                return JSON.toJSONString(obj).getBytes();
            }
            return null;
        }

        @Override
        public Object bytes2Object(byte[] bytes){
            if(bytes != null && bytes.length > 0){
                // Returns the raw JSON text; turning it into a map is left to castValue.
                return new String(bytes);
            }
            return null;
        }
    },

    ENUM(Enum.class){

        @Override
        public Object castValue(Object obj, Type genericType){
            if(obj == null){
                return null;
            }
            // Without a target type, the value is reduced to a name string: an enum gives name()
            // and anything else gives its toString.
            if(genericType == null){
                if(Enum.class.isAssignableFrom(obj.getClass())){
                    return ((Enum) obj).name();
                }
                return obj.toString();
            }else{
                if(!Enum.class.isAssignableFrom(obj.getClass())){
                    String str = obj.toString();
                    // Text is upper-cased before lookup, so red finds constant RED of the target
                    // enum. A name with no match throws IllegalArgumentException, and genericType
                    // must be a Class for this cast.
                    return Enum.valueOf((Class) genericType, str.toUpperCase());
                }
            }

            // Values that are already enums are returned unchanged when a target type is given.
            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj){
            if(obj != null){
                if(obj instanceof Enum){
                    // Enums are stored by name(), so decoding gives back the name text, not the
                    // constant.
                    return ((Enum)obj).name().getBytes();
                }
                return obj.toString().getBytes();
            }
            return null;
        }

        @Override
        public Object bytes2Object(byte[] bytes){
            if(bytes != null && bytes.length > 0){
                return new String(bytes);
            }
            return null;
        }
    },

    OBJECT(Object.class){

        @Override
        public Object castValue(Object obj, Type genericType){
            if(obj == null){
                return null;
            }
            // Without a target type, text is parsed as a JSON object and other values are
            // serialized and then re-parsed, so a bean becomes a JSONObject of its properties.
            if(genericType == null){
                // 如果 Field 没有泛型，则把 obj 按 JsonObject处理
                String json;
                if(String.class.isAssignableFrom(obj.getClass())){
                    json = obj.toString();
                }else{
                    json = JSON.toJSONString(obj);
                }
                return JSON.parseObject(json);
            }

            // genericType must be a Class here. Values already of that class are returned
            // unchanged; others are converted through JSON text into it.
            if(!((Class)genericType).isAssignableFrom(obj.getClass())){
                String json;
                if(String.class.isAssignableFrom(obj.getClass())){
                    json = obj.toString();
                }else{
                    json = JSON.toJSONString(obj);
                }
                // As in LIST, a quoted JSON string is unwrapped once before binding.
                if(json.startsWith("\"") && json.endsWith("\"")) {
                    json = JSON.parse(json).toString();
                }
                return JSON.parseObject(json,genericType);
            }

            return obj;
        }

        @Override
        public byte[] object2Bytes(Object obj){
            if(obj != null){
                String json = JSON.toJSONString(obj);
                return json.getBytes();
            }
            return null;
        }

        @Override
        public Object bytes2Object(byte[] bytes){
            if(bytes != null && bytes.length > 0){
                return new String(bytes);
            }
            return null;
        }
    }

    ;

    /**
     * Filled once by the constructor with the classes given for each constant, boxed and
     * primitive; getEnumByType matches against it.
     */
    public final HashSet<Class<?>> types = new HashSet<>();

    //强制类型转换
    public abstract Object castValue(Object obj, Type genericType );

    /**
     * Returns null for null. The number, boolean and date constants coerce through castValue
     * before encoding.
     */
    public  abstract byte[] object2Bytes(Object obj);

    /**
     * Reverses object2Bytes for the number, boolean and date constants; for STRING, LIST, MAP,
     * ENUM and OBJECT the result is a String.
     */
    public  abstract Object bytes2Object(byte[] bytes);


    /**
     * Records every class passed, so a constant declared with Byte.class and byte.class matches
     * both.
     */
    DataTypeEnum(Class<?>... types){
        Arrays.asList(types).stream().forEach(item-> this.types.add(item));
    }

    /**
     * Scans constants in declaration order, so the earlier constant wins. For each constant, an
     * exact class match is tried first, then assignability to each listed class. Integer.class
     * gives INT, ArrayList gives LIST, java.sql.Timestamp gives DATE, and any enum class gives
     * ENUM. A reference type matched by nothing earlier gives OBJECT; a primitive with no
     * constant, such as char.class, gives null.
     */
    public static DataTypeEnum getEnumByType(Class<?> type){

        for(DataTypeEnum value : values()){
            if(value.types.contains(type)){
                return value;
            }else {
                for(Class clazz : value.types){
                    if(clazz.isAssignableFrom(type)){
                        return value;
                    }
                }
            }
        }

        return null;
    }
}
