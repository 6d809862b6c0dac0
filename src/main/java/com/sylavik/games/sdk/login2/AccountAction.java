/*
 * Lists the account-screen actions: provider binding, profile edits, loading toggles, navigation,
 * help and account deletion.
 */
package com.sylavik.games.sdk.login2;

public enum AccountAction {
    UJOY_BIND,
    GOOGLEPLAY_BIND,
    FACEBOOK_BIND,
    NAVER_BIND,
    SHOW_BINDVIEW,
    MODIFY_PASSWORD,
    MODIFY_NICKNAME,
    SHOW_LOADING,
    HIDE_LOADING,
    VIEW_CLOSE,
    BACK_HOME,
    FAQS,
    CONTACTUS,
    ACCOUNT_DESTROY;
}
