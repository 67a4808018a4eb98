package com.melnodex.util;

import com.melnodex.util.filter.ItemFilter;

import java.util.List;

public class CollectionUtil {

    /**
     * Index of the first item the filter matches, or -1 when none does or the list is null.
     */
    public static <T> int findIndex(List<T> list, ItemFilter<T> filter) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (filter.matches(list.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }
}
