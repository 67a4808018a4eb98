/*
 * Keys under which listeners register with EventCenter, one per channel.
 */
package com.melnodex.core.event;

/**
 * The channels of EventCenter: download progress, player progress and app state.
 */
public enum EventType {
    OBSERVER_DOWNLOAD,
    OBSERVER_PLAYER,
    OBSERVER_APP
}
