/*
 * Shows a web page. newInstance stores the params in the fragment's arguments, and onCreateView
 * reads them back and returns a new WebView loading the URL. Only the URL from the params is used
 * here.
 */
package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnoren.core.BaseFragment;
import com.elnoren.mobile.webapp.WebViewerParams;

/**
 * 网页应用，在WebView中打开参数给出的地址
 */
public class WebAppViewerFragment extends BaseFragment {

    public static WebAppViewerFragment newInstance(WebViewerParams params) {
        WebAppViewerFragment fragment = new WebAppViewerFragment();
        Bundle args = new Bundle();
        // Arguments survive the fragment being recreated, which is why the params travel as a
        // Parcelable under this key.
        args.putParcelable("webViewerParams", params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The key must match the one used in newInstance.
        WebViewerParams params = getArguments().getParcelable("webViewerParams");
        WebView webView = new WebView(getActivity());
        // Pages opened from the page stay in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(params.getUrl());
        return webView;
    }
}
