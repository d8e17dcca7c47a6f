/*
 * Hosts the topic search screen as a fragment. newInstance attaches the given arguments, onAttach
 * keeps the host activity, and onCreateView inflates the search layout without attaching it to the
 * container, then passes the root view to initView.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.core.BaseFragment;
import com.elnoren.mobile.R;

/**
 * 话题搜索页面
 */
public class TopicSearchFragment extends BaseFragment {
	private Activity activity;

	/**
	 * Arguments are set through setArguments so that the fragment framework can restore them when
	 * it recreates the fragment.
	 */
	public static TopicSearchFragment newInstance(Bundle bundle) {
		TopicSearchFragment fragment = new TopicSearchFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		// Passing false for attach leaves adding the view to the container to the fragment
		// framework.
		View view = inflater.inflate(R.layout.fragment_topic_search, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {

	}

}
