/*
 * Full-screen overlay base that fills its parent, draws the overlap background and swallows every
 * touch so views beneath get none. Subclasses supply their children through addViews, which runs
 * from the constructor.
 */
package com.l99.dovebox.business.login.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.l99.android.lifangwang.R;

public abstract class AbsLoginOverLap extends RelativeLayout {

	public AbsLoginOverLap(Context context){
		this(context, null);
	}
	
	public AbsLoginOverLap(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}

	private void initView() {
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setBackgroundResource(R.drawable.login_overlap);
		
		addViews();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;	// consumed
	}
	
	/**
	 * Called from the superclass constructor, before subclass field initialisers run, so
	 * implementations must not rely on subclass fields.
	 */
	abstract protected void addViews();

}
