package com.elnoren.mobile.group.ui;

import com.elnoren.core.BaseActivity;

/**
 * 圈子相关页面的基类
 */
public class GroupBaseActivity extends BaseActivity {
}
