/*
 * Finds users whose lowercased pinyin name contains a pattern: searchMethod keys users by pinyin
 * suffixes at each offset, and getSingleSearch takes the sorted key range that starts with the
 * pattern. Matches merge in a TreeSet, and the working collections are instance fields cleared at
 * the start of each search.
 */
package com.l99.dovebox.util;

import com.l99.nyx.data.dto.NYXUser;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class SearchUtil {
	private String patternStr;
	private SortedSet<NYXUser> returnSet = new TreeSet<NYXUser>();
	private ArrayList<NYXUser> returnList = new ArrayList<NYXUser>();
	private SortedMap<String, NYXUser> userMap = new TreeMap<String, NYXUser>();
	private SortedMap<String, NYXUser> userReplaceMap = new TreeMap<String, NYXUser>();
	private SortedMap<String, NYXUser> userReplaceMap2 = new TreeMap<String, NYXUser>();
	private SortedMap<String, NYXUser> tempMap = new TreeMap<String, NYXUser>();
	private ArrayList<NYXUser> singleList = new ArrayList<NYXUser>();

	public ArrayList<NYXUser> searchMethod(String pattern, List<NYXUser> selectUIList) {
		// An empty pattern returns the input unfiltered, cast to ArrayList, so callers must pass
		// an ArrayList.
		if (!pattern.equals("")) {
			// 清理
			userMap.clear();
			userReplaceMap.clear();
			userReplaceMap2.clear();
			tempMap.clear();
			returnList.clear();
			returnSet.clear();
			singleList.clear();
			
			this.patternStr = pattern.trim().toLowerCase();
			// Users with the same pinyin key overwrite each other, so only the last one stays
			// searchable.
			for (NYXUser model : selectUIList) {
				if (model.name_pinyin == null ||
						model.name_pinyin.equals("")) { 
					userMap.put(GetPinyin.getPingYin(model.name).toLowerCase().trim(), model);
				} else { 
					userMap.put(model.name_pinyin.toLowerCase().trim(), model);
				}
			}
			
			int starlength = 0;
			boolean continue_flag = true;
			while (continue_flag) {
				String key_replace = "";
				userReplaceMap.clear();
				userReplaceMap2.clear();
				for (String keyStr : userMap.keySet()) {
					// Drops the first starlength characters, so zhangsan at offset 5 becomes san.
					if (keyStr.length() > starlength) {
						key_replace = keyStr.substring(starlength);
						userReplaceMap.put(key_replace, userMap.get(keyStr));
					} else
						continue;
				}
				userReplaceMap2.putAll(userReplaceMap);
				for (String key : userReplaceMap.keySet()) {
					// Suffixes shorter than the pattern cannot match; for pattern san and key
					// zhangsan, offset 6 leaves an, and the resulting empty map ends the loop.
					if (key.length() < pattern.length()) {
						userReplaceMap2.remove(key);
					}
				}
				if (userReplaceMap2.size() == 0) {
					continue_flag = false;
					break;
				} else {
					returnSet.addAll(getSingleSearch(userReplaceMap2));
				}
				starlength++;
			}
			for (NYXUser nyxUser : returnSet) {
				returnList.add(nyxUser);
			}
			return returnList;
		} else { 
			return (ArrayList<NYXUser>) selectUIList;
		}
	}

	public ArrayList<NYXUser> getSingleSearch(SortedMap<String, NYXUser> maps) {
		singleList.clear();
		if (patternStr.length() == 1) {
			if (patternStr.equals("z")) {
				tempMap = maps.tailMap(patternStr);
			} else {
				// The range from the pattern up to, but not including, the pattern with its last
				// character raised covers exactly the keys that start with it, for example san to
				// sao.
				tempMap = maps.subMap(patternStr,
						String.valueOf((char) (patternStr.charAt(0) + 1)));
			}
		} else if (patternStr.length() == 2) {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(String.valueOf(patternStr.charAt(0))
					+ String.valueOf((char) (patternStr.charAt(1) + 1)));
			tempMap = maps.subMap(patternStr, sBuffer.toString().trim());
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append(patternStr.substring(0, patternStr.length() - 1));
			sb.append(String.valueOf((char) (patternStr.charAt(patternStr
					.length() - 1) + 1)));
			String endStr = sb.toString();
			tempMap = maps.subMap(patternStr, endStr);
		}
		for (String key : tempMap.keySet()) {
			singleList.add(tempMap.get(key));
		}
		// tempMap is a view of maps, so clearing it also removes those entries from the backing
		// map.
		tempMap.clear();
		return singleList;
	}
}
