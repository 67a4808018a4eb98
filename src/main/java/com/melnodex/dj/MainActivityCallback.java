/*
 * When the online config arrives, posts a MainActivityTask to EventCenter rather than calling
 * MainActivity directly; the task calls onConfigUpdated when EventCenter runs it.
 */
package com.melnodex.dj;

import com.melnodex.core.event.EventCenter;

import org.json.JSONObject;

class MainActivityCallback implements com.umeng.a.a.OnlineConfigListener {
    final MainActivity activity;

    MainActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigReceived(JSONObject config) {
        EventCenter.getInstance().post(new MainActivityTask(this));
    }
}
