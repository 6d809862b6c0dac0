package com.sylavik.games.sdk.util;

/**
 * One-way password digest: the server compares digests.
 */
public class PasswordUtil {

    /** Lowercase hex MD5 of the UTF-8 text. */
    public static String encrypt(String password) {
        return SignUtil.md5(password);
    }
}
