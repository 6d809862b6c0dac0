package com.sylavik.games.sdk.login2;

/**
 * Shared keys and type codes. TYPE_GOOGLE_PLAY and TYPE_ONESTORE serve both as the pay() channel
 * and as the AccountInfo mode that picks URL and params in PayManager. TYPE_MYCARD creates a web
 * order without a billing handler.
 */
public class PayConstants {

    public static final String INTENT_ACTION_LOGIN = "intent_key_action_login";
    public static final String INTENT_ACTION_BIND = "intent_key_action_bind";
    public static final String INTENT_ACTION_HOME = "intent_key_action_home";

    public static final String CACHE_NAME = "ujoy.game.cache-v1.0";
    public static final String ACCOUNT_USER = "account_user";
    public static final String KEY_ROUTER = "key_router";
    public static final String KEY_ACCOUNT_NAME = "key_account_name";
    public static final String KEY_IS_REMEMBER = "key_is_remember";
    public static final String KEY_APP_OPEN = "key_app_open";
    public static final String KEY_LAST_SHOWTIME = "key_last_showtime";
    public static final String KEY_LOGIN_SHOW_NUM = "key_login_show_num";
    public static final String KEY_FIRST_GUEST_LOGIN = "key_first_guest_login";
    public static final String KEY_LOGIN_OPEN = "key_login_open";

    public static final String DEBUG_APP = "debug.ujoygames.app";

    public static final int TYPE_NONE = 0;
    public static final int TYPE_GUEST = 1;
    public static final int TYPE_FACEBOOK = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_GOOGLE = 4;
    public static final int TYPE_NAVER = 5;
    public static final int TYPE_GOOGLE_PLAY = 6;
    public static final int TYPE_ONESTORE = 7;
    public static final int TYPE_MYCARD = 8;
}
