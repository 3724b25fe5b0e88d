/*
 * Lists a user's friends for inviting, either from the phone's address book or from a Weibo-style
 * relation service, chosen by the int extra "weibotype". onCreate picks the adapter and starts the
 * loads. Phone mode first reads contacts in a DialogTask and asks API 8 which numbers belong to
 * registered users, then requests relation users that have an account through onRelationGet. The
 * Weibo modes fire two API 803 requests, one with and one without an account; their callbacks
 * share three lists and three flags, so whichever response finishes second merges the lists and
 * updates the adapter. Tapping a row's invite button passes that row's name to onYaoqing, which in
 * phone mode opens an SMS to the valid mobile numbers.
 */
package com.l99.dovebox.business.userinfo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.base.BaseActivity;
import com.l99.base.DialogTask;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.dovebox.business.userinfo.adapter.SearchContactAdapter2;
import com.l99.dovebox.business.userinfo.adapter.SearchContactPhoneAdapter;
import com.l99.dovebox.common.contant.DialogFactory;
import com.l99.dovebox.common.data.dao.relationUser;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.data.dto.Response2;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.common.httpclient.DoveboxClient2;
import com.l99.interfaces.IUnnetListener;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.ConfigWrapper;
import com.l99.support.ContactSupport;
import com.l99.support.Start;
import com.l99.support.SystemSupport;
import com.l99.utils.Log;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own listener for the back button, the row invite buttons and pull-to-refresh. The
 * list stays in the refreshing state from onCreate until a load callback or the empty-contacts
 * dialog calls onRefreshComplete.
 */
public class SearchContactActivity2 extends BaseActivity<DoveboxApp, Response> implements IUnnetListener,AdapterView.OnItemClickListener, View.OnClickListener ,PullToRefreshBase.OnRefreshListener{
	private static final int HANDLERSUCCESS = 0;
	private static final int HANDLENULL = 1;
	public static final int PHONETYPE = 0;
	public static final int SINATYPE = 1;
	/**
	 * Mode values for the weibotype extra; onCreate handles the value 2 as a literal for the QQ
	 * title.
	 */
	public static final int TENGXUTYPE = 3;
	
	public static final String URL_DOVEBOX_DOWNLOAD = "www.download.example/lxconnect_download_app.action?client=key:APP_CLIENT_KEY";
	private TextView back;
	/**
	 * Address-book entries read by onStartSearch; once API 8 returns, entries whose phone matches
	 * a registered user are removed, leaving only unregistered contacts.
	 */
	private List<ContactSupport.Contact> contacts = new ArrayList<ContactSupport.Contact>();
	private ArrayList<String> numbers =new ArrayList<String>();
	
	private View view;

	/**
	 * Merged list shown by mAdapter in the Weibo modes; the adapter is built on this same list
	 * object and is notified with it after each merge.
	 */
	private List<relationUser> myRelationUsers = new ArrayList<relationUser>();
	/**
	 * Users returned by the hasAccount=true request.
	 */
	private List<relationUser> mRelationUsers = new ArrayList<relationUser>();
	/**
	 * Users returned by the hasAccount=false request, plus the unregistered phone contacts in
	 * phone mode.
	 */
	private List<relationUser> mUnRelationUsers = new ArrayList<relationUser>();

	
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private SearchContactAdapter2 mAdapter;
	private SearchContactPhoneAdapter mPhoneAdapter;

