/*
 * Builds the SDK's account, token, order and profile requests as string parameter maps and sends
 * them. Most requests follow one pattern. addDeviceParams, and where an account is needed
 * addUserParams, come first, then the request's own fields. SignUtil signs the map with the
 * config's signKey, and any fields added after the signature travel unsigned. Replies are JSON
 * with "code", "msg" and "data", where code 0 means success. postLogin and postSimpleRequest turn
 * them into Callback results, and other failures carry the server's code. createOrder and
 * checkLoginToken first run verifyToken and only send their own request once the token passes.
 */
package com.sylavik.games.sdk.api;

import android.text.TextUtils;

import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.data.UserProfile;
import com.sylavik.games.sdk.login2.ErrorMessages;
import com.sylavik.games.sdk.login2.LoginManager2;
import com.sylavik.games.sdk.login2.PayConstants;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.network.HttpAsync;
import com.sylavik.games.sdk.network.HttpResponse;
import com.sylavik.games.sdk.network.HttpUtil;
import com.sylavik.games.sdk.util.DialogManager;
import com.sylavik.games.sdk.util.PasswordUtil;
import com.sylavik.games.sdk.util.SdkLogger;
import com.sylavik.games.sdk.util.SignUtil;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkApi {

    public static final Logger LOG = Logger.getLogger(SdkApi.class.getName());

    /**
     * Every signed request here starts with these three values except createMycardOrder, which
     * puts channel and gameId itself and sends no deviceId.
     */
    public static void addDeviceParams(HashMap<String, String> params) {
        params.put("deviceId", SdkState.getSdkConfig().deviceId);
        params.put("channel", SdkState.getSdkConfig().channel);
        params.put("gameId", SdkState.getSdkConfig().gameId);
    }

    /**
     * Both values come from the account LoginManager2 currently holds, so callers need that
     * account to be present before sending.
     */
    public static void addUserParams(HashMap<String, String> params) {
        params.put("openId", LoginManager2.getInstance().getAccount().getOpenId());
        params.put("token", LoginManager2.getInstance().getAccount().getToken());
    }

    public static void guestLogin(final Callback<LoginResult> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        addDeviceParams(params);
        params.put("channelTag", SdkState.getSdkConfig().cpId);
        // The signature covers the device params and channelTag. af_id is added afterwards, so it
        // is sent unsigned.
        String signature = SignUtil.sign(params, SdkState.getSdkConfig().signKey);
        params.put("signature", signature);
        if(!TextUtils.isEmpty(SdkState.getAppsFlyerUid())) {
            params.put("af_id", SdkState.getAppsFlyerUid());
        }

        // The guest type is handed on as the mode of the returned LoginResult.
        postLogin(ApiUrls.getGuestLoginUrl(), PayConstants.TYPE_GUEST, params, callback);
    }

    /**
     * Only channels 0, Facebook, Google and Naver get a "type" parameter; any other channel value
     * sends none. With binding, the current account's openId and token replace channelTag.
     */
    public static void login(boolean binding, int channel, String account, String password, final Callback<LoginResult> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        addDeviceParams(params);
        params.put("account", account);

        if(binding) {
            addUserParams(params);
        } else {
            params.put("channelTag", SdkState.getSdkConfig().cpId);
        }

        if (channel == PayConstants.TYPE_GOOGLE){
            params.put("type", "google");
        } else if (channel == PayConstants.TYPE_NAVER){
            params.put("type", "naver");
        } else if (channel == PayConstants.TYPE_FACEBOOK){
            params.put("type", "facebook");
        } else if (channel == 0){
            params.put("type", "ujoy");
        }

        // The signature covers the device params, the account, either channelTag or openId and
        // token, and "type" when one was set.
        String signature = SignUtil.sign(params, SdkState.getSdkConfig().signKey);
        params.put("signature", signature);

        // A binding request never carries af_id.
        if(!binding && !TextUtils.isEmpty(SdkState.getAppsFlyerUid())) {
            params.put("af_id", SdkState.getAppsFlyerUid());
        }

        // The password is added after signing, so it is not part of the signature
        if(!TextUtils.isEmpty(password)) {
            try {
                // Channel 0 encrypts the password as typed, as register does; the other channels
                // send it URL-encoded. If either step throws, the request goes out without a password.
                if (channel == 0) {
                    params.put("password", PasswordUtil.encrypt(password));
                } else {
                    params.put("password", URLEncoder.encode(password, "utf8"));
                }
            } catch (Exception e) {
                LOG.severe(e.toString());
            }
        }

        // The channel is handed on as the mode of the returned LoginResult.
        postLogin(binding ? ApiUrls.getBindingUrl() : ApiUrls.getUserLoginUrl(), channel, params, callback);
    }

    public static Logger getLogger() {
        return LOG;
    }

    /**
     * Check queue and save queue number to globals
     * The method do not cause any warning to user
     */
    public static void checkQueue() {
        // Only the device id is sent. The request is unsigned.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceId", SdkState.getSdkConfig().deviceId);

        HttpAsync.post(ApiUrls.getQueueUrl(), params, new com.sylavik.games.sdk.network.Callback<String>() {

            @Override
            public void onSuccess(String result) {
                SdkLogger.log("queue result:" + result);
                try {
                    JSONObject resJo = new JSONObject(result);
                    int code = resJo.optInt("code");

                    // A non-zero code leaves the stored queue number and time unchanged, without
                    // logging.
                    if (code == 0) {
                        JSONObject dataJo = resJo.getJSONObject("data");
                        SdkState.setQueueNumber(dataJo.optInt("queue"));
                        // The timestamp records when the queue number was received, in
                        // milliseconds since the epoch.
                        SdkState.setQueueTime(System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    getLogger().severe(e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, int errorCode) {

            }
        });
    }


    /**
     * Registration, or binding an email to the current account. Register is always posted with
     * mode 0.
     */
    public static void register(boolean binding, String email, String password, final Callback<LoginResult> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        addDeviceParams(params);

        if(binding) {
            // When binding, the email goes under "account" with a fixed type, and openId and token
            // take the place of channelTag.
            params.put("type", "ujoy");
            params.put("account", email);
            addUserParams(params);
        } else {
            params.put("channelTag", SdkState.getSdkConfig().cpId);
            params.put("email", email);
            // A plain registration encrypts the password before signing, so the signature covers
            // the encrypted value.
            params.put("password", PasswordUtil.encrypt(password));
        }

        String signature = SignUtil.sign(params, SdkState.getSdkConfig().signKey);
        params.put("signature", signature);


        // When binding, canRegister and the encrypted password are added after signing, so neither
        // is signed.
        if(binding){
            params.put("canRegister", "1");
            params.put("password", PasswordUtil.encrypt(password));
        }else {
            if(!TextUtils.isEmpty(SdkState.getAppsFlyerUid())) {
                params.put("af_id", SdkState.getAppsFlyerUid());
            }
        }

        postLogin(binding ? ApiUrls.getBindingUrl() : ApiUrls.getRegisterUrl(), 0, params, callback);
    }

    /**
     * On code 0 the callback gets the server's msg. A rejected token arrives as onFailure with the
     * server's code.
     */
    public static void verifyToken(final Callback<String> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        addDeviceParams(params);
        addUserParams(params);
        String signature = SignUtil.sign(params, SdkState.getSdkConfig().signKey);
        params.put("signature", signature);

        postSimpleRequest(ApiUrls.getCheckTokenUrl(), params, callback);
    }

    public static void changePassword(String oldPassword, String newPassword, final Callback<String> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        addDeviceParams(params);
        addUserParams(params);
        // Both passwords are encrypted before signing, so the signature covers the encrypted
        // values. The request always goes to the password path.
        params.put("oldPassword", PasswordUtil.encrypt(oldPassword));
        params.put("newPassword", PasswordUtil.encrypt(newPassword));

        String signature = SignUtil.sign(params, SdkState.getSdkConfig().signKey);
        params.put("signature", signature);

        postSimpleRequest(ApiUrls.getChangePasswordUrl(true), params, callback);
    }

    public static void cancelOrder(String orderId) {
        HashMap<String, String> params = new HashMap<String, String>();
        addDeviceParams(params);
        addUserParams(params);
        params.put("orderId", orderId);

        String signature = SignUtil.sign(params, SdkState.getSdkConfig().signKey);
        params.put("signature", signature);

        // A null callback makes this fire-and-forget, because postSimpleRequest skips every
        // callback call when it is null.
        postSimpleRequest(ApiUrls.getCancelOrderUrl(), params, null);
    }

    public static void uploadCrash(String body, final Callback<String> callback) {
        // This map is unsigned and carries no device or user params.
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameId", SdkState.getSdkConfig().gameId);
        params.put("version", "1.0.1");
        params.put("type", SdkState.getSdkConfig().channel);
        params.put("message", body);

        try {
            // body is reused: the raw crash text becomes the "message" field, and body then holds
            // the whole form-encoded query string.
            body = DialogManager.toQueryString(params);
            // HttpUtil.postBody returns the response directly, so this request completes on the
            // calling thread rather than through HttpAsync.
            HttpResponse response = HttpUtil.postBody(ApiUrls.getCrashLogUrl(), body, null);

            // The callback runs only for HTTP 200 with code 0. Any other status, code or exception
            // is at most logged, and the callback never hears of it.
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                String result = response.readBody();
                SdkLogger.log("upload crash result:" + result);
                JSONObject resJo = new JSONObject(result);
                int code = resJo.optInt("code");
                String msg = resJo.optString("msg");

                if (code == 0 && callback != null) {
                    callback.onSuccess(msg);
                }
            }
        } catch (Exception e) {
            LOG.severe(e.toString());
        }
    }

    public static void createOrder(OrderInfo info, final Callback<String> callback) {

        // The map is final because the nested callbacks send it later, once verifyToken succeeds.
        final HashMap<String, String> params = new HashMap<String, String>();
        addDeviceParams(params);
        params.put("gameOrderId", info.getGameOrderId());
        addUserParams(params);
        params.put("gameRoleId", info.getGameRoleId());
        // The numeric fields are sent as text from String.valueOf. A price of 9.99 goes out as
        // "9.99".
        params.put("gameServerId", String.valueOf(info.getGameServerId()));
        params.put("price", String.valueOf(info.getPrice()));
        params.put("productId", info.getProductId());

        String signature = SignUtil.sign(params, SdkState.getSdkConfig().signKey);
        params.put("signature", signature);

        // Sent unsigned
        params.put("extra", info.getExtra());
        params.put("isAudit", String.valueOf(info.getAudit()));

        // The order is created only if the token check passes. A failed check reaches the caller
        // with verifyToken's own error code, and no order request is sent.
        verifyToken(new Callback<String>() {

            @Override
            public void onSuccess(String result) {
                HttpAsync.post(ApiUrls.getCreateOrderUrl(), params, new com.sylavik.games.sdk.network.Callback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject resJo = new JSONObject(result);
                            String msg = resJo.optString("msg");
                            int code = resJo.optInt("code");

                            if (code == 0) {
                                JSONObject dataJo = resJo.getJSONObject("data");
                                String orderId = dataJo.getString("orderId");
                                double price = 0.0;

                                // When the reply has no price, 0.0 is passed on.
                                if (dataJo.has("price")) {
                                    price = dataJo.getDouble("price");
                                }

                                // Order id and price are passed on joined by "##"
                                callback.onSuccess(orderId + "##" + price);
                            } else {
                                callback.onFailure(new Throwable(msg), code);
                            }
                        } catch (Exception e) {
                            // A malformed reply or a missing orderId is reported with a generic
                            // message and HTTP_EXCEPTION, not as a JSON error.
                            callback.onFailure(new Exception("http request fail"), ErrorMessages.HTTP_EXCEPTION);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, int errorCode) {
                        if (null != callback) {
                            // Transport failures are reported as HTTP_EXCEPTION, and the
                            // transport's own errorCode is dropped.
                            callback.onFailure(ex, ErrorMessages.HTTP_EXCEPTION);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable ex, int errorCode) {
                if (null != callback) {
                    callback.onFailure(ex, errorCode);
                }
            }
        });
    }

    /**
     * Sends the account status: "1" asks for the account's deletion, "0" restores an account
     * pending deletion.
     */
    public static void destroyAccount(String status, final Callback<String> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        addDeviceParams(params);
        addUserParams(params);
        // The status is signed along with the device and user params.
        params.put("status", status);

        String signature = SignUtil.sign(params, SdkState.getSdkConfig().signKey);
        params.put("signature", signature);

        postSimpleRequest(ApiUrls.getDestroyUrl(), params, callback);
    }

    public static void fetchDomain(final Callback<String> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The request goes unsigned to the fixed router URL, so it needs no domain from the
        // config. The callback must not be null, because every branch calls it.
        params.put("version", SdkState.getSdkConfig().apiVersion);
        params.put("gameId", SdkState.getSdkConfig().gameId);

        HttpAsync.post(ApiUrls.getRouterUrl(), params, new com.sylavik.games.sdk.network.Callback<String>() {

            @Override
            public void onSuccess(String result) {
                SdkLogger.log("domain result:" + result);
                try {
                    JSONObject resJo = new JSONObject(result);
                    int code = resJo.optInt("code");
                    String msg = resJo.optString("msg");

                    if (code == 0) {
                        JSONObject dataJo = resJo.getJSONObject("data");
                        // The data object is passed on as JSON text for the caller to parse, for
                        // example into a RemoteConfig.
                        callback.onSuccess(dataJo.toString());
                    } else {
                        callback.onFailure(new Throwable(msg), code);
                    }
                } catch (JSONException e) {
                    callback.onFailure(e, ErrorMessages.HTTP_JSON_ERROR);
                }
            }

            @Override
            public void onError(Throwable ex, int errorCode) {
                callback.onFailure(ex, errorCode);
            }

        });
    }

    /**
     * First the current token is verified, then an auto-login runs. loginType becomes the mode of
     * the resulting LoginResult.
     */
    public static void checkLoginToken(final int loginType, final Callback<LoginResult> callback) {
        verifyToken(new Callback<String>() {

            @Override
            public void onSuccess(String result) {
                // The parameters are built after verification succeeds, so they use the account's
                // openId and token as they are at that moment.
                final HashMap<String, String> params = new HashMap<String, String>();
                addDeviceParams(params);
                addUserParams(params);

                String signature = SignUtil.sign(params, SdkState.getSdkConfig().signKey);
                params.put("signature", signature);

                if(!TextUtils.isEmpty(SdkState.getAppsFlyerUid())) {
                    params.put("af_id", SdkState.getAppsFlyerUid());
                }

                postLogin(ApiUrls.getAutoLoginUrl(), loginType, params, callback);
            }

            @Override
            public void onFailure(Throwable ex, int errorCode) {
                callback.onFailure(ex, errorCode);
            }

        });
    }

    /**
     * This is the shared reply handler for every call that yields a LoginResult. Code 0 gives a
     * LoginResult with loginType as its mode. Any other code gives a Throwable carrying msg and
     * the server's code. A reply that cannot be parsed, or that has code 0 but no data object,
     * gives HTTP_JSON_ERROR.
     */
    public static void postLogin(String api, final int loginType, HashMap<String, String> params, final Callback<LoginResult> callback) {
        HttpAsync.post(api, params, new com.sylavik.games.sdk.network.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                SdkLogger.log("result:" + result);
                try {
                    JSONObject resJo = new JSONObject(result);
                    String msg = resJo.optString("msg");

                    int code = resJo.optInt("code");

                    if (code == 0) {
                        JSONObject dataJo = resJo.getJSONObject("data");
                        LoginResult login;

                        // An empty data object keeps the current account
                        if (dataJo.length() > 0) {
                            login = new LoginResult();
                            login.fromJsonObject(dataJo);
                        } else {
                            // This is the same account object held by LoginManager2, so the
                            // setMode below changes that object itself.
                            login = LoginManager2.getInstance().getAccount();
                        }

                        login.setMode(loginType);

                        callback.onSuccess(login);
                    } else {
                        callback.onFailure(new Throwable(msg), code);
                    }
                } catch (Exception e) {
                    if (null != callback) {
                        callback.onFailure(e, ErrorMessages.HTTP_JSON_ERROR);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, int errorCode) {
                callback.onFailure(ex, errorCode);
            }
        });
    }

    /**
     * On code 0 the caller gets the reply's msg, not its data. A null callback is allowed, and
     * every outcome then goes unreported.
     */
    public static void postSimpleRequest(String api, HashMap<String, String> params, final Callback<String> callback) {
        HttpAsync.post(api, params, new com.sylavik.games.sdk.network.Callback<String>() {

            @Override
            public void onSuccess(String result) {
                SdkLogger.log("result:" + result);
                try {
                    JSONObject resJo = new JSONObject(result);

                    String msg = resJo.optString("msg");

                    int code = resJo.optInt("code");

                    if (null != callback) {
                        if (code == 0) {
                            callback.onSuccess(msg);
                        } else {
                            callback.onFailure(new Throwable(msg), code);
                        }
                    }
                } catch (Exception e) {
                    if (null != callback) {
                        callback.onFailure(e, ErrorMessages.HTTP_JSON_ERROR);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, int errorCode) {
                if (null != callback) {
                    callback.onFailure(ex, errorCode);
                }
            }
        });
    }

    /**
     * With change false this fetches the profile. With change true it sends one key and value pair
     * to the modify path.
     */
    public static void userInfo(boolean change, String userName, String icon, final Callback<UserProfile> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        SdkApi.addDeviceParams(params);
        SdkApi.addUserParams(params);

        if(change) {
            if(!TextUtils.isEmpty(userName)) {
                params.put("key", "nickname");
                params.put("value", userName);
            }

            // If both a nickname and an icon are given, the icon's key and value replace the
            // nickname's, so one request changes only the icon. If neither is given, the modify
            // request carries no key.
            if(!TextUtils.isEmpty(icon)) {
                params.put("key", "headImageIcon");
                params.put("value", icon);
            }
        }

        // The key and value are signed with the device and user params.
        String signature = SignUtil.sign(params, SdkState.getSdkConfig().signKey);
        params.put("signature", signature);

        HttpAsync.post(ApiUrls.getUserInfoUrl(change), params, new com.sylavik.games.sdk.network.Callback<String>() {

            @Override
            public void onSuccess(String result) {
                SdkLogger.log("userInfo result:" + result);
                try {
                    JSONObject resJo = new JSONObject(result);
                    int code = resJo.optInt("code");
                    String msg = resJo.optString("msg");
                    JSONObject dataJo = resJo.getJSONObject("data");
                    if (code == 0) {
                        UserProfile userProfile = new UserProfile();
                        userProfile.fromJsonObject(dataJo);
                        callback.onSuccess(userProfile);
                    } else {
                        callback.onFailure(new Throwable(msg), code);
                    }
                } catch (JSONException e) {
                    callback.onFailure(e, ErrorMessages.HTTP_JSON_ERROR);
                }
            }

            @Override
            public void onError(Throwable ex, int errorCode) {
                SdkLogger.log("getUserInfo fail:" + ex.getMessage());
                callback.onFailure(ex, errorCode);
            }

        });
    }

    public static void createMycardOrder(OrderInfo info,final Callback<String> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        // No deviceId is sent here. channel and gameId are put directly instead.
        params.put("channel", SdkState.getSdkConfig().channel);
        params.put("gameId", SdkState.getSdkConfig().gameId);
        params.put("gameOrderId", info.getGameOrderId());
        addUserParams(params);
        params.put("gameRoleId", info.getGameRoleId());
        params.put("gameServerId", String.valueOf(info.getGameServerId()));
        params.put("productId", info.getProductId());
        String signature = SignUtil.sign(params, SdkState.getSdkConfig().signKey);
        params.put("signature", signature);
        // extra and tradeType are added after signing, so both travel unsigned.
        params.put("extra", info.getExtra());
        params.put("tradeType", "2");

        // Whether this goes to the test payment host depends on the current API domain, as in
        // getMycardRedirectUrl.
        HttpAsync.post(ApiUrls.getMycardRedirectUrl(), params, new com.sylavik.games.sdk.network.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                SdkLogger.log("mycardRequest result:" + result);

                try {
                    JSONObject resJo = new JSONObject(result);
                    String msg = resJo.optString("msg");
                    int code = resJo.optInt("code");

                    if (code == 0) {
                        JSONObject dataJo = resJo.getJSONObject("data");
                        // Only the data's TransactionUrl string is passed on. A reply without it
                        // is reported as HTTP_EXCEPTION by the catch below.
                        String transaction = dataJo.getString("TransactionUrl");

                        callback.onSuccess(transaction);
                    } else {
                        callback.onFailure(new Throwable(msg), code);
                    }
                } catch (Exception e) {

                    callback.onFailure(new Exception("http request fail"), ErrorMessages.HTTP_EXCEPTION);
                }
            }

            @Override
            public void onError(Throwable ex, int errorCode) {
                if (null != callback) {
                    callback.onFailure(ex, ErrorMessages.HTTP_EXCEPTION);
                }
            }
        });
    }
}
