/*
 * Reads and writes the userinfo table defined by UserInfoSQLite, translating between its columns
 * and DBUserBean. Every method opens its own helper and database and closes both before returning,
 * so no connection outlives a call. getContentValues turns a bean into column values for writing,
 * and query turns matching rows back into a bean, rebuilding the ext JSON from the auth-state
 * columns. Column names come from UserInfoSQLite constants and must match in both directions.
 */
package com.norlario.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlario.bean.UserBean;
import com.db.DBClient;
import com.db.bean.DBUserBean;
import com.google.gson.Gson;

public class SQLiteDatabaseUserInfoUtils {

	/**
	 * 插入用户信息表
	 * 
	 * @param context
	 * @param tableName
	 * @param values
	 * @return void 返回类型
	 */
	public static void insert(Context context, String tableName, ContentValues values) {
		// replace() inserts a row, or swaps out a row that clashes on a unique column; the only
		// such column in the schema is _ID, which getContentValues never sets.
		UserInfoSQLite chatSQLite = new UserInfoSQLite(context, UserInfoSQLite.DATABASE_NAME, null,
				UserInfoSQLite.DATABASE_VERSION);
		SQLiteDatabase database = chatSQLite.getWritableDatabase();
		database.replace(tableName, null, values);
		database.close();
		chatSQLite.close();
	}

	/**
	 * 跟新用户信息表
 	 * @param context
	 * @param tableName
	 * @param values
	 */
	public static void updata(Context context, String tableName, ContentValues values ,String userId){
		UserInfoSQLite chatSQLite = new UserInfoSQLite(context, UserInfoSQLite.DATABASE_NAME, null,
				UserInfoSQLite.DATABASE_VERSION);
		SQLiteDatabase database = chatSQLite.getWritableDatabase();
		// Changes only rows whose uid equals userId, and only the columns present in values; when
		// no row has that uid nothing is written and no error is raised.
		database.update(tableName, values, UserInfoSQLite.FIELD_TYPE_UID+"=?", new String[]{userId});
		database.close();
		chatSQLite.close();
	}

	/**
	 * Synchronized on the class, so two queries never overlap. where is raw selection text with no
	 * bound arguments, and a null where matches every row. Returns null when no row matches; when
	 * several match, each overwrites the same bean, so the last row read wins.
	 */
	public static synchronized DBUserBean query(Context context, String tableName, String where) {
		UserInfoSQLite chatSQLite = new UserInfoSQLite(context, UserInfoSQLite.DATABASE_NAME, null,
				UserInfoSQLite.DATABASE_VERSION);
		SQLiteDatabase database = chatSQLite.getReadableDatabase();
		Cursor cursor = database.query(tableName, null, where, null, null, null, null);
		DBUserBean dbUserBean =null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				//各个参数存入后转成json格式的String，放进DBUserBean中的ExtJson

				DBClient dbClient = new DBClient();
				// The result starts from the current user's bean and its ext JSON, or from an empty
				// one when nobody is signed in. Columns then overwrite its fields, so anything not
				// stored in the table keeps the value from that bean.
				dbUserBean = dbClient.getInstance().getCurrentUser();
				// The placeholder ext JSON carries an empty userInfo object for the values read
				// below to fill.
				if (dbUserBean == null) {
					dbUserBean = new DBUserBean();
					dbUserBean.setExtJson("{\"userInfo\":{}}");
				}
				UserBean.Third third= dbUserBean.getExtJsonToObj(UserBean.Third.class);
				UserBean.Third.UserInfo userInfo=third.getUserInfo();

				// getColumnIndex gives -1 for a name the table lacks, so every name read here must
				// be a column created in UserInfoSQLite.onCreate.
				String nickName=cursor.getString(cursor.getColumnIndex(UserInfoSQLite.FIELD_TYPE_NICKNAME));
				String mobile=cursor.getString(cursor.getColumnIndex(UserInfoSQLite.FIELD_TYPE_MOBLE));
				String uid=cursor.getString(cursor.getColumnIndex(UserInfoSQLite.FIELD_TYPE_UID));
				String avatar=cursor.getString(cursor.getColumnIndex(UserInfoSQLite.FIELD_TYPE_AVATAR));
				String token=cursor.getString(cursor.getColumnIndex(UserInfoSQLite.FIELD_TYPE_TOKEN));
				String email=cursor.getString(cursor.getColumnIndex(UserInfoSQLite.FIELD_TYPE_EMAIL));
				String birthdate=cursor.getString(cursor.getColumnIndex(UserInfoSQLite.FIELD_TYPE_BIRTHDATE));
				String location=cursor.getString(cursor.getColumnIndex(UserInfoSQLite.FIELD_TYPE_LOCATION));
				String signature=cursor.getString(cursor.getColumnIndex(UserInfoSQLite.FIELD_TYPE_SIGNATRUE));
				int gender=cursor.getInt(cursor.getColumnIndex(UserInfoSQLite.FIELD_TYPE_GENDER));
				String secretary_userid=cursor.getString(cursor.getColumnIndex(UserInfoSQLite.FIELD_TYPE_SECRETARY_USERID));
				String secretary_avatar=cursor.getString(cursor.getColumnIndex(UserInfoSQLite.FIELD_TYPE_SECRETARY_AVATART));

				// These six columns go back into the ext JSON through Third and its UserInfo, not
				// onto the bean's own fields.
				int third_id=cursor.getInt(cursor.getColumnIndex(UserInfoSQLite.THIRD_ID));
				int third_imgAuth=cursor.getInt(cursor.getColumnIndex(UserInfoSQLite.THIRD_IMG_AUTH));
				int third_driverAuth=cursor.getInt(cursor.getColumnIndex(UserInfoSQLite.THIRD_DRIVER_AUTH));
				int third_idAuth=cursor.getInt(cursor.getColumnIndex(UserInfoSQLite.THIRD_ID_AUTH));
				int third_state=cursor.getInt(cursor.getColumnIndex(UserInfoSQLite.THIRD_STATE));
				String third_userToken=cursor.getString(cursor.getColumnIndex(UserInfoSQLite.THIRD_USER_TOKEN));






				dbUserBean.setNickName(nickName);
				dbUserBean.setMobile(mobile);
				dbUserBean.setUserId(uid);
				dbUserBean.setAvatar(avatar);
				dbUserBean.setToken(token);
				dbUserBean.setEmail(email);
				dbUserBean.setBirthdate(birthdate);
				dbUserBean.setLocation(location);
				dbUserBean.setSignature(signature);
				dbUserBean.setGender(gender);
				dbUserBean.setSecretaryUserId(secretary_userid);
				dbUserBean.setSecretaryAvatar(secretary_avatar);

				userInfo.setId(third_id);
				userInfo.setImgAuth(third_imgAuth);
				userInfo.setDriverAuth(third_driverAuth);
				userInfo.setIdAuth(third_idAuth);
				userInfo.setState(third_state);
				third.setUserToken(third_userToken);
				third.setUserInfo(userInfo);

				// Re-serializing writes the table's id, auth codes and user token into the ext
				// JSON, while other Third fields keep the values parsed from the starting bean.
				Gson gson=new Gson();
				String s = gson.toJson(third);

				dbUserBean.setExtJson(s);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		database.close();
		chatSQLite.close();
		return dbUserBean;
	}

