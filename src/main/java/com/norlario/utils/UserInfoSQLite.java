/*
 * Creates and opens the local "convenient" SQLite database with its single userinfo table, and
 * names the columns as constants shared with the code that reads and writes them. onCreate runs
 * only when the database file does not yet exist, and onUpgrade changes nothing, so adding a
 * column here does not alter a table already on a device.
 */
package com.norlario.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class UserInfoSQLite extends SQLiteOpenHelper	{
	public static final String DATABASE_NAME = "convenient";// 数据库名称
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases.
	 */
	public static final int DATABASE_VERSION = 1;		// 数据库版本


	public static final String FIELD_TYPE_NICKNAME = "nickname";
	public static final String FIELD_TYPE_MOBLE = "mobile";
	public static final String FIELD_TYPE_UID = "uid";
	public static final String FIELD_TYPE_AVATAR = "avatar";
	public static final String FIELD_TYPE_TOKEN = "token";
	public static final String FIELD_TYPE_GENDER = "gender";
	public static final String FIELD_TYPE_EMAIL = "email";

	/**
	 * 用户位置
	 */
	public static final String FIELD_TYPE_LOCATION = "location";

	/**
	 * 生日
	 */
	public static final String FIELD_TYPE_BIRTHDATE = "birthdate";

	/**
	 * 个性签名
	 */
	public static final String FIELD_TYPE_SIGNATRUE = "signature";

	 /**
	  * These columns hold the vip id, auth codes and user token that other code keeps inside
	  * DBUserBean's ext JSON.
	  */
	 public static final String  THIRD_ID= "third_id";
	 public static final String  THIRD_IMG_AUTH= "third_imgAuth";
	 public static final String  THIRD_DRIVER_AUTH= "third_driverAuth";
	 public static final String  THIRD_ID_AUTH= "third_idAuth";
	 public static final String  THIRD_STATE= "third_state";
	 public static final String  THIRD_USER_TOKEN= "third_userToken";


	/**
	 * 秘书Id
	 */
	public static final String FIELD_TYPE_SECRETARY_USERID = "secretary_userid";

	/**
	 * 秘书头像
	 */
	public static final String FIELD_TYPE_SECRETARY_AVATART = "secretary_avatar";

	public final static String TABLE_NAME = "userinfo";	//表名


	public UserInfoSQLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)	{
		super(context, name, factory, version);

	}

	@Override
	public void onCreate(SQLiteDatabase db)	{
		// _ID is the only key; uid has no unique constraint, so several rows can share one uid.
		// Gender and the third_ codes are int, the rest text.
		String sql = "create table " + TABLE_NAME + "("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ FIELD_TYPE_NICKNAME + " varchar(256),"
				+ FIELD_TYPE_MOBLE + " varchar(256),"
				+ FIELD_TYPE_TOKEN + " varchar(256),"
				+ FIELD_TYPE_EMAIL + " varchar(256)," 
				+ FIELD_TYPE_UID + " varchar(256),"
				+ FIELD_TYPE_GENDER + " int,"
				+ THIRD_ID + " int,"
				+ THIRD_IMG_AUTH + " int,"
				+ THIRD_DRIVER_AUTH + " int,"
				+ THIRD_ID_AUTH + " int,"
				+ THIRD_STATE + " int,"
				+ THIRD_USER_TOKEN + " varchar(256),"
				+ FIELD_TYPE_LOCATION + " varchar(256)," //用户位置
				+ FIELD_TYPE_BIRTHDATE + " varchar(256)," //生日
				+ FIELD_TYPE_SIGNATRUE + " varchar(256)," //个性签名
				+ FIELD_TYPE_SECRETARY_USERID + " varchar(256)," //秘书Id
				+ FIELD_TYPE_SECRETARY_AVATART + " varchar(256)," //秘书头像
				+ FIELD_TYPE_AVATAR + " varchar(256));"; //头像地址
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
