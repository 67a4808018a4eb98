package com.melnodex.dj;

import com.melnodex.core.event.EventCenter;

import org.json.JSONObject;

/**
 * The JSON result is ignored. Every callback posts a task that calls onConfigUpdated.
 */
class MainActivityCallback implements com.umeng.a.a.a_2 {
    final MainActivity activity;

    MainActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(JSONObject jsonResult) {
        EventCenter.getInstance().post(new MainActivityTask(this));
    }
}
