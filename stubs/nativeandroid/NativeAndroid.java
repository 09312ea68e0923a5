/*
 * Stand-in for the game engine host (nativeandroid.NativeAndroid), which renders the game page. It renders
 * nothing: its root view is a plain empty layout. It keeps the bridge the project uses: interfaces the
 * activity registers by name, which the page (here: a test or the start command) calls with
 * callNativeInterface, and messages the activity sends to the page, kept in order for whoever plays the page.
 */
package nativeandroid;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAndroid {

    private static NativeAndroid current;

    public final Config config = new Config();

    private final Activity activity;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final List<String> pageMessages = new ArrayList<>();
    private FrameLayout rootView;
    private boolean running;

    public NativeAndroid(Activity activity) {
        this.activity = activity;
        current = this;
    }

    /** The engine created last, as the page sees it. */
    public static NativeAndroid current() {
        return current;
    }

    /** The renderer draws nothing here, so any GL ES version will do. */
    public boolean checkGlEsVersion() {
        return true;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public boolean initialize(String url) {
        rootView = new FrameLayout(activity);
        running = true;
        return true;
    }

    public View getRootView() {
        return rootView;
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }

    /** The activity sends a message to the page. */
    public void callExternalInterface(String name, String message) {
        pageMessages.add(name + " " + message);
    }

    /** The page calls an interface that the activity registered; false if none has that name. */
    public boolean callNativeInterface(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) return false;
        nativeInterface.callback(message);
        return true;
    }

    /** What the page has received so far, each as "interface message". */
    public List<String> getPageMessages() {
        return pageMessages;
    }

    public boolean isRunning() {
        return running;
    }

    /** The engine's start options. */
    public static class Config {
        public boolean showFps;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }
}
