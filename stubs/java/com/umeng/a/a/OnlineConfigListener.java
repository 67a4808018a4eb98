/*
 * Stand-in for the online-config service's listener.
 */
package com.umeng.a.a;

import org.json.JSONObject;

public interface OnlineConfigListener {
    void onConfigReceived(JSONObject config);
}
