/*
 * A ViewPager for paging through a topic's images, built from XML layouts through its two-argument
 * constructor.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 话题图片翻页
 */
public class ImageViewPager extends ViewPager {

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
