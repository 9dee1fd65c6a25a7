package com.ixdeto.datahub.client.utils;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches the meta class of each entity class and reads an entity's common properties through it.
 */
public class DatahubBeanUtil {

    private static final Map<Class, DatahubMetaClass> META_CLASSES = new ConcurrentHashMap<>();

    private DatahubBeanUtil() {}

    public static DatahubMetaClass getMetaClass(Class entityClass) {
        return META_CLASSES.computeIfAbsent(entityClass,
                cls -> new DatahubMetaClass(cls, MetaUtils.getBusinessName(cls)));
    }

    /**
     * Null when the class has no meta class yet; never creates one.
     */
    public static DatahubMetaClass getMetaClassFromCache(Class entityClass) {
        return META_CLASSES.get(entityClass);
    }

    public static String getId(Object entity) {
        return read(entity, DatahubProperty.COMMON_KEY_ID, String.class);
    }

    public static String getCreator(Object entity) {
        return read(entity, DatahubProperty.COMMON_KEY_CREATOR, String.class);
    }

    public static String getReviser(Object entity) {
        return read(entity, DatahubProperty.COMMON_KEY_REVISER, String.class);
    }

    public static Date getCreateTime(Object entity) {
        return read(entity, DatahubProperty.COMMON_KEY_CREATE_TIME, Date.class);
    }

    public static Date getUpdateTime(Object entity) {
        return read(entity, DatahubProperty.COMMON_KEY_UPDATE_TIME, Date.class);
    }

    private static <T> T read(Object entity, String commonName, Class<T> type) {
        try {
            return getMetaClass(entity.getClass()).getCommonPropertyValue(entity, commonName, type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("[DATAHUB] can't read " + commonName + " of " + entity.getClass(), e);
        }
    }
}
