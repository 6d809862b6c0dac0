/*
 * Holds the SDK's static settings, each read by resource name through
 * DialogManager.getConfigString. loadResources fills every field it sets from its own resource,
 * with a fallback for signKey and a default for apiVersion.
 */
package com.sylavik.games.sdk.data;

import android.content.Context;
import android.text.TextUtils;

import com.sylavik.games.sdk.util.DialogManager;

/**
 * Static settings read from app resources. loadResources does not fill deviceId or gameKey.
 */
public class AppConfig {
    public String channel;
    public String cpId;
    public String gameId;
    public String signKey;
    public String deviceId;
    public String gameKey;
    public String afKey;
    public String helpAppId;
    public String helpUrl;
    public String helpDomain;
    public String googleServerClientId;
    /**
     * This default stays in place when the ujoy_api_version resource is null or empty.
     */
    public String apiVersion = "1.0.2";

    public void loadResources(Context context){
         channel =   DialogManager.getConfigString(context, "R.string.channel");
         cpId = DialogManager.getConfigString(context, "R.string.cpId");
         gameId =  DialogManager.getConfigString(context, "R.string.gameId");
         signKey = DialogManager.getConfigString(context, "R.string.appKey");
        // When the appKey resource is null or empty, the gameKey resource supplies signKey
        // instead.
        if (TextUtils.isEmpty(signKey)) {
            signKey = DialogManager.getConfigString(context, "R.string.gameKey");
        }
         afKey = DialogManager.getConfigString(context, "R.string.afKey");
         helpAppId = DialogManager.getConfigString(context, "R.string.helpAppId");
         helpDomain = DialogManager.getConfigString(context, "R.string.helpDomain");
         helpUrl = DialogManager.getConfigString(context, "R.string.helpUrl");
         googleServerClientId = DialogManager.getConfigString(context, "R.string.google_server_client_id");
        String version = DialogManager.getConfigString(context, "R.string.ujoy_api_version");
        // The default is overridden only by a non-empty value, so an empty resource keeps "1.0.2".
        if (!TextUtils.isEmpty(version)) {
            apiVersion = version;
        }
    }
}
