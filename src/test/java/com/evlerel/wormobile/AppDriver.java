/*
 * Drives the app under Robolectric from a test. It keeps its own activity stack starting with
 * MainActivity and feeds messages to the engine by interface name. It also simulates taps, typing,
 * back presses, leaving the app and passing time. Every action ends in settle, which runs the main
 * looper and moves newly started activities onto the stack or records them as outside intents. It
 * also pops finished activities with their results, until several quiet rounds pass. report
 * gathers only what is new since the previous call, using the seen counters as cursors into lists
 * that only grow.
 */
package com.evlerel.wormobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;

import com.wa.sdk.common.WAExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import nativeandroid.NativeAndroid;
import net.aihelp.init.AIHelpSupport;
import sdkserver.SdkServer;

/**
 * Plays the game page and a user's finger against the app as the program joins it: MainActivity is
 * started under Robolectric, page messages go in through the engine's registered "pfCmd" interface, and
 * activities the app starts are brought to the front as Android would. After each step the main looper
 * runs until the app is idle (waiting a bounded time for background HTTP).
 */
public class AppDriver {

    /**
     * Holds the activity controllers in start order; the last entry is the front. Index 0 is
     * always MainActivity, because dropFinished never removes it.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Holds intents the app started that resolve to no activity class of its own, in start order.
     */
    private final List<Intent> outside = new ArrayList<>();
    /**
     * These four counters are cursors: how many page messages, outside intents, toasts and help
     * desk entries were already reported. Each moves to its list's size when the new items are
     * taken.
     */
    private int pageSeen;
    private int outsideSeen;
    private int toastsSeen;
    private int helpSeen;
    /**
     * Engine state lines written by away; the next report prints them once and clears them.
     */
    private final List<String> notes = new ArrayList<>();

    /** Starts the app (the SDK server stand-in should be started first). */
    public static AppDriver start() {
        AppDriver driver = new AppDriver();
        // setup takes MainActivity through create, start, resume and making it visible.
        driver.stack.add(Robolectric.buildActivity(MainActivity.class).setup());
        // Settling here brings in anything MainActivity starts while it comes up.
        driver.settle();
        return driver;
    }

    public MainActivity main() {
        return (MainActivity) stack.get(0).get();
    }

    public NativeAndroid engine() {
        return NativeAndroid.current();
    }

    /** The page sends a message through the "pfCmd" interface. */
    public AppDriver page(String json) {
        return pageOn("pfCmd", json);
    }

    public AppDriver pageOn(String interfaceName, String message) {
        // Delivers the message as if the page called this native interface, then settles so any
        // replies are in pageMessages.
        engine().callNativeInterface(interfaceName, message);
        settle();
        return this;
    }

    /** Everything the page received so far. */
    public List<String> pageMessages() {
        return engine().getPageMessages();
    }

    /** What the page received since the last call. */
    public List<String> newPageMessages() {
        List<String> all = pageMessages();
        // Copies only the tail past pageSeen. For example, with 5 messages and pageSeen 3 it
        // returns the last 2 and sets pageSeen to 5.
        List<String> fresh = new ArrayList<>(all.subList(pageSeen, all.size()));
        pageSeen = all.size();
        return fresh;
    }

    /** The latest toast, if any was shown since the last call. */
    public List<String> newToasts() {
        List<String> fresh = new ArrayList<>();
        // Only the latest toast's text is returned, even if several appeared since the last call.
        // The counter still moves past all of them.
        if (ShadowToast.shownToastCount() > toastsSeen) fresh.add(ShadowToast.getTextOfLatestToast());
        toastsSeen = ShadowToast.shownToastCount();
        return fresh;
    }

    /** The last intent the app started that no activity of its own takes (a store, a browser, ...), or null. */
    public Intent lastOutside() {
        return outside.isEmpty() ? null : outside.get(outside.size() - 1);
    }

    /** The activity in front. */
    public Activity front() {
        return stack.get(stack.size() - 1).get();
    }

