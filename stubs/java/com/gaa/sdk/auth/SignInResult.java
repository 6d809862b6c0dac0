// Stand-in for the ONE store auth SDK (not served by Maven): the result of a sign-in flow.
package com.gaa.sdk.auth;

public class SignInResult {
    private final String message;

    public SignInResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
