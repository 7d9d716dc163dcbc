/*
 * Pulls fields out of free-form share text with regular expressions and fills a TaokeBean. The
 * title is found line by line; every other field comes from its first match anywhere in the text.
 */
package com.fenlanor.openui.utils;

import com.fenlanor.openui.beans.TaokeBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a pasted Taobao affiliate share text: reason, price, coupon, order link, share code, and
 * as title the first line that holds none of them.
 */
public class TaokeUtils {
    /**
     * A link runs from http or https up to whitespace or a 【 or 】 bracket.
     */
    private static final Pattern LINK = Pattern.compile("https?://[^\\s【】]+");
    /**
     * Captures the number after a price label, skipping a bracket, a colon, spaces and a yuan
     * sign: "券后价：¥19.9" gives "19.9".
     */
    private static final Pattern PRICE = Pattern.compile("(?:到手价|券后价|现价|价格)[】：:\\s]*[¥￥]?\\s*(\\d+(?:\\.\\d+)?)");
    private static final Pattern COUPON = Pattern.compile("(?:券面额|优惠券|券额)[】：:\\s]*[¥￥]?\\s*(\\d+(?:\\.\\d+)?)");
    /**
     * The dot does not cross a newline, so the reason is the rest of its line.
     */
    private static final Pattern REASON = Pattern.compile("推荐理由[】：:\\s]*(.+)");
    /**
     * A share code is six or more ASCII letters, digits or underscores between ￥ or $ signs:
     * "￥AbC123x￥" gives "AbC123x".
     */
    private static final Pattern CODE = Pattern.compile("[￥$](\\w{6,})[￥$]");

    /**
     * Fields not found stay null.
     */
    public static TaokeBean parse(String text) {
        TaokeBean bean = new TaokeBean();
        // A line that matches any field pattern or holds a link cannot be the title; the first
        // other non-empty line is used.
        for (String line : text.split("\\n")) {
            String l = line.trim();
            if (!l.isEmpty() && find(REASON, l) == null && find(PRICE, l) == null && find(COUPON, l) == null
                    && find(CODE, l) == null && !LINK.matcher(l).find()) {
                bean.setTitle(l);
                break;
            }
        }
        bean.setDescription(find(REASON, text));
        bean.setPrice(find(PRICE, text));
        bean.setCouponAmount(find(COUPON, text));
        bean.setShareCode(find(CODE, text));
        Matcher link = LINK.matcher(text);
        if (link.find()) {
            bean.setOrderLink(link.group());
        }
        return bean;
    }

    public static boolean isValidLink(String link) {
        // matches() needs the whole string to be one link, so any text around the link makes it
        // fail.
        return link != null && LINK.matcher(link).matches();
    }

    private static String find(Pattern pattern, String text) {
        Matcher m = pattern.matcher(text);
        // Group 1 is the captured value, and only the first match counts.
        return m.find() ? m.group(1).trim() : null;
    }
}
