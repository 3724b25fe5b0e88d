package com.l99.dovebox.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

import com.l99.android.lifangwang.R;
import com.l99.dialog.AnimDialog;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.base.interfaces.OnCancelListener;
import com.l99.dovebox.base.interfaces.OnConfirmListener;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.util.ShareUtil;

/**
 * 应用里所有对话框的工厂。com.l99.dovebox.common.contant.DialogFactory 继承本类，旧的调用照常可用。
 * 除 createDefaultDialog 和 createExitUserDialog 外，返回的对话框由调用方 show()。
 */
public class DialogFactory {

	/** 分享目标，下标即 ShareUtil.onShare 的 which：0 邮箱，1 短信，2 微信好友，3 微信朋友圈，4 指定好友 */
	private static final String[] SHARE_ITEMS = { "邮件", "短信", "微信好友", "微信朋友圈", "站内好友" };

	/**
	 * Default OK action for the error dialog when back is false; it only closes the dialog.
	 */
	static private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/** 列表对话框，itemId 是字符串数组资源 */
	public static Dialog createDialog(Context context, int icon, int title,
			int itemId, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(icon);
		builder.setTitle(title);
		builder.setItems(itemId, listener);
		return builder.create();
	}

	public static Dialog createDialog(Context context, int icon, int title,
			int message) {
		return createDialog(context, icon, title, android.R.string.ok, message);
	}

	/** 只有一个按钮 button 的提示框，按下只关闭对话框 */
	public static Dialog createDialog(Context context, int icon, int title,
			int button, int message) {
		return createDialog(context, icon, title, button, context.getString(message));
	}

	public static Dialog createDialog(Context context, int icon, int title,
			int button, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(icon);
		builder.setTitle(title);
		builder.setMessage(message);
		// The single button goes in the negative slot. It has no listener, so pressing it just
		// closes the dialog.
		builder.setNegativeButton(button, null);
		return builder.create();
	}

	public static Dialog createDialog(Context context, int icon, int title,
			int message, DialogInterface.OnClickListener oklListener,
			DialogInterface.OnClickListener noListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(icon);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, oklListener);
		builder.setNegativeButton(android.R.string.no, noListener);
		return builder.create();
	}

	/**
	 * Error dialog showing message. The listed codes get the alert icon and the prompt title.
	 */
	public static Dialog createDialog(final Context context, int errCode,
			String message, boolean back) {
		int icon = 0;
		int title = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		switch (errCode) {
		case -1:
		case 1000:
		case 10007:
		case 10008:
		case 13003:
		case 10001://服务器故障
		case 12001:
		case 11006:
		case 13004:
		case 12101:
		case 10010:
		case 12002:
		case 11011:
		case 11110:
		case 11111:
		case 11004:
		case 13002://非法更改
		case 1001:
		case 11012:
		case 13005:
		case 12103:
		case 11013:
		case 11014:
		case 11002:
		case 11005:
		case 11015:
		case 11017:
		case 11016:
		case 11001:
			icon = android.R.drawable.ic_dialog_alert;
			title = R.string.prompt;
			break;
		default:
			break;
		}
		builder.setIcon(icon);
		if (title != 0)
			builder.setTitle(title);
		builder.setMessage(message);
		// With back set, OK finishes the activity, so context must be a UserDomain or the cast
		// throws.
		if (back) {
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							((UserDomain) context).finish();
						}
					});
		} else {
			builder.setPositiveButton(android.R.string.ok, listener);
		}
		return builder.create();
	}

	/** 确定/取消对话框；icon 为 0 时不显示图标，cancel 可为 null */
	public static Dialog createCommDialog(Context context, String title, String message, int icon,
			OnConfirmListener confirm, OnCancelListener cancel) {
		return createCommDialog(context, title, message, icon, context.getText(android.R.string.ok), confirm, true, cancel);
	}

	/** 只有确定按钮的对话框 */
	public static Dialog createCommDialogSingle(Context context, String title, String message, int icon,
			OnConfirmListener confirm) {
		return createCommDialog(context, title, message, icon, context.getText(android.R.string.ok), confirm, false, null);
	}

	/** 确定按钮写“登录”的对话框（如手机号已注册，去登录） */
	public static Dialog createCommDialogTologin(Context context, String title, String message, int icon,
			OnConfirmListener confirm, OnCancelListener cancel) {
		return createCommDialog(context, title, message, icon, "登录", confirm, true, cancel);
	}

	private static Dialog createCommDialog(Context context, String title, String message, int icon,
			CharSequence okText, final OnConfirmListener confirm, boolean hasCancel, final OnCancelListener cancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(icon);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (confirm != null)
					confirm.confirmListener();
			}
		});
		if (hasCancel) {
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (cancel != null)
						cancel.cancelListener();
				}
			});
		}
		return builder.create();
	}

	/** 主界面按返回键时的退出确认，确定后结束 activity；直接显示 */
	public static Dialog createDefaultDialog(final Activity activity) {
		Dialog dialog = createCommDialog(activity, activity.getString(R.string.prompt), "确定要退出吗？",
				android.R.drawable.ic_dialog_alert, new OnConfirmListener() {

					@Override
					public void confirmListener() {
						activity.finish();
					}
				}, null);
		dialog.show();
		return dialog;
	}

	/** 退出账号确认，确定时调用 ok；直接显示 */
	public static Dialog createExitUserDialog(Activity activity, String message,
			DialogInterface.OnClickListener ok) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.prompt);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, ok);
		builder.setNegativeButton(android.R.string.cancel, listener);
		Dialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	/** 分享目标列表，选中后交给 ShareUtil.onShare */
	public static Dialog createShareDialog(final Activity activity, final Dashboard dashboard) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.title_singledove_share);
		builder.setItems(SHARE_ITEMS, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 只有 3 读取 isChecked：true 发到朋友圈
				ShareUtil.isChecked = which == 3;
				ShareUtil.getInstance().onShare(activity, which, dashboard);
			}
		});
		return builder.create();
	}

	/** 以 content 为内容、进出带动画的对话框 */
	public static AnimDialog createAnimDialog(Context context, int theme, RelativeLayout content,
			int animIn, int animOut) {
		return new AnimDialog(context, theme, content, animIn, animOut);
	}
}
