/*
 * Checks whether a whole string is only digits or only ASCII letters.
 */
package com.norlario.utils;

import java.util.regex.Pattern;

/**
 * 正则判断
 */
public class RegexParserUtils {
    private static final Pattern NUMERIC = Pattern.compile("[0-9]+");
    private static final Pattern ENGLISH = Pattern.compile("[a-zA-Z]+");

    public static boolean isNumeric(String str) {
        // matches() needs the whole string to fit, and "+" rejects the empty string, so "12a" and
        // "" are both false.
        return str != null && NUMERIC.matcher(str).matches();
    }

    public static boolean isEnglish(String str) {
        return str != null && ENGLISH.matcher(str).matches();
    }
}
