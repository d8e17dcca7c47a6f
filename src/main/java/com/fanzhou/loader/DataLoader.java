/*
 * Framework AsyncTaskLoader that keeps the last delivered Result. A later start hands that Result
 * back instead of fetching again. The listener runs on the loader's background thread before
 * delivery, so parsing stays off the UI thread.
 */
package com.fanzhou.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import com.fanzhou.util.NetworkUtils;

/**
 * Fetches the bundle's "apiUrl" into Result.rawData. The listener fills in the rest on the
 * background thread, before the result is delivered.
 */
public class DataLoader extends AsyncTaskLoader<Result> {
    private final Bundle args;
    /**
     * Stays null until the first delivery and is only set in deliverResult; it decides between
     * reuse and a fetch in onStartLoading.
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
        // Holds null if the fetch failed or the status was not 200; the listener has to handle
        // that.
        result.setRawData(NetworkUtils.getContent(args.getString("apiUrl")));
        if (onCompleteListener != null) {
            // getId lets one listener tell apart several loaders that share it.
            onCompleteListener.onCompleteInBackground(getId(), result);
        }
        return result;
    }

    @Override
    public void deliverResult(Result data) {
        // Cached before passing the result on, so a start after the host is recreated reuses it
        // rather than fetching again.
        result = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        // forceLoad runs only while nothing has been delivered yet.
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
