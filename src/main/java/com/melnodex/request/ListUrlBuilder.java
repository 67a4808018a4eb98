/*
 * Builds ListDataSource requests for list, category, search and hot-keyword pages. Most go through
 * buildRequest, where the act suffix serves as both the cache key and the tail of the list URL,
 * with cache time 60 and page size 10. Search and hot-keyword requests use a separate search URL.
 */
package com.melnodex.request;

import com.melnodex.model.RequestItem;
import com.melnodex.util.BuildInfo;
import com.melnodex.util.net.ListDataSource;

import java.net.URLEncoder;

public class ListUrlBuilder {


    public static ListDataSource buildCategoryPageRequest(RequestItem requestItem, int pn) {
        String urlSuffix = "cat&id=" + requestItem.categoryId + "&pn=" + pn + "&type=";
        // Only Latest, Hottest and Soarest produce a request, as type new, hot or up: id 5, pn 2
        // and Hottest give act=cat&id=5&pn=2&type=hot. Any other sub-category returns null, and a
        // null one throws NullPointerException.
        switch (requestItem.subCategory) {
            case Latest:
                return buildRequest(urlSuffix + "new", 60, 10);
            case Hottest:
                return buildRequest(urlSuffix + "hot", 60, 10);
            case Soarest:
                return buildRequest(urlSuffix + "up", 60, 10);
            default:
        }
        return null;
    }

    public static ListDataSource buildCategoryListRequest(int id) {
        String urlSuffix = "catlist&id=" + id;
        return buildRequest(urlSuffix, 60, 10);
    }

    public static ListDataSource buildHomeListRequest(RequestItem requestItem, int pn) {
        switch (requestItem.subCategory) {
            case Recommend:
                return buildRequest("rcmd&pn=" + pn, 60, 10);
            case Latest:
                return buildRequest("new&pn=" + pn, 60, 10);
            case Hottest:
                return buildRequest("hot&pn=" + pn, 60, 10);
            case Sex:
                // Any USER_SEX other than -1 is sent as 1, so only 1 or -1 reach the server.
                return buildRequest("sex&sex=" + (BuildInfo.USER_SEX != -1 ? 1 : -1) + "&pn=" + pn, 60, 10);
            default:
                return buildRequest("homecat&id=" + requestItem.categoryId + "&pn=" + pn, 60, 10);
        }
    }

    public static ListDataSource buildSearchRequest(String keyword, String from) {
        ListDataSource request = new ListDataSource();
        // The key is the bare keyword, so one keyword searched with different from values shares
        // the same key.
        request.setKey(identity(keyword));
        request.setCacheTime(1);
        request.setPageSize(0);
        // The one-argument URLEncoder.encode uses the platform default charset.
        request.setUrl("http://api.music.example/service/hihisearch.php?act=q&q="+ URLEncoder.encode(keyword)+"&from="+from);
        return request;
    }

    public static ListDataSource buildHotKeyRequest() {
        ListDataSource request = new ListDataSource();
        request.setKey("hotkey");
        request.setCacheTime(60);
        request.setPageSize(10);
        request.setUrl("http://api.music.example/service/hihisearch.php?act=hot&size=100");
        return request;
    }

    private static ListDataSource buildRequest(String key, int cacheTime, int pageSize) {
        ListDataSource request = new ListDataSource();
        request.setKey(identity(key));
        request.setCacheTime(cacheTime);
        request.setPageSize(pageSize);
        request.setUrl(buildListUrl(key));
        return request;
    }

    private static String buildListUrl(String suffix) {
        return "http://api.music.example/service/gethihilist.php?act=" + suffix;
    }

    private static String identity(String key) {
        return key;
    }
}
