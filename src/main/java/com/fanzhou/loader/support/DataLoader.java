/*
 * The same fetch-and-cache loader, built on the support library's AsyncTaskLoader for hosts that
 * use support fragments. Results are cached on delivery and reused on restart. The listener runs
 * with the loader id on the background thread before delivery.
 */
package com.fanzhou.loader.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.loader.Result;
import com.fanzhou.util.NetworkUtils;

/**
 * com.fanzhou.loader.DataLoader on the support library's loader.
 */
public class DataLoader extends AsyncTaskLoader<Result> {
    private final Bundle args;
    /**
     * Null until the first delivery, and set only in deliverResult.
     */
    private Result result;
    private OnCompleteListener onCompleteListener;

    public DataLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    @Override
    public Result loadInBackground() {
        Result result = new Result();
        // The URL is read from the "apiUrl" bundle entry; a failed fetch leaves rawData null.
        result.setRawData(NetworkUtils.getContent(args.getString("apiUrl")));
        if (onCompleteListener != null) {
            onCompleteListener.onCompleteInBackground(getId(), result);
        }
        return result;
    }

    @Override
    public void deliverResult(Result data) {
        // Cached first, so the next onStartLoading reuses it instead of fetching.
        result = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        // Only the first start, before any delivery, goes to the network.
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    public interface OnCompleteListener {
        void onCompleteInBackground(int id, Result result);
    }
}
