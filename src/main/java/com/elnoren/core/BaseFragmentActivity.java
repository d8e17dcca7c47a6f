/*
 * Empty support FragmentActivity subclass, a separate base type from BaseActivity.
 */
package com.elnoren.core;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
