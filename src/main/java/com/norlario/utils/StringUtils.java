/*
 * Small formatting helpers: fixed-decimal rounding of numbers and numeric strings, unread-count
 * badges, distance labels, dash-free random UUIDs and base64 conversion. The String overloads
 * parse their input and then delegate to the double overloads.
 */
package com.norlario.utils;

import java.util.UUID;

import org.apache.commons.codec.binary.Base64;

/**
 * 功能描述： String 工具类
 */
public class StringUtils {

    /**
     * 保留一位小数
     *
     * @param str
     * @return
     */
    public static String getInterceptOne(String str) {
        // Text that does not parse is returned unchanged, e.g. "abc" gives "abc" while "3.14159"
        // gives "3.1". Only NumberFormatException is caught, so a null str throws
        // NullPointerException.
        try {
            String s = getInterceptOne(Double.parseDouble(str));
            return s;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 保留两位小数
     *
     * @param str
     * @return
     */
    public static String getInterceptTwo(String str) {
        try {
            String s = getInterceptTwo(Double.parseDouble(str));
            return s;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 保留四位小数
     *
     * @param str
     * @return
     */
    public static String getInterceptFour(String str) {
        // Unlike the one- and two-place versions this catches any Exception, so a null str comes
        // back as null.
        try {
            String s = getInterceptFour(Double.parseDouble(str));
            return s;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String getInterceptOne(double str) {
        // String.format rounds half-up and uses the default locale, so the decimal separator
        // follows device settings.
        return String.format("%.1f", str);
    }

    public static String getInterceptFour(double str) {
        return String.format("%.4f", str);
    }

    public static String getInterceptTwo(double str) {
        return String.format("%.2f", str);
    }

    public static String getrandomUUID() {
        String s = UUID.randomUUID().toString();
        // Removing the four dashes leaves 32 hex characters.
        return s.replace("-", "");
    }

    //base64加密解密
    public static String decodeBase64(byte[] str) {
        // The decoded bytes become text in the platform's default charset.
        return new String(Base64.decodeBase64(str));
    }

    public static String encodeBase64(byte[] bytes) {
        return new String(Base64.encodeBase64(bytes));
    }

    /**
     * @param num
     * @return 返回最大未读消息数
     */
    public static String maxUnreadMessage99(int num) {
        // Zero or a negative count gives an empty string, 1 to 99 the number itself, and 100 or
        // more "99+".
        if (num > 0) {
            if (num > 99) {
                return "99+";
            } else {
                return num + "";
            }
        } else {
            return "";
        }
    }

    /**
     * @param num
     * @return 返回最大未读消息数
     */
    public static String maxUnreadMessage999(int num) {
        if (num > 0) {
            if (num > 999) {
                return "999+";
            } else {
                return num + "";
            }
        } else {
            return "";
        }
    }

    /**
     * @return 返回钱万亿字符串
     */
    public static String moneyQianWanYi(double num) {
        if (num < 1000000) {
            return getInterceptTwo(num / 100000) + "千";
        } else if (num < 10000000000.00) {
            return getInterceptTwo(num / 1000000) + "万";
        } else {
            return getInterceptTwo(num / 10000000000.00) + "亿";
        }
    }

    public static String distanceKM(double num) {
        // Below 1000 the raw value is shown, e.g. 500 gives "500.0米"; from 1000 up it is divided
        // by 1000 to two places, e.g. 1500 gives "1.50KM".
        if (num < 1000) {
            return String.valueOf(num) + "米";
        } else {
            return getInterceptTwo(num / 1000) + "KM";
        }
    }

    public static String replace(String a,String b){
        return a.replace(a,b);
    }

}
