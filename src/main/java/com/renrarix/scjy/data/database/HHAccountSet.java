package com.renrarix.scjy.data.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrarix.scjy.data.entity.HHAccountEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机登录过的账号（切换账号用）
 */
public class HHAccountSet {

	/**
	 * 登录成功后保存账号，并设为当前账号
	 */
	public static synchronized void insertAccount(Context context, String schoolCode, String accountName, String password, String sn) {
		if (context == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(HHAccount.CUR_ACCOUNT, 0);
		cr.update(HHAccount.CONTENT_URI, values, null, null);

		values = new ContentValues();
		values.put(HHAccount.ACCOUNT_PASSWORD, password);
		values.put(HHAccount.SN, sn);
		values.put(HHAccount.CUR_ACCOUNT, 1);
		values.put(HHAccount.LOGIN_TIME, System.currentTimeMillis());

		int count = cr.update(HHAccount.CONTENT_URI, values, HHAccount.SCHOOL_CODE + " = ? AND " + HHAccount.ACCOUNT_NAME + " = ? ",
				new String[] { schoolCode, accountName });
		if (count <= 0) {
			values.put(HHAccount.SCHOOL_CODE, schoolCode);
			values.put(HHAccount.ACCOUNT_NAME, accountName);
			cr.insert(HHAccount.CONTENT_URI, values);
		}
	}

	/**
	 * 全部账号，当前账号在前，其余按登录时间从新到旧；没有账号时返回 null
	 */
	public static List<HHAccountEntity> getAccounts(Context context) {
		if (context == null) {
			return null;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return null;
		}

		String sql = "select * from hh_account order by " + HHAccount.CUR_ACCOUNT + " desc, " + HHAccount.LOGIN_TIME + " desc";
		Cursor c = cr.query(HHAccount.CONTENT_URI, null, sql, null, null);
		if (c == null) {
			return null;
		}

		List<HHAccountEntity> list = null;
		if (c.getCount() > 0) {
			list = new ArrayList<HHAccountEntity>();
			c.moveToFirst();
			while (c.getPosition() < c.getCount()) {
				HHAccountEntity entity = new HHAccountEntity();
				entity.setSchoolCode(c.getString(c.getColumnIndex(HHAccount.SCHOOL_CODE)));
				entity.setAccountName(c.getString(c.getColumnIndex(HHAccount.ACCOUNT_NAME)));
				entity.setAccountPassword(c.getString(c.getColumnIndex(HHAccount.ACCOUNT_PASSWORD)));
				entity.setSn(c.getString(c.getColumnIndex(HHAccount.SN)));
				entity.setCurAccount(c.getInt(c.getColumnIndex(HHAccount.CUR_ACCOUNT)) == 1);
				list.add(entity);

				c.moveToNext();
			}
		}
		c.close();

		return list;
	}

	/**
	 * 修改了当前账号的用户名或密码（空的不改）
	 */
	public static void updateCurAccountInfo(Context context, String schoolCode, String accountName, String newAccountName, String newPassword) {
		if (context == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr != null) {
			ContentValues values = new ContentValues();
			if (newAccountName != null && newAccountName.length() > 0) {
				values.put(HHAccount.ACCOUNT_NAME, newAccountName);
			}
			if (newPassword != null && newPassword.length() > 0) {
				values.put(HHAccount.ACCOUNT_PASSWORD, newPassword);
			}
			if (values.size() > 0) {
				cr.update(HHAccount.CONTENT_URI, values, HHAccount.SCHOOL_CODE + " = ? AND " + HHAccount.ACCOUNT_NAME + " = ? ",
						new String[] { schoolCode, accountName });
			}
		}
	}

	public static void deleteAccount(Context context, String schoolCode, String accountName) {
		if (context == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr != null) {
			cr.delete(HHAccount.CONTENT_URI, HHAccount.SCHOOL_CODE + " = ? AND " + HHAccount.ACCOUNT_NAME + " = ? ",
					new String[] { schoolCode, accountName });
		}
	}

	public static void deleteAllAccount(Context context) {
		if (context == null) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		if (cr != null) {
			cr.delete(HHAccount.CONTENT_URI, null, null);
		}
	}
}
