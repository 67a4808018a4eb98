package com.melnodex.module.base;

/**
 * Marker for listeners that EventCenter keeps per EventType.
 */
public interface BaseListener {
}
