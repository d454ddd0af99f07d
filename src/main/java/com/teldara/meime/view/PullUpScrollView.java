/*
 * A ScrollView that notifies its registered PullUpListeners whenever a touch event arrives while
 * the content is scrolled exactly to the bottom. It then passes the event to ScrollView as usual.
 */
package com.teldara.meime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class PullUpScrollView extends ScrollView{

	private List<PullUpListener> listeners;

	public PullUpScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		listeners = new ArrayList<PullUpListener>();
	}

	public PullUpScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listeners = new ArrayList<PullUpListener>();
		
	}

	public PullUpScrollView(Context context) {
		super(context);
		listeners = new ArrayList<PullUpListener>();
	}

	/**
	 * 触摸事件处理
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Distance from the bottom: for a child 1500 px tall, a view 800 px tall and scrollY 700,
		// 700+800-1500 = 0, so listeners fire. This runs on every touch event, so one gesture at
		// the bottom can notify many times.
		int off = this.getScrollY()+this.getHeight()-this.getChildAt(0).getHeight();
		if(off==0){
			for(PullUpListener l : listeners ){
				l.processPullUpEvent();
			}
			
		}
		return super.onTouchEvent(event);
	}
	/**
	 * Duplicates are kept, so a listener added twice is called twice per event.
	 */
	public void addPullUpListener(PullUpListener l){
		listeners.add(l);
	}
	public void removeListener(PullUpListener p){
		listeners.remove(p);
	}
	public interface PullUpListener{
		public void processPullUpEvent();
	}

}
