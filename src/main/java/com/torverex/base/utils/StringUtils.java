/*
 * Small string helpers that accept null. isEmpty counts null as empty, and split scans with
 * indexOf rather than a regular expression.
 */
package com.torverex.base.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    /**
     * Splits on the literal separator (no regular expression); empty parts are dropped.
     */
    public static String[] split(String str, String separator) {
        if (str == null) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        int start = 0;
        int index;
        // A null or empty separator skips the loop, which leaves the whole string as one part. For
        // example, split("a,,b", ",") gives [a, b], because the empty part between the commas is
        // never added.
        while (!isEmpty(separator) && (index = str.indexOf(separator, start)) >= 0) {
            if (index > start) {
                parts.add(str.substring(start, index));
            }
            start = index + separator.length();
        }
        if (start < str.length()) {
            parts.add(str.substring(start));
        }
        return parts.toArray(new String[parts.size()]);
    }
}
