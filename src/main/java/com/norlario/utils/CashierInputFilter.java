/*
 * An input filter for amount fields that rejects any edit leaving more than one decimal point, or
 * more than two digits after the point.
 */
package com.norlario.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 金额输入: 只能有一个小数点, 小数点后最多两位
 */
public class CashierInputFilter implements InputFilter {
    private static final String POINTER = ".";
    private static final int POINTER_LENGTH = 2;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the text as it would be after the edit; returning null accepts the edit, and
        // returning the replaced part of dest keeps the old text.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        int index = result.indexOf(POINTER);
        if (index < 0) {
            return null;
        }
        // 输入的小数点本身由 TakeCashActivity 截到两位; 小数点后再输入时超过两位则不接受
        if (result.indexOf(POINTER, index + 1) >= 0 || (dstart > index && result.length() - index - 1 > POINTER_LENGTH)) {
            // E.g. dest "12.34" plus "5" typed at the end gives "12.345": index 2, 6-2-1 = 3 > 2,
            // so the edit is rejected.
            return dest.subSequence(dstart, dend);
        }
        return null;
    }
}
