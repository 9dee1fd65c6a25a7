/*
 * Stand-in for the maker's common library, which no registry serves: only the members that the
 * data hub calls.
 */
package com.ixdeto.common.utils;

import org.springframework.beans.BeanUtils;

public class BeanUtil {

    /**
     * A new instance of the type with the same-named, type-compatible properties of the source.
     */
    public static <T> T buildFrom(Object src, Class<T> type) {
        T target = BeanUtils.instantiateClass(type);
        BeanUtils.copyProperties(src, target);
        return target;
    }
}
