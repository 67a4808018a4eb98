/*
 * Contract for a module object that frees its own resources when release is called.
 */
package com.melnodex.release;

public interface Releasable {
    public void release();
}
