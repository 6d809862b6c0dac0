/*
 * Holds the SDK's endpoint addresses and server-driven switches in static fields and builds every
 * request URL from them. applyRemoteConfig fills the fields from a RemoteConfig; until then, and
 * whenever a URL field is null or empty, each getter falls back to a built-in default. Most
 * endpoints are the API domain plus a fixed path, so a new domain from the config moves all of
 * them at once. Because the state is static, every caller in the process sees the same values.
 */
package com.sylavik.games.sdk.api;

import android.text.TextUtils;

import com.sylavik.games.sdk.data.RemoteConfig;

public class ApiUrls {
    /**
     * Set only as the config domain plus "/" plus its API version, or null when the config domain
     * is empty. A null value makes getApiDomain return its default.
     */
    public static String apiDomain;

    /**
     * The channel arrays are stored as the config gives them. Their getters return clones, so a
     * caller editing the returned array leaves these fields unchanged; a null field stays null.
     */
    public static String[] closeAdChannels;
    public static String logUrl;
    public static String logstashUrl;
    public static String privacyUrl;
    public static String userAgreementUrl;
    public static String maintenanceNotice;
    public static String customerServiceChannel;
    public static String[] closeLoginChannels;
    public static String[] closeShareChannels;

    /**
     * These are 0 before any config is applied and are then copied from the config without checks.
     */
    public static int thresholdMin;
    public static int thresholdMax;
    public static int maintenanceStatus;

    public static String[] getCloseAdChannels() {
        return closeAdChannels == null ? null : closeAdChannels.clone();
    }

    public static String[] getShareBlockList() {
        return closeShareChannels == null ? null : closeShareChannels.clone();
    }

    public static String getBindingUrl() {
        return getApiDomain() + "/user/binding";
    }

    /**
     * The router and queue addresses are fixed, and applyRemoteConfig has no effect on them.
     */
    public static String getRouterUrl() {
        return "https://gateway.sdkhost.example/v1/router";
    }

    /**
     * Either null or "" selects the default collection address.
     */
    public static String getLogUrl() {
        return TextUtils.isEmpty(logUrl) ? "https://collection.sdkhost.example/v2/logs" : logUrl;
    }

    public static String getQueueUrl() {
        return "https://gateway.sdkhost.example/v1/queue";
    }

    public static String getMycardRedirectUrl() {
        return "https://pay" + (getApiDomain().contains("-test") ? "-test" : "") + ".sdkhost.example/v2/mycard/redirect";
    }

    public static String getLogstashUrl() {
        return TextUtils.isEmpty(logstashUrl) ? "https://collection.sdkhost.example/v1/logstash" : logstashUrl;
    }

    /**
     * Crash logs share the logstash endpoint, including its fallback.
     */
    public static String getCrashLogUrl() {
        return getLogstashUrl();
    }

    public static String getGoogleTradeUrl() {
        return getApiDomain() + "/trade/complete/google";
    }

    public static String getOnestoreCompleteUrl() {
        return getApiDomain() + "/trade/complete/onestore";
    }

    public static String getAutoLoginUrl() {
        return getApiDomain() + "/login/auto";
    }

    public static String getGuestLoginUrl() {
        return getApiDomain() + "/login/guest";
    }

    public static String getRegisterUrl() {
        return getApiDomain() + "/login/register";
    }

    /**
     * With change true the URL is the modify path; with false it is the info path.
     */
    public static String getUserInfoUrl(boolean change) {
        return getApiDomain() + (change ? "/user/modify" : "/user/info");
    }

    public static String getUserLoginUrl() {
        return getApiDomain() + "/user/login";
    }

    public static String getForgetMailUrl() {
        return getApiDomain() + "/user/forgetMail";
    }

    public static String getForgetCheckUrl() {
        return getApiDomain() + "/user/forgetCheck";
    }

    public static String getForgetUrl() {
        return getApiDomain() + "/user/forget";
    }

    /**
     * With email true the URL is the password path; with false it is the mobile path.
     */
    public static String getChangePasswordUrl(boolean email) {
        return getApiDomain() + (email ? "/user/chgPwd" : "/user/chgMobile");
    }

    public static String getCheckTokenUrl() {
        return getApiDomain() + "/user/checkToken";
    }

    public static String getDestroyUrl() {
        return getApiDomain() + "/user/destroy";
    }

    public static String getCreateOrderUrl() {
        return getApiDomain() + "/trade/create";
    }

    public static String getCancelOrderUrl() {
        return getApiDomain() + "/trade/cancel";
    }

    public static String getPrivacyUrl() {
        return TextUtils.isEmpty(privacyUrl) ? "https://privacy.sdkhost.example" : privacyUrl;
    }

    public static String getUserAgreementUrl() {
        return TextUtils.isEmpty(userAgreementUrl) ? "https://useragreement.sdkhost.example" : userAgreementUrl;
    }

    public static String getMaintenanceNotice() {
        return maintenanceNotice;
    }

    public static String getCustomerServiceChannel() {
        return customerServiceChannel;
    }

    public static String getApiDomain() {
        return TextUtils.isEmpty(apiDomain) ? "https://api.sdkhost.example/v2" : apiDomain;
    }

    public static String[] getCloseLoginChannels() {
        return closeLoginChannels == null ? null : closeLoginChannels.clone();
    }

    /**
     * A null config leaves every field as it was. Otherwise every field is overwritten, even with
     * null. A missing URL then falls back to its default, while a missing notice or customer
     * service channel becomes null.
     */
    public static void applyRemoteConfig(RemoteConfig config) {
        if (config != null) {
            apiDomain = TextUtils.isEmpty(config.domain) ? null : config.domain + "/" + config.apiVersion;
            logUrl = config.logs;
            logstashUrl = config.logstash;
            privacyUrl = config.urlPrivacyPolicy;
            userAgreementUrl = config.urlUserAgreement;
            maintenanceNotice = config.maintenanceNotice;
            closeAdChannels = config.closeAdChannels;
            closeLoginChannels = config.closeLoginChannels;
            closeShareChannels = config.closeShareChannels;
            customerServiceChannel = config.defaultCustomerServiceChannel;
            maintenanceStatus = config.maintenanceStatus;
            thresholdMin = config.thresholdMin;
            thresholdMax = config.thresholdMax;
        }
    }

    public static int getThresholdMax() {
        return thresholdMax;
    }

    public static int getMaintenanceStatus() {
        return maintenanceStatus;
    }

    public static int getThresholdMin() {
        return thresholdMin;
    }
}
