/*
 * Stand-in for the online-config service's client: there is no server, so each update reads the
 * configuration (key -> string value) from config.json in the content stand-in's directory
 * (system property stub.content, default "stubs/content"), keeps it, delivers it to the listener
 * and answers look-ups by key from it.
 */
package com.umeng.a.a;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class OnlineConfig {
    private static JSONObject config = new JSONObject();

    public static void update(Context context, OnlineConfigListener listener) {
        File file = new File(System.getProperty("stub.content", "stubs/content"), "config.json");
        try {
            config = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // As offline: the configuration kept from the last update stays.
        }
        listener.onConfigReceived(config);
    }

    /** The value configured for key, or null when the configuration has none. */
    public static String get(String key) {
        return config.optString(key, null);
    }
}