    /** The dialog in front, or null. */
    public Dialog dialog() {
        Dialog dialog = showingDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Robolectric lays out no dialog window: do it as the screen would, so its lists show their rows
            View root = dialog.getWindow().getDecorView();
            // The width is exactly 1080 px and the height at most 1920. The root is then laid out
            // from the top-left corner at its measured height.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 1080, root.getMeasuredHeight());
        }
        return dialog;
    }

    private Dialog showingDialog() {
        // the last shown dialog that still shows (a closed loading dialog leaves the one below in front)
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    /** The windows of the front activity, bottom first: its own, its dialog, then views the app added as windows (floating buttons, popups). */
    private List<View> windows() {
        Activity activity = front();
        Dialog dialog = dialog();
        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        if (dialog != null && dialog.getWindow() != null) windows.add(dialog.getWindow().getDecorView());
        List<View> others = new ArrayList<>();
        // Every stacked activity window and every shown dialog window is collected, not just the
        // front ones. The loop below then picks up only windows added straight to the window
        // manager.
        for (ActivityController<? extends Activity> started : stack) others.add(started.get().getWindow().getDecorView());
        for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown.getWindow() != null) others.add(shown.getWindow().getDecorView());
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Skips known windows, hidden ones, and those whose context unwraps to another
            // activity, such as a popup belonging to an activity below the front.
            if (others.contains(root) || root.getVisibility() != View.VISIBLE || owner(root.getContext()) != activity) continue;
            // Both sides are measured at most the screen size, so a small floating view keeps its
            // own size instead of stretching to 1080 px.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            windows.add(root);
        }
        return windows;
    }

    private static Activity owner(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /** Taps the view with this id name, text or picture in the front windows, as a finger would: the touch goes to the
     * nearest view under it that takes clicks, and a list row takes it as its list's item click. */
    public AppDriver tap(String idName) {
        View view = find(idName);
        if (view == null) throw new IllegalArgumentException("no view " + idName + " in front");
        // Climbs to the nearest clickable ancestor. It stops at a direct child of a list or tab
        // host, because those take the touch differently. For example, a label inside a list row
        // climbs only up to the row.
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)
                && !(view.getParent() instanceof android.widget.TabHost)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof android.widget.TabHost) {
            // Robolectric's TabHost holds the tab headers itself, after its one content child, and gives them no click
            android.widget.TabHost tabs = (android.widget.TabHost) view.getParent();
            // The minus one skips the content child that comes first, so the header at child index
            // 1 selects tab 0.
            tabs.setCurrentTab(tabs.indexOfChild(view) - 1);
        } else if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            // The list maps the row view back to its adapter position and id, which are what a
            // real touch on the row reports to the item click listener.
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle();
        return this;
    }

    public AppDriver type(String idName, String text) {
        View view = find(idName);
        if (!(view instanceof EditText)) throw new IllegalArgumentException("no text field " + idName + " in front");
        ((EditText) view).setText(text);
        settle();
        return this;
    }

    /** Presses back on the front dialog, else on the front activity. */
    public AppDriver back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            // Dialog.onBackPressed cancels the dialog when it is cancelable, as the real back key
            // would.
            dialog.onBackPressed();
        } else {
            Activity activity = front();
            // Both down and up are sent, because Activity acts on the back key on key up after
            // tracking it on key down.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
        return this;
    }

    /** The view with this id name, else the one showing this text, in the front windows, topmost first. */
    public View find(String idName) {
        Activity activity = front();
        // getIdentifier returns 0 when no id of that name exists. The string is then matched as
        // shown text, content description or picture name.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        List<View> roots = windows();
        // Windows are searched from the top down, so a dialog or popup over the activity wins over
        // a match beneath it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = id != 0 ? roots.get(i).findViewById(id) : withText(roots.get(i), idName);
            if (view != null) return view;
        }
        return null;
    }

    /** The resource name of the picture an image view, or a button without text, shows, or null. */
    private static String imageName(View view) {
        // Only an ImageView's drawable, or the background of a plain Button with no text, counts
        // as a picture. CompoundButton subclasses such as check boxes are excluded.
        android.graphics.drawable.Drawable picture = view instanceof android.widget.ImageView ? ((android.widget.ImageView) view).getDrawable()
                : view instanceof android.widget.Button && !(view instanceof android.widget.CompoundButton)
                && ((android.widget.Button) view).length() == 0 ? view.getBackground() : null;
        // The shadow remembers the resource a drawable was created from. Zero or less means it
        // came from no resource, so the result is null.
        int id = picture == null ? 0 : shadowOf(picture).getCreatedFromResId();
        return id <= 0 ? null : view.getResources().getResourceEntryName(id);
    }

    /** The texts (and [pictures]) a person sees in a window, in layout order. */
    private static void shownTexts(View view, List<String> texts) {
        // A hidden view is skipped together with everything inside it.
        if (view.getVisibility() != View.VISIBLE) return;
        // Each view gives at most one entry, with a picture taking precedence over text. Only view
        // groups are descended into.
        if (imageName(view) != null) {
            texts.add("[" + imageName(view) + "]");
        } else if (view instanceof android.webkit.WebView) {
            texts.add("[page " + shadowOf((android.webkit.WebView) view).getLastLoadedUrl() + "]");
        } else if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            // Line breaks become spaces, so each text stays within one report line.
            if (text != null && text.length() > 0) texts.add(text.toString().replace('\n', ' '));
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) shownTexts(group.getChildAt(i), texts);
        }
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // A match must be exact and case sensitive. The first match in depth-first order is
        // returned, so earlier siblings win.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())
                || text.contentEquals(String.valueOf(view.getContentDescription())) || text.equals(imageName(view))) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The user leaves the app and comes back: the front activity is paused and stopped, then restarted and resumed. */
    public AppDriver away() {
        ActivityController<? extends Activity> controller = stack.get(stack.size() - 1);
        // Only the front activity goes through the lifecycle. The engine state is noted after each
        // half, so the report shows whether it paused while away.
        controller.pause().stop();
        settle();
        notes.add("away: engine " + (engine().isRunning() ? "running" : "paused"));
        controller.restart().resume();
        settle();
        notes.add("back: engine " + (engine().isRunning() ? "running" : "paused"));
        return this;
    }

    /** Lets time pass on the app's clock (delayed work runs), then settles. */
    public AppDriver later(long millis) {
        // Time passes in steps of at most 1000 ms, with a settle after each, so work posted by one
        // delayed task runs before the next step. For example, 2500 ms runs as 1000, 1000 and then
        // 500; zero or a negative value runs nothing.
        for (long step = 0; step < millis; step += 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(1000, millis - step)));
            settle();
        }
        return this;
    }

    /** Runs the main looper until the app is idle, bringing started activities to the front. */
    public void settle() {
        // Settling stops after 15 seconds of wall-clock time, even if the app never goes quiet.
        long deadline = System.currentTimeMillis() + 15_000;
        int quiet = 0;
        int requests = requestCount();
        // Five quiet rounds in a row are needed, each followed by a 60 ms sleep. This gives
        // background work time to start and post its reply before settling ends.
        while (quiet < 5 && System.currentTimeMillis() < deadline) {
            // Idleness is read before idling, so a round counts as quiet only if nothing was
            // queued at its start.
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            // The single bar evaluates both sides, so finished activities are dropped even in a
            // round where new ones were brought in.
            boolean moved = bringStartedActivities() | dropFinished();
            int now = requestCount();
            // Queued work, a stack change, a new server request or a busy pool thread each reset
            // the count to zero.
            quiet = idle && !moved && now == requests && backgroundWork() == 0 ? quiet + 1 : 0;
            requests = now;
            if (quiet > 0) sleep(60);
        }
    }

    private boolean bringStartedActivities() {
        // Checks the application and every stacked activity, since any of them may have called
        // startActivity.
        boolean moved = bringStartedBy(shadowOf(RuntimeEnvironment.getApplication()));
        // The size is read on every pass, so activities added during this loop are also checked
        // for what they started.
        for (int i = 0; i < stack.size(); i++) moved |= bringStartedBy(shadowOf(stack.get(i).get()));
        return moved;
    }

    private boolean bringStartedBy(ShadowContextWrapper starter) {
        boolean moved = false;
        Intent intent;
        // Drains every intent queued on this starter, not just the first one.
        while ((intent = starter.getNextStartedActivity()) != null) {
            Class<? extends Activity> type = appActivity(intent);
            if (type != null) {
                // The new activity is set up with the intent that started it and becomes the
                // front.
                stack.add(Robolectric.buildActivity(type, intent).setup());
                moved = true;
            } else {
                outside.add(intent);
            }
        }
        return moved;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> appActivity(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        // An implicit intent is resolved through the package manager. It is accepted only when the
        // match lies in the app's own package.
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null || !app.getPackageName().equals(info.activityInfo.packageName)) return null;
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            // A component class that cannot be loaded yields null, so the intent is recorded as
            // opened outside the app.
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Finished activities leave the stack; a result goes back to the one below. */
    private boolean dropFinished() {
        boolean moved = false;
        // Walks from the top down to index 1. Removing an entry therefore never shifts one not yet
        // visited, and MainActivity is never dropped.
        for (int i = stack.size() - 1; i > 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing()) {
                Activity below = stack.get(i - 1).get();
                Intent started = activity.getIntent();
                // The finished activity's result code and data go to the activity below, keyed by
                // the intent that started the finished one, so the shadow can match it to the
                // original request.
                shadowOf(below).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                // The removed controller is paused, stopped and destroyed, so its lifecycle ends
                // as it would on a device.
                stack.remove(i).pause().stop().destroy();
                moved = true;
            }
        }
        return moved;
    }

    /** Tasks running on the app's background pools (AsyncTask's and the SDK's). */
    private static int backgroundWork() {
        int active = 0;
        // Counts busy threads in AsyncTask's shared pool and in the SDK executor. A pool that is
        // not a ThreadPoolExecutor adds nothing.
        for (Object pool : new Object[]{AsyncTask.THREAD_POOL_EXECUTOR, WAExecutor.getInstance().getExecutorService()}) {
            if (pool instanceof ThreadPoolExecutor) active += ((ThreadPoolExecutor) pool).getActiveCount();
        }
        return active;
    }

    private static int requestCount() {
        SdkServer server = SdkServer.get();
        // With no server running the count stays 0, so only the looper, the stack and the pools
        // decide quiet rounds.
        return server == null ? 0 : server.getRequestCount();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** A line for a person: what the page got, toasts, and what is in front. */
    public String report() {
        StringBuilder out = new StringBuilder();
        // Each section lists only items since the previous report and then advances its cursor, so
        // nothing is printed twice.
        for (String message : newPageMessages()) out.append("page <- ").append(message).append('\n');
        for (String toast : newToasts()) out.append("toast: ").append(toast).append('\n');
        for (Intent intent : outside.subList(outsideSeen, outside.size())) out.append("opened outside the app: ").append(intent).append('\n');
        outsideSeen = outside.size();
        List<String> help = AIHelpSupport.getShown();
        for (String opened : help.subList(helpSeen, help.size())) out.append("help desk opened: ").append(opened).append('\n');
        helpSeen = help.size();
        // Notes are cleared after printing, so each appears in exactly one report.
        for (String note : notes) out.append(note).append('\n');
        notes.clear();
        Dialog dialog = dialog();
        out.append("front: ").append(front().getClass().getSimpleName());
        if (dialog != null) out.append(" + dialog ").append(dialog.getClass().getName());
        List<View> windows = windows();
        List<String> texts = new ArrayList<>();
        // the dialog hides the activity's own texts; every window above it shows
        for (View root : windows.subList(dialog != null && dialog.getWindow() != null ? 1 : 0, windows.size())) shownTexts(root, texts);
        if (!texts.isEmpty()) out.append("\nshows: ").append(String.join(" | ", texts));
        return out.toString();
    }
}
