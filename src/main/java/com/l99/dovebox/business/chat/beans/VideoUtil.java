/*
 * Video helpers for chat. One makes a thumbnail JPEG in the chat cache and returns its path, and
 * the other opens the system picker for a video.
 */
package com.l99.dovebox.business.chat.beans;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.business.chat.utils.ChatUtils;
import com.l99.dovebox.common.db.SysDBUtils;
import com.l99.utils.BitmapUtils;

import java.io.IOException;

public class VideoUtil {

	/**
	 * 获取缩略图。
	 * 
	 * @param multiFilePath
	 * @param isPortrait
	 * @return
	 */
	public static String getThumbnailImage(String multiFilePath, boolean isPortrait) {
		Bitmap bm = SysDBUtils.getVideoThumbnail(multiFilePath);
		String thumbNailPath = ChatUtils.CHAT_CACHE_PATH + System.currentTimeMillis() + ".jpg";
		if (null == bm) {
			try {

				bm = ThumbnailUtils.createVideoThumbnail(multiFilePath,
						MediaStore.Video.Thumbnails.MINI_KIND);

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		try {
			if (bm == null)
				return null;
			if (isPortrait) {
				// Portrait video is rotated 90 degrees before saving, so the thumbnail matches the
				// displayed orientation.
				BitmapUtils.saveBitmap(BitmapUtils.rotate(bm, 90), thumbNailPath);
				return thumbNailPath;
			} else {
				BitmapUtils.saveBitmap(bm, thumbNailPath);
				return thumbNailPath;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void selectVideo(Activity context) {
		try {
			Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
			innerIntent.setType("video/*");
			Intent wrapperIntent = Intent.createChooser(innerIntent, null);

			// Request code 3 must match the check in the calling activity's onActivityResult. If
			// no chooser can start, a toast is shown instead.
			context.startActivityForResult(wrapperIntent, 3);
		} catch (Exception e) {
			Toast.makeText(context, R.string.play_erroe, Toast.LENGTH_SHORT).show();
		}
	}

}
