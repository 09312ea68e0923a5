/*
 * Stand-in for io.didomi.sdk.Didomi (Didomi consent SDK), which can't be had here. Nothing is
 * fetched: initialize makes the SDK ready at once (ready callbacks run on the main thread), no
 * consent is stored until a user's choice is given through setUserChoice (a test's or the start's
 * own call, standing for the notice's buttons), which fires consentChanged and hideNotice to the
 * listeners. setupUI and showPreferences show the notice (showNotice) while consent is missing or
 * on request.
 */
package io.didomi.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;
import io.didomi.sdk.models.CurrentUserStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Didomi {

    private static Didomi instance;

    private final List<DidomiCallable> readyCallables = new ArrayList<>();
    private final List<DidomiCallable> errorCallables = new ArrayList<>();
    private final List<EventListener> listeners = new ArrayList<>();
    /**
     * Consent lives only in this object, so each new process starts with none and the notice shows
     * again. The Didomi SDK keeps the user's choice on the device across launches.
     */
    private final Map<String, CurrentUserStatus.VendorStatus> vendors = new HashMap<>();
    private DidomiInitializeParameters parameters;
    private boolean ready;
    private boolean userStatusCollected;

    public static synchronized Didomi getInstance() {
        if (instance == null) {
            instance = new Didomi();
        }
        return instance;
    }

    public void initialize(Application application, DidomiInitializeParameters parameters) throws Exception {
        if (parameters == null || parameters.apiKey == null || parameters.apiKey.isEmpty()) {
            throw new IllegalArgumentException("Didomi API key is missing");
        }
        this.parameters = parameters;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                List<DidomiCallable> callables = new ArrayList<>(readyCallables);
                readyCallables.clear();
                for (DidomiCallable callable : callables) {
                    call(callable);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void onReady(DidomiCallable callable) throws Exception {
        if (ready) {
            callable.call();
        } else {
            readyCallables.add(callable);
        }
    }

    /** Kept for an initialization failure; this stand-in never fails once initialize returned. */
    public void onError(DidomiCallable callable) throws Exception {
        errorCallables.add(callable);
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public boolean shouldUserStatusBeCollected() {
        return ready && !userStatusCollected;
    }

    public void setupUI(FragmentActivity activity) {
        if (shouldUserStatusBeCollected()) {
            showNotice();
        }
    }

    public void showPreferences(FragmentActivity activity) {
        showNotice();
    }

    public CurrentUserStatus getCurrentUserStatus() {
        return new CurrentUserStatus(new HashMap<>(vendors));
    }

    /** The user's choice on the notice: which vendors (by Didomi id) are enabled. */
    public void setUserChoice(Map<String, Boolean> enabledVendors) {
        vendors.clear();
        for (Map.Entry<String, Boolean> entry : enabledVendors.entrySet()) {
            vendors.put(entry.getKey(), new CurrentUserStatus.VendorStatus(entry.getKey(), entry.getValue()));
        }
        userStatusCollected = true;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.consentChanged(new ConsentChangedEvent());
        }
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.hideNotice(new HideNoticeEvent());
        }
    }

    private void showNotice() {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.showNotice(new ShowNoticeEvent());
        }
    }

    private static void call(DidomiCallable callable) {
        try {
            callable.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
