package com.l99.dovebox.base.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.l99.dovebox.common.db.DoveOpenHelper;
import com.l99.dovebox.util.GetPinyin;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.utils.Log;

import java.util.List;

/**
 * Runs database work on a new thread per call. The query result comes back through the Handler as
 * a Message with what = 0 and the sorted list in obj.
 */
public class SimpleOpenHelper {
	private DoveOpenHelper mOpenHelper;
	private Resource mResource;
	private Handler mHandler;
	private String mTableName;
	private List<NYXUser> mUserList;

	public SimpleOpenHelper(Context context, String tableName) {
		// DoveOpenHelper is a shared instance, so it is given the application context to avoid
		// holding on to an Activity.
		mOpenHelper = DoveOpenHelper.getInstance(context.getApplicationContext());
		mTableName = tableName;
		mResource = new Resource();
	}
	
	public void rawQuerySql(Handler handler) {
		// The thread takes mHandler and mUserList when it is created, so a later call does not
		// change the ones it uses.
		mHandler = handler;
		MySqlThread thread = new MySqlThread("rawQueryThread", mResource);
		thread.start();
	}

	public void insertAndQuerySql(List<NYXUser> userList, Handler handler) {
		mUserList = userList;
		// Insert and query run in one thread, in that order, so the list that comes back includes
		// the rows just inserted.
		mHandler = handler;
		MySqlThread thread = new MySqlThread("insertAndQueryThread", mResource);
		thread.start();
	}

	/**
	 * No Handler is used here. The delete runs on the caller's thread, so it is done before an
	 * insertAndQuerySql called next starts; on its own thread it could wipe the rows just inserted.
	 */
	public void deleteAllSql() {
		MySqlThread thread = new MySqlThread("deleteAllThread", mResource);
		thread.run();
	}

	/**
	 * The thread name selects the job in run(). A name that matches none of the three strings does
	 * nothing.
	 */
	class MySqlThread extends Thread {
		Resource rs;
		Handler handler = mHandler;
		List<NYXUser> userList = mUserList;

		public MySqlThread(String name, Resource rs) {
			this.setName(name);
			this.rs = rs;
		}

		public void run() {
			if(this.getName().equals("rawQueryThread"))
				rs.rawQuerySql(MySqlThread.this);
			else if (this.getName().equals("insertAndQueryThread")) {
				Log.d("l99", "insert start");
				rs.insertSql(MySqlThread.this);
				rs.rawQuerySql(MySqlThread.this);
			} else if (this.getName().equals("deleteAllThread")) {
				Log.d("l99", "delete start");
				rs.deleteAllSql(MySqlThread.this);
			}
		}
	}

	class Resource {

		public void rawQuerySql(Thread currentThread) {
			// The list may be null. The null is still sent in msg.obj.
			List<NYXUser> tList = mOpenHelper.rawQueryUser(mTableName);
			reSortUserList(tList);
			Message msg = ((MySqlThread) currentThread).handler.obtainMessage();
			msg.obj = tList;
			msg.what = 0;
			msg.sendToTarget();
		}

		public void insertSql(Thread currentThread) {
			mOpenHelper.insertUser(((MySqlThread) currentThread).userList, mTableName);
		}

		public void deleteAllSql(Thread currentThread) {
			mOpenHelper.deleteData(mTableName);
		}
		
		// Moves users whose name does not start with a letter to the end of the list
		private void reSortUserList(List<NYXUser> userList){
			if (userList != null && userList.size() > 0) {
				int count = userList.size();
				char tC;
				int i = 0, j = 0;

				for (i = 0; i < count; i++) {
					// Use name_pinyin if it has text, otherwise the pinyin of name. If both are
					// empty, use a space, which sends the user to the end.
					if (userList.get(j).name_pinyin != null && userList.get(j).name_pinyin.length() > 0)
						tC = userList.get(j).name_pinyin.charAt(0);
					else{
						String tStr = GetPinyin
								.getPingYin(userList.get(j).name);
						if (tStr != null && tStr.length() > 0) {
							tC = tStr.charAt(0);
						} else
							tC = ' ';
					}

					// Character.isLetter is also true for CJK ideographs, so a first char like
					// that counts as a letter.
					if (!Character.isLetter(tC)) {
						NYXUser tUser = userList.get(j);
						userList.remove(j);
						userList.add(tUser);
					} else
						j++;
				}
			}
		}
	}

}
