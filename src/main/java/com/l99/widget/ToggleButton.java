/*
 * Builds an on/off switch from a horizontal scroll view holding an inflated row with an on label
 * and an off label. Each label is as wide as the view, so only one shows at a time. Checked
 * scrolls fully left to show the on label; unchecked scrolls fully right to show the off label.
 * Taps and touch releases flip the state through setChecked, which calls the listener only when
 * the state really changes.
 */
package com.l99.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.R;

/**
 * 用HorizontalScrollView滚动实现的开关按钮
 *
 */
public class ToggleButton extends HorizontalScrollView {
	private boolean mChecked=false;
	private TextView mToggleOn;
	private TextView mToggleOff;
	protected OnCheckedChangeListener mListener;
	private View root;

	public interface OnCheckedChangeListener {
		/**
		 * Called when the checked state of a compound button has changed.
		 */
		public void onCheckedChanged(ToggleButton buttonView, boolean isChecked);
	}

	public ToggleButton(Context context) {
		this(context, null);
	}
	public ToggleButton(Context context,AttributeSet attrs){
		super(context,attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
        root = inflater.inflate(R.layout.togglebutton, null);
        mToggleOn = (TextView) root.findViewById(R.id.toggle_on);
        mToggleOff = (TextView) root.findViewById(R.id.toggle_off);
        addView(root);
        
        this.setSmoothScrollingEnabled(true);
        this.setFillViewport(false);
		this.setScrollbarFadingEnabled(false);
		this.setVerticalFadingEdgeEnabled(false);
		this.setHorizontalFadingEdgeEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		
        // A click on the inflated content also toggles, in addition to the ACTION_UP handling in
        // onTouchEvent.
        root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
        
		if(attrs!=null){
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton, 0, 0);
			boolean checked=a.getBoolean(0, false);
			// This runs before any listener can be set, so the initial state is applied without a
			// callback.
			setChecked(checked);
			CharSequence textOn = a.getText(1);
			CharSequence textOff = a.getText(2);
			mToggleOn.setText(textOn);
			mToggleOff.setText(textOff);
			Drawable drawableOn=a.getDrawable(3);
			if(drawableOn!=null)
				mToggleOn.setCompoundDrawablesWithIntrinsicBounds(drawableOn, null, null, null);
			Drawable drawableOff=a.getDrawable(4);
			if(drawableOff!=null)
				mToggleOff.setCompoundDrawablesWithIntrinsicBounds(drawableOff, null, null, null);
			Drawable bg=a.getDrawable(7);
			bg=a.getDrawable(5);
			if(bg!=null)
				mToggleOn.setBackgroundDrawable(bg);
			bg=a.getDrawable(6);
			if(bg!=null)
				mToggleOff.setBackgroundDrawable(bg);
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		setLayoutParams(r-l,b-t);
	}
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setLayoutParams(w, h);
	}
	/**
	 * Makes each label as wide and tall as the scroll view, so the content is twice the view's
	 * width and a full scroll shows exactly one label. The labels' parent in the inflated layout
	 * must be a LinearLayout for these casts to hold.
	 */
	private void setLayoutParams(int w,int h){
	    int goldline=((w));
		LinearLayout.LayoutParams rlp=(LinearLayout.LayoutParams) mToggleOn.getLayoutParams();
		rlp.width =goldline;
		rlp.height=h;
		mToggleOn.setLayoutParams(rlp);
		rlp=(LinearLayout.LayoutParams) mToggleOff.getLayoutParams();
		rlp.width =goldline;
		rlp.height=h;
		mToggleOff.setLayoutParams(rlp);
		if(!mChecked){
			// The scroll to the off side is posted 50 ms later so it runs after the new label
			// widths have been laid out.
			this.postDelayed(new Runnable() {
				@Override
				public void run() {
					fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			}, 50);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()){
		case MotionEvent.ACTION_UP:
			// Every release flips the state, and returning true keeps the scroll view's own
			// handling from seeing this event.
			setChecked(mChecked?false:true);
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
	
	public void toggle() {
		setChecked(!mChecked);
	}
	public void setChecked(boolean checked) {
		if(mChecked!=checked){
			mChecked=checked;
			if(mListener!=null)
				mListener.onCheckedChanged(ToggleButton.this, mChecked);
		}
		// The view scrolls even when the state is unchanged, so calling this with the current
		// value snaps it back to the matching label.
		this.fullScroll(mChecked?HorizontalScrollView.FOCUS_LEFT:HorizontalScrollView.FOCUS_RIGHT);
	}
	public boolean isChecked() {
		return mChecked;
	}
	
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
	{
		mListener=listener;
	}
}
