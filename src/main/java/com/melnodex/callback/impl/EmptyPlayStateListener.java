/*
 * PlayStateListener whose two callbacks do nothing, so a subclass can override just the one it
 * needs.
 */
package com.melnodex.callback.impl;

import com.melnodex.callback.PlayStateListener;

public class EmptyPlayStateListener implements PlayStateListener{
    @Override
    public void onPlayStart() {

    }

    @Override
    public void onPlayStateChanged(boolean isPlaying, boolean isError) {

    }
}
