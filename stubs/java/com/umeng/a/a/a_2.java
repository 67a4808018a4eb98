/*
 * Stand-in for the online-config service's listener, under the name the app's code uses.
 */
package com.umeng.a.a;

import org.json.JSONObject;

public interface a_2 {
    void a(JSONObject config);
}
