/*
 * Calls RequestManager.load directly against ContentServer and records each callback as a string
 * in events, so one list shows which callbacks fired and in what order. load clears the list
 * first. It then waits until the last event is not a cache one, which means the network answer or
 * the error has arrived.
 */
package com.melnodex.util.net;

import static org.junit.Assert.assertEquals;

import com.melnodex.host.TestHost;
import com.melnodex.request.ListUrlBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.ContentServer;

/** The list loads' rules: a fresh cached copy first, then the network; failures reach onError. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private final List<String> events = new ArrayList<>();

    @Test
    public void freshCacheComesFirstStaleCacheIsSkippedFailureIsReported() {
        ContentServer.ensureStarted();
        ListDataSource categories = ListUrlBuilder.buildCategoryListRequest(0);
        load(categories);
        // The first load has no cached copy yet, so only the network answer is delivered.
        assertEquals(Arrays.asList("network 6"), events);
        load(categories);
        assertEquals(Arrays.asList("cache 6", "network 6"), events);

        ListDataSource noCacheTime = new ListDataSource();
        noCacheTime.setKey(categories.getKey());
        noCacheTime.setUrl(categories.getUrl());
        // A cache time of 0 makes the copy stored by the loads above count as stale, so no cache
        // event is delivered.
        noCacheTime.setCacheTime(0);
        load(noCacheTime);
        assertEquals(Arrays.asList("network 6"), events);

        ListDataSource refused = new ListDataSource();
        refused.setKey("unknown act");
        refused.setUrl("http://api.music.example/service/gethihilist.php?act=none");
        refused.setCacheTime(60);
        load(refused);
        // ContentServer answers an unknown act with status 400, which reaches onError. No cache
        // event comes either, since nothing was ever stored under this key.
        assertEquals(Arrays.asList("error"), events);
    }

    private void load(ListDataSource request) {
        events.clear();
        RequestManager.getInstance().load(request,
                data -> events.add("cache " + data.optJSONArray("list").length()), true,
                data -> events.add("network " + data.optJSONArray("list").length()),
                () -> events.add("error"));
        TestHost.waitFor(request.getUrl(), 10000,
                () -> !events.isEmpty() && !events.get(events.size() - 1).startsWith("cache"));
    }
}