	/**
	 * _ID is left out so SQLite assigns it. Each of the six third columns parses the ext JSON
	 * again, so it must hold a userInfo object for these reads.
	 */
	public static ContentValues getContentValues(DBUserBean dbUserBean) {
		ContentValues values=new ContentValues();
		values.put(UserInfoSQLite.FIELD_TYPE_NICKNAME,dbUserBean.getNickName());
		values.put(UserInfoSQLite.FIELD_TYPE_MOBLE,dbUserBean.getMobile());
		values.put(UserInfoSQLite.FIELD_TYPE_UID,dbUserBean.getUserId());
		values.put(UserInfoSQLite.FIELD_TYPE_AVATAR,dbUserBean.getAvatar());
		values.put(UserInfoSQLite.FIELD_TYPE_TOKEN,dbUserBean.getToken());
		values.put(UserInfoSQLite.FIELD_TYPE_EMAIL,dbUserBean.getEmail());
		values.put(UserInfoSQLite.FIELD_TYPE_GENDER,dbUserBean.getGender());
		values.put(UserInfoSQLite.FIELD_TYPE_BIRTHDATE,dbUserBean.getBirthdate());
		values.put(UserInfoSQLite.FIELD_TYPE_LOCATION,dbUserBean.getLocation());
		values.put(UserInfoSQLite.FIELD_TYPE_SIGNATRUE,dbUserBean.getSignature());
		values.put(UserInfoSQLite.FIELD_TYPE_SECRETARY_USERID, dbUserBean.getSecretaryUserId());
		values.put(UserInfoSQLite.FIELD_TYPE_SECRETARY_AVATART, dbUserBean.getSecretaryAvatar());
		values.put(UserInfoSQLite.THIRD_ID,dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getId());
		values.put(UserInfoSQLite.THIRD_IMG_AUTH,dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getImgAuth());
		values.put(UserInfoSQLite.THIRD_DRIVER_AUTH,dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getDriverAuth());
		values.put(UserInfoSQLite.THIRD_ID_AUTH,dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getIdAuth());
		values.put(UserInfoSQLite.THIRD_STATE,dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getState());
		values.put(UserInfoSQLite.THIRD_USER_TOKEN,dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserToken());

		return values;
	}

}
