/*
 * One static method converts text a character at a time through pinyin4j and joins the syllables
 * without separators, so 中国 gives zhongguo.
 */
package com.lanvilio.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese text.
 */
public class PinYinUtils {

    /**
     * The pinyin of each Chinese character, without tones; other characters stay as they are.
     * Null gives "".
     */
    public static String getPingYin(String text) {
        if (text == null) {
            return "";
        }
        // Lowercase, no tone marks, and ü written as v, so 绿 gives lv; the format is built again
        // on every call.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyin = null;
            try {
                // Returns null for characters that are not Chinese, and several readings for a
                // character with more than one.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // the format above is a valid combination
            }
            // Only the first reading is used, and a null or empty result keeps the character as it
            // is.
            if (pinyin != null && pinyin.length > 0) {
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
