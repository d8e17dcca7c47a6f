/*
 * Empty support Fragment subclass that other fragments can extend as a common base.
 */
package com.elnoren.core;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
