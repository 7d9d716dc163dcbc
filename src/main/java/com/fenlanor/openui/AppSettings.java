/*
 * Static, mutable fields read across the app; nothing here is final, so any code can change a
 * setting at run time. serverHost is read once from the system property community.server when the
 * class loads, and is empty when that property is unset. RETENTION_MILLIS works out to 604,800,000
 * ms, seven days.
 */
package com.fenlanor.openui;

/**
 * Build-wide settings: account (channel) name, ad and client ids, feature switches. The ids and
 * addresses are placeholders, to be filled in for a real build.
 */
public class AppSettings {
    /** Channel name; "check" and "xzcheck" route to the test screens. */
    public static String accountName = "";
    /** This account's phone sees no ads. */
    public static String supportPhone = "YOUR_SUPPORT_PHONE";

    /** The community server's host; when set, the client uses it directly (private mode). */
    public static String serverHost = System.getProperty("community.server", "");

    /**
     * App id and secret of the ZGHL service, kept together as a pair.
     */
    public static String ZGHL_APP_ID = "YOUR_ZGHL_APP_ID";
    public static String ZGHL_APP_SECRET = "YOUR_ZGHL_APP_SECRET";

    /**
     * GDT app id, followed by one position id per ad format: splash, reward, native, banner and
     * interstitial.
     */
    public static String GDT_APP_ID = "YOUR_GDT_APP_ID";
    public static String GDT_SPLASH_POS_ID = "YOUR_GDT_SPLASH_POS_ID";
    public static String GDT_REWARD_POS_ID = "YOUR_GDT_REWARD_POS_ID";
    public static String GDT_NATIVE_POS_ID = "YOUR_GDT_NATIVE_POS_ID";
    public static String GDT_BANNER_POS_ID = "YOUR_GDT_BANNER_POS_ID";
    public static String GDT_INTERSTITIAL_POS_ID = "YOUR_GDT_INTERSTITIAL_POS_ID";

    /**
     * TT app id, followed by its five ad ids, A to E.
     */
    public static String TT_APP_ID = "YOUR_TT_APP_ID";
    public static String TT_AD_ID_A = "YOUR_TT_AD_ID_A";
    public static String TT_AD_ID_B = "YOUR_TT_AD_ID_B";
    public static String TT_AD_ID_C = "YOUR_TT_AD_ID_C";
    public static String TT_AD_ID_D = "YOUR_TT_AD_ID_D";
    public static String TT_AD_ID_E = "YOUR_TT_AD_ID_E";

    /** Pages shown by the privacy, SDK list, account cancel and agreement screens. */
    public static String cachedToken = "https://www.service.example/privacy.html";
    /**
     * Further page addresses; this class only holds the text and loads nothing.
     */
    public static String cachedSession = "https://www.service.example/sdk_list.html";
    public static String cachedNonce = "https://www.service.example/user_cancel.html";
    public static String userAgreementUrl = "https://www.service.example/agreement.html";

    /** Overseas build: country codes and phones of 8+ digits. */
    public static boolean adsReady = false;
    /** Ads are shown. */
    public static boolean pushReady = true;
    /** The wristband tracker service runs. */
    public static boolean ttReady = false;
    /**
     * Both switches start with the values shown; other screens read them, and nothing in this
     * class changes them.
     */
    public static boolean showCountryCode = false;
    public static boolean limitNameLength = true;

    /** New users see no ads for this long after sign-up. */
    public static long RETENTION_MILLIS = 7 * 24 * 60 * 60 * 1000L;
    /** Lowest eCPM (cents) an ad must bid to be shown. */
    public static int BASE_AMOUNT = 100;
}
