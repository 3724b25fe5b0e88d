package com.l99.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.R;

/**
 * An EditText with a clear button at its end; the button shows while there is text and
 * empties the field when tapped.
 */
public class EditTextWrapper extends LinearLayout {

	protected EditText	mEditText;
	protected ImageView	mClear;

	public EditTextWrapper(Context context) {
		this(context, null);
	}

	public EditTextWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.layout_edit_text_wrapper, this);
		mEditText = (EditText) findViewById(R.id.layout_edit_text);
		mClear = (ImageView) findViewById(R.id.layout_edit_text_clear);
		mClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditText.setText("");
			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	public EditText unwrap() {
		return mEditText;
	}

	public Editable getText() {
		return mEditText.getText();
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
		mEditText.setOnEditorActionListener(l);
	}

	public void setTextChangedListener(TextWatcher watcher) {
		mEditText.addTextChangedListener(watcher);
	}
}
