/*
 * Converts Chinese text to plain Latin letters using one cached ICU transliterator.
 */
package com.fenlanor.openui.utils;

import android.icu.text.Transliterator;

/**
 * Pinyin of Chinese text, used as the sort and index key of picker lists.
 */
public class PinyinHelper {
    private static Transliterator transliterator;

    /**
     * Lower-case pinyin without tones or spaces; other characters are kept. "北京" gives "beijing".
     * Place names that ICU reads otherwise (长沙 as "zhangsha", 厦门 as "shamen") are set first.
     */
    public static synchronized String getPinyin(String text) {
        // Built on first use and then reused. The method is synchronized, so it is never built
        // twice and calls run one at a time.
        if (transliterator == null) {
            transliterator = Transliterator.createFromRules("CityPinyin",
                    "长 > chang; 厦门 > xiamen; ::Han-Latin; ::Latin-ASCII; ::Any-Lower;", Transliterator.FORWARD);
        }
        // Han-Latin separates syllables with spaces, which are removed here; Latin-ASCII has
        // already dropped the tone marks.
        return transliterator.transliterate(text).replace(" ", "");
    }
}
