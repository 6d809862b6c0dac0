/*
 * Listener handed a boolean telling whether an SDK view is shown.
 */
package com.sylavik.games.sdk;

public interface UjoyIsViewShownChangedCallback {
    void onValueChanged(boolean isSdkViewShown);
}
