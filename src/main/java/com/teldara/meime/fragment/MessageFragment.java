/*
 * Message tab fragment. Its layout gets a fallback font; once the activity is created, its two
 * rows are wired to onClick, which starts publishing or login or opens MeiQia. Page starts and
 * ends are reported to MobclickAgent.
 */
package com.teldara.meime.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.R;
import com.teldara.meime.activity.LoginMobileActivity;
import com.teldara.meime.activity.PublishActivity;
import com.teldara.meime.utils.CommonUtil;
import com.teldara.meime.utils.FontHelper;
import com.teldara.meime.utils.LoginUtils;

/**
 * MainActivity's message tab: a row to publish a post and a row to ask the MeiQia service.
 */
public class MessageFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View messageLayout = inflater.inflate(R.layout.frg_message, container,
				false);
		FontHelper.applyFont(getActivity(), messageLayout, "fonts/DroidSansFallback.ttf");
		return messageLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The rows are found through the activity, which holds this fragment's view only after
		// onCreateView, so the wiring waits until here.
		initView();
	}

	private void initView() {
		getActivity().findViewById(R.id.frg_message_publish_ll).setOnClickListener(this);
		getActivity().findViewById(R.id.frg_message_question_ll).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.frg_message_publish_ll:
			// Publishing needs a logged-in user; otherwise the login screen opens.
			if(LoginUtils.isLogined(getActivity())){
				qStartActivity(PublishActivity.class);
			}else{
				qStartActivity(LoginMobileActivity.class);
			}
			break;
		case R.id.frg_message_question_ll:
			CommonUtil.openMeiQia();
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MessageScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause; both calls use the same page name.
		MobclickAgent.onPageStart("MessageScreen");
	}
}
