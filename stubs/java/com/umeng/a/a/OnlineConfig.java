/*
 * Stand-in for the online-config service: there is no server, so every update delivers an empty
 * configuration to the listener.
 */
package com.umeng.a.a;

import android.content.Context;

import org.json.JSONObject;

public class OnlineConfig {

    public static void update(Context context, a_2 listener) {
        listener.a(new JSONObject());
    }
}
