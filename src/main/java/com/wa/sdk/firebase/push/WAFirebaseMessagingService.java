/*
 * Firebase Cloud Messaging service that initialises SDK properties and the PushApi singleton when
 * it is created. It hands each incoming message to PushApi. On a token change it fetches the
 * current token asynchronously, then passes it to PushApi and to a tracker component if the
 * factory returns one.
 */
package com.wa.sdk.firebase.push;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.firebase.SdkLogTag;
import com.wa.sdk.track.WAITrack;

public class WAFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化项目配置
        WASdkProperties.getInstance().initialize(this);
        // Runs before the callbacks below, so PushApi is set up by the time onMessageReceived or
        // onNewToken uses it.
        PushApi.getInstance().init(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // A null message is logged as NULL MESSAGE and is still passed to PushApi.
        LogUtil.d(SdkLogTag.logTag, "Firebase::onMessageReceived ->"
                + (remoteMessage != null ? remoteMessage.getData() : "NULL MESSAGE"));

        PushApi.getInstance().onMessageReceived(this, remoteMessage);

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        LogUtil.d(SdkLogTag.logTag, "Firebase onNewToken-> " + token);

        // The token argument is only logged; the value forwarded is the one getToken delivers
        // later to the completion listener.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure nothing is forwarded to PushApi or the tracker.
                if (!task.isSuccessful()) {
                    LogUtil.e(SdkLogTag.logTag, "Firebase onNewToken getToken failed:" + task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();

                LogUtil.d(SdkLogTag.logTag, "Firebase onNewToken getToken success: " + token);

                PushApi.getInstance().onDeviceTokenRefresh(getApplicationContext(), token);


                // Pass the token on to the AppsFlyer tracker, if present
                WAITrack track = (WAITrack) WAComponentFactory.createComponent("APPSFLYER","TRA");
                // A null component skips the tracker notification; PushApi has already received
                // the token.
                if(track != null){
                    track.onFirebaseTokenRefresed(getApplicationContext(), token);
                }
            }
        });

    }
}
