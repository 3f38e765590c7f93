/*
 * Holds shared string constants: broadcast action and extra keys, package names of companion apps,
 * a preference key, and web prefixes built by concatenation.
 */
package com.fenvolia.common;

public class Constants {
    public static final String ACTION_SERVICE_STARTED ="com.fenvolia.autobubbles.ACTION_SERVICE_STARTED";
    public static final String ACTION_FOREGROUND = "com.fenvolia.ACTION_FOREGROUND";
    public static final String EXTRA_FOREGROUND = "com.fenvolia.EXTRA_FOREGROUND";

    public static final String AUTOTALKER_PACKAGE ="com.fenvolia.autotalker";


    public static final String MARKET_SEARCH_URL_START = "https://play.google.com/store/apps/details?id=";
    public static final String FSINTENTS_PACKAGE = "com.fenvolia.intents";
    /**
     * Built by appending the intents package name to the store prefix.
     */
    public static final String FULL_VERSION_MARKET_DOWNLOAD_URL = MARKET_SEARCH_URL_START + FSINTENTS_PACKAGE;
    public static final String PUBLIC_WEBPAGES_PREFIX = "https://apps.example/AutoApps/";
    /**
     * Help pages sit in a subfolder of the public prefix.
     */
    public static final String PUBLIC_WEBPAGES_PREFIX_HELP = PUBLIC_WEBPAGES_PREFIX + "Help/";
    public static final String AUTOBARCODE_PACKAGE = "com.fenvolia.barcode";
    /**
     * The lite package name is the barcode package plus ".lite".
     */
    public static final String AUTOBARCODE_LITE_PACKAGE = AUTOBARCODE_PACKAGE + ".lite";

    /**
     * Preference key under which the chosen account name is kept.
     */
    public static final String PREF_ACCOUNT_NAME = "ACCOUNTNAME";
    public static final String EXTRA_IS_LITE = "EXTRA_IS_LITE";
    public static final String EXTRA_TURN_SCREEN_ON = "com.fenvolia.common.EXTRA_TURN_SCREEN_ON";
    public static final String EXTRA_FLAGS = "com.fenvolia.common.EXTRA_FLAGS";
    public static final String EXTRA_ACTIVITY_FRAGMENT = "com.fenvolia.common.EXTRA_ACTIVITY_FRAGMENT";
    public static final String EXTRA_QUERY_RESULT_ERROR = "com.fenvolia.common.EXTRA_QUERY_RESULT_ERROR";
    public static final String EXTRA_PACKAGE_NAME = "com.fenvolia.common.EXTRA_PACKAGE_NAME";
}
