/*
 * Shows up to nine coloured bubbles holding popular search terms and opens ProjectClassActivity
 * with the chosen term under "title". initView finds the bubbles, gives each a random background
 * and text colour, and spreads bubbles 2 to 9 around bubble 1 with startAnimation. It then fills
 * them from terms cached in SqliteStore. loadHot fetches the current terms from the server,
 * refills the bubbles and writes the terms back to the cache. Tapping a bubble maps its tag to the
 * term at the same position, and Enter in the search field searches the typed text.
 */
package com.teldara.meime.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.teldara.meime.R;
import com.teldara.meime.domain.response.HotSearchResult;
import com.teldara.meime.domain.response.RequestURL;
import com.teldara.meime.domain.response.ResultUtils;
import com.teldara.meime.domain.response.ServiceMap;
import com.teldara.meime.utils.FontHelper;
import com.teldara.meime.utils.QLog;
import com.teldara.meime.utils.net.AuthRequest;
import com.teldara.meime.utils.sqlite.SqliteStore;

import java.util.ArrayList;
import java.util.List;

public class HotSearchActivity extends BaseActivity {
	private EditText editText;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	private TextView tv6;
	private TextView tv7;
	private TextView tv8;
	private TextView tv9;
	/**
	 * Holds the colour last returned by getBgColor or getTextColor; each call overwrites it.
	 */
	private int color;
	/**
	 * Bubbles in display order, so index i shows the i-th hot term and carries tag i+1.
	 */
	private List<TextView> tvList;
	/**
	 * Set from the cache in initView and replaced by loadHot; onClick reads the tapped bubble's
	 * term from it.
	 */
	protected HotSearchResult hotSearchResult;

	private int screenWidth;

	/**
	 * Screen position of bubble 1, read in initView and added to every bubble offset in
	 * startAnimation.
	 */
	private float x;

	private float y;

	/**
	 * Animators for bubbles 2 to 9, created in initView before startAnimation uses them. Bubble 1
	 * gets no animator and stays in place.
	 */
	private ViewPropertyAnimator animate2;

	private ViewPropertyAnimator animate3;

	private ViewPropertyAnimator animate4;

	private ViewPropertyAnimator animate5;

	private ViewPropertyAnimator animate6;

	private ViewPropertyAnimator animate7;

	private ViewPropertyAnimator animate8;

