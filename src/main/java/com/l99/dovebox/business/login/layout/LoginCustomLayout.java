package com.l99.dovebox.business.login.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.base.interfaces.OnSizeChangedListener;
import com.l99.widget.EditTextWrapper;

/**
 * The login screen's content, built in code with the ids Login looks up: a close button, user name
 * and password fields with their labels, the login button, forgot-password and register links and
 * the three third-party buttons. Size changes, e.g. the soft keyboard opening, go to the listener.
 */
public class LoginCustomLayout extends AbsLoginOverLap {

	private OnSizeChangedListener mListener;

	public LoginCustomLayout(Context context) {
		this(context, null);
	}

	public LoginCustomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(OnSizeChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) mListener.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void addViews() {
		// runs inside the constructor, so it keeps nothing in fields
		setId(R.id.rela_out);
		LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(text(R.id.layout_login_close, "关闭"), closeParams);

		LinearLayout form = new LinearLayout(getContext());
		form.setId(R.id.relatv_ly);
		form.setOrientation(LinearLayout.VERTICAL);
		form.addView(field(R.id.username_prev, "账号", R.id.username_login));
		form.addView(field(R.id.password_prev, "密码", R.id.password_login));
		Button login = new Button(getContext());
		login.setId(R.id.login);
		login.setText("登录");
		form.addView(login);
		form.addView(row(text(R.id.getpassword, null), text(R.id.guide_register, "注册")));
		form.addView(row(text(R.id.third_qq_image, "QQ"), text(R.id.third_sina_image, "新浪微博"),
				text(R.id.third_tengxun_image, "腾讯微博")));

		RelativeLayout box = new RelativeLayout(getContext());
		box.setId(R.id.rela_ly);
		box.addView(form, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LayoutParams boxParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(box, boxParams);
	}

	private TextView text(int id, String word) {
		TextView view = new TextView(getContext());
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setId(id);
		view.setText(word);
		return view;
	}

	/** a label and, beside it, the wrapped EditText it focuses */
	private LinearLayout field(int labelId, String label, int editId) {
		EditTextWrapper edit = new EditTextWrapper(getContext());
		edit.setId(editId);
		LinearLayout row = row(text(labelId, label));
		row.addView(edit, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return row;
	}

	private LinearLayout row(TextView... views) {
		LinearLayout row = new LinearLayout(getContext());
		for (TextView view : views) row.addView(view);
		return row;
	}
}
