/*
 * Orders phone contacts by the upper-cased pinyin of their names, with names not starting with a
 * letter placed last.
 */
package com.norlario.utils;

import com.norlario.bean.PhoneAddressListBean;

import java.util.Comparator;

/**
 * 手机联系人按姓名拼音排序, 不以字母开头的 ("#") 放在最后
 */
public class PinyinComparatorPhoneUtil implements Comparator<PhoneAddressListBean> {

    @Override
    public int compare(PhoneAddressListBean o1, PhoneAddressListBean o2) {
        String pinyin1 = CharacterParserUtils.getInstance().getPinYin(o1.getName()).toUpperCase();
        String pinyin2 = CharacterParserUtils.getInstance().getPinYin(o2.getName()).toUpperCase();
        boolean letter1 = pinyin1.matches("[A-Z].*");
        boolean letter2 = pinyin2.matches("[A-Z].*");
        // E.g. "张三" gives "ZHANGSAN" and "123" stays "123", so 张三 sorts first; a null name gives
        // "" and also sorts last.
        if (letter1 != letter2) {
            return letter1 ? -1 : 1;
        }
        return pinyin1.compareTo(pinyin2);
    }
}
