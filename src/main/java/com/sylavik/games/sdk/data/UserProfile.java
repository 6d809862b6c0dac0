/*
 * User profile fields parsed from JSON; absent keys give "" for nickname and 0 for the numbers.
 */
package com.sylavik.games.sdk.data;

import org.json.JSONObject;

public class UserProfile extends JsonModel {
    public String nickname;
    public long regTime;
    public int status;
    public int avatarIcon;

    @Override
    public void fromJsonObject(JSONObject obj) {
        super.fromJsonObject(obj);
        if (obj == null) return;
        this.nickname = obj.optString("nickname");
        this.regTime = obj.optLong("regTime");
        this.status = obj.optInt("status");
        // avatarIcon is read from the "headImageIcon" key, not from "avatarIcon".
        this.avatarIcon = obj.optInt("headImageIcon");
    }
}
