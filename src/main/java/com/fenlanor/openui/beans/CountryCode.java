/*
 * Holds one country's English and Chinese names, locale, pinyin and numeric code. getFirstPinYin
 * takes the index letter from the pinyin when the language is Chinese and from the English name
 * otherwise, and caches it in firstPinYin.
 */
package com.fenlanor.openui.beans;

import android.text.TextUtils;

import com.fenlanor.openui.AppSettings;

public class CountryCode {
    private String en;
    private String zh;
    private String locale;
    private String pinyin;
    private int code;
    private String language = "";
    public String firstPinYin;

    public int getCode() {
        return code;
    }

    public String getEn() {
        return en;
    }

    public String getFirstPinYin() {
        // language starts empty and is set only here, so once adsReady is false on any call, this
        // object keeps using pinyin even after adsReady turns true.
        if(!AppSettings.adsReady){
            language = "zh";
        }
        if(TextUtils.equals("zh", language)){
            String s = pinyin;
            // substring(0, 1) needs a non-empty string; a null or empty pinyin or English name
            // throws here.
            firstPinYin = s.substring(0, 1);
        }else{
            String s = en;
            firstPinYin = s.substring(0, 1);
        }
        return firstPinYin;
    }

    public String getLocale() {
        return locale;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getZh() {
        return zh;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public void setFirstPinYin(String firstPinYin) {
        this.firstPinYin = firstPinYin;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setZh(String zh) {
        this.zh = zh;
    }

    @Override
    public String toString() {
        return "CountryCode{" +
                "en='" + en + '\'' +
                ", zh='" + zh + '\'' +
                ", locale='" + locale + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", code=" + code +
                ", firstPinYin='" + firstPinYin + '\'' +
                '}';
    }
}
