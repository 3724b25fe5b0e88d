package com.l99.dovebox.util;

import com.l99.base.BaseApplication;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.l99.R;
import com.l99.upgrade.Version;
import com.l99.upgrade.xmlparser.VersionDomHelper;
import com.l99.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

/**
 * 检查更新：下载版本文件（<versions><version><code/><name/><upgrade/></version></versions>），
 * 有比本应用 versionCode 新的版本就提示下载安装；manual 为 true（设置里手动检查）时，已是最新或检查失败也提示。
 */
public class UpdateManager {

	/** 版本文件和安装包放在应用自己的下载域名上 */
	private static final String HOST = "download.example";
	private static final String VERSION_PATH = "/app/version.xml";
	private static final String APK_PATH = "/app/app.apk";

	private Context mContext;
	private boolean mManual;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, boolean manual) {
		mContext = context;
		mManual = manual;
	}

	private static String url(String path) {
		// 设置了 l99.server（如 127.0.0.1:8099）时从它下载
		String server = BaseApplication.getServer();
		return "http://" + (server != null ? server : HOST) + path;
	}

	public void checkUpdate() {
		new Thread() {

			@Override
			public void run() {
				Version newest = null;
				try {
					InputStream in = new URL(url(VERSION_PATH)).openStream();
					List<Version> versions = new VersionDomHelper().parseVersions(in);
					in.close();
					if (versions != null) {
						for (Version v : versions) {
							if (newest == null || v.getCode() > newest.getCode())
								newest = v;
						}
					}
				} catch (Exception e) {
					Log.e("l99", "check update failed: " + e);
				}
				final Version version = newest;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						onChecked(version);
					}
				});
			}
		}.start();
	}

	private void onChecked(final Version version) {
		if (version == null) {
			if (mManual)
				Toast.makeText(mContext, R.string.upgrade_alert_network, Toast.LENGTH_SHORT).show();
			return;
		}
		int current = 0;
		try {
			current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (version.getCode() > current) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.upgrade_title);
			builder.setMessage(mContext.getString(R.string.upgrade_tips) + (version.getName() == null ? "" : " " + version.getName()));
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					download();
				}
			});
			// 强制更新时不能取消
			if (version.isUpgrade())
				builder.setCancelable(false);
			else
				builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
		} else if (mManual) {
			Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}

	/** 把安装包下到 SD 卡，下完打开安装界面 */
	private void download() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(mContext, R.string.upgrade_alert_nosdcard, Toast.LENGTH_SHORT).show();
			return;
		}
		final File apk = new File(Environment.getExternalStorageDirectory(), mContext.getPackageName() + ".apk");
		new Thread() {

			@Override
			public void run() {
				boolean ok = false;
				try {
					InputStream in = new URL(url(APK_PATH)).openStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1)
						out.write(buf, 0, n);
					out.close();
					in.close();
					ok = true;
				} catch (Exception e) {
					Log.e("l99", "download update failed: " + e);
				}
				final boolean done = ok;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (!done) {
							Toast.makeText(mContext, R.string.upgrade_alert_network, Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
				});
			}
		}.start();
	}
}
