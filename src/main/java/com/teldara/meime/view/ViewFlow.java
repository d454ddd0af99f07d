package com.teldara.meime.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one view of its adapter at a time. A horizontal fling moves to the next or previous
 * position, and once startAutoFlowTimer() has run it moves on by itself every time span. The
 * FlowIndicator set on it is told of each switch.
 */
public class ViewFlow extends FrameLayout {

	private Adapter mAdapter;
	private int mCurrent;
	/** The number of distinct views the adapter cycles through, for the indicator. */
	private int mSideBuffer;
	private FlowIndicator mIndicator;
	private long timeSpan = 3000;
	private Handler handler = new Handler();
	private GestureDetector gestureDetector;
	private boolean flung;

	private Runnable autoFlow = new Runnable() {
		@Override
		public void run() {
			setSelection(mCurrent + 1);
			handler.postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context) {
		super(context);
		setup(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	private void setup(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				flung = true;
				setSelection(velocityX < 0 ? mCurrent + 1 : mCurrent - 1);
				return true;
			}
		});
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mCurrent = 0;
		removeAllViews();
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	/**
	 * The number of dots an indicator shows: the side buffer set by setmSideBuffer.
	 */
	public int getViewsCount() {
		return mSideBuffer;
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setViewFlow(this);
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public int getSelectedItemPosition() {
		return mCurrent;
	}

	/**
	 * Shows the adapter's view at position, reusing the one shown, and tells the indicator.
	 * Positions outside the adapter are ignored.
	 */
	public void setSelection(int position) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		mCurrent = position;
		View old = getChildCount() > 0 ? getChildAt(0) : null;
		View view = mAdapter.getView(position, old, this);
		if (view != old) {
			removeAllViews();
			if (view != null) {
				addView(view);
			}
		}
		if (mIndicator != null) {
			mIndicator.onSwitched(view, position);
		}
	}

	public void startAutoFlowTimer() {
		handler.removeCallbacks(autoFlow);
		handler.postDelayed(autoFlow, timeSpan);
	}

	public void stopAutoFlowTimer() {
		handler.removeCallbacks(autoFlow);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			flung = false;
		}
		gestureDetector.onTouchEvent(ev);
		if (flung && ev.getActionMasked() == MotionEvent.ACTION_UP) {
			// A swipe is not a click on the picture.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Keeps the gesture coming here when the shown view does not take it.
		return true;
	}

	/**
	 * Told each time another view is shown.
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}
}
