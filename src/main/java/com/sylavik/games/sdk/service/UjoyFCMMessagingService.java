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
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        SdkLogger.log("onMessageSent");
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The callback fires only when one is registered and the token differs from the stored
        // one, so a repeated token triggers no second onSuccess. token must be non-null here, since
        // equals is called on it.
        if (SdkState.getFcmTokenCallback() != null && !token.equals(SdkState.getFcmToken())) {
            SdkState.setFcmToken(token);
            SdkState.getFcmTokenCallback().onSuccess(token);
        }
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
        SdkLogger.log("onSendError");

    }
}
