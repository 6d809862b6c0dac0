/*
 * Holds one login session's account data and converts it to and from JSON. fromJsonObject fills
 * the fields from an object with nested info and extra objects. orEmpty writes back only openId,
 * unionId, token and mode. mode decides which id field setIdByMode fills, and isLoggedIn depends
 * on openId and token, which clearToken empties.
 */
package com.sylavik.games.sdk.bean;

import android.text.TextUtils;

import com.sylavik.games.sdk.data.JsonModel;
import com.sylavik.games.sdk.login2.PayConstants;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录结果
 */
public class LoginResult extends JsonModel implements Serializable {
    public String openId;
    public String unionId;
    public String token;
    public Long time; // 时间戳
    public String signature; // 签名
    public String email; // 邮箱
    public String mobile; // 手机号码
    public String deviceId; // 设备id
    public String facebookId; // facebookid
    public String googleId;// googleid
    public String naverId; // naverid
    public String payed;
    public int avatarIcon;
    public int status; //用户当前状态
    public long destroyTime; // 自主注销时间戳
    public String nickname;
    public int isNew;//是否是首次
    /**
     * Read by setIdByMode to choose the target id field. fromJsonObject overwrites it when the
     * JSON has a mode key.
     */
    public int mode = 1; // 登录方式，默认为 1

    /**
     * Set only by setMode(). fromJsonObject changes mode without setting this flag.
     */
    public boolean modeSet;

    public void setAvatarIcon(int avatarIcon) {
        this.avatarIcon = avatarIcon;
    }

    /**
     * Sets an empty string rather than null, so isLoggedIn turns false while orEmpty still writes
     * a token key with an empty value.
     */
    public void clearToken() {
        this.token = "";
    }

    public int getMode() {
        return mode;
    }

    public String getMobile() {
        return mobile;
    }

    public long getDestroyTime() {
        return destroyTime;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getNaverId() {
        return naverId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPayed() {
        return payed;
    }

    public String getSignature() {
        return signature;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Stays null until fromJsonObject runs; after parsing it is never null, since optLong yields 0
     * for a missing time.
     */
    public Long getTime() {
        return time;
    }

    public String getToken() {
        return token;
    }

    /**
     * True when both openId and token are non-empty.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(token);
    }

    public String getUnionId() {
        return unionId;
    }

    public void setDestroyTime(long destroyTime) {
        this.destroyTime = destroyTime;
    }

    public void setPayed(String payed) {
        this.payed = payed;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "LoginResult{" +
                "openId=" + openId +
                ", unionId=" + unionId +
                ", token=" + token +
                ", time=" + time +
                ", signature=" + signature +
                ",info:{" +
                "email=" + email +
                ", mobile=" + mobile +
                ", deviceId=" + deviceId +
                ", facebookId=" + facebookId +
                ", googleId=" + "'" + googleId +
                ", naverId=" + "'" + naverId +
                ", status=" + status +
                "},extra:{" +
                "destroyTime=" + destroyTime +
                "}" +
                '}';
    }

    public int getAvatarIcon() {
        return avatarIcon;
    }

    public void setMode(int mode) {
        this.mode = mode;
        modeSet = true;
    }

    public String getNickname() {
        return nickname;
    }

    public int getIsNew() {
        return isNew;
    }

    @Override
    public JSONObject orEmpty(JSONObject json) {
        // The superclass supplies the base object, and only the four keys below are added, so
        // email, the other ids, status and the remaining fields are not written.
        JSONObject jsonObject = super.orEmpty(json);
        try {
            // With Android's org.json, putting a null value removes the key, so a null openId or
            // unionId is simply absent from the output.
            jsonObject.put("openId", openId);
            jsonObject.put("unionId", unionId);
            if (token != null) {
                jsonObject.put("token", token);
            }
            jsonObject.put("mode", mode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    // 按当前登录方式保存对应的账号 id
    public void setIdByMode(String id) {
        // A null or empty id changes nothing, even in a mode that would store it.
        if (!TextUtils.isEmpty(id)) {
            // Facebook, Google and Naver modes store their id and mode 0 stores the email. Any
            // other mode, including the default TYPE_GUEST, stores nothing.
            if (mode == PayConstants.TYPE_FACEBOOK) {
                facebookId = id;
            } else if (mode == 0) {
                email = id;
            } else if (mode == PayConstants.TYPE_GOOGLE) {
                googleId = id;
            } else if (mode == PayConstants.TYPE_NAVER) {
                naverId = id;
            }
        }
    }

    public boolean isModeSet() {
        return modeSet;
    }

    @Override
    public void fromJsonObject(JSONObject json) {
        super.fromJsonObject(json);
        // Missing top-level strings become empty strings through optString, and a missing time
        // becomes 0, so earlier values are overwritten rather than kept.
        if (json != null) {
            openId = json.optString("openId");
            unionId = json.optString("unionId");
            token = json.optString("token");
            time = json.optLong("time");
            isNew = json.optInt("isNew", 0);
            signature = json.optString("signature");
            try {
                // mode is replaced only when the key is present, so JSON without a mode key keeps
                // the current value, 1 by default.
                if (json.has("mode")) {
                    mode = json.getInt("mode");
                }
                // From here on, parsing stops at the first missing piece: getJSONObject and getInt
                // throw, and the catch leaves all later fields untouched. For example, an info
                // object without status sets email through payed but keeps the old status and
                // destroyTime.
                JSONObject info = json.getJSONObject("info");
                email = info.optString("email");
                mobile = info.optString("mobile");
                deviceId = info.optString("deviceId");
                facebookId = info.optString("facebookId");
                googleId = info.optString("googleId");
                naverId = info.optString("naverId");
                payed = info.optString("payed");
                status = info.getInt("status");
                destroyTime = json.getJSONObject("extra").getLong("destroyTime"); //自主注销时间戳
            } catch (JSONException e) {
                // 缺少字段时忽略
            }
        }
    }

}
