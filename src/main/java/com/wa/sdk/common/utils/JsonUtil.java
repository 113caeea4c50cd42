/*
 * Builds Gson instances; the no-argument form passes true, so by default the builder's
 * setPrettyPrinting() is applied before create().
 */
package com.wa.sdk.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtil {

    public static Gson createGson(boolean setPrettyPrinting) {
        Gson result;
        if (setPrettyPrinting) {
            result = new GsonBuilder().setPrettyPrinting().create();
        } else {
            result = new GsonBuilder().create();
        }
        return result;
    }

    public static Gson createGson() {
        return createGson(true);
    }
}
