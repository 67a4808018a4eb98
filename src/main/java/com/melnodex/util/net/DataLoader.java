package com.melnodex.util.net;

/**
 * Callbacks of RequestManager.load, all called on the main thread.
 */
public class DataLoader {

    public interface CacheCallback<T> {
        void onCacheLoaded(T data);
    }

    public interface NetworkCallback<T> {
        void onNetworkLoaded(T data);
    }

    public interface ErrorCallback {
        void onError();
    }
}
