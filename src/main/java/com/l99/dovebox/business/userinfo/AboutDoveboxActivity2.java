/*
 * Hosts a send tab and a reply tab, each a fragment in the about_father container, and switches
 * between them on tab clicks. The first tab comes from the "myinfo" int in the launching intent's
 * extras. onTabSelected sets the title, then either adds the tab's fragment the first time or
 * shows the existing one and hides the other. The two fragments read and write their paging
 * cursors in this activity's public fields. Resume and stop report the activity's foreground state
 * to the application object.
 */
package com.l99.dovebox.business.userinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseFragmentActivity;
import com.l99.dovebox.common.data.dto.Response;

public class AboutDoveboxActivity2 extends BaseFragmentActivity<DoveboxApp, Response> implements
		View.OnClickListener {

	/**
	 * Paging cursors that the two fragments write. onTabSelected adds a new fragment only when
	 * none with that tab's tag exists yet, and otherwise shows the existing tagged fragment.
	 */
	public long last_dashboard_id_send = 0;
	public long last_dashboard_id_reply = 0;

	/**
	 * Tab codes passed to onTabSelected, from the intent extra or from a tab click.
	 */
	public static final int TAR_MY_SEND = 1;
	public static final int TAR_MY_REPLY = 2;
	/**
	 * Starts at 0, which matches neither tab code, so the first selection of either tab always
	 * goes through; selecting the current tab again does nothing.
	 */
	private int mTab = 0;
	@SuppressWarnings("unused")
	private int duration = 200;

	@Override
	protected void onResume() {
		super.onResume();
		DoveboxApp.getInstance().addActivityState(this, true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		DoveboxApp.getInstance().addActivityState(this, false);
		DoveboxApp.getInstance().isActivityAlive();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.layout_about_dovebox);
		findViewById(R.id.tabbar_mysends_dove).setOnClickListener(this);
		findViewById(R.id.tabbar_myreplies_dove).setOnClickListener(this);
		findViewById(R.id.back_about_dove).setOnClickListener(this);
	}

	private void initData() {
		if (getIntent() != null) {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				// getInt gives 0 when the key is missing, and 0 matches no tab, so no fragment is
				// added and the container stays empty until a tab is clicked.
				int tar = bundle.getInt("myinfo");
				onTabSelected(tar);
			}
		}
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return null;
	}

	private void onTabSelected(int tar) {
		// Returning early on a repeat selection keeps a second fragment with the same tag from
		// being added.
		if (mTab != tar) {
			switch (tar) {
			case TAR_MY_SEND:
				mTab = TAR_MY_SEND;
				((TextView) findViewById(R.id.user_about_dove))
						.setText(R.string.title_myspace_mysends);

				if (getSupportFragmentManager().findFragmentByTag("aboutsendfragment") == null) {
					onSwitchSelected(new AboutSendFragment(),
							"aboutsendfragment");
				} else {
					onDisplayFragment("aboutsendfragment",
							"aboutreplayfragment");
				}
				break;
			case TAR_MY_REPLY:
				mTab = TAR_MY_REPLY;
				((TextView) findViewById(R.id.user_about_dove))
						.setText(R.string.title_myspace_myreplies);

				if (getSupportFragmentManager().findFragmentByTag("aboutreplayfragment") == null) {
					onSwitchSelected(new AboutReplayFragment(),
							"aboutreplayfragment");
				} else {
					onDisplayFragment("aboutreplayfragment",
							"aboutsendfragment");
				}
				break;
			}
		}
	}

	private void onSwitchSelected(Fragment f, String strTag) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// Finds the other tab's fragment by its tag so it can be hidden before the new fragment is
		// added on top in the same container.
		Fragment otherFragment = getSupportFragmentManager().findFragmentByTag(
				"aboutsendfragment".equals(strTag) ? "aboutreplayfragment" : "aboutsendfragment");
		if (otherFragment != null) {
			fragmentTransaction.hide(otherFragment);
		}
		fragmentTransaction.add(R.id.about_father, f, strTag);
		// commitAllowingStateLoss lets a switch made after the state was saved go through without
		// throwing; such a change may be lost if the activity is recreated.
		fragmentTransaction.commitAllowingStateLoss();

	}

	private void onDisplayFragment(String strEnable, String strHide) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment enableFramgFragment = getSupportFragmentManager()
				.findFragmentByTag(strEnable);
		Fragment hideFragment = getSupportFragmentManager().findFragmentByTag(
				strHide);
		// enableFramgFragment is not null here, because callers only come here after
		// findFragmentByTag found that tag.
		fragmentTransaction.show(enableFramgFragment);
		if (hideFragment != null) {
			fragmentTransaction.hide(hideFragment);
		}
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_about_dove:
			finish();
			break;
		case R.id.tabbar_mysends_dove:
			onTabSelected(TAR_MY_SEND);
			break;
		case R.id.tabbar_myreplies_dove:
			onTabSelected(TAR_MY_REPLY);
			break;
		}
	}

}
