/*
 * Loads a JSON object for a list request in two stages. A cached copy is used when it is younger
 * than the request's cache minutes, then a fetch runs on a new background thread and its
 * successful answer overwrites the same cache file. Network results and errors are posted to the
 * main thread through App's handler, while the cache callback runs on the calling thread. Bytes
 * pass through JsonCodec both ways.
 */
package com.melnodex.util.net;

import com.melnodex.codec.JsonCodec;
import com.melnodex.dj.App;
import com.melnodex.util.IoUtil;
import com.melnodex.util.StorageDirs;
import com.melnodex.util.log.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads JSON lists: a fresh cached copy first, then the network, whose answer is cached again.
 */
public class RequestManager {
    /**
     * Created eagerly; it keeps no per-request state, so each load stands alone.
     */
    private static RequestManager instance = new RequestManager();

    public static RequestManager getInstance() {
        return instance;
    }

    /**
     * With refresh false a fresh cached copy ends the load; with true the network is asked too.
     * A network failure reaches onError.
     */
    public void load(final ListDataSource request, final DataLoader.CacheCallback<JSONObject> cacheCallback,
                     final boolean refresh, final DataLoader.NetworkCallback<JSONObject> networkCallback,
                     final DataLoader.ErrorCallback errorCallback) {
        // The name comes from the key's hashCode in hex, so two keys with equal hash codes share
        // one cache file.
        final File cacheFile = new File(StorageDirs.getDirectory(StorageDirs.DIR_CACHE),
                "list_" + Integer.toHexString(request.getKey().hashCode()));
        // The cache time is in minutes: 30 gives 30 * 60 * 1000 = 1,800,000 ms. A cache time of 0
        // makes no copy fresh.
        boolean fresh = cacheFile.exists()
                && System.currentTimeMillis() - cacheFile.lastModified() < request.getCacheTime() * 60 * 1000L;
        if (fresh) {
            // Read synchronously on the calling thread. If the codec yields null for the bytes,
            // the cache is passed over and the network is asked.
            JSONObject cached = JsonCodec.getInstance().deserialize(readBytes(cacheFile));
            if (cached != null) {
                cacheCallback.onCacheLoaded(cached);
                // Only a usable fresh copy with refresh false ends the load here. Otherwise the
                // network is asked even after onCacheLoaded, so a caller may get both the cache
                // and the network callback.
                if (!refresh) {
                    return;
                }
            }
        }
        // Each load that reaches the network starts its own thread.
        new Thread("RequestManager") {
            @Override
            public void run() {
                final JSONObject result = fetch(request.getUrl());
                if (result != null) {
                    // Written on the worker thread before the callback is posted, so only
                    // successful answers replace the cache.
                    writeBytes(cacheFile, JsonCodec.getInstance().serialize(result));
                }
                // Both outcomes are posted to the main thread, and exactly one of networkCallback
                // or errorCallback runs per network attempt.
                App.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            networkCallback.onNetworkLoaded(result);
                        } else {
                            errorCallback.onError();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Returns null on a status other than 200 or on an I/O failure, and passes on whatever the
     * codec gives for the body; every path disconnects.
     */
    private JSONObject fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each for connecting and for reading.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return JsonCodec.getInstance().deserialize(readAll(in));
            } finally {
                // The body stream is closed before the outer finally disconnects.
                IoUtil.closeQuietly(in);
            }
        } catch (IOException e) {
            Logger.warn("RequestManager", url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Copies in chunks of at most 8192 bytes until read returns -1; a 20,000-byte body takes
        // at least three reads.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] readBytes(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return readAll(in);
        } catch (IOException e) {
            // An empty array instead of an exception hands the failure to load, whose null check
            // on the decoded result decides.
            return new byte[0];
        } finally {
            IoUtil.closeQuietly(in);
        }
    }

    private static void writeBytes(File file, byte[] bytes) {
        FileOutputStream out = null;
        try {
            // Overwrites the whole file. A failed write is only logged and does not change what
            // load reports.
            out = new FileOutputStream(file);
            out.write(bytes);
        } catch (IOException e) {
            Logger.warn("RequestManager", "cache write failed: " + e);
        } finally {
            IoUtil.closeQuietly(out);
        }
    }
}
