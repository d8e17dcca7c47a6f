/*
 * Holds three int permission values about topic and data folders, each 0 until set. delTopicFolder
 * has only a getter here, so it stays 0 unless the field is written directly.
 */
package com.elnoren.mobile.group;

public class GroupAuth {
    private int modifyTopicFolder;
    private int delTopicFolder;
    private int delDataFolder;

    public int getModifyTopicFolder() {
        return modifyTopicFolder;
    }

    public void setModifyTopicFolder(int modifyTopicFolder) {
        this.modifyTopicFolder = modifyTopicFolder;
    }

    public int getDelTopicFolder() {
        return delTopicFolder;
    }

    public int getDelDataFolder() {
        return delDataFolder;
    }

    public void setDelDataFolder(int delDataFolder) {
        this.delDataFolder = delDataFolder;
    }
}
