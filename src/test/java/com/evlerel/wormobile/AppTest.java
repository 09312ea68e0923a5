/*
 * Gives the app's Robolectric test classes a common base. SdkServer is started once before a
 * class's tests and stopped after them, so all tests in that class share one server and its
 * recorded requests. Static helpers clear singletons by reflection, read ShadowLog lines, and poll
 * a condition while running either an AppDriver or the main looper; each fails with an
 * AssertionError on timeout. Answer is the callback that tests hand to SDK calls, and Answer.of
 * makes the call and polls through await until a code arrives, so tests can read code, message and
 * data in order.
 */
package com.evlerel.wormobile;

import com.wa.sdk.common.model.WACallback;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import sdkserver.SdkServer;

/**
 * What the app's test classes share: the SDK server stand-in runs for the whole class, singletons can be
 * dropped as a new process would, waits for background work, and a callback that records its answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Runs once per subclass before any of its tests. The server's recorded requests therefore
     * build up across a class, which is why tests compare request counts against a baseline taken
     * earlier in the same test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        SdkServer.start();
    }

    @AfterClass
    public static void stopServer() {
        SdkServer.stop();
    }

    /** Drops the singletons these classes keep in a static field of their own type, as a new process would. */
    public static void newProcess(Class<?>... types) {
        // Only fields whose declared type is exactly the class being reset are cleared. For
        // example, a static field of type InviteRewardManager inside InviteRewardManager becomes
        // null, while that class's static fields of other types keep their values.
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    try {
                        // setAccessible lets private fields be written, and passing null as the
                        // instance is valid because the field is static. A reflection failure
                        // becomes an AssertionError, so the test stops instead of running with an
                        // old singleton.
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    /** The lines logged under this tag so far. */
    public static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        // Keeps only each entry's message text, in the order it was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }

    /** Settles the app until the condition holds (background HTTP may take a while). */
    public static void await(AppDriver app, BooleanSupplier done) {
        // The 20 s budget is measured in real time, not looper time, because each settle must give
        // real background threads time to run.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            app.settle();
        }
        // The condition is checked once more after the loop, so a condition met on the last settle
        // is not reported as a failure. The error message includes app.report() to show the
        // driver's state.
        if (!done.getAsBoolean()) throw new AssertionError("condition not reached: " + app.report());
    }

    /** Runs the main looper until the condition holds, without a driver (background HTTP may take a while). */
    public static void waitOnMain(BooleanSupplier done) {
        // The deadline is checked only between rounds, so a timeout can overrun by one round (one
        // idle plus a 20 ms sleep).
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            settleOnMain(1);
        }
    }

    /** Gives background work a second to finish, running the main looper meanwhile. */
    public static void settleOnMain() {
        // 50 rounds with a 20 ms sleep each give background work about one second of real time,
        // and the main looper is idled every round.
        settleOnMain(50);
    }

    private static void settleOnMain(int rounds) {
        for (int i = 0; i < rounds; i++) {
            // idle runs only tasks already due on the main looper and does not advance its clock,
            // so delayed posts stay pending; the sleep gives other threads time to post work.
            ShadowLooper.shadowMainLooper().idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records what a call answered: code, message and data ("cancel" as message on cancel). */
    public static class Answer<T> implements WACallback<T> {
        /**
         * code also serves as the completion flag: it stays null until one of the callbacks sets
         * it.
         */
        public Integer code;
        public String message;
        public T data;

        public boolean done() {
            return code != null;
        }

        /** Runs the call and waits for its answer. */
        public static <T> Answer<T> of(AppDriver app, Consumer<Answer<T>> call) {
            // call must pass the answer on to the SDK method. If that method never calls back,
            // await fails after 20 s.
            Answer<T> answer = new Answer<>();
            call.accept(answer);
            await(app, answer::done);
            return answer;
        }

        @Override
        public void onSuccess(int code, String message, T data) {
            // message and data are assigned before code, the field that done() checks.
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
            // data stays null on cancel, and CODE_CANCELED makes done() true just like any other
            // code.
            this.message = "cancel";
            this.code = WACallback.CODE_CANCELED;
        }
    }
}
