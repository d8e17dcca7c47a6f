/*
 * Shows a full-screen, swipeable pager of images from a list of URLs, opened at a chosen index.
 * start packs the URL list and the offset into an args bundle. onCreate sets the full-screen
 * flags, checks that bundle and calls initPager. initPager builds one TopicImageFragment per URL
 * up front and hands them to a FragmentPagerAdapter that serves pages from that list.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.WindowManager;

import com.elnoren.core.BaseActivity;
import com.elnoren.mobile.R;
import com.fanzhou.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicImageViewerActivity extends BaseActivity {
    private ImageViewPager viewPager;
    private Handler handler = new Handler();
    private List<TopicImageFragment> fragments = new ArrayList<TopicImageFragment>();
    private ArrayList<String> imageUrls;
    private int offset;
    private ImagePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are applied before super.onCreate and setContentView.
        setFullScreen(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_image_viewer);
        Bundle args = getIntent().getBundleExtra("args");
        // A missing bundle, or a missing or empty URL list, shows a toast and leaves through
        // onBackPressed. It returns before initPager, so the pager is never built.
        if (args == null) {
            ToastUtil.showText(this, "没有图片可以显示");
            onBackPressed();
            return;
        }
        this.offset = args.getInt("offset");
        this.imageUrls = args.getStringArrayList("imageUrlList");
        if (imageUrls == null || imageUrls.isEmpty()) {
            ToastUtil.showText(this, "没有图片可以显示");
            onBackPressed();
            return;
        }
        initPager();
    }

    private void initPager() {
        viewPager = (ImageViewPager) findViewById(R.id.vpImage);
        for (int i = 0; i < imageUrls.size(); i++) {
            String url = imageUrls.get(i);
            Bundle args = new Bundle();
            args.putString("url", url);
            // Each page gets its own index and the total count, e.g. the second of three URLs gets
            // offset 1 and totalCount 3.
            args.putInt("offset", i);
            args.putInt("totalCount", imageUrls.size());
            TopicImageFragment fragment = TopicImageFragment.newInstance(args);
            fragments.add(fragment);
        }
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // An out-of-range offset falls back to the first page: with three images, offset 5 or -1
        // opens page 0.
        if (offset >= 0 && offset < fragments.size()) {
            viewPager.setCurrentItem(offset);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    private void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Turning full screen on adds FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS; turning it
            // off clears both.
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    private class ImagePagerAdapter extends FragmentPagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built fragment for the position, so page count and order follow
            // imageUrls.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    public static void start(Context context, ArrayList<String> imageUrls, int offset) {
        Bundle args = new Bundle();
        args.putStringArrayList("imageUrlList", imageUrls);
        args.putInt("offset", offset);
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        context.startActivity(intent);
    }
}
