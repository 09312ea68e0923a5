/*
 * Turns a (platform, module) pair into a live object by looking up the configured class name in
 * WASdkProperties and invoking its no-argument constructor by reflection.
 */
package com.wa.sdk.core;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class WAComponentFactory {
    /**
     * Each successful call builds a fresh instance, so nothing is shared between calls. Callers
     * cast the result themselves. Null comes back when the pair is unsupported, has no entry, or
     * reflection fails; in each case the verbose log line below is written.
     */
    public static Object createComponent(String platform, String module) {
        if (WASdkProperties.getInstance().isComponentSupported(platform, module)) {
            WAComponent component = WASdkProperties.getInstance().getComponent(platform, module);
            if (component != null) {
                String val = component.getValue();

                try {
                    Class cls = Class.forName(val);
                    Constructor con = cls.getDeclaredConstructor();
                    // Allows private or package-private no-argument constructors to be used as
                    // well.
                    con.setAccessible(true);
                    return con.newInstance();
                } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | InstantiationException | IllegalAccessException e) {
                    // Only the stack trace is printed; control then falls through to the log line
                    // and null.
                    e.printStackTrace();
                }
            }
        }

        Log.v("WA_INTERFACE_4.3.0", "Not supported component type, module: " + module + ", platform: " + platform);
        return null;
    }
}
