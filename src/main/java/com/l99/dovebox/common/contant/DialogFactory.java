package com.l99.dovebox.common.contant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;

public class DialogFactory {

	/**
	 * Default OK action for the error dialog when back is false; it only closes the dialog.
	 */
	static private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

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
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(icon);
		builder.setTitle(title);
		builder.setMessage(message);
		// The single OK button goes in the negative slot. It has no listener, so pressing it just
		// closes the dialog.
		builder.setNegativeButton(android.R.string.ok, null);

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

		final String mMsg =message;
		final boolean mFlag = back;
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
		builder.setTitle(title);
		builder.setMessage(mMsg);
		// With back set, OK finishes the activity, so context must be a UserDomain or the cast
		// throws.
		if (mFlag) {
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
	
}
