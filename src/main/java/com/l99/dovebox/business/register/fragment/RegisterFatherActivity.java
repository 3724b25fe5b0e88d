/*
 * Hosts the registration steps as fragments in one container. mInt holds the current step: 0
 * register, 1 verification, 2 avatar, 3 type selection, 4 editors. onChangedFragment swaps in the
 * matching fragment and records its tag in mTag, and onActivityResult uses that tag to send
 * results to the visible fragment. The step number and the avatar fragment's pending photo path
 * are saved across recreation. Back presses are honoured only on the first two steps. Fragments
 * reach shared data through the public path and followUsers fields.
 */
package com.l99.dovebox.business.register.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.BaseFragmentActivity;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.nyx.data.dto.NYXUser;

import java.util.ArrayList;
import java.util.List;

public class RegisterFatherActivity extends BaseFragmentActivity<DoveboxApp, Response> {

	private AvatarUpdateFragment avatarUpdateFragment;
	/**
	 * Index of the current step. It decides which fragment is shown after recreation and whether
	 * back is allowed.
	 */
	private int mInt;
	/**
	 * Tag of the fragment last added. It must match a live fragment, or result forwarding fails.
	 */
	private String mTag;
	public String path;
	private boolean isTimeShaft = false;
	protected ArrayList<User> followUsers;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DoveboxApp.getInstance().addActivityState(this, true);
		if (DoveboxApp.getInstance().getUser_2() != null) {
			DoveboxApp.getInstance().getFloatService(8);
		}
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
		setContentView(R.layout.layout_registerfather);
		// The step starts from the intent extra (default 0). Saved state overrides it after
		// recreation.
		mInt = getIntent().getExtras().getInt("key_registerfather", 0);
		isTimeShaft = getIntent().getExtras().getBoolean("TimeShaft");
		
		if (savedInstanceState == null) {
			Fragment newFragment = new RegisterFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.registerfather_fragment, newFragment).commit();
		} else {
			// Restoring path here lets the avatar fragment's onCreateView pick up the pending
			// camera file.
			mInt = savedInstanceState.getInt("mInt");
			path = savedInstanceState.getString("key");
		}
		DoveboxApp.getInstance().isRegister = true;
		// The step fragment always replaces the container contents, both on a fresh start and
		// after restore.
		onChangedFragment(mInt);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInsanceState) {
		super.onSaveInstanceState(savedInsanceState);
		savedInsanceState.putInt("mInt", mInt);
		// Only the avatar step has extra state. It is saved under "key", which onCreate reads back
		// into path.
		if (mInt == 2) {
			if (avatarUpdateFragment != null) {
				avatarUpdateFragment.saveInstanceState(savedInsanceState);
			}
		}
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return null;
	}

	/**
	 * Appends to any existing list, so calling it twice adds duplicates.
	 */
	protected void setFollowUsers(List<NYXUser> users){
		if(followUsers == null){
			followUsers = new ArrayList<>();
		}
		followUsers.addAll(users);
	}
	
	public void onChangedFragment(int num) {
		switch (num) {
		case 0:
			mInt = 0;
			mTag = "registerFragment";
			addFragmentToStack(new RegisterFragment(), mTag);
			break;

		case 1:
			mInt = 1;
			mTag = "registerVertificationFragment";
			addFragmentToStack(new RegisterVertificationFragment(), mTag);
			break;

		case 2:
			mInt = 2;
			mTag = "avatarUpdateFragment";
			avatarUpdateFragment = new AvatarUpdateFragment();
			avatarUpdateFragment.isTimeShaft(isTimeShaft);
			addFragmentToStack(avatarUpdateFragment, mTag);
			break;
			
		case 3:
			mInt = 3;
			mTag = "selectTypeFragment";
			addFragmentToStack(new SelectTypeFragment(), mTag);
			break;
			
		case 4:
			mInt = 4;
			mTag = "editorDisplayFragment";
			addFragmentToStack(new EditorDisplayFragment(), mTag);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// On later steps back does nothing. On steps 0 and 1 it clears the user and the register
		// flag, and reports "returnLogin" with RESULT_CANCELED.
		if (mInt == 0 || mInt == 1) {
			Intent intent = new Intent();
			intent.putExtra("returnLogin", true);
			setResult(Activity.RESULT_CANCELED, intent);
			DoveboxApp.getInstance().isRegister = false;
			DoveboxApp.getInstance().clearUser();
			finish();
		}
	}

	/**
	 * Each step replaces the container and is pushed on the back stack. Allowing state loss lets
	 * the commit run even after state has been saved.
	 */
	public void addFragmentToStack(Fragment frag1, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.registerfather_fragment, frag1, tag);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
		// Runs the commit now, so the new fragment can be found by its tag straight away.
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes straight to the fragment tagged mTag, such as AvatarUpdateFragment's
		// request codes 7, 8 and 13.
		getSupportFragmentManager().findFragmentByTag(mTag).onActivityResult(requestCode, resultCode, data);
	}
}
