/*
 * Serializable topic record. No serialVersionUID is declared, so the runtime derives one from the
 * class shape, and changing the fields breaks reading previously serialized topics.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

public class Topic implements Serializable {
    private String id;
    private String groupId;
    private String folderId;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
