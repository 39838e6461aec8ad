/*
 * Validates Chinese ID numbers in three steps: format and length, province prefix, then a real
 * birth date between 1900-01-01 and now. Only 18-character numbers also have their check character
 * verified.
 */
package com.norlario.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 身份证号校验 (GB 11643): 18 位 (末位校验码) 或 15 位; 省份代码, 出生日期
 */
public class IDCardUtils {
    private static final List<String> PROVINCE_CODES = Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65",
            "71", "81", "82", "91");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean IDCardValidate(String IDStr) {
        if (IDStr == null) {
            return false;
        }
        // Trimmed and upper-cased, so a lower-case final "x" is accepted.
        String id = IDStr.trim().toUpperCase();
        String birthday;
        if (id.matches("\\d{17}[0-9X]")) {
            birthday = id.substring(6, 14);
        } else if (id.matches("\\d{15}")) {
            // A 15-digit number carries a two-digit year that is read as 19xx: digits "850312"
            // give the birthday 19850312.
            birthday = "19" + id.substring(6, 12);
        } else {
            return false;
        }
        if (!PROVINCE_CODES.contains(id.substring(0, 2))) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects impossible dates such as 19990230 instead of rolling them over
        // into the next month.
        format.setLenient(false);
        try {
            Date date = format.parse(birthday);
            if (date.before(format.parse("19000101")) || date.after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // The regex ensures the first 17 characters are digits; sum % 11 indexes
                // CHECK_CODES, e.g. a remainder of 2 requires a final "X".
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            return CHECK_CODES.charAt(sum % 11) == id.charAt(17);
        }
        return true;
    }
}
