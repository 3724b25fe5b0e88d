/*
 * Stores the chat client's local data in one SQLite database: contact lists, organisations,
 * third-party registrations, recent conversations with their messages, dashboard rows and cached
 * API responses. Callers use one shared instance from getInstance. Most read and write methods
 * synchronize on the shared Lock object, so their queries and transactions run one at a time. Rows
 * are mapped by hand between cursor column positions and NYXUser, ChatMessage and relationUser
 * objects, so every SELECT column list must stay in step with its getters. Writes that save recent
 * conversations also replace the stored messages for that conversation in the same transaction,
 * through insertRecentsMsgs.
 */
package com.l99.dovebox.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.util.L99Helper;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.business.chat.beans.LocationInfo;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dao.relationUser;
import com.l99.dovebox.util.GetPinyin;
import com.l99.nyx.data.dto.Content;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Database helper class. Defines the schema of the database and handles version
 * management.
 */
public class DoveOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASENAME = "dovebox.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. Raising it makes
	 * existing installs run onUpgrade, which drops every table and recreates it empty, so all
	 * local data is lost.
	 */
	private static final int DATABASEVERION = 20;

	/**
	 * These names are used in the DDL below and are also the values callers pass to methods that
	 * take a table argument, such as rawQueryUser, insertUser and deleteData. That argument is
	 * concatenated into the SQL text.
	 */
	public static final String FRIENDLISTTABLE = "dovebox_friendlist";
	public static final String ATLISTTABLE = "dovebox_atlist";
	public static final String RECENTSTABLE = "dovebox_recents";
	public static final String MSGTABLE = "dovebox_messages";
	public static final String ORGTABLE = "dovebox_orgs";
	public static final String THIRDREGISTER = "dovebox_thirdregister";
	public static final String DASHBOARD = "dovebox_dashboard";
	public static final String CACHE = "dovebox_cache";

	/**
	 * The monitor is the String object this field refers to. Methods that synchronize on it run
	 * one at a time, which keeps their reads, writes and transactions from overlapping. Because
	 * the object is a string literal, it is the same interned instance as any other "dblock"
	 * literal in the program.
	 */
	public static String Lock = "dblock";

	private static DoveOpenHelper instance = null;

	/**
	 * Lazily creates one shared helper. Only the Context from the first call is used; contexts
	 * passed on later calls are ignored.
	 */
	public static synchronized DoveOpenHelper getInstance(Context context) {

		if (instance == null) {
			instance = new DoveOpenHelper(context);
		}

		return instance;
	}

	public DoveOpenHelper(Context context) {
		super(context, DATABASENAME, null, DATABASEVERION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Any failure is only printed. Because setTransactionSuccessful is then skipped, the
		// tables created so far are rolled back.
		try {
			db.beginTransaction();
			createDB(db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Every CREATE uses IF NOT EXISTS, so running this against tables that already exist changes
	 * nothing. SQLite does not enforce the VARCHAR lengths, so values longer than the declared
	 * size are stored whole. Declaring "rowid INTEGER PRIMARY KEY" makes that column an alias of
	 * SQLite's own row id.
	 */
	private void createDB(SQLiteDatabase db) {

		StringBuilder sqlBuilder = new StringBuilder();
		// The friend, at and third-register tables begin with the same first eight columns, from
		// rowid to block. This lets rawQueryUser, insertUser and rawUserByAccountId work on the
		// friend and at tables by name. The orga column holds 1 for true and 0 for false.
		sqlBuilder.append("CREATE TABLE IF NOT EXISTS ")
				.append(FRIENDLISTTABLE).append(" (")
				.append("rowid INTEGER PRIMARY KEY,")
				.append("account_id INTEGER,").append("long_no INTEGER,")
				.append("photo_path VARCHAR(11),")
				.append("name VARCHAR(11),").append("name_pinyin VARCHAR(11),")
				.append("relationship INTEGER,")
				.append("block INTEGER, orga INTEGER)");

		db.execSQL(sqlBuilder.toString());
		sqlBuilder.delete(0, sqlBuilder.length());

		// Same layout as the friend list plus is_read, which insertOrgs sets to 0 and updateOrg
		// sets to 1.
		sqlBuilder.append("CREATE TABLE IF NOT EXISTS ").append(ORGTABLE)
				.append(" (").append("rowid INTEGER PRIMARY KEY,")
				.append("account_id INTEGER,").append("long_no INTEGER,")
				.append("photo_path VARCHAR(11),")
				.append("name VARCHAR(11),").append("name_pinyin VARCHAR(11),")
				.append("relationship INTEGER,")
				.append("block INTEGER, orga INTEGER, is_read INTEGER)");

		db.execSQL(sqlBuilder.toString());
		sqlBuilder.delete(0, sqlBuilder.length());

		sqlBuilder.append("CREATE TABLE IF NOT EXISTS ")
				.append(ATLISTTABLE).append(" (")
				.append("rowid INTEGER PRIMARY KEY,")
				.append("account_id INTEGER,").append("long_no INTEGER,")
				.append("photo_path VARCHAR(11),")
				.append("name VARCHAR(11),").append("name_pinyin VARCHAR(11),")
				.append("relationship INTEGER,")
				.append("block INTEGER, orga INTEGER)");

		db.execSQL(sqlBuilder.toString());
		sqlBuilder.delete(0, sqlBuilder.length());

		// One row per recent conversation. Org is 0 or 1 and chat_type selects which messages in
		// the message table belong to the row.
		sqlBuilder.append("CREATE TABLE IF NOT EXISTS ").append(RECENTSTABLE)
				.append(" (").append("rowid integer primary key, ")
				.append("account_id integer,")
				.append("long_no integer, photo_path varchar(11),")
				.append("name varchar(11),unreadcount integer,")
				.append("last_contact_time integer,")
				.append("org integer,").append("chat_type integer")
				.append(")");
		db.execSQL(sqlBuilder.toString());
		sqlBuilder.delete(0, sqlBuilder.length());

		// Messages are linked to a conversation by with_long_no and chat_type, not by a foreign
		// key. The form_* columns hold the sender, and lat and lng are stored as text. Rowid
		// doubles as the message id read by rawQueryMsgs and used by deletChatMessageById.
		sqlBuilder.append("CREATE TABLE IF NOT EXISTS ").append(MSGTABLE)
				.append(" (").append("rowid integer primary key, ")
				.append("with_long_no integer,").append("chat_type integer, ")
				.append("msg_mode integer,").append("msg_type integer, ")
				.append("msg_text varchar(20),").append("time integer, ")
				.append("multi_url varchar(20),")
				.append("local_path varchar(20), ").append("duration integer,")
				.append("status integer, ").append("not_friend integer,")
				.append("videothumbnail varchar(11), ").append("lat varchar(6),")
				.append("lng varchar(6), ").append("location_detail varchar(11),")
				.append("card_name varchar(11), ").append("avatar_path varchar(11),")
				.append("long_no integer, ").append("account_id integer,")
				.append("share_name varchar(11), ").append("link_url varchar(20),")
				.append("icon_url varchar(20), ").append("desc varchar(20), ")
				.append("sending integer,").append("form_name varchar(20), ")
				.append("form_path varchar(20),").append("form_long_no integer, ")
				.append("form_id integer")
				.append(")");
		db.execSQL(sqlBuilder.toString());
		sqlBuilder.delete(0, sqlBuilder.length());

		// Rows from this table are read with SELECT * by position, so the column order here is
		// relied on. account_id is at index 1 and the four relation_* columns are at indexes 8 to
		// 11.
		sqlBuilder.append("CREATE TABLE IF NOT EXISTS ")
				.append(THIRDREGISTER).append(" (")
				.append("rowid INTEGER PRIMARY KEY,")
				.append("account_id INTEGER,").append("long_no INTEGER,")
				.append("photo_path VARCHAR(11),")
				.append("name VARCHAR(11),").append("name_pinyin VARCHAR(11),")
				.append("relationship INTEGER,")
				.append("block INTEGER,")
				.append("relation_source VARCHAR(11),")
				.append("relation_sourceToken VARCHAR(11),")
				.append("relation_name VARCHAR(11),")
				.append("relation_headImg VARCHAR(11)")
				.append(")");

		db.execSQL(sqlBuilder.toString());
		sqlBuilder.delete(0, sqlBuilder.length());

		// Keyed by text_id instead of a rowid alias. The au_* and parent_* columns repeat the user
		// fields for two related accounts.
		sqlBuilder.append("CREATE TABLE IF NOT EXISTS ").append(DASHBOARD)
				.append(" (").append("text_id INTEGER PRIMARY KEY,")
				.append("category_id INTEGER,").append("author_id INTEGER,")
				.append("create_time VARCHAR(20),")
				.append("notes_num INTEGER,").append("readmore_flag INTEGER,")
				.append("delete_flag INTEGER,").append("comment_flag INTEGER,")
				.append("anony_flag INTEGER,").append("dashboard_id INTEGER,")
				.append("account_id INTEGER,").append("dashboard_type INTEGER,")
				.append("dashboard_data INTEGER,")
				.append("dashboard_title VARCHAR(128),")
				.append("dashboard_image VARCHAR(128),")
				.append("dashboard_content VARCHAR(256),")
				.append("reblog_content VARCHAR(256),")
				.append("permission_type INTEGER,")
				.append("dashboard_time VARCHAR(20),")
				.append("lng varchar(6),").append("lat VARCHAR(6),")
				.append("dashboard_tag varchar(20),")
				.append("source_client VARCHAR(11),")
				.append("dashboard_flag INTEGER,")
				.append("rebolg_flag INTEGER,").append("zt_flag INTEGER,")
				.append("block_flag INTEGER,").append("au_account_id INTEGER,")
				.append("au_name VARCHAR(20),")
				.append("au_photo_path VARCHAR(128),")
				.append("au_long_no INTEGER,").append("au_online INTEGER,")
				.append("au_account_type INTEGER,")
				.append("au_relationship INTEGER,")
				.append("au_name_pinyin VARCHAR(40),")
				.append("au_block INTEGER,")
				.append("parent_account_id INTEGER,")
				.append("parent_name VARCHAR(20),")
				.append("parent_photo_path VARCHAR(128),")
				.append("parent_long_no INTEGER,")
				.append("parent_online INTEGER,")
				.append("parent_account_type INTEGER,")
				.append("parent_relationship INTEGER,")
				.append("parent_name_pinyin VARCHAR(40),")
				.append("parent_block INTEGER,").append("hide_head INTEGER,")
				.append("like_flag INTEGER,").append("photos VARCHAR(800),")
				.append("width INTEGER,").append("height INTEGER")
				.append(")");
		db.execSQL(sqlBuilder.toString());
		sqlBuilder.delete(0, sqlBuilder.length());
		
		// Each insert adds a new row. rawCache looks rows up by url, and deleteCache removes them
		// by api.
		sqlBuilder.append("CREATE TABLE IF NOT EXISTS ").append(CACHE)
				.append(" (").append("rowid INTEGER PRIMARY KEY,")
				.append("api INTEGER,").append("url VARCHAR(60),")
				.append("json TEXT,")
				.append("last_time integer")
				.append(")");
		db.execSQL(sqlBuilder.toString());
	}

	/**
	 * The old and new versions are ignored. All eight tables are dropped and rebuilt, so an
	 * upgrade from any version gives an empty database.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("DROP TABLE IF EXISTS ").append(FRIENDLISTTABLE);
			db.execSQL(sqlBuilder.toString());
			sqlBuilder.delete(0, sqlBuilder.length());
			sqlBuilder.append("DROP TABLE IF EXISTS ").append(ATLISTTABLE);
			db.execSQL(sqlBuilder.toString());
			sqlBuilder.delete(0, sqlBuilder.length());
			sqlBuilder.append("DROP TABLE IF EXISTS ").append(RECENTSTABLE);
			db.execSQL(sqlBuilder.toString());
			sqlBuilder.delete(0, sqlBuilder.length());
			sqlBuilder.append("DROP TABLE IF EXISTS ").append(MSGTABLE);
			db.execSQL(sqlBuilder.toString());
			sqlBuilder.delete(0, sqlBuilder.length());
			sqlBuilder.append("DROP TABLE IF EXISTS ").append(ORGTABLE);
			db.execSQL(sqlBuilder.toString());
			sqlBuilder.delete(0, sqlBuilder.length());
			sqlBuilder.append("DROP TABLE IF EXISTS ").append(THIRDREGISTER);
			db.execSQL(sqlBuilder.toString());
			sqlBuilder.delete(0, sqlBuilder.length());
			sqlBuilder.append("DROP TABLE IF EXISTS ").append(DASHBOARD);
			db.execSQL(sqlBuilder.toString());
			sqlBuilder.delete(0, sqlBuilder.length());
			sqlBuilder.append("DROP TABLE IF EXISTS ").append(CACHE);
			db.execSQL(sqlBuilder.toString());
			sqlBuilder.delete(0, sqlBuilder.length());
			// Recreates the tables through onCreate. An exception is only printed, so a failed
			// upgrade can leave tables missing.
			onCreate(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	/**
	 * Reads every row of the named table in name_pinyin order. insertUser stores that value
	 * lower-cased, so names sort the same whatever their original case. If reading a row fails,
	 * the loop stops and the users read so far are returned. An empty table gives an empty list.
	 */
	public List<NYXUser> rawQueryUser(String table) {
		synchronized (Lock) {
			SQLiteDatabase db = getReadableDatabase();
			List<NYXUser> userLists = new ArrayList<NYXUser>();
			String sql = "SELECT account_id,long_no,photo_path,name,name_pinyin,relationship,block,orga FROM "
					+ table + " ORDER BY name_pinyin ";
			Cursor cursor = db.rawQuery(sql, null);
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					NYXUser user = new NYXUser();
					user.account_id = cursor.getLong(0);
					user.long_no = cursor.getLong(1);
					user.photo_path = cursor.getString(2);
					user.name = cursor.getString(3);
					user.name_pinyin = cursor.getString(4);
					user.relationship = cursor.getInt(5);
					user.block = cursor.getInt(6);
					// The orga flag is taken only for the friend list. Rows from any other table
					// keep NYXUser's default value.
					if (FRIENDLISTTABLE.equals(table))
						user.orga = cursor.getInt(7) == 1 ? true : false;
					userLists.add(user);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return userLists;
		}
	}

	/**
	 * Inserts the whole list in one transaction. If any row throws, nothing from the list is
	 * stored. Rows are appended without checking account_id, so calling this twice with the same
	 * users stores them twice.
	 */
	public void insertUser(List<NYXUser> list, String table) {
		synchronized (Lock) {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			String sql = "INSERT INTO "
					+ table
					+ " (account_id,long_no,photo_path,name,name_pinyin,relationship,block,orga) VALUES (?,?,?,?,?,?,?,?)";
			try {
				for (NYXUser user : list) {
					// A missing pinyin is derived from the name before the insert, and the derived
					// value is also written back onto the caller's object.
					if (user.name_pinyin == null || user.name_pinyin.length() == 0)
						user.name_pinyin = GetPinyin.getPingYin(user.name);
					// The eighth value turns the boolean orga into 1 or 0.
					db.execSQL(
							sql,
							new Object[] { user.account_id, user.long_no,
									user.photo_path, user.name,
									user.name_pinyin.toLowerCase(Locale.ENGLISH),
									user.relationship, user.block, user.orga?1:0 });
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Inserts one user unless the table name is empty, a row with the same account_id already
	 * exists, or the user's long_no equals L99Helper.longNO. The existence check runs under its
	 * own lock before this method takes the lock.
	 */
	public void insertUser(NYXUser user, String table) {
		if (user == null || table == null || table.length() == 0) return;
		if (isExist(user.account_id, table))return;
		if (user.long_no == L99Helper.longNO)return;
		synchronized (Lock) {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			String sql = "INSERT INTO "
					+ table
					+ " (account_id,long_no,photo_path,name,name_pinyin,relationship,block,orga) VALUES (?,?,?,?,?,?,?,?)";
			try {
				if (user.name_pinyin == null || user.name_pinyin.length() == 0)
					user.name_pinyin = GetPinyin.getPingYin(user.name);
				db.execSQL(
						sql,
						new Object[] { user.account_id, user.long_no,
								user.photo_path, user.name,
								user.name_pinyin.toLowerCase(Locale.ENGLISH),
								user.relationship, user.block, user.orga?1:0 });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Returns the organisation with the given long_no, or null when there is none. moveToLast
	 * means the last matching row is used when there are several. The is_read column becomes
	 * isRead: 1 gives true.
	 */
	public NYXUser rawOrg(long long_no) {
		synchronized (Lock) {
			SQLiteDatabase db = getReadableDatabase();
			String sql = "SELECT account_id,long_no,photo_path,name,name_pinyin,relationship,block,orga,is_read FROM "
					+ ORGTABLE + " WHERE long_no = " + long_no;
			Cursor cursor = db.rawQuery(sql, null);
			NYXUser user = null;
			try {
				if (cursor.moveToLast()) {
					user = new NYXUser();
					user.account_id = cursor.getLong(0);
					user.long_no = cursor.getLong(1);
					user.photo_path = cursor.getString(2);
					user.name = cursor.getString(3);
					user.name_pinyin = cursor.getString(4);
					user.relationship = cursor.getInt(5);
					user.block = cursor.getInt(6);
					user.orga = cursor.getInt(7) == 1 ? true : false;
					user.isRead = cursor.getInt(8)==1 ? true :false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
			return user;
		}

	}

	/**
	 * True when at least one row in the table has the account_id. The cursor only needs to land on
	 * any row, so moveToLast serves as a non-empty check.
	 */
	public boolean isExist(long accountId, String table) {
		synchronized (Lock) {
			SQLiteDatabase db = getReadableDatabase();
			String sql = "SELECT account_id FROM " + table
					+ " WHERE account_id = " + accountId;
			Cursor cursor = db.rawQuery(sql, null);
			boolean exist = true;
			try {
				if (cursor.moveToLast()) {
					exist = true;
				} else {
					exist = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
			return exist;
		}
	}

	/**
	 * Adds the organisations in one transaction, with is_read always starting at 0. Unlike
	 * insertUser, name_pinyin is not derived here and is lower-cased directly.
	 */
	public void insertOrgs(List<NYXUser> list) {
		synchronized (Lock) {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			String sql = "INSERT INTO "
					+ ORGTABLE
					+ " (account_id,long_no,photo_path,name,name_pinyin,relationship,block,orga,is_read) VALUES (?,?,?,?,?,?,?,?,?)";
			try {
				for (NYXUser user : list) {
					// A user with a null name_pinyin throws here. The catch then skips
					// setTransactionSuccessful, so none of the list is stored.
					db.execSQL(
							sql,
							new Object[] { user.account_id, user.long_no,
									user.photo_path, user.name,
									user.name_pinyin.toLowerCase(Locale.ENGLISH),
									user.relationship, user.block, user.orga ? 1: 0 ,0});
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Marks every organisation row with the user's account_id as read by setting is_read to 1.
	 */
	public void updateOrg(NYXUser user){
		synchronized (Lock) {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			String sql = "UPDATE "
					+ ORGTABLE
					+ " set is_read = 1 WHERE account_id = "+user.account_id;
			try {
				db.execSQL(sql);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Looks up one user by account_id in the named table and returns the last match, or null. It
	 * reads orga for any table, which differs from rawQueryUser. On the organisation table it does
	 * not read is_read.
	 */
	public NYXUser rawUserByAccountId(long account_id, String table) {
		synchronized (Lock) {
			SQLiteDatabase db = getReadableDatabase();
			String sql = "SELECT account_id,long_no,photo_path,name,name_pinyin,relationship,block,orga FROM "
					+ table + " WHERE account_id = " + account_id;
			
			Cursor cursor = db.rawQuery(sql, null);
			NYXUser user = null;
			try {
				if (cursor.moveToLast()) {
					user = new NYXUser();
					user.account_id = cursor.getLong(0);
					user.long_no = cursor.getLong(1);
					user.photo_path = cursor.getString(2);
					user.name = cursor.getString(3);
					user.name_pinyin = cursor.getString(4);
					user.relationship = cursor.getInt(5);
					user.block = cursor.getInt(6);
					user.orga = cursor.getInt(7) == 1 ? true : false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
			return user;
		}
	}

	/**
	 * Builds a relationUser for each third-party row. Its NYXUser holds columns 1 to 7. The four
	 * relation_* strings are passed by position, and the other constructor arguments are fixed
	 * defaults.
	 */
	public List<relationUser> rawQueryThirdRegister() {
		synchronized (Lock) {
			SQLiteDatabase db = getReadableDatabase();
			List<relationUser> relations = new ArrayList<relationUser>();
			String sql = "SELECT * FROM " + THIRDREGISTER;
			Cursor cursor = db.rawQuery(sql, null);
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					NYXUser user = new NYXUser();
					user.account_id = cursor.getLong(1);
					user.long_no = cursor.getLong(2);
					user.photo_path = cursor.getString(3);
					user.name = cursor.getString(4);
					user.name_pinyin = cursor.getString(5);
					user.relationship = cursor.getInt(6);
					user.block = cursor.getInt(7);
					relationUser relationUser = new relationUser(
							0L,
							0L,
							cursor.getString(8),
							cursor.getString(9),
							cursor.getString(10),
							cursor.getString(11),
							0,
							false,
							false,
							0L,
							user);
					relations.add(relationUser);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
			return relations;
		}
	}

	/**
	 * Stores each relationUser's user fields and its source, sourceToken, name and headImg in one
	 * transaction. Unlike insertUser, name_pinyin is stored exactly as given, without deriving it
	 * or changing its case.
	 */
	public void insertThirdRegister(List<relationUser> list) {
		synchronized (Lock) {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			String sql = "INSERT INTO "
					+ THIRDREGISTER
					+ " (account_id,long_no,photo_path,name,name_pinyin,relationship,block,relation_source,relation_sourceToken,relation_name,relation_headImg) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
			try {
				for (relationUser relaUser : list) {

					NYXUser user = relaUser.user;
					db.execSQL(
							sql,
							new Object[] { user.account_id, user.long_no,
									user.photo_path, user.name,
									user.name_pinyin, user.relationship,
									user.block, relaUser.source,
									relaUser.sourceToken, relaUser.name,
									relaUser.headImg });
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Returns every recent conversation, with no ORDER BY, so the order is whatever SQLite
	 * returns. Each row's messages are loaded with the chat_type passed in, not the chat_type
	 * stored on that row.
	 */
	public List<NYXUser> rawRecentsUser(int chat_type) {
		synchronized (Lock) {
			SQLiteDatabase db = getReadableDatabase();
			List<NYXUser> userLists = new ArrayList<NYXUser>();
			String sql = "SELECT account_id,long_no,photo_path,name,unreadcount,last_contact_time,org FROM "
					+ RECENTSTABLE;
			Cursor cursor = db.rawQuery(sql, null);
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					NYXUser user = new NYXUser();
					user.account_id = cursor.getLong(0);
					user.long_no = cursor.getLong(1);
					user.photo_path = cursor.getString(2);
					user.name = cursor.getString(3);
					user.un_read_count = cursor.getInt(4);
					user.last_contact_time = cursor.getLong(5);
					user.orga = cursor.getInt(6) == 1 ? true : false;
					// Calls rawQueryMsgs, which synchronizes on the same Lock. Java monitors are
					// reentrant, so this nested call does not block.
					user.chatMessages = rawQueryMsgs(chat_type, user.long_no);
					userLists.add(user);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
			return userLists;
		}
	}

	/**
	 * Finds the recent conversation matching both account_id and the org flag, so a person and an
	 * organisation can share an account_id without colliding. Returns null when no row matches.
	 */
	public NYXUser rawRecentUser(long account_id, boolean org) {
		synchronized (Lock) {
			SQLiteDatabase db = getReadableDatabase();
			String sql = "SELECT account_id,long_no,photo_path,name,unreadcount,last_contact_time,org,chat_type FROM "
					+ RECENTSTABLE + " where account_id = " + account_id
					+ " and org = " + (org ? 1 : 0);
			Cursor cursor = db.rawQuery(sql, null);
			NYXUser user = null;
			try {
				if (cursor.moveToLast()) {
					user = new NYXUser();
					user.account_id = cursor.getLong(0);
					user.long_no = cursor.getLong(1);
					user.photo_path = cursor.getString(2);
					user.name = cursor.getString(3);
					user.un_read_count = cursor.getInt(4);
					user.last_contact_time = cursor.getLong(5);
					user.orga = cursor.getInt(6) == 1 ? true : false;
					int chat_type = cursor.getInt(7);
					// Here the messages are loaded with the chat_type stored on the row itself.
					user.chatMessages = rawQueryMsgs(chat_type, user.long_no);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
			return user;
		}
	}

	/**
	 * Returns all recent conversations, newest last_contact_time first, each with the messages for
	 * its own stored chat_type.
	 */
	public List<NYXUser> rawRecentsUser() {
		synchronized (Lock) {
			SQLiteDatabase db = getReadableDatabase();
			List<NYXUser> userLists = new ArrayList<NYXUser>();
			String sql = "SELECT account_id,long_no,photo_path,name,unreadcount,last_contact_time,org,chat_type FROM "
					+ RECENTSTABLE + " order by last_contact_time desc ";
			Cursor cursor = db.rawQuery(sql, null);
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					NYXUser user = new NYXUser();
					user.account_id = cursor.getLong(0);
					user.long_no = cursor.getLong(1);
					user.photo_path = cursor.getString(2);
					user.name = cursor.getString(3);
					user.un_read_count = cursor.getInt(4);
					user.last_contact_time = cursor.getLong(5);
					user.orga = cursor.getInt(6) == 1 ? true : false;
					int chat_type = cursor.getInt(7);
					user.chatMessages = rawQueryMsgs(chat_type, user.long_no);
					userLists.add(user);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
			return userLists;
		}
	}

	/**
	 * Loads the messages stored for one conversation key (with_long_no and chat_type) with no
	 * ORDER BY. Fields common to all messages are always read. The msg_mode value then decides
	 * which extra columns are copied, so a message only carries the fields its mode was read with.
	 * If reading a row fails, for example lat text that cannot be parsed, the loop ends and the
	 * messages collected so far are returned.
	 */
	private ArrayList<ChatMessage> rawQueryMsgs(int chat_type, long long_no) {
		synchronized (Lock) {
			SQLiteDatabase db = getReadableDatabase();
			ArrayList<ChatMessage> resultMsgs = new ArrayList<ChatMessage>();
			String sql = "SELECT msg_mode,msg_type,msg_text,time,multi_url,local_path,duration,status,not_friend,videothumbnail,lat,lng,location_detail,card_name,avatar_path,long_no,account_id,share_name,link_url,icon_url,desc,rowid,sending,form_name,form_path,form_long_no,form_id FROM "
					+ MSGTABLE
					+ " WHERE with_long_no="
					+ long_no
					+ " and chat_type=" + chat_type;
			Cursor cursor = db.rawQuery(sql, null);
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ChatMessage msg = new ChatMessage();
					// Indexes 21 to 26 are rowid, sending and the four form_* sender columns, in
					// the order of the SELECT list above.
					msg.setMsgId(cursor.getInt(21));
					msg.setSending(cursor.getInt(22) == 1 ? true : false);
					NYXUser fromUser = new NYXUser();
					fromUser.name = cursor.getString(23);
					fromUser.photo_path = cursor.getString(24);
					fromUser.long_no = cursor.getInt(25);
					fromUser.account_id = cursor.getInt(26);
					msg.setFromUser(fromUser);
					msg.setMsgMode(cursor.getInt(0));
					msg.setMsgType(cursor.getInt(1));
					msg.setMsgText(cursor.getString(2));
					msg.setTime(cursor.getLong(3));
					msg.setStatus(cursor.getInt(7) == 1 ? true : false);
					// The stored encoding is inverted, and insertRecentsMsgs writes notFriend ? 0
					// : 1. A stored 1 therefore means notFriend is false, and 0 means it is true.
					msg.notFriend = cursor.getInt(8) == 1 ? false : true;
					// the message mode decides which of the extra columns are used
					switch (msg.getMsgMode()) {
					case 102:
						msg.setMultiUrl(cursor.getString(4));
						msg.setLocalPath(cursor.getString(5));
						msg.setDuration(cursor.getLong(6));
						break;
					case 103:
						msg.setMultiUrl(cursor.getString(4));
						msg.setLocalPath(cursor.getString(5));
						msg.setDuration(cursor.getLong(6));
						msg.setVideoThumbnailLocalPath(cursor.getString(9));
						break;
					case 104:
						msg.setMultiUrl(cursor.getString(4));
						msg.setLocalPath(cursor.getString(5));
						break;
					case 106:
						LocationInfo info = new LocationInfo();
						// Lat and lng were written as the text of a double, for example 39.9
						// becomes "39.9", and are parsed back here. A null or non-numeric value
						// throws and ends the loop.
						info.setLatitude(Double.parseDouble(cursor.getString(10)));
						info.setLongitude(Double.parseDouble(cursor.getString(11)));
						info.setCountryName(cursor.getString(12));
						msg.setLocationInfo(info);
						break;
					case 105:
						NYXUser card = new NYXUser();
						card.name = cursor.getString(13);
						card.photo_path = cursor.getString(14);
						card.long_no = cursor.getLong(15);
						card.account_id = cursor.getLong(16);
						msg.setCardAccount(card);
						break;
					case 107:
						Content content = new Content();
						content.title = cursor.getString(17);
						content.url = cursor.getString(18);
						content.icon = cursor.getString(19);
						content.abstract_text = cursor.getString(20);
						msg.setContent(content);
						break;
					default:
						break;
					}
					resultMsgs.add(msg);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
			return resultMsgs;
		}
	}

	/**
	 * Replaces several recent conversations in one transaction. chat_type is concatenated into the
	 * SQL as a literal, so only the other seven values are bound.
	 */
	public void insertRecents(List<NYXUser> list, int chat_type) {
		synchronized (Lock) {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			String sql = "INSERT INTO "
					+ RECENTSTABLE
					+ " (account_id,long_no,photo_path,name,unreadcount,last_contact_time,org,chat_type) VALUES (?,?,?,?,?,?,?,"
					+ chat_type + ")";
			try {
				for (NYXUser user : list) {
					// Deleting by account_id alone also removes that account's row with the other
					// org value. insertRecent deletes by account_id and org instead.
					db.delete(RECENTSTABLE, "account_id=?", new String[] { ""
							+ user.account_id });
					db.execSQL(
							sql,
							new Object[] { user.account_id, user.long_no,
									user.photo_path, user.name,
									user.un_read_count, user.last_contact_time,
									user.orga ? 1 : 0 });
					// Uses the same db handle so the message rewrite joins this transaction. Only
					// SQLException is caught below; any other exception still ends the transaction
					// without success and then propagates to the caller.
					insertRecentsMsgs(user.chatMessages, chat_type,
							user.long_no, db);
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Appends a cached response. An existing row with the same url is not replaced, so repeated
	 * puts add rows.
	 */
	public void insertCache(int api, String url, String json, int last_time) {
		synchronized (Lock) {
			Log.i("L99", "put " + url);
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			String sql = "INSERT INTO " + CACHE
					+ " (api,url,json,last_time) VALUES (?,?,?,?)";
			try {
				db.execSQL(sql, new Object[] { api, url, json, last_time });
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Removes every cached row for the api. It runs as a single statement without an explicit
	 * transaction.
	 */
	public void deleteCache(int api) {
		synchronized (Lock) {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("DELETE FROM "+CACHE+" WHERE api = ? ",new Object[]{api});
		}
	}

	/**
	 * Returns the json of the last row the query yields for this url, or null when there is none.
	 */
	public String rawCache(String url) {
		synchronized (Lock) {
			Log.i("L99", "get " + url);
			SQLiteDatabase db = getReadableDatabase();
			String sql = "SELECT json FROM "
					+ CACHE + " where url = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(url) });
			String json = null;
			try {
				if (cursor.moveToLast()) {
					json = cursor.getString(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
			
			return json;
		}
	}

	public void insertRecent(NYXUser user, int chat_type) {
		synchronized (Lock) {
			UserFull userFull = DoveboxApp.getInstance().getUser_2();
			// Skips the insert when the user is the account held by
			// DoveboxApp.getInstance().getUser_2(). When that UserFull is null, the insert always
			// proceeds.
			if (userFull == null || userFull.account_id != user.account_id) {
				SQLiteDatabase db = getWritableDatabase();
				db.beginTransaction();
				String sql = "INSERT INTO "
						+ RECENTSTABLE
						+ " (account_id,long_no,photo_path,name,unreadcount,last_contact_time,org,chat_type) VALUES (?,?,?,?,?,?,?,?)";
				try {
					// Removing the old row with the same account_id and org first keeps one row
					// per pair, so saving a conversation again updates it instead of adding a
					// duplicate.
					db.delete(RECENTSTABLE, "account_id = ? and org = ?",
							new String[] { "" + user.account_id,
									String.valueOf(user.orga ? 1 : 0) });
					db.execSQL(
							sql,
							new Object[] { user.account_id, user.long_no,
									user.photo_path, user.name,
									user.un_read_count, user.last_contact_time,
									user.orga ? 1 : 0, chat_type });
					insertRecentsMsgs(user.chatMessages, chat_type,
							user.long_no, db);
					db.setTransactionSuccessful();
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * Callers must hold Lock and pass their open db. The inner beginTransaction nests inside the
	 * caller's transaction. If this one ends without success, the caller's whole transaction is
	 * rolled back as well, including its recents row.
	 */
	private void insertRecentsMsgs(ArrayList<ChatMessage> chatMsgs,
			int chat_type, long with_long_no, SQLiteDatabase db) {
		db.beginTransaction();
		// The conversation's old messages are removed before inserting, so the stored set becomes
		// exactly chatMsgs. An empty list leaves the conversation with no stored messages.
		db.delete(MSGTABLE, "with_long_no=? and chat_type = ? ", new String[] {
				"" + with_long_no, String.valueOf(chat_type) });
		// with_long_no and chat_type go into the SQL as literals. That leaves 26 placeholders,
		// matching the 26 values bound below in column order.
		String sql = "INSERT INTO "
				+ MSGTABLE
				+ " (with_long_no,msg_mode,chat_type,msg_type,msg_text,time,multi_url,local_path,duration,status,not_friend,videothumbnail,lat,lng,location_detail,card_name,avatar_path,long_no,account_id,share_name,link_url,icon_url,desc,sending,form_name,form_path,form_long_no,form_id) VALUES ("
				+ with_long_no + ",?," + chat_type
				+ ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			for (ChatMessage msg : chatMsgs) {
				// Only the sender is defaulted. The location, card account and content objects are
				// dereferenced unconditionally, so each message must already have them.
				if (msg.getFromUser() == null) {
					msg.setFromUser(new NYXUser());
				}
				// Content title, url, icon and abstract_text go into the share_name, link_url,
				// icon_url and desc columns, where rawQueryMsgs reads them back for mode 107.
				db.execSQL(
						sql,
						new Object[] { msg.getMsgMode(), msg.getMsgType(),
								msg.getMsgText(), msg.getTime(),
								msg.getMultiUrl(), msg.getLocalPath(),
								msg.getDuration(), msg.getStatus() ? 1 : 0,
								msg.notFriend ? 0 : 1,
								msg.getVideoThumbnailLocalPath(),
								msg.getLocationInfo().getLatitude() + "",
								msg.getLocationInfo().getLongitude() + "",
								msg.getLocationInfo().getCountryName(),
								msg.getCardAccount().name,
								msg.getCardAccount().photo_path,
								msg.getCardAccount().long_no,
								msg.getCardAccount().account_id,
								msg.getContent().title, msg.getContent().url,
								msg.getContent().icon,
								msg.getContent().abstract_text,
								msg.isSending() ? 1 : 0, msg.getFromUser().name,
								msg.getFromUser().photo_path,
								msg.getFromUser().long_no,
								msg.getFromUser().account_id });
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes one stored message by rowid, which rawQueryMsgs exposes as the message id. An id of
	 * -1 is not queried, and -1 is returned. Otherwise the number of deleted rows is returned: 1
	 * when found, 0 when not, or -1 if the delete threw.
	 */
	public int deletChatMessageById(int id) {
		int row = -1;
		synchronized (Lock) {
			if (id != -1) {
				SQLiteDatabase db = getWritableDatabase();
				try {
					row = db.delete(MSGTABLE, "rowid=?",new String[] {String.valueOf(id)});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return row;
		}
	}

	/**
	 * Empties the named table without dropping it, so its schema stays.
	 */
	public void deleteData(String name) {
		synchronized (Lock) {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL("DELETE FROM " + name);
				Log.i("l99", "删除内容列表" + name);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Removes a contact from the friend, recents, message and third-party tables, but not from the
	 * at or organisation tables. It runs outside Lock and without a transaction, so statements
	 * that ran before a failure stay applied.
	 */
	public void delete(NYXUser user) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL("DELETE FROM " + FRIENDLISTTABLE
					+ " WHERE account_id=?",
					new Object[] { user.account_id });
			db.execSQL("DELETE FROM " + RECENTSTABLE + " WHERE account_id=?",
					new Object[] { user.account_id });
			// Messages are keyed by the contact's long_no, while the other tables use account_id.
			db.execSQL("DELETE FROM " + MSGTABLE + " WHERE with_long_no=?",
					new Object[] { user.long_no });
			db.execSQL("DELETE FROM " + THIRDREGISTER
					+ " WHERE account_id=?", new Object[] { user.account_id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes from the at list every row whose account_id is the given id.
	 */
	public void deleteAtUserById(long _id) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL("DELETE FROM " + ATLISTTABLE + " WHERE account_id=?",
					new Object[] { _id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops and rebuilds all eight tables in one transaction, giving the same empty schema as
	 * onUpgrade. If any step fails, the old tables are kept. This runs outside Lock.
	 */
	public void onRefresh() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("DROP TABLE IF EXISTS " + FRIENDLISTTABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ATLISTTABLE);
			db.execSQL("DROP TABLE IF EXISTS " + RECENTSTABLE);
			db.execSQL("DROP TABLE IF EXISTS " + MSGTABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ORGTABLE);
			db.execSQL("DROP TABLE IF EXISTS " + THIRDREGISTER);
			db.execSQL("DROP TABLE IF EXISTS " + DASHBOARD);
			db.execSQL("DROP TABLE IF EXISTS " + CACHE);
			createDB(db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}
