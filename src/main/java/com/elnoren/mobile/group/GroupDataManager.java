/*
 * Eagerly created singleton holding a single Group. getGroup returns null before setGroup is
 * called and after reset, so callers must handle null.
 */
package com.elnoren.mobile.group;

/**
 * 当前打开的圈子，由话题列表设置，回到首页时清空
 */
public class GroupDataManager {
    private static GroupDataManager instance = new GroupDataManager();

    private Group group;

    public static GroupDataManager getInstance() {
        return instance;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void reset() {
        group = null;
    }
}
