/*
 * Id and URL of one download. It does not override equals, so DownloadTaskManager.removeTask
 * matches by identity.
 */
package com.elnoren.mobile.downloadcenter.download;

public class DownloadTask {
    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
