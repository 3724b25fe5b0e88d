/*
 * Overlay showing a dotted line with a login and a register image stacked and centred below it.
 * Clicks on the images go to the hosting Main activity's loginAct or registerAct, passing the code
 * stored by setFragmentTag. The top margin is a static shared by all instances and computed once.
 */
package com.l99.dovebox.business.login.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.Main;
import com.l99.utils.Utils;

public class LoginOverLapLeftRight extends AbsLoginOverLap implements View.OnClickListener {
    
	/**
	 * Static, so the 30dp conversion happens on the first instance only; later instances reuse it.
	 */
	public static int LOGIN_OVERLAP_TOP_MARGIN;
	/**
	 * Set as view ids so registerParams can place the register image BELOW the login one and
	 * onClick can tell the two apart.
	 */
	private final static int LOGIN_ID = 1;
	private final static int REGISTER_ID = 2;
	
	public LoginOverLapLeftRight(Context context){
		this(context, null);
	}

	public LoginOverLapLeftRight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private int mRequestCode; 
	/**
	 * Must be called before a click; otherwise 0 is passed on.
	 */
	public void setFragmentTag(int requestCode){
		mRequestCode = requestCode;
	}

	@Override
	protected void addViews() {
		ImageView dotLine = new ImageView(this.getContext());
		dotLine.setImageResource(R.drawable.login_overlap_dottedline);
		LayoutParams lineParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(LOGIN_OVERLAP_TOP_MARGIN == 0){
			LOGIN_OVERLAP_TOP_MARGIN = Utils.dip2px(this.getContext(), 30);
		}
		lineParams.setMargins(0, LOGIN_OVERLAP_TOP_MARGIN, 0, 0);
		lineParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL); // 居中
		addView(dotLine, lineParams);

		ImageView loginImg = new ImageView(this.getContext());
		loginImg.setId(LOGIN_ID);
		loginImg.setImageResource(R.drawable.login_overlap_login);
		LayoutParams loginParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Only reached if the first conversion yielded 0, in which case the 20dp value is used.
		if(LOGIN_OVERLAP_TOP_MARGIN == 0){
			LOGIN_OVERLAP_TOP_MARGIN = Utils.dip2px(this.getContext(), 20);
		}
		// Integer arithmetic: a 61px margin gives 61*15/10 = 91px above the login image.
		loginParams.setMargins(0, LOGIN_OVERLAP_TOP_MARGIN*15/10, 0, 0);
		loginParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		loginParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loginImg.setOnClickListener(this);
		addView(loginImg, loginParams);
		
		ImageView registerImg = new ImageView(this.getContext());
		registerImg.setId(REGISTER_ID);
		registerImg.setImageResource(R.drawable.login_overlap_register);
		LayoutParams registerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(LOGIN_OVERLAP_TOP_MARGIN == 0){
			LOGIN_OVERLAP_TOP_MARGIN = Utils.dip2px(this.getContext(), 20);
		}
		// Relative to the login image's bottom, so with a 60px margin the register image sits 30px
		// below it.
		registerParams.setMargins(0, LOGIN_OVERLAP_TOP_MARGIN / 2, 0, 0);
		registerParams.addRule(RelativeLayout.BELOW, LOGIN_ID);
		registerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		registerImg.setOnClickListener(this);
		addView(registerImg, registerParams);
	}

	@Override
	public void onClick(View v) {
		// The context is cast to Main, so this overlay only works when hosted by that activity;
		// any other host throws ClassCastException on click.
		switch(v.getId()){
		case LOGIN_ID:
			((Main)this.getContext()).loginAct(mRequestCode);
			break;
		case REGISTER_ID:
			((Main)this.getContext()).registerAct(mRequestCode);
			break;
		}
	}
}
