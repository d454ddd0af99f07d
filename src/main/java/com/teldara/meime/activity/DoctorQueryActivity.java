/*
 * Searches doctors by name and shows the matches in a list. A click on the query button reads the
 * typed name and passes it to queryDoctor. queryDoctor shows a progress dialog and posts the name
 * to the doctor-query endpoint. On reply it parses a DoctorResult, refills the DoctorAdapter and
 * switches the list, the "from" panel and the no-result panel by how many doctors came back.
 * initView must run before the adapter is attached, because lvDoctor is only assigned there.
 */
package com.teldara.meime.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.R;
import com.teldara.meime.adapter.DoctorAdapter;
import com.teldara.meime.domain.response.DoctorResult;
import com.teldara.meime.domain.response.RequestURL;
import com.teldara.meime.domain.response.ResultUtils;
import com.teldara.meime.domain.response.ServiceMap;
import com.teldara.meime.utils.QLog;
import com.teldara.meime.utils.net.AuthRequest;

import java.util.HashMap;
import java.util.Map;

public class DoctorQueryActivity extends BaseActivity {
	private EditText edDoctorName;
	private TextView tvMore;
	private ListView lvDoctor;
	private DoctorAdapter doctorAdapter;
	private LinearLayout llFrom;
	private RelativeLayout rlNoResult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_doctor_query);
		initView();
		doctorAdapter = new DoctorAdapter(this);
		lvDoctor.setAdapter(doctorAdapter);
	}

	private void initView() {
		findViewById(R.id.doctor_query_back).setOnClickListener(this);
		findViewById(R.id.tv_query).setOnClickListener(this);
		tvMore = (TextView) findViewById(R.id.tv_doctor_more);
		edDoctorName = (EditText) findViewById(R.id.et_doctor_name);
		lvDoctor = (ListView) findViewById(R.id.lv_doctor);
		llFrom = (LinearLayout) findViewById(R.id.ll_doctor_from_ko);
		rlNoResult = (RelativeLayout) findViewById(R.id.rl_doctor_noresulet);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.doctor_query_back:
				finish();
				break;
			case R.id.tv_query:
				// The text is sent as typed, without trimming, so an empty field still issues a
				// query.
				String name = edDoctorName.getText().toString();
				queryDoctor(name);
				hideSoftInput();
				break;
			default:
				break;
		}
	}

	/**
	 * Each call replaces the list contents. The dialog opened here is closed in both the success
	 * and the error listener.
	 */
	public void queryDoctor(final String name) {
		onShowProgressDlg();
		AuthRequest queryRequest = new AuthRequest(Request.Method.POST,RequestURL.DOCTOR_QUERY,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				QLog.e("doctor",""+response);
				cancelProgressDlg();
				DoctorResult doctorResult = (DoctorResult) ResultUtils.getResult(
						ServiceMap.DOCTOR_LIST, response);
				// A reply that does not parse leaves the previous list and panels unchanged.
				if (doctorResult == null) {
					return;
				}
				// Clearing first makes the list show only this reply, not a merge with the last
				// one.
				doctorAdapter.cleanData();
				doctorAdapter.setData(doctorResult.doctors);
				doctorAdapter.notifyDataSetChanged();
				// Example: 3 doctors show this panel beside the list. 0 doctors show it here
				// first, then the branch below hides it together with the list and leaves only the
				// no-result view.
				if(doctorResult.doctors.size()<5){
					llFrom.setVisibility(View.VISIBLE);
				}else{
					llFrom.setVisibility(View.GONE);
				}
				if(doctorResult.doctors.size()==0){
					rlNoResult.setVisibility(View.VISIBLE);
					llFrom.setVisibility(View.GONE);
					lvDoctor.setVisibility(View.GONE);
				}else{
					lvDoctor.setVisibility(View.VISIBLE);
					rlNoResult.setVisibility(View.GONE);
				}
				QLog.e("doctor.size",""+doctorResult.doctors.size());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				cancelProgressDlg();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("name", name);
				return params;
			}
		};
		mQueue.add(queryRequest);
	}

	/**
	 * onResume and onPause are paired so Umeng analytics can time the visit to this screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
