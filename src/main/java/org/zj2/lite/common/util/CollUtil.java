package org.zj2.lite.common.util;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CollUtil {

    /**
     * Null becomes an immutable empty list, so callers must not add to the result.
     */
    public static <T> List<T> def(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }

    /**
     * Adds what source holds, skipping null elements when ignoreNull is set; a null source adds nothing.
     */
    public static <T> List<T> addAll(List<T> list, Collection<? extends T> source, boolean ignoreNull) {
        if(source != null) {
            for(T e : source) {
                if(e != null || !ignoreNull) {
                    list.add(e);
                }
            }
        }
        // The list passed in is returned, after elements are added.
        return list;
    }
}
