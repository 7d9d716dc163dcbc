package com.fenlanor.openui.utils;

import android.icu.text.Transliterator;

/**
 * Pinyin of Chinese text, used as the sort and index key of picker lists.
 */
public class PinyinHelper {
    private static Transliterator transliterator;

    /**
     * Lower-case pinyin without tones or spaces; other characters are kept. "北京" gives "beijing".
     */
    public static synchronized String getPinyin(String text) {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Any-Lower");
        }
        return transliterator.transliterate(text).replace(" ", "");
    }
}
