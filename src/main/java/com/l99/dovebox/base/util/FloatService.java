package com.l99.dovebox.base.util;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.interfaces.INotifyListener;
import com.l99.dovebox.business.chat.activity.RecentContactsActivity;
import com.l99.dovebox.common.data.dao.Notifies;
import com.l99.support.ConfigWrapper;

/**
 * Floating chat button drawn as a system window. A full-screen guide overlay is added while the
 * config key float_first is still true.
 */
public class FloatService extends Service implements INotifyListener{
	private WindowManager.LayoutParams layoutParams;
	private WindowManager.LayoutParams layoutParam;
	private WindowManager windowManager;
	private boolean viewAdded = false;
	private View view, first_view;
	private ImageView view_fly, left_guide, left_text, left_content;
	private int statusBarHeight, upY;

	private final IBinder mBinder = new LocalBinder();
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	/**
	 * view_fly is null until createFloatView has run. The call is skipped when the visibility is
	 * already the requested one.
	 */
	public void setFloatVisible(int visible){
		if (view_fly != null &&view_fly.getVisibility() != visible) {
			view_fly.setVisibility(visible);
		}
	}
	public class LocalBinder extends Binder{
		public FloatService getService(){
			return FloatService.this;
		}
	}
	@Override
	public void onCreate() {
		super.onCreate();

		// onCreate adds the window and applies the login check. Later onStart calls only update
		// the layout.
		if (view == null)
			createFloatView();
		refresh(true);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		refresh(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		removeView();
	}

	public void removeView() {
		if (viewAdded) {
			windowManager.removeView(view);
			viewAdded = false;
		}
	}

	private void createFloatView() {
		view = LayoutInflater.from(this).inflate(R.layout.layout_fly, null);
		view_fly = (ImageView)view.findViewById(R.id.id_fly_img);
		view_fly.setImageResource(R.drawable.btn_float);
		windowManager = (WindowManager) getSystemService("window");
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				LayoutParams.TYPE_SYSTEM_ERROR, 8,
				PixelFormat.TRANSPARENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		// The guide overlay is built only on first use. Tapping it saves float_first = false, so
		// it is never built again.
		if (ConfigWrapper.get("float_first", true)) {
			first_view = LayoutInflater.from(this).inflate(R.layout.layout_first_float, null);
			layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT,
					LayoutParams.TYPE_SYSTEM_ERROR, 8,
					PixelFormat.TRANSPARENT);
			first_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ConfigWrapper.put("float_first", false);
					ConfigWrapper.commit();
					first_view.setVisibility(View.GONE);
				}
			});
			left_guide = (ImageView) first_view.findViewById(R.id.id_left_guide);
			left_text = (ImageView) first_view.findViewById(R.id.id_left_text);
			left_content = (ImageView) first_view.findViewById(R.id.id_left_content);
		}
		// The service registers itself for chat counts that drive the button icon in onNotifyChat.
		Notifies.getInstance().addNotifyListener(this);
		view.setOnTouchListener(new View.OnTouchListener() {
			// temp holds the touch point inside the button, so dragging keeps the finger on the
			// same spot of the button.
			float[] temp = { 0, 0 };
			private float downX;
			private int upX;
			private float downY;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				int eventaction = event.getAction();

				switch (eventaction) {

					case MotionEvent.ACTION_DOWN: // 按下事件，记录按下时手指在悬浮窗的XY坐标值
						temp[0] = event.getX();
						temp[1] = event.getY();
						downX=event.getRawX();
						downY=event.getRawY();
						break;

					case MotionEvent.ACTION_MOVE: // 移动事件
						// Clamp so the button stays its own height plus 57 dp above screenHeight +
						// statusBarHeight. Example: at density 2 that is 114 px plus the button
						// height.
						float rawY = event.getRawY();
						if(event.getRawY()>DoveboxApp.screenHeight+statusBarHeight-view_fly.getHeight()-
								57*getResources().getDisplayMetrics().density){
							rawY = DoveboxApp.screenHeight+statusBarHeight-view_fly.getHeight()-
									57*getResources().getDisplayMetrics().density;
						}
						refreshView((int) (event.getRawX() - temp[0]), (int) (rawY- temp[1]));
						break;
					case MotionEvent.ACTION_UP:
						upX=(int) event.getRawX();
						upY = (int)event.getRawY();
						if(event.getRawY()>DoveboxApp.screenHeight+statusBarHeight-view_fly.getHeight()-
								57*getResources().getDisplayMetrics().density){
							upY = (int)(DoveboxApp.screenHeight+statusBarHeight-view_fly.getHeight()-
									57*getResources().getDisplayMetrics().density);
						}
						// On release x is forced to 0, so the button snaps to the left edge.
						refreshView(0, (int) (upY- temp[1]));
						if (ConfigWrapper.get("float_first", true)&&first_view != null) {
							if (first_view.getVisibility() == View.GONE) {
								first_view.setVisibility(View.VISIBLE);
							}
							onMyLayout((int) (upY- temp[1]));
							onTextLayout((int) (upY- temp[1]));
							onContentLayout((int) (upY- temp[1]));
						}
						break;
				}

				// Returning false lets onClick fire. upX and upY keep the last release point, so
				// on DOWN and MOVE they come from the previous gesture. The signed differences are
				// under 50 for any move left or up.
				return upX-downX<50&&upY-downY<50? false : true;
			}
		});
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until the guide is dismissed, a tap shows the guide next to the button. After
				// that it opens recent contacts, but only when a user is logged in.
				if (ConfigWrapper.get("float_first", true)&&first_view != null) {
					if (first_view.getVisibility() == View.GONE) {
						first_view.setVisibility(View.VISIBLE);
					}
					onMyLayout(upY);
					onTextLayout(upY);
					onContentLayout(upY);
				}else if(DoveboxApp.getInstance().getUser_2()==null){
					Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(FloatService.this, RecentContactsActivity.class);
					// NEW_TASK is required to start an Activity from a Service context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});
	}

	private void refreshView(int x, int y) {
		// The status bar height is read once from the visible frame top and then cached. A result
		// of 0 is read again on the next call.
		if (statusBarHeight == 0) {
			View rootView = view.getRootView();
			Rect r = new Rect();
			rootView.getWindowVisibleDisplayFrame(r);
			statusBarHeight = r.top;
		}

		layoutParams.x = x;
		// Raw touch y is in screen coordinates. Subtracting the status bar gives the window
		// position.
		layoutParams.y = y - statusBarHeight;
		refresh(false);
	}

	private void onMyLayout(int upY){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) left_guide.getLayoutParams();
		params.leftMargin = (int) (50*getApplication().getResources().getDisplayMetrics().density);

		// A negative top margin is clamped to 0 so the guide is not drawn above the overlay.
		if (upY<0) {
			params.topMargin = 0;
		}else{
			params.topMargin = upY;
		}
		left_guide.setLayoutParams(params);
		Animation animation= AnimationUtils.loadAnimation(FloatService.this, R.anim.guide_scale);
		left_guide.startAnimation(animation);
	}
	private void onTextLayout(int upY){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) left_text.getLayoutParams();
		// The text sits 60 dp plus the guide width to the right, minus statusBarHeight.
		params.leftMargin = (int) (60*getApplication().getResources().getDisplayMetrics().density)
				+left_guide.getWidth()-statusBarHeight;
		if (upY<0) {
			params.topMargin = 0;
		}else{
			params.topMargin = upY;
		}
		left_text.setLayoutParams(params);
	}
	private void onContentLayout(int upY){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) left_content.getLayoutParams();
		params.leftMargin = (int) (50*getApplication().getResources().getDisplayMetrics().density)
				+left_guide.getWidth();

		// Integer math: with a screenHeight of 1280, 1280/3*2 = 852. In the upper two thirds the
		// content goes 20 dp below the guide, otherwise 20 dp above its own height.
		if (upY<DoveboxApp.screenHeight/3*2) {
			params.topMargin = upY+left_guide.getHeight()+ (int)(20*getApplication().getResources().getDisplayMetrics().density);
		}else{
			params.topMargin = upY-left_content.getHeight()-(int)(20*getApplication().getResources().getDisplayMetrics().density);
		}
		left_content.setLayoutParams(params);
	}
	private void refresh(boolean firstFlag) {
		// addView may run only once per view, so later calls switch to updateViewLayout.
		if (viewAdded) {
			windowManager.updateViewLayout(view, layoutParams);
		} else {
			windowManager.addView(view, layoutParams);
			if (ConfigWrapper.get("float_first", true)&&first_view != null) {
				windowManager.addView(first_view, layoutParam);
				// The overlay is attached hidden and shown only by a tap or a drag release.
				first_view.setVisibility(View.GONE);
			}

			viewAdded = true;
		}
		if (firstFlag) {
			// The button is visible only when logged in. The stored chat count is replayed so the
			// icon matches it.
			if (DoveboxApp.getInstance().getUser_2() != null) {
				view_fly.setVisibility(View.VISIBLE);
				int num = ConfigWrapper.get("com.l99.Lifeix.chatnum", 0);
				Notifies.getInstance().NotifyIM(true, num);
			} else {
				view_fly.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onNotify(final boolean canLoop, int following_num, int notify_num, int friendreq_num) {
	}
	@Override
	public void onNotifyChat(final boolean canLoop, final int chat_num) {
		// Icon changes are posted to the view so they run on its UI thread. A nonzero count
		// changes the icon only when canLoop is true.
		if (chat_num == 0) {
			view_fly.post(new Runnable() {
				@Override
				public void run() {
					view_fly.setImageResource(R.drawable.btn_float);
				}
			});
		}else if (canLoop) {
			view_fly.post(new Runnable() {
				@Override
				public void run() {
					view_fly.setImageResource(R.drawable.btn_float_op);
				}
			});
		}
	}
	@Override
	public void onNotifyTime(boolean canLoop, int time_new) {
	}
}
