/*
 * Static UI and file helpers: sizing a ListView to show every row, reading the app version name,
 * deriving an index letter from a string, and validating an image file. The methods share no
 * state.
 */
package com.l99.dovebox.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.support.MediaFile;

import java.io.File;
import java.util.regex.Pattern;

public class Utility {
	
	/**
	 * Measures each row with unspecified specs and sums the heights plus the dividers between
	 * rows. For example, 3 rows of 50 px with a 2 px divider give 150 + 4 = 154. Rows whose view
	 * is null add nothing.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
	    // 获取ListView对应的Adapter
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter == null) {
	        return;
	    }
	     
	    int totalHeight = 0;
	    for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
	        View listItem = listAdapter.getView(i, null, listView);
	        if(listItem!=null){
	        	listItem.measure(0, 0); // 计算子项View 的宽高
	        }
	        if(listItem!=null){
	        	totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
	        }
	       
	    }
	     
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	    // listView.getDividerHeight()获取子项间分隔符占用的高度
	    // params.height最后得到整个ListView完整显示需要的高度
	    listView.setLayoutParams(params);
	    listView.requestLayout();
	}

	/**
	 * Returns null when the package lookup throws.
	 */
	public static String getVersion(Application app) {
		String versionName = null;
		try {
			PackageManager pManager = app.getPackageManager();
			PackageInfo packageInfo = pManager.getPackageInfo(app.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * For example, " bob" gives "B", while "3x" or a non-Latin first character gives "#".
	 */
	public static String getAlpha(String str) {
		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式匹配
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}
	
	/**
	 * Checks run in order, and the first failure shows its toast and returns false.
	 */
	public static boolean checkImage(Context context,String filePath) {
		if (context == null) {
			return false;
		}
		
		if (TextUtils.isEmpty(filePath)) {
			Toast.makeText(context,
					context.getString(R.string.alert_not_use),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (!MediaFile.isImageFileType(filePath)) {
			Toast.makeText(context,
					context.getString(R.string.alert_not_image),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// Decodes only the bounds, without loading pixels. An undecodable file leaves the size at
		// -1, so it fails the minimum-size check.
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, option);

		if (option.outWidth < 120 || option.outHeight < 60) {
			Toast.makeText(context,
					context.getString(R.string.alert_small_image),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		long size = new File(filePath).length();
		// 6 * 1024 * 1024 is 6291456 bytes; larger files are rejected.
		if (size > (6 * 1024 * 1024)) {
			Toast.makeText(context,
					context.getString(R.string.alert_big_image),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}

}
