/*
 * Limits an EditText by weighted length: characters from 0x20 to 0x7F and half-width katakana
 * count as one, and all others count as two. On each change it either drops the last character
 * when the weight exceeds max_length, or shows the units left in text_left (if present) and
 * replaces the field's InputFilters with a single LengthFilter.
 */
package com.l99.dovebox.common.contant;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.l99.utils.Log;

/**
 * 监控录入长度
 */
public class DoveboxTextWatcher implements TextWatcher {
	private EditText content;// 输入框
	private TextView text_left;// 还可以输入多少字
	private final int max_length;

	public DoveboxTextWatcher(EditText content, TextView text_left, int max_length) {
		this.content = content;
		this.text_left = text_left;
		this.max_length = max_length;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int single_count = 0, double_count = 0;// 单字节字符个数 双字节字符个数
		for (char c : s.toString().toCharArray()) {
			if (0x0020 <= c && 0x007F >= c) {// ASCII
				single_count++;
			} else if (0xFF61 <= c && 0xFF9F >= c) {// JIS X 0201半角片假名
				single_count++;
			} else {
				double_count++;
			}
		}

		// Example with max_length 10 and "ab中": 2 + 1*2 = 4, so 6 is shown and the character cap
		// becomes 9. A newline counts as two, since it is below 0x20.
		int text_length = single_count + double_count * 2;// 目前已经使用字节数

		if (text_length > max_length) {
			// Drops the last character, which is not always the one just typed; setText fires this
			// watcher again, so one character goes per pass until the weight fits.
			content.setText(s.subSequence(0, s.length() - 1));
		} else {
			if (text_left != null) {
				text_left.setText(String.valueOf(max_length - text_length));
			}
			if (double_count > 0) {// 有双字节字符时，按双字节字符个数减少长度限制
				InputFilter[] newFilters = { new InputFilter.LengthFilter(max_length - double_count) };
				content.setFilters(newFilters);
			} else {// 只有单字节字符
				InputFilter[] newFilters = { new InputFilter.LengthFilter(max_length) };
				content.setFilters(newFilters);
			}
		}
		Log.d("l99",
				String.format("onTextChanged(s=%s, length1=%d, length2=%d, max_length-length2=%d)", s, single_count,
						double_count, max_length - double_count));
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
