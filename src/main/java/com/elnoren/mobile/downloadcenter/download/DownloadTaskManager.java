/*
 * Lazily creates one process-wide task list and guards every access with the instance lock;
 * getInstance ignores its context. getTasks hands out a copy. removeTask removes the first task
 * equal to the argument, which for DownloadTask means the same object.
 */
package com.elnoren.mobile.downloadcenter.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务列表，进程内共用一个
 */
public class DownloadTaskManager {
    private static DownloadTaskManager instance;

    private final List<DownloadTask> tasks = new ArrayList<>();

    public static synchronized DownloadTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    /**
     * A copy, so callers may remove tasks while walking it.
     */
    public synchronized List<DownloadTask> getTasks() {
        return new ArrayList<>(tasks);
    }

    public synchronized void removeTask(DownloadTask task) {
        tasks.remove(task);
    }
}
