package com.l99.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts activities. The Bundle may be null; with a request code the activity is started for a
 * result, and the enter/exit animations go to overridePendingTransition.
 */
public class Start {
	private static final int NO_REQUEST = -1;
	private static final int NO_ANIM = -1;

	public static void start(Activity activity, Class<?> cls) {
		start(activity, cls, null, NO_REQUEST, NO_ANIM, NO_ANIM);
	}

	public static void start(Activity activity, Class<?> cls, Bundle extras) {
		start(activity, cls, extras, NO_REQUEST, NO_ANIM, NO_ANIM);
	}

	public static void start(Activity activity, Class<?> cls, int requestCode) {
		start(activity, cls, null, requestCode, NO_ANIM, NO_ANIM);
	}

	public static void start(Activity activity, Class<?> cls, int enterAnim, int exitAnim) {
		start(activity, cls, null, NO_REQUEST, enterAnim, exitAnim);
	}

	public static void start(Activity activity, Class<?> cls, int requestCode, int enterAnim, int exitAnim) {
		start(activity, cls, null, requestCode, enterAnim, exitAnim);
	}

	public static void start(Activity activity, Class<?> cls, Bundle extras, int requestCode) {
		start(activity, cls, extras, requestCode, NO_ANIM, NO_ANIM);
	}

	public static void start(Activity activity, Class<?> cls, Bundle extras, int enterAnim, int exitAnim) {
		start(activity, cls, extras, NO_REQUEST, enterAnim, exitAnim);
	}

	public static void start(Activity activity, Class<?> cls, Bundle extras, int requestCode, int enterAnim, int exitAnim) {
		Intent intent = new Intent(activity, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		if (requestCode == NO_REQUEST) {
			activity.startActivity(intent);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
		if (enterAnim != NO_ANIM) {
			activity.overridePendingTransition(enterAnim, exitAnim);
		}
	}
}
