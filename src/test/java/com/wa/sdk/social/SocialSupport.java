package com.wa.sdk.social;

import static org.junit.Assert.assertTrue;

import com.evlerel.wormobile.AppDriver;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;

import java.util.function.BooleanSupplier;

/** What the social tests share: a logged-in player with a reported role, and a callback that records its answer. */
final class SocialSupport {

    private SocialSupport() {
    }

    /** Logs in as a guest, reports a role as the page does, and returns the user id. */
    static String loginWithRole(AppDriver app, String roleId) {
        Answer<WALoginResult> login = new Answer<>();
        WAUserProxy.login(app.main(), "GUEST", login, null);
        await(app, login::done);
        app.page("{\"cmd\":\"report\",\"data\":{\"type\":1,\"serverId\":\"s1\",\"roleId\":\"" + roleId
                + "\",\"name\":\"Worm\",\"level\":3}}");
        app.newPageMessages();
        return login.data.getUserId();
    }

    static void await(AppDriver app, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            app.settle();
        }
        assertTrue("condition not reached", done.getAsBoolean());
    }

    /** Records what a call answered: code, message and data ("cancel" as message on cancel). */
    static class Answer<T> implements WACallback<T> {
        Integer code;
        String message;
        T data;

        boolean done() {
            return code != null;
        }

        /** Runs the call and waits for its answer. */
        static <T> Answer<T> of(AppDriver app, java.util.function.Consumer<Answer<T>> call) {
            Answer<T> answer = new Answer<>();
            call.accept(answer);
            await(app, answer::done);
            return answer;
        }

        @Override
        public void onSuccess(int code, String message, T data) {
            this.message = message;
            this.data = data;
            this.code = code;
        }

        @Override
        public void onError(int code, String message, T data, Throwable throwable) {
            this.message = message;
            this.data = data;
            this.code = code;
        }

        @Override
        public void onCancel() {
            this.message = "cancel";
            this.code = WACallback.CODE_CANCELED;
        }
    }
}
