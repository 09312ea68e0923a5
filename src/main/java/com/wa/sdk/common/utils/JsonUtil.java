/*
 * Builds Gson instances: the no-argument form gives pretty-printed output, and the boolean form
 * lets callers pick compact output instead.
 */
package com.wa.sdk.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtil {

    public static Gson createGson() {
        return createGson(true);
    }

    public static Gson createGson(boolean pretty) {
        GsonBuilder builder;
        if (pretty) {
            builder = new GsonBuilder().setPrettyPrinting();
        } else {
            builder = new GsonBuilder();
        }
        return builder.create();
    }
}
