/*
 * Server-side configuration parsed from a JSON object: API domain and versions, maintenance status
 * and notice, policy links, thresholds, and per-feature lists of closed channels. fromJsonObject
 * first reads the scalar fields with opt getters, which give "" or 0 when a key is absent. It then
 * reads the five CLOSE_* arrays in a fixed order. getJSONArray throws when a key is missing or not
 * an array, and the catch then ends parsing, so the arrays after that one keep their previous
 * values.
 */
package com.sylavik.games.sdk.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfig extends JsonModel {

    public int maintenanceStatus = 0;

    public String domain;

    public String logstash;

    public String logs;

    public String maintenanceNotice;

    /**
     * Stays null unless the server sends a non-empty CLOSE_LOGIN_CHANNEL array; an empty array
     * does not clear an earlier value. The same holds for each closed-channel array.
     */
    public String[] closeLoginChannels;

    public String[] closePayChannels;

    public String[] closeShareChannels;

    public String[] closeCommunityChannels;

    public String[] closeAdChannels;

    public String defaultCustomerServiceChannel;

    public String sdkOnlineVersion;

    public String sdkForceUpdateVersion;

    public String urlUserAgreement;

    public String urlPrivacyPolicy;

    public int thresholdMax;

    public int thresholdMin;

    public String apiVersion;


    public int apiStatus;


    @Override
    public void fromJsonObject(JSONObject obj) {
        super.fromJsonObject(obj);
        if (obj == null) return;
        try{
            this.domain = obj.optString("domain");
            this.sdkOnlineVersion = obj.optString("sdkOnlineVersion");
            this.apiVersion = obj.optString("apiVersion");
            this.apiStatus = obj.optInt("apiStatus");
            this.sdkForceUpdateVersion = obj.optString("sdkForceUpdateVersion");
            this.logstash = obj.optString("logstash");
            this.logs = obj.optString("logs");
            // Key styles differ: the maintenance, customer service, threshold and CLOSE_* keys use
            // upper snake case and the rest camelCase, so these strings must match exactly.
            this.maintenanceStatus = obj.optInt("MAINTENANCE_STATUS");
            this.maintenanceNotice = obj.optString("MAINTENANCE_NOTICE");
            this.defaultCustomerServiceChannel = obj.optString("DEFAULT_CUSTOMER_SERVICE_CHANNEL");
            this.urlUserAgreement = obj.optString("urlUserAgreement");
            this.urlPrivacyPolicy = obj.optString("urlPrivacyPolicy");
            this.thresholdMin = obj.optInt("THRESHOLD_MIN");
            this.thresholdMax = obj.optInt("THRESHOLD_MAX");
            // Order matters: if CLOSE_LOGIN_CHANNEL is absent, the thrown JSONException skips all
            // four arrays after it.
            JSONArray array = obj.getJSONArray("CLOSE_LOGIN_CHANNEL");
            if (array.length() > 0) {
                this.closeLoginChannels = new String[array.length()];
                for (int index = 0; index < array.length(); index++) {
                    this.closeLoginChannels[index] = array.getString(index);
                }
            }
            array = obj.getJSONArray("CLOSE_PAY_CHANNEL");
            if (array.length() > 0) {
                this.closePayChannels = new String[array.length()];
                for (int index = 0; index < array.length(); index++) {
                    this.closePayChannels[index] = array.getString(index);
                }
            }
            array = obj.getJSONArray("CLOSE_SHARE_CHANNEL");
            if (array.length() > 0) {
                this.closeShareChannels = new String[array.length()];
                for (int index = 0; index < array.length(); index++) {
                    this.closeShareChannels[index] = array.getString(index);
                }
            }
            array = obj.getJSONArray("CLOSE_COMMUNITY_CHANNEL");
            if (array.length() > 0) {
                this.closeCommunityChannels = new String[array.length()];
                for (int index = 0; index < array.length(); index++) {
                    this.closeCommunityChannels[index] = array.getString(index);
                }
            }
            array = obj.getJSONArray("CLOSE_AD_CHANNEL");
            if (array.length() > 0) {
                this.closeAdChannels = new String[array.length()];
                for (int index = 0; index < array.length(); index++) {
                    this.closeAdChannels[index] = array.getString(index);
                }
            }
        }catch (Exception e){
            // Errors are printed and swallowed, so a partial parse keeps every field set before
            // the failing key.
            e.printStackTrace();
        }
    }

}
