/*
 * Mutable record passed from loader to parser to the UI. status starts at 0, so a Result that was
 * never parsed fails the status-1 check.
 */
package com.fanzhou.loader;

/**
 * 加载结果：rawData 为接口原文，status、message、data 由解析填入
 */
public class Result {
    private int status;
    private String message;
    private String rawData;
    /**
     * Untyped, so readers cast it to whatever type the parser stored.
     */
    private Object data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
