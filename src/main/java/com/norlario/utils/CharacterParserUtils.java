/*
 * Turns Chinese text into toneless pinyin, one character at a time. A single shared instance and
 * output format are used; full pinyin comes from pinyin4j, while initials and the first letter are
 * delegated to PinyinUtil.
 */
package com.norlario.utils;

import com.db.utils.PinyinUtil;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音 (小写, 不带声调; 非汉字保持原样)
 */
public class CharacterParserUtils {
    private static CharacterParserUtils instance = new CharacterParserUtils();
    private static HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    static {
        // Only the tone option is changed, once for all calls; other options keep the library
        // defaults, which give lower-case output.
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static CharacterParserUtils getInstance() {
        return instance;
    }

    /**
     * 全拼, 如 "张三" 得 "zhangsan"
     */
    public String getPinYin(String str) {
        StringBuilder builder = new StringBuilder();
        if (str != null) {
            for (char c : str.toCharArray()) {
                String[] pinyins = null;
                try {
                    // Returns null for a character with no Chinese reading, so it is appended
                    // unchanged, e.g. "A3" stays "A3"; for a character with several readings, only
                    // the first reading is used.
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // On a format error pinyins stays null, and the original character is kept.
                    e.printStackTrace();
                }
                builder.append(pinyins != null && pinyins.length > 0 ? pinyins[0] : String.valueOf(c));
            }
        }
        return builder.toString();
    }

    /**
     * 每个字的首字母, 如 "张三" 得 "zs"
     */
    public static String getPinYinHeadChar(String str) {
        // Null input gives an empty string here and in getPinYin.
        StringBuilder builder = new StringBuilder();
        if (str != null) {
            for (char c : str.toCharArray()) {
                builder.append(PinyinUtil.getFirstLetter(String.valueOf(c)));
            }
        }
        return builder.toString();
    }

    /**
     * 第一个字的首字母, 即 PinyinUtil.getFirstLetter
     */
    public String getPinYinFirstLetter(String str) {
        return PinyinUtil.getFirstLetter(str);
    }
}
