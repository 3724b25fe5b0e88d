/*
 * Sorts users by the pinyin of their names, case-insensitively, placing names that start with an
 * ASCII letter before all others. For each user it takes the stored name_pinyin when usable, and
 * otherwise derives pinyin from name through GetPinyin.
 */
package com.l99.nyx.data.dto;

import com.l99.dovebox.util.GetPinyin;

import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Pattern;

public class CompareNamePinyin implements Comparator<NYXUser> {

	public int compare(NYXUser obj1, NYXUser obj2) {
		String namePinyin1;
		String namePinyin2;
		String head1;
		String head2;

		Pattern pattern = Pattern.compile("^[A-Za-z]+$");

		// The first raw character must be a letter, so a name_pinyin of " li" with a leading space
		// falls back to GetPinyin.
		if (obj1.name_pinyin != null && obj1.name_pinyin.trim().length() != 0
				&& pattern.matcher(String.valueOf(obj1.name_pinyin.charAt(0))).matches()) {
			namePinyin1 = obj1.name_pinyin.toLowerCase(Locale.getDefault());
		} else {
			namePinyin1 = GetPinyin.getPingYin(obj1.name).toString().trim().toLowerCase(Locale.getDefault());
		}
		if (obj2.name_pinyin != null && obj2.name_pinyin.trim().length() != 0
				&& pattern.matcher(String.valueOf(obj2.name_pinyin.charAt(0))).matches()) {
			namePinyin2 = obj2.name_pinyin.toLowerCase(Locale.getDefault());
		} else {
			namePinyin2 = GetPinyin.getPingYin(obj2.name).toString().trim().toLowerCase(Locale.getDefault());
		}

		// If the derived pinyin is empty, the head is empty and is treated as a non-letter.
		head1 = namePinyin1.length() > 0 ? namePinyin1.charAt(0) + "" : "";
		head2 = namePinyin2.length() > 0 ? namePinyin2.charAt(0) + "" : "";

		// 非字母开头的排在后面
		if (pattern.matcher(String.valueOf(head1)).matches() && pattern.matcher(String.valueOf(head2)).matches()) {
			return namePinyin1.compareTo(namePinyin2);
		} else if (!pattern.matcher(String.valueOf(head1)).matches() && pattern.matcher(String.valueOf(head2)).matches()) {
			return 1;
		} else if (pattern.matcher(String.valueOf(head1)).matches()) {
			return -1;
		} else {
			// When neither head is a letter, plain string order decides.
			return namePinyin1.compareTo(namePinyin2);
		}
	}

}
