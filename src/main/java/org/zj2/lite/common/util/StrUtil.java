/*
 * Static helpers: a new StrFormatter per call, and an emptiness test in which null counts as
 * empty.
 */
package org.zj2.lite.common.util;

import org.zj2.lite.common.util.text.StrFormatter;

public class StrUtil {

    public static StrFormatter getFormatter(String pattern) {
        return new StrFormatter(pattern);
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
