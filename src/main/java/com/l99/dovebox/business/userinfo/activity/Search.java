/*
 * Hosts the find-contacts screen as a single fragment container. onCreate shows a menu fragment,
 * or the name search directly when the intent's "muc" extra is true, and tags it with the menu's
 * class name. onItemClick hides the current fragment and shows one chosen by row position, reusing
 * a fragment found by its class-name tag or else creating and adding it. mCurrFragment always
 * tracks the visible fragment. onBackPressed shows the tagged menu again and closes the activity
 * only from the menu or in "muc" mode.
 */
package com.l99.dovebox.business.userinfo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.base.BaseFragment;
import com.l99.base.BaseFragmentActivity;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.business.userinfo.activity.fragment.SearchContacts;
import com.l99.dovebox.business.userinfo.activity.fragment.SearchMain;
import com.l99.dovebox.business.userinfo.activity.fragment.SearchName;
import com.l99.dovebox.business.userinfo.activity.fragment.SearchPhone;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.interfaces.IUnnetListener;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;
import com.l99.utils.Log;

public class Search extends BaseFragmentActivity<DoveboxApp, Response> implements OnClickListener,
		OnItemClickListener, IUnnetListener {
	/**
	 * The fragment now visible in content_root. Back and item clicks hide it and then reassign it,
	 * so it must match what the last committed transaction showed.
	 */
	public Fragment mCurrFragment;
	/**
	 * Read once from the intent. When true the screen opens on the name search, and back leaves
	 * the activity instead of returning to a menu.
	 */
	public boolean isMuc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_title_back);

		isMuc = getIntent().getBooleanExtra("muc", false);

		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(isMuc?R.string.text_query_orgs:R.string.title_find_title);

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (!isMuc)
			mCurrFragment = new SearchMain();
		else
			mCurrFragment = new SearchName();
		// The first fragment is tagged with SearchMain's class name even when it is a SearchName.
		// onBackPressed finds the menu again by this tag.
		fragmentTransaction.add(R.id.content_root, mCurrFragment, SearchMain.class.getName());
		fragmentTransaction.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the activity as in the foreground with the app; onStop clears the mark.
		DoveboxApp.getInstance().addActivityState(this, true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		DoveboxApp.getInstance().addActivityState(this, false);
		DoveboxApp.getInstance().isActivityAlive();
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		// Returns no response handler, as nothing in this class issues a request.
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Away from the menu and outside "muc" mode, back swaps fragments instead of closing. The
		// current fragment slides out to the right and the tagged menu is shown again.
		if (!(mCurrFragment instanceof SearchMain) && !isMuc) {
			FragmentManager fragmgr = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmgr.beginTransaction();
			fragmentTransaction.setCustomAnimations(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
			fragmentTransaction.hide(mCurrFragment);
			if (!isMuc)
				mCurrFragment = (SearchMain) fragmgr.findFragmentByTag(SearchMain.class.getName());
			fragmentTransaction.show(mCurrFragment);
			fragmentTransaction.commit();
		} else {
			super.onBackPressed();
			// The reverse slide is applied after the activity starts closing, so the exit animates
			// like the fragment swap.
			overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FragmentManager fragmgr = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmgr.beginTransaction();
		fragmentTransaction.setCustomAnimations(com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
		fragmentTransaction.hide(mCurrFragment);
		Class<?> cls = null;
		// Rows map to fragments by position: 0 contacts, 1, 4 and 5 name search, 2 and 6 phone
		// search; other positions select no class.
		switch (position) {
		case 0:
			cls = SearchContacts.class;
			break;
		case 1:
			cls = SearchName.class;
			break;
		case 2:
			cls = SearchPhone.class;
			break;
		case 4:
			cls = SearchName.class;
			break;
		case 5:
			cls = SearchName.class;
			break;
		case 6:
			cls = SearchPhone.class;
			break;
		default:
			break;
		}

		Fragment fragment = null;
		// An already-added fragment is found by its class-name tag and only shown, so each search
		// fragment keeps its state across visits. Only the first visit creates and adds it.
		if (null != cls)
			fragment = fragmgr.findFragmentByTag(cls.getName());

		if (null == fragment) {
			try {
				fragment = (Fragment) cls.newInstance();
				fragmentTransaction.add(R.id.content_root, fragment, cls.getName());
			} catch (IllegalAccessException e) {
				Log.w("l99", e);
			} catch (InstantiationException e) {
				Log.w("l99", e);
			}
		}
		fragmentTransaction.show(fragment);
		fragmentTransaction.commit();
		// Updated after commit so the next back press knows which fragment to hide.
		mCurrFragment = fragment;
	}

	@Override
	public void finish() {
		// Every close, including plain back from the menu, reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		super.finish();
		overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
	}

	@Override
	public void onReloadUser() {
		// Drops the stored user entry and persists the removal before sending the user to the
		// login screen with an error toast.
		ConfigWrapper.remove("com.l99.dovebox.user");
		ConfigWrapper.commit();
		Start.start(Search.this, Login.class, com.l99.R.anim.slide_in_from_bottom,
				com.l99.R.anim.slide_out_to_bottom);
		Toast.makeText(this, getString(this, R.string.error_toast), Toast.LENGTH_SHORT).show();
	}
}