	private ViewPropertyAnimator animate9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_hotseach);
		FontHelper.applyFont(this,findViewById(R.id.ll_hot_search));
		// 获取屏幕尺寸
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// screenWidth scales the bubble offsets in startAnimation, so it must be set before
		// initView runs.
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		initView();
		loadHot();
	}

	private void initView() {
		tvList = new ArrayList<TextView>();
		editText = (EditText) findViewById(R.id.search_input);
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keycode, KeyEvent event) {
				if (keycode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard through the window of the focused view before moving on
					// to the results screen.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),	InputMethodManager.HIDE_NOT_ALWAYS);
					Bundle mBundle = new Bundle();
					// Enter (its down event only) starts a search with the trimmed text. Returning
					// false lets the key event carry on to default handling.
					mBundle.putString("title", editText.getText().toString().trim());
					qStartActivity(ProjectClassActivity.class, mBundle);
				}
				return false;
			}
		});
		findViewById(R.id.tv_search_cancel).setOnClickListener(this);
		tv1 = (TextView) findViewById(R.id.imageView1);
		// getLocationOnScreen fills the array with the view's x and y in screen pixels.
		int[] location = new int[2];
		tv1.getLocationOnScreen(location);
		
		x = location[0];

		y = location[1];
		tv2 = (TextView) findViewById(R.id.imageView2);
		tv3 = (TextView) findViewById(R.id.imageView3);
		tv4 = (TextView) findViewById(R.id.imageView4);
		tv5 = (TextView) findViewById(R.id.imageView5);
		tv6 = (TextView) findViewById(R.id.imageView6);
		tv7 = (TextView) findViewById(R.id.imageView7);
		tv8 = (TextView) findViewById(R.id.imageView8);
		tv9 = (TextView) findViewById(R.id.imageView9);
		tvList.add(tv1);
		tvList.add(tv2);
		tvList.add(tv3);
		tvList.add(tv4);
		tvList.add(tv5);
		tvList.add(tv6);
		tvList.add(tv7);
		tvList.add(tv8);
		tvList.add(tv9);
		tv1.setTag(1);
		tv2.setTag(2);
		tv3.setTag(3);
		tv4.setTag(4);
		tv5.setTag(5);
		tv6.setTag(6);
		tv7.setTag(7);
		tv8.setTag(8);
		tv9.setTag(9);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		tv4.setOnClickListener(this);
		tv5.setOnClickListener(this);
		tv6.setOnClickListener(this);
		tv7.setOnClickListener(this);
		tv8.setOnClickListener(this);
		tv9.setOnClickListener(this);
		tv1.setBackgroundColor(getBgColor());
		tv2.setBackgroundColor(getBgColor());
		tv3.setBackgroundColor(getBgColor());
		tv4.setBackgroundColor(getBgColor());
		tv5.setBackgroundColor(getBgColor());
		tv6.setBackgroundColor(getBgColor());
		tv7.setBackgroundColor(getBgColor());
		tv8.setBackgroundColor(getBgColor());
		tv9.setBackgroundColor(getBgColor());
		
		
		tv1.setTextColor(getTextColor());
		tv2.setTextColor(getTextColor());
		tv3.setTextColor(getTextColor());
		tv4.setTextColor(getTextColor());
		tv5.setTextColor(getTextColor());
		tv6.setTextColor(getTextColor());
		tv7.setTextColor(getTextColor());
		tv8.setTextColor(getTextColor());
		tv9.setTextColor(getTextColor());
		animate2 = tv2.animate();
		animate3 = tv3.animate();
		animate4 = tv4.animate();
		animate5 = tv5.animate();
		animate6 = tv6.animate();
		animate7 = tv7.animate();
		animate8 = tv8.animate();
		animate9 = tv9.animate();
		startAnimation();
		// Terms cached by an earlier successful loadHot are shown at once, before the network
		// reply arrives.
		List<String> hots = SqliteStore.INSTANCE.queryHotSearch(this, Long.MAX_VALUE);
		// With an empty cache, hotSearchResult stays unset and the bubbles keep the visibility
		// given in the layout.
		if(hots.size()>0){
			hotSearchResult = new HotSearchResult();
			hotSearchResult.hot_querys = hots;
			for(int i = 0;i<hots.size();i++){
				tvList.get(i).setVisibility(View.VISIBLE);
				tvList.get(i).setText(hots.get(i));
			}
		}
	}

	private void startAnimation() {
		// Offsets scale from a 1080-pixel-wide design using integer arithmetic: at 1080 px M=300
		// and N=50, and at 720 px M=200 and N=33.
		int M = screenWidth*300/1080;
		int N = screenWidth*50/1080;
		QLog.d("zhangsan","M="+M+"M="+N);
		// Example at 1080 px: bubble 2 gets translationX x-300 and translationY y-60, since M/5 is
		// 60. Translations are relative to the bubble's laid-out position, and each animation runs
		// for 500 ms.
		animate2.setDuration(500).translationX(x-M);
		animate2.setDuration(500).translationY(y-M/5);
		animate3.setDuration(500).translationX(x+M);
		animate3.setDuration(500).translationY(y-M/5);
		// animate4 sets only translationY, so bubble 4 moves straight up to M above y.
		animate4.setDuration(500).translationY(y-M);
		animate5.setDuration(500).translationX(x-M+N);
		animate5.setDuration(500).translationY(y+M/2+N);
	    animate6.setDuration(500).translationX(x-M+N);
		animate6.setDuration(500).translationY(y-M+N);
		animate7.setDuration(500).translationX(x+M);
		animate7.setDuration(500).translationY(y+M/2);
		animate8.setDuration(500).translationX(x+N);
		animate8.setDuration(500).translationY(y+M);
		animate9.setDuration(500).translationX(x+M-N);
		animate9.setDuration(500).translationY(y-M);
		
	}

	public int getBgColor(){
			// 获取红、绿、蓝三基色
			int red = (int) (Math.random() * 128) + 64;
			int green = (int) (Math.random() * 128) + 64;
			int blue = (int) (Math.random() * 128) + 64;
			color = android.graphics.Color.argb(128, red, green, blue);
			return color;
	}
	
	public int getTextColor(){
		// 获取红、绿、蓝三基色
		int red = (int) (Math.random() * 128) + 64;
		int green = (int) (Math.random() * 128) + 64;
		int blue = (int) (Math.random() * 128) + 64;
		// Same channel range as getBgColor but fully opaque. Each call draws fresh values, so
		// every bubble gets its own pair of colours.
		color = android.graphics.Color.argb(255, red, green, blue);
		return color;
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_search_cancel){
			finish();
		}else{
			Bundle mBundle = new Bundle();
			// Tags run from 1 to 9, so subtracting 1 gives the index into hot_querys; tapping the
			// third bubble opens the third term.
			int tag = (Integer) v.getTag()-1;
			mBundle.putString("title", hotSearchResult.hot_querys.get(tag));
			// The base click handling runs only for bubbles, not for the cancel button.
			super.onClick(v);
			// Every bubble case opens the same screen with the bundle built above.
			switch (v.getId()) {
			case R.id.imageView1:
				qStartActivity(ProjectClassActivity.class, mBundle);
				break;
			case R.id.imageView2:
				qStartActivity(ProjectClassActivity.class, mBundle);
				break;
			case R.id.imageView3:
				qStartActivity(ProjectClassActivity.class, mBundle);
				break;
			case R.id.imageView4:
				qStartActivity(ProjectClassActivity.class, mBundle);
				break;
			case R.id.imageView5:
				qStartActivity(ProjectClassActivity.class, mBundle);
				break;
			case R.id.imageView6:
				qStartActivity(ProjectClassActivity.class, mBundle);
				break;
			case R.id.imageView7:
				qStartActivity(ProjectClassActivity.class, mBundle);
				break;
			case R.id.imageView8:
				qStartActivity(ProjectClassActivity.class, mBundle);
				break;
			case R.id.imageView9:
				qStartActivity(ProjectClassActivity.class, mBundle);
				break;

			default:
				break;
			}
			
		}
		
	}
	
	public void loadHot(){
		mQueue.add(new AuthRequest(Request.Method.POST,RequestURL.HOT_QUERY,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A reply that does not parse shows the same network toast as a failed
						// request, and the bubbles keep their cached terms.
						HotSearchResult result = (HotSearchResult) ResultUtils.getResult(ServiceMap.HOT_QUERY, response);
						if (result == null) {
							showToast("网络不给力，小美加载不粗来", R.id.hot_search_show);
							return;
						}
						hotSearchResult = result;
						// Bubbles beyond the server list are hidden, so none keeps a cached text it
						// has no entry for.
						for (TextView tv : tvList) {
							tv.setVisibility(View.INVISIBLE);
						}
						for(int i=0;i<hotSearchResult.hot_querys.size();i++){
							tvList.get(i).setVisibility(View.VISIBLE);
							tvList.get(i).setText(hotSearchResult.hot_querys.get(i));
						}
						// Storing the fresh list lets the next visit to this screen show it before
						// the request returns.
						SqliteStore.INSTANCE.insertHotSearch(HotSearchActivity.this, hotSearchResult.hot_querys);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						showToast("网络不给力，小美加载不粗来", R.id.hot_search_show);
					}
				}));
	}
	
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
