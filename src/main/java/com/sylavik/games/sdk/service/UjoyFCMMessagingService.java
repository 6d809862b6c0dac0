package com.sylavik.games.sdk.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.util.SdkLogger;

/**
 * Only a changed token is acted on; other callbacks just log after calling the base
 * implementation.
 */
public class UjoyFCMMessagingService extends FirebaseMessagingService {

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        SdkLogger.log("onDeletedMessages");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        SdkLogger.log("onMessageReceived in: ");
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
        SdkLogger.log("onMessageSent");
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The callback fires only when one is registered and the token differs from the stored
        // one, so a repeated token triggers no second onSuccess. s must be non-null here, since
        // equals is called on it.
        if (SdkState.getFcmTokenCallback() != null && !s.equals(SdkState.getFcmToken())) {
            SdkState.setFcmToken(s);
            SdkState.getFcmTokenCallback().onSuccess(s);
        }
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
        SdkLogger.log("onSendError");

    }
}
