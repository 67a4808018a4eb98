package com.melnodex.util.filter;

/**
 * Decides whether an item is kept.
 */
public interface ItemFilter<T> {
    boolean matches(T item);
}
