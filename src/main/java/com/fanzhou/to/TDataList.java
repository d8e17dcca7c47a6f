/*
 * Envelope for list responses. It holds a result code where 1 means success, an error text, and
 * the items under data.list, so readers call getData().getList() after checking getResult().
 */
package com.fanzhou.to;

/**
 * 接口返回的列表数据，result 为 1 表示成功
 */
public class TDataList<T> {
    private int result;
    private String msg;
    private String errorMsg;
    private TList<T> data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public TList<T> getData() {
        return data;
    }

    public void setData(TList<T> data) {
        this.data = data;
    }
}
