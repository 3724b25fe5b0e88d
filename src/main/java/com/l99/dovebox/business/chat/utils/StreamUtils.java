package com.l99.dovebox.business.chat.utils;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把流写进文件。
 */
public class StreamUtils {

	/**
	 * 写完后关闭 in；失败时删掉写了一半的文件再抛出。handler 不为空时，写完发一个 what = 1 的消息。
	 */
	public static void save(InputStream in, File file, Handler handler) throws IOException {
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
		} catch (IOException e) {
			out.close();
			file.delete();
			throw e;
		} finally {
			in.close();
		}
		out.close();
		if (handler != null)
			handler.sendEmptyMessage(1);
	}
}
