/*
 * Holds the server addresses the SDK calls, built once when the class loads. A flag inherited from
 * URLMode chooses between the production and development hosts. Every later address is a host
 * string plus a fixed path. Java runs these static initializers in textual order, so the host
 * fields must stay above the addresses that use them. Changing a host field later does not rebuild
 * addresses that were already concatenated.
 */
package com.jalsafen.perksdk;

public class URLConstants extends URLMode {

    public static String domainName = bIsProd ? "http://api.jalsafen.com/" : "http://api-dev.jalsafen.com/";
    public static String search_domainName = bIsProd ? "https://jalsafen.com/" : "http://search-dev.jalsafen.com/";
    public static String appsaholic_domainName = bIsProd ? "https://appsaholic.com/" : "http://staging.appsaholic.com/";
    /**
     * The system property "perk.api.domain" points every API address below at another server.
     */
    public static String api_domainName = System.getProperty("perk.api.domain",
            bIsProd ? "https://api.appsaholic.com/" : "http://api-dev.appsaholic.com/");

    public static String myAccount = search_domainName + "perk/account";
    public static String forgotPwd = search_domainName + "accounts/reset_new_password?mobile=1";
    public static String viewNotifications = search_domainName + "perk/viewallnotifications?from=appsaholic";
    /**
     * Relative path with no host, so the caller must prefix a host.
     */
    public static String logoutAppsaholic = "accounts/logout?from=appsaholic";
    public static String portalURL = appsaholic_domainName + "dash/v3/perk/perk_sdk_start";

    public static String sdkInit = api_domainName + "v1/sdks/init.json";
    public static String trackEvent = api_domainName + "v1/events.json";
    public static String toggleStatus = api_domainName + "v1/sdks/status.json";
    /**
     * Addresses ending in "?" expect query text to be appended directly.
     */
    public static String getNotifications = api_domainName + "v1/events/unclaimed.json?";
    public static String ad_end = api_domainName + "v1/ads.json";
    public static String kGetUserPoints = api_domainName + "v1/users/appsaholic_id/points.json";
    public static String pollFishURlSecondary = api_domainName + "v1/offers.json";
    public static String claimURL = api_domainName + "v1/claims.json";
    public static String userInfoURL = api_domainName + "v1/users/appsaholic_id.json";
    public static String geoURL = api_domainName + "v1/countries/whitelisted.json?";
    public static String standaloneAdStart = api_domainName + "v1/ads/track.json";
    public static String standaloneAdEnd = api_domainName + "v1/ads/end.json";

    public static String claimNotificationURL = appsaholic_domainName + "dash/v4/perk/unclaimed_events";
    public static String trialPayURL = appsaholic_domainName + "dash/v4/perk/trailpay_single_offer";
    public static String pubNativeURL = appsaholic_domainName + "dash/v4/perk/pubnative_ads?";
    public static String tapsenseURL = appsaholic_domainName + "dash/v4/perk/tapsense_ads?";
    public static String pollFishURl = appsaholic_domainName + "dash/v4/perk/take_survey?";
    /**
     * Sign-up and sign-in resolve to the same address.
     */
    public static String signUpURL = appsaholic_domainName + "dash/v4/perk/perk_account";
    public static String signInURL = appsaholic_domainName + "dash/v4/perk/perk_account";
    public static String sucessSignIn = appsaholic_domainName + "dash/v4/perk/perk_account#success";
    public static String datapointsURL = appsaholic_domainName + "dash/v4/perk/datapoint_survey";
    public static String loginURL = appsaholic_domainName + "dash/v3/perk/perk_account";

    public static String DEVICE_TYPE = "appsaholic_aphone";
}
