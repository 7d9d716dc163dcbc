/*
 * Holds page links and the ad host read from the app configuration; all values are strings with no
 * parsing or checks. Only ad_host has a setter, so it alone is meant to be replaced after loading
 * while the other links keep what was filled in.
 */
package com.fenlanor.mclient.client.beans;

/**
 * App configuration from the home data (fresh_data "appConfig"): page links and the ad host.
 */
public class AppConfigInfo {
    public String coupon_ad;
    public String activity;
    public String shop_my;
    public String faq;
    public String report_repair;
    public String living_expenses;
    public String ad_host;

    public String getCoupon_ad() {
        return coupon_ad;
    }

    public String getActivity() {
        return activity;
    }

    public String getShop_my() {
        return shop_my;
    }

    public String getFaq() {
        return faq;
    }

    public String getReport_repair() {
        return report_repair;
    }

    public String getLiving_expenses() {
        return living_expenses;
    }

    public String getAd_host() {
        return ad_host;
    }

    public void setAd_host(String ad_host) {
        this.ad_host = ad_host;
    }
}