	/**
	 * Stays -1 until onCreate reads the extra.
	 */
	private int weibotype = -1;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		 // Slides in from the left, the same transition finish uses.
		 overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_searchcontact);
		back = (TextView) findViewById(R.id.friendcontact_back);
		back.setOnClickListener(this);
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.search_list);
		mPullToRefreshListView.setOnRefreshListener(this);
		// Shows the refresh indicator at once; only the load callbacks or dialog 1001 clear it.
		mPullToRefreshListView.setRefreshing();
		mListView = mPullToRefreshListView.getRefreshableView();
		
		mListView.setVerticalScrollBarEnabled(true);
		mListView.setDivider(new ColorDrawable(Color.GRAY));
		mListView.setDividerHeight(2);
		mListView.setDrawingCacheEnabled(true);
		mListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setSelector(R.drawable.list_noitem_selector);
		
		Bundle extras = getIntent().getExtras();
		// A missing key yields 0, so the screen falls back to phone mode.
		weibotype = extras.getInt("weibotype");
		// Phone mode uses an adapter that takes the two account lists separately; the other modes
		// show the single merged list.
		if (weibotype == 0) {
			mPhoneAdapter = new SearchContactPhoneAdapter(this, mRelationUsers,mUnRelationUsers);
			mListView.setAdapter(mPhoneAdapter);
		}else {
			mAdapter = new SearchContactAdapter2(this, myRelationUsers);
			mListView.setAdapter(mAdapter);
		}

		mListView.setOnItemClickListener(this);

		
		
		// Phone mode reads the address book and sends its numbers; the registered-contacts request
		// follows once they are sent (onStartSearch), as the server matches the numbers it was sent.
		// Weibo modes ask for users with an account and without one.
		switch (weibotype) {
		case PHONETYPE:
			((TextView)findViewById(R.id.tv_title_friendcontact)).setText(getString(this, R.string.text_user_phonefriend));
			onStartSearch();//手机号码， 未在莱房网的通讯录用户
			break;
		case SINATYPE:
			((TextView)findViewById(R.id.tv_title_friendcontact)).setText(getString(this, R.string.friend_sina));
			onRelationGet(2, true);
			onRelationGet(2, false);
			break;
		case TENGXUTYPE:
			((TextView)findViewById(R.id.tv_title_friendcontact)).setText(getString(this, R.string.friend_tengxun));
			onRelationGet(3, true);
			onRelationGet(3, false);
			break;
		case 2:
			((TextView)findViewById(R.id.tv_title_friendcontact)).setText(getString(this, R.string.friend_qq));
			// Both the Tencent and QQ modes request type 3, which onRelationGet maps to "qq".
			onRelationGet(3, true);
			onRelationGet(3, false);
			break;

		default:
			break;
		}
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		// Returning null leaves the base handler unused; each request here passes its own handler.
		return null;
	}


	/**
	 * Requests relation users of type i (1 phone, 2 sina, 3 qq) with or without an account. The
	 * filter is a hand-built object string with no quotes, e.g. i=2 with mflag=true gives
	 * {relationType:sina,hasAccount:true}. Any other i leaves mType null, which yields
	 * relationType:null.
	 */
	private void onRelationGet(final int i,boolean mflag) {
		String mType = null;
		final boolean account = mflag;
		switch (i) {
		case 1:
			mType = "phone";
			break;
		case 2:
			mType = "sina"; 
			break;
		case 3:
			mType = "qq";
			break;
		default:
			break;
		}

		StringBuffer sb = new StringBuffer();
		sb.append("{").append("relationType").append(":").append(mType).append(",").append("hasAccount").append(":").append(account).append("}");
		String jsonString = sb.toString();
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(7);
		params.add(new ApiParam<Long>("account_id", mApp.getUser_2().account_id));
		params.add(new ApiParam<String>("filter",jsonString));
		// Each branch sets its own flag and then checks the other's, so the merge runs once, in
		// whichever response arrives second; only status 1 is handled.
		if (mflag) {
			DoveboxClient2.requestSync(this, 803, new ApiResponseHandler<Response2>() {
				@Override
				public void onResult(int api, final byte status, final Response2 response) {
					switch (api) {
					case 803:
						switch (status) {
						case 1:
							mRelationUsers.addAll(response.data.relationUsers);
							mInflag = true;
							// Phone mode only hands both lists to the phone adapter, and waits for
							// mPhoneflag, which is set when the API 8 contact matching is done.
							if (weibotype == 0) {
								
								if (mPhoneflag) {
									mPullToRefreshListView.onRefreshComplete();
									handler2.sendEmptyMessage(HANDLERSUCCESS);
								}
								return;
							}
							if (mOutflag) {
								mPullToRefreshListView.onRefreshComplete();
								// Drops from the no-account list any user also in the account
								// list, so no one is listed twice.
								mUnRelationUsers.removeAll(mRelationUsers);
								if (mRelationUsers.size() == 0) {
									mAdapter.notifyDataChanged(mUnRelationUsers, weibotype);
								}else {
									// Reorders so that account holders with relationship 0 come
									// first, then users without an account, then the remaining
									// account holders; e.g. account users A(0) and B(1) with
									// unrelated C give A, C, B. Iterating the copy lets entries be
									// removed from mRelationUsers inside the loop.
									List<relationUser> tempUsers = new ArrayList<relationUser>();
									List<relationUser> tempUsers2 = new ArrayList<relationUser>();
									tempUsers.addAll(mRelationUsers);
									for (relationUser user:tempUsers) {
										if (user.user.relationship == 0) {
											mRelationUsers.remove(user);
											tempUsers2.add(user);
										}
									}
									myRelationUsers.clear();
									myRelationUsers.addAll(tempUsers2);
									myRelationUsers.addAll(mUnRelationUsers);
									myRelationUsers.addAll(mRelationUsers);
									mAdapter.notifyDataChanged(myRelationUsers, weibotype);
								}
							}
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
				}

			}, params);
		}else {
			DoveboxClient2.requestSync(this, 803, new ApiResponseHandler<Response2>() {
				@Override
				public void onResult(int api, final byte status, final Response2 response) {
					switch (api) {
					case 803:
						switch (status) {
						case 1:
							// Mirrors the account branch: it records the no-account users and
							// merges only if the account request has already finished.
							mUnRelationUsers.addAll(response.data.relationUsers);
							mOutflag = true;
							if (mInflag) {
								mPullToRefreshListView.onRefreshComplete();
								mUnRelationUsers.removeAll(mRelationUsers);
								if (mRelationUsers.size() == 0) {
									if (weibotype == 0) {
										mPhoneAdapter.notifyDataChanged(mRelationUsers, mUnRelationUsers);
									}else {
										mAdapter.notifyDataChanged(mUnRelationUsers, weibotype);
									}
								}else {
									if (weibotype == 0) {
										mPhoneAdapter.notifyDataChanged(mRelationUsers, mUnRelationUsers);
									}else {//已安装应用
										List<relationUser> tempUsers = new ArrayList<relationUser>();
										List<relationUser> tempUsers2 = new ArrayList<relationUser>();
										tempUsers.addAll(mRelationUsers);
										for (relationUser user:tempUsers) {
											if (user.user.relationship == 0) {
												mRelationUsers.remove(user);
												tempUsers2.add(user);
											}
										}
										myRelationUsers.clear();
										myRelationUsers.addAll(tempUsers2);
										myRelationUsers.addAll(mUnRelationUsers);
										myRelationUsers.addAll(mRelationUsers);
										mAdapter.notifyDataChanged(myRelationUsers, weibotype);										
									}
								}
							}
							
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
				}

			}, params);	
		}


	}
	
	
	boolean canContinue = true;
	
	/**
	 * Bound to the thread that created the activity, so the contact reader can post here to notify
	 * the phone adapter or show the empty-contacts dialog.
	 */
	private Handler handler2 = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case HANDLERSUCCESS:
				mPhoneAdapter.notifyDataChanged(mRelationUsers, mUnRelationUsers);
				break;
			case HANDLENULL:
				showDialog(1001);//dialogNull
				break;
			}
		};
	};

	/**
	 * Completion flags for the account request, the no-account request and the phone contact
	 * matching. Nothing resets them, so each load completes once per activity instance.
	 */
	private boolean mInflag = false;
	private boolean mOutflag = false;
	private boolean mPhoneflag = false;
	
	/**
	 * 从手机获取通讯录列表
	 */
	private void onStartSearch() {
		// run reads the address book and returns the phone numbers joined by commas, or null when
		// there are none; onTaskCompleted then sends them to API 8.
		DialogTask<SearchContactActivity2, Void, Void, String> task = new DialogTask<SearchContactActivity2, Void, Void, String>(this, false, true) {
			
			@Override
			public String run(Void... params) throws Exception {
				contacts = ContactSupport.getAllContacts(SearchContactActivity2.this);
				if (!contacts.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					for (ContactSupport.Contact c:contacts) {
						numbers.add(c.getPhone());
						sb.append(c.getPhone());
						sb.append(",");
					}
					// Removes the trailing comma: the numbers 111 and 222 give "111,222".
					sb.deleteCharAt(sb.length()-1);
					return sb.toString().trim();
				}else {
					// An empty address book shows dialog 1001 through handler2 and returns null,
					// so no request is sent.
					handler2.sendEmptyMessage(HANDLENULL);
					return null;
				}
			}
			
			@Override
			public boolean onTaskCompleted(String result) {
				if (result != null) {
					List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);
					params.add(new ApiParam<String>("phones",result));
					DoveboxClient.requestSync(SearchContactActivity2.this, SearchContactActivity2.this, 8, new ApiResponseHandler<Response>() {
						
						@Override
						public void onResult(int api, final byte status, final Response response) {
							switch (api) {
							case 8:
								switch (status) {
								case 1:
									List<NYXUser> users = new ArrayList<NYXUser>();
									users.addAll(response.data.users);
									
									List<ContactSupport.Contact> tempusers = new ArrayList<ContactSupport.Contact>();
									tempusers.addAll(contacts);
									// The nested loop removes every contact whose phone equals a
									// registered user's mobile_phone, iterating a copy so removal
									// from contacts does not disturb the loop.
									for (ContactSupport.Contact contact:tempusers) {
										for (NYXUser user:users) {
											if (contact.getPhone().equals(user.mobile_phone)) {
												contacts.remove(contact);
											}
										}
									}
									
									for (ContactSupport.Contact contact:contacts) {
										// Each unregistered contact becomes a phone-type
										// relationUser carrying its number and name.
										mUnRelationUsers.add(new relationUser(0, 0, "phone", contact.getPhone(),  contact.getName(),"", -1, false,false, 0, null));
									}
									
									// Set before onRelationGet so that its account callback, if it
									// completes first, sees the matching is done; whichever of the
									// two runs second sends HANDLERSUCCESS.
									mPhoneflag = true;
									onRelationGet(1, true);//已经在莱房网的通讯录用户
									if (mInflag) {
										mPullToRefreshListView.onRefreshComplete();
										handler2.sendEmptyMessage(HANDLERSUCCESS);
									}
									break;

								default:
									break;
								}
								break;

							default:
								break;
							}
						}
						

					}, params);
				}else {
					// onRelationGet is not called on this path, so mInflag stays false and dialog
					// 1001 stops the spinner.
					mPhoneflag = true;
					if (mInflag) {
						mPullToRefreshListView.onRefreshComplete();
					}
				}
				return true;
			}
		};
		task.execute((Void)null);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(com.l99.R.anim.slide_in_from_left,com.l99.R.anim.slide_out_to_right);
	}

	/**
	 * Names chosen for invitation; onClick replaces the list with a single entry each time.
	 */
	private List<String> inviteWeiboNames = new ArrayList<String>();
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friendcontact_back:
			finish();
			break;
		// Row invite buttons carry their relationUser as the view tag, and its name becomes the
		// only entry passed to onYaoqing.
		case R.id.cb_button:
			inviteWeiboNames.clear();
			inviteWeiboNames.add(((relationUser)v.getTag()).name);
			onYaoqing();
			break;

		default:
			break;
		}				
	}
	
	private void onYaoqing(){
		if (weibotype == 0) {
			if (inviteWeiboNames.size() == 0) {
				Toast.makeText(this, R.string.text_please_only_one, Toast.LENGTH_SHORT).show();
				return;
			}
			StringBuilder number = new StringBuilder();
			StringBuilder sb = new StringBuilder();
			// Mobile numbers are joined with ';' as SMS recipients; anything else is joined with
			// ',' and reported in a toast followed by the handspike_no text.
			for (String num : inviteWeiboNames) {
				if (isMobileNO(num)) {
					number.append(num + ";");
				}else {
					sb.append(num).append(",");
				}
			}
			
			if (sb.length() != 0) {
				Toast.makeText(this, sb.toString().substring(0, sb.toString().length() - 1)+ getString(R.string.handspike_no), Toast.LENGTH_SHORT).show();
			}
			
			// no valid mobile number to send the invitation to
			if (number.length() == 0) {
				return;
			}
			// Strips the trailing ';', e.g. "13812345678;13912345678;" becomes
			// "13812345678;13912345678".
			String number2 = number.toString().substring(0, number.length()-1);
			
			// Builds an intent from the feige string and the numbers, then starts it.
			Intent intent = SystemSupport.getStartMessageWithNumberIntent(getString(R.string.feige), number2);
			startActivity(intent);
		}else {
			onYaoqing(weibotype);
		}
	
	}
	
	 /**
	  * Strips one leading +86 or 12520 prefix, then requires 11 digits starting with 13x, 15x
	  * other than 154, or 18x; e.g. +8613812345678 passes and 15412345678 fails.
	  */
	 private boolean isMobileNO(String mobiles) {
         if (mobiles.startsWith("+86")) {
			mobiles = mobiles.substring(3);
 		}else if (mobiles.startsWith("12520")){
 			mobiles = mobiles.substring(5);
 		}
         Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
         Matcher m = p.matcher(mobiles); 
         return m.matches();
   }	

	/**
	 * The Weibo modes only log and clear the selection; an empty selection shows a toast instead.
	 */
	private void onYaoqing(int i) {
		Log.i("invited_names",""+inviteWeiboNames);
		if (inviteWeiboNames.size() > 0) {
			Log.i("l99", "inviteWeiboNames = " + inviteWeiboNames);
			inviteWeiboNames.clear();
		}else {
			Toast.makeText(this, R.string.text_please_select_one, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	@Override
	public void onReloadUser() {
		ConfigWrapper.remove("com.l99.dovebox.user");
		ConfigWrapper.commit();
		//Relogin login
		Start.start(this, Login.class, com.l99.R.anim.slide_in_from_bottom,com.l99.R.anim.slide_out_to_bottom);
		Toast.makeText(this, getString(this, R.string.error_toast), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		String mErrMsg2 = null;
		switch (id) {
		case 1001:
			mErrMsg2 = getString(this, R.string.dialog_null_string);
			dialog = DialogFactory.createDialog(this, id, mErrMsg2, false);
			mPullToRefreshListView.onRefreshComplete();
			break;
		default:
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		String mErrMsg2 = null;
		switch (id) {
		case 1001:
			mErrMsg2 = getString(this, R.string.dialog_null_string);
			((AlertDialog)dialog).setMessage(mErrMsg2);
			mPullToRefreshListView.onRefreshComplete();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		// Marks this activity as visible with the app; onStop marks it as not visible.
		DoveboxApp.getInstance().addActivityState(this, true);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		DoveboxApp.getInstance().addActivityState(this, false);
		DoveboxApp.getInstance().isActivityAlive();
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	@Override
	public void onRefresh() {
		mPullToRefreshListView.onRefreshComplete();
	}

}
