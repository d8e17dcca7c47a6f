/*
 * Shows one page of a topic's image gallery. A "current/total" counter is set first, and a
 * zoomable PhotoView is filled once ImageLoader delivers the bitmap for the "url" argument. Load
 * failures are reported with a toast.
 */
package com.elnoren.mobile.group.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.BaseFragment;
import com.elnoren.mobile.R;
import com.fanzhou.image.loader.ImageLoader;
import com.fanzhou.image.loader.LoadingException;
import com.fanzhou.image.loader.SimpleLoadingListener;
import com.fanzhou.util.ToastUtil;

import uk.co.senab.photoview.PhotoView;

/**
 * 话题图片的一页
 */
public class TopicImageFragment extends BaseFragment {
    private PhotoView photoView;

    public static TopicImageFragment newInstance(Bundle args) {
        TopicImageFragment fragment = new TopicImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_image, container, false);
        photoView = (PhotoView) view.findViewById(R.id.pvImage);
        TextView tvIndex = (TextView) view.findViewById(R.id.tvIndex);
        Bundle args = getArguments();
        // offset is zero-based, so offset 2 with a totalCount of 5 reads "3/5".
        tvIndex.setText((args.getInt("offset") + 1) + "/" + args.getInt("totalCount"));
        // The listener is an inner class, so it keeps a reference to this fragment and writes into
        // its photoView when the load completes.
        ImageLoader.getInstance().loadImage(args.getString("url"), new ImageLoadListener());
        return view;
    }

    private class ImageLoadListener extends SimpleLoadingListener {

        @Override
        public void onComplete(String url, View view, Bitmap bitmap) {
            photoView.setImageBitmap(bitmap);
        }

        @Override
        public void onFailed(String url, View view, LoadingException e) {
            // The load can end after the fragment has left its activity; the toast needs an
            // activity, so it is skipped in that case.
            if (getActivity() != null) {
                ToastUtil.showText(getActivity(), e.getErrorMessage());
            }
        }
    }
}
