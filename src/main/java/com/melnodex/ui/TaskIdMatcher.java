package com.melnodex.ui;

import com.melnodex.model.DownloadTask;
import com.melnodex.util.filter.ItemFilter;

/**
 * Matches tasks whose song ringId equals taskId. matches reads only taskId, not the fragment.
 */
class TaskIdMatcher implements ItemFilter<DownloadTask> {
    final DownloadDetailFragment fragment;
    private final int taskId;

    TaskIdMatcher(DownloadDetailFragment fragment, int taskId) {
        this.fragment = fragment;
        this.taskId = taskId;
    }

    @Override
    public boolean matches(DownloadTask item) {
        return item.song.ringId == taskId;
    }
}
