/*
 * Compares apps by a key built from each label. Every Chinese character becomes its toneless
 * lowercase pinyin, every other character its lowercase self, and the keys are compared as plain
 * strings.
 */
package com.eric.bluetooth.utils;

import com.eric.bluetooth.model.AppInfo;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Comparator;

/**
 * Orders apps by label, Chinese characters by their pinyin, so 高德地图 (gao) sorts before
 * 网易云音乐 (wang) and beside Latin labels.
 */
public class PinyinComparator implements Comparator<AppInfo> {
    /**
     * One format is shared by all comparisons and set up once in the static block.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    @Override
    public int compare(AppInfo lhs, AppInfo rhs) {
        return toPinyin(lhs.getLabel()).compareTo(toPinyin(rhs.getLabel()));
    }

    private static String toPinyin(String label) {
        StringBuilder sb = new StringBuilder();
        if (label == null) {
            // A null label gives an empty key, which sorts before every non-empty one.
            return "";
        }
        for (char c : label.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // Characters with no reading, such as Latin letters and digits, give a null array and
            // are lowercased, so "QQ" becomes "qq". A character with several readings uses the
            // first. Readings are joined without spaces.
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(Character.toLowerCase(c)));
        }
        return sb.toString();
    }
}
