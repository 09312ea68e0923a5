// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging):
// hands out this installation's device token through a play-services Task. The token is made
// on the device (no registration server is reached) and stays the same for the process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private String token;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        // The task is already complete when it is returned. In Firebase Messaging the token comes
        // from FCM's servers, so that task may finish later or fail.
        source.setResult(currentToken());
        return source.getTask();
    }

    private synchronized String currentToken() {
        if (token == null) {
            // Same shape as an FCM registration token: "<installation id>:APA91b<random>".
            token = randomChars(22) + ":APA91b" + randomChars(134);
        }
        return token;
    }

    private static String randomChars(int count) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }
}
